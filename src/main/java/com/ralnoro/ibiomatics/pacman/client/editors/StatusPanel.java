/*
 * Status bar panel with two read-only text fields in a 10-point plain Dialog font: a fixed-width
 * one on the west and one filling the rest. update writes an object's toString into the west
 * field.
 */
package com.ralnoro.ibiomatics.pacman.client.editors;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;

/**
 * The Status Panel
 */
public class StatusPanel extends JPanel {

    /**
     * Ten columns wide; holds the text passed to update.
     */
    private JTextField westField;
    private JTextField centerField;

    //--- Constructor ---
    public StatusPanel() {
        // BorderLayout gives the center field all the width the west field does not use.
        super(new BorderLayout());
        setBorder(new EtchedBorder());
        Font font = new Font("Dialog", Font.PLAIN, 10);

        //--- Standard Panel ---
        westField = new JTextField(10);
        westField.setFont(font);
        westField.setEditable(false);
        westField.setBorder(new EtchedBorder());

        centerField = new JTextField();
        centerField.setFont(font);
        centerField.setEditable(false);
        centerField.setBorder(new EtchedBorder());

        add(westField, BorderLayout.WEST);
        add(centerField, BorderLayout.CENTER);
    }
    
    //--- Status Entry ---
    public void update( Object object ) {
        // A null object is ignored, so the previous text stays shown.
        if( object != null )
        {
            westField.setText(object.toString());
        }
    } 
}
