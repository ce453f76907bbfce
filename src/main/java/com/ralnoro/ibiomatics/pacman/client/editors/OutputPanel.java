/*
 * A panel filled by a read-only text area that serves as a line-by-line output log, which can be
 * appended to or wiped.
 */
package com.ralnoro.ibiomatics.pacman.client.editors;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JTextArea;

public class OutputPanel extends JPanel {
    
    private JTextArea textArea = new JTextArea();

    public OutputPanel()  {
        super(new BorderLayout());
        textArea.setEditable(false);
        add(textArea, BorderLayout.CENTER);
    }
 
    public void append(String text) {
       // Adds a newline per call, so append("a") then append("b") shows two lines.
       textArea.append(text + "\n");
    }
 
    public void clear() {
       textArea.setText("");
    }
 
}
