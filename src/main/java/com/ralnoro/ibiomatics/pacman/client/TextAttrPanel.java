/*
 * Builds and operates a Swing editor for text attributes. It lays out two copies of the same
 * controls on extendedTableViewPane and extendedCDVPane, both inherited from CDVAttrPanel: max
 * length, validation pattern, quote and multi-line check boxes, and default value. setValues
 * copies a Hashtable of string attributes into the controls, falling back per key to a second
 * table of defaults. getValues writes the controls back into the table built by super.getValues,
 * using the same keys, with a "cdv" prefix for the second pane. Regex problems raise warning
 * dialogs, but the entered values are stored anyway.
 */
package com.ralnoro.ibiomatics.pacman.client;

import com.ralnoro.ibiomatics.nls.Message;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Hashtable;
import java.util.regex.Pattern;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TextAttrPanel extends CDVAttrPanel {

    /**
     * The anonymous subclass's enclosing class is TextAttrPanel itself, so this holds the fully
     * qualified name "com.ralnoro.ibiomatics.pacman.client.TextAttrPanel" without writing it as a
     * literal.
     */
    private static final String CLASS_NAME =
        (new Object() {
        }.getClass().getEnclosingClass()).getName();
    /**
     * Keeps only the part after the last dot, giving the prefix "TextAttrPanel." that every RB
     * lookup in this class passes with its key.
     */
    private static final String MAIN_RESOURCE_TAG =
        CLASS_NAME.substring(CLASS_NAME.lastIndexOf('.') + 1) + ".";
    private static final Log logger = LogFactory.getLog(CLASS_NAME);

    /**
     * Controls on the table-view pane; setValues and getValues map them to the unprefixed keys
     * such as "maxlength" and "default".
     */
    private JLabel lblMaxLen = null;
    private JTextField txtMaxLen = null;
    private JLabel lblDefault = null;
    private JTextField txtDefault = null;
    private JLabel lblValidation = null;
    private JTextField txtValidation = null;
    private JCheckBox chbQuoteValue = null;
    private JCheckBox chbMultiLine = null;

    /**
     * Controls on the CDV pane, mirroring the ones above; they map to the same keys with a "cdv"
     * prefix, such as "cdvmaxlength".
     */
    private JLabel lblCDVMaxLen = null;
    private JTextField txtCDVMaxLen = null;
    private JLabel lblCDVDefault = null;
    private JTextField txtCDVDefault = null;
    private JLabel lblCDVValidation = null;
    private JTextField txtCDVValidation = null;
    private JCheckBox chbCDVQuoteValue = null;
    private JCheckBox chbCDVMultiLine = null;


    public TextAttrPanel(PaCManController pc) {
        super(pc);
        logger.debug (">> Constructor TextAttrPanel");
        // One layout and one constraints object serve both panes. This works because
        // GridBagLayout.setConstraints stores a copy per component, and every field of gbc is
        // reassigned before each call.
        GridBagLayout gridBag = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        // fill stays BOTH for every component, because no later step changes it.
        gbc.fill = GridBagConstraints.BOTH;

        extendedTableViewPane.setLayout(gridBag);

        //Max Length
        lblMaxLen = new JLabel(RB.getStringResource(
                                   MAIN_RESOURCE_TAG,"strMaxLength.txt"));
        // Grid rule for both panes: labels in column 0 with weight 0, entry fields in column 1
        // with weight 1. Rows are 0 max length, 1 validation, 2 check boxes, 3 default.
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.insets = new Insets(1 , 1, 1, 1);
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gridBag.setConstraints(lblMaxLen, gbc);
        extendedTableViewPane.add(lblMaxLen);

        txtMaxLen = new JTextField();
        // Keeps max length numeric while typing: with no modifier held, any typed character other
        // than 0–9 or backspace is consumed. For example '7' is kept and 'x' is dropped; events
        // with a modifier pass unchecked.
        txtMaxLen.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent e) {
                char keyC = e.getKeyChar();
                if (e.getModifiers() == 0)
                    if ((keyC < '0' || keyC > '9') && keyC != '\b') {
                        e.consume();
                        return;
                    }
            }
        });
        // weightx 1.0 makes the field column take all extra width when the pane grows, while the
        // labels keep their preferred width.
        gbc.weightx = 1.0;
        gbc.weighty = 0.0;
        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.insets = new Insets(1 , 1, 1, 1);
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gridBag.setConstraints(txtMaxLen, gbc);
        extendedTableViewPane.add(txtMaxLen);


        //Validation
        lblValidation = new JLabel(RB.getStringResource(
                                       MAIN_RESOURCE_TAG,"strValidation.txt"));
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.insets = new Insets(1 , 1, 1, 1);
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gridBag.setConstraints(lblValidation, gbc);
        extendedTableViewPane.add(lblValidation);

        txtValidation = new JTextField();
        gbc.weightx = 1.0;
        gbc.weighty = 0.0;
        gbc.gridx = 1;
        gbc.gridy = 1;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.insets = new Insets(1 , 1, 1, 1);
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gridBag.setConstraints(txtValidation, gbc);
        extendedTableViewPane.add(txtValidation);

        //Quote Value
        chbQuoteValue =
                new JCheckBox(RB.getStringResource(
                                  MAIN_RESOURCE_TAG,"strQuoteValue.txt"));
        // The check box sits in column 1 under the fields, leaving column 0 of row 2 empty because
        // it carries its own text.
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.gridx = 1;
        gbc.gridy = 2;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.insets = new Insets(1 , 1, 1, 1);
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gridBag.setConstraints(chbQuoteValue, gbc);
        extendedTableViewPane.add(chbQuoteValue);

        // Multi Line
        chbMultiLine =
                new JCheckBox(RB.getStringResource(
                                  MAIN_RESOURCE_TAG,"strMultiLine.txt"));
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        // The multi-line box is the only component in column 2, placed beside the quote box on row
        // 2.
        gbc.gridx = 2;
        gbc.gridy = 2;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.insets = new Insets(1 , 1, 1, 1);
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gridBag.setConstraints(chbMultiLine, gbc);
        extendedTableViewPane.add(chbMultiLine);


        // Default
        lblDefault = new JLabel(RB.getStringResource(
                                    MAIN_RESOURCE_TAG,"strDefault.txt"));
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.gridx = 0;
        gbc.gridy = 3;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.insets = new Insets(1 , 1, 1, 1);
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gridBag.setConstraints(lblDefault, gbc);
        extendedTableViewPane.add(lblDefault);

        txtDefault = new JTextField();
        gbc.weightx = 1.0;
        gbc.weighty = 0.0;
        gbc.gridx = 1;
        gbc.gridy = 3;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.insets = new Insets(1 , 1, 1, 1);
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gridBag.setConstraints(txtDefault, gbc);
        extendedTableViewPane.add(txtDefault);
        /*************************************************
         **************** CDV Tab ************************
         **************************************************/
        extendedCDVPane.setLayout(gridBag);

        //Max Length
        lblCDVMaxLen = new JLabel(RB.getStringResource(
                                      MAIN_RESOURCE_TAG,"strMaxLength.txt"));
        // The CDV pane repeats the table-view grid cell for cell, so both tabs line up
        // identically.
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.insets = new Insets(1 , 1, 1, 1);
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gridBag.setConstraints(lblCDVMaxLen, gbc);
        extendedCDVPane.add(lblCDVMaxLen);

        txtCDVMaxLen = new JTextField();
        // Same digits-and-backspace filter as the table-view max length field.
        txtCDVMaxLen.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent e) {
                char keyC = e.getKeyChar();
                if (e.getModifiers() == 0)
                    if ((keyC < '0' || keyC > '9') && keyC != '\b') {
                        e.consume();
                        return;
                    }
            }
        });
        gbc.weightx = 1.0;
        gbc.weighty = 0.0;
        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.insets = new Insets(1 , 1, 1, 1);
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gridBag.setConstraints(txtCDVMaxLen, gbc);
        extendedCDVPane.add(txtCDVMaxLen);


        //Validation
        lblCDVValidation = new JLabel(RB.getStringResource(
                                          MAIN_RESOURCE_TAG,"strValidation.txt"));
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.insets = new Insets(1 , 1, 1, 1);
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gridBag.setConstraints(lblCDVValidation, gbc);
        extendedCDVPane.add(lblCDVValidation);

        txtCDVValidation = new JTextField();
        gbc.weightx = 1.0;
        gbc.weighty = 0.0;
        gbc.gridx = 1;
        gbc.gridy = 1;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.insets = new Insets(1 , 1, 1, 1);
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gridBag.setConstraints(txtCDVValidation, gbc);
        extendedCDVPane.add(txtCDVValidation);

        //Quote Value
        chbCDVQuoteValue =
                new JCheckBox(RB.getStringResource(MAIN_RESOURCE_TAG,
                                                   "strQuoteValue.txt"));
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.gridx = 1;
        gbc.gridy = 2;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.insets = new Insets(1 , 1, 1, 1);
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gridBag.setConstraints(chbCDVQuoteValue, gbc);
        extendedCDVPane.add(chbCDVQuoteValue);

        // Multi Line
        chbCDVMultiLine =
                new JCheckBox(RB.getStringResource(MAIN_RESOURCE_TAG,
                                                   "strMultiLine.txt"));
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.gridx = 2;
        gbc.gridy = 2;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.insets = new Insets(1 , 1, 1, 1);
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gridBag.setConstraints(chbCDVMultiLine, gbc);
        extendedCDVPane.add(chbCDVMultiLine);


        // Default
        lblCDVDefault = new JLabel(RB.getStringResource(MAIN_RESOURCE_TAG,
                "strDefault.txt"));
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.gridx = 0;
        gbc.gridy = 3;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.insets = new Insets(1 , 1, 1, 1);
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gridBag.setConstraints(lblCDVDefault, gbc);
        extendedCDVPane.add(lblCDVDefault);

        txtCDVDefault = new JTextField();
        gbc.weightx = 1.0;
        gbc.weighty = 0.0;
        gbc.gridx = 1;
        gbc.gridy = 3;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.insets = new Insets(1 , 1, 1, 1);
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gridBag.setConstraints(txtCDVDefault, gbc);
        extendedCDVPane.add(txtCDVDefault);
        logger.debug ("<< Constructor TextAttrPanel");
    }

    /**
     * super.setValues runs first, and the fields below are then filled from the same table. A null
     * ht becomes an empty table, so every value then comes from defaults; defaults is read for
     * each key ht lacks and must be non-null in that case.
     */
    public void setValues(Hashtable ht, Hashtable defaults) {
        super.setValues(ht, defaults);
        logger.debug("in setValues: " + ht);
        if(ht == null)
            ht = new Hashtable();

        // Each stored value is cast to String, so a non-String value under one of these keys
        // throws ClassCastException.
        String maxlength = (String)ht.get("maxlength");
        String validation = (String)ht.get("validation");
        String quote = (String)ht.get("quote");
        String multiLine = (String)ht.get("multiline");
        String defaultVal = (String)ht.get("default");

        // Falls back only on a missing key. An empty string in ht is kept, so "" for maxlength
        // shows an empty field instead of the default.
        if(maxlength == null) {
            maxlength = (String)defaults.get("maxlength");
        }
        if(validation == null) {
            validation = (String)defaults.get("validation");
        }
        if(quote == null) {
            quote = (String)defaults.get("quote");
        }
        if(multiLine == null) {
            multiLine = (String)defaults.get("multiline");
        }
        if(defaultVal == null) {
            defaultVal = (String)defaults.get("default");
        }

        // A key absent from both tables leaves null here, and setText(null) simply clears the
        // field.
        txtMaxLen.setText(maxlength);
        txtValidation.setText(validation);
        // Checked only for "Y" in any case. null, "N" or any other text unchecks the box, because
        // equalsIgnoreCase(null) is false.
        chbQuoteValue.setSelected("Y".equalsIgnoreCase(quote));
        chbMultiLine.setSelected("Y".equalsIgnoreCase(multiLine));
        txtDefault.setText(defaultVal);

        // Same lookup and fallback as above, using the "cdv"-prefixed keys for the CDV pane.
        String cdvmaxlength = (String)ht.get("cdvmaxlength");
        String cdvvalidation = (String)ht.get("cdvvalidation");
        String cdvquote = (String)ht.get("cdvquote");
        String cdvmultiLine = (String)ht.get("cdvmultiline");
        String cdvdefaultVal = (String)ht.get("cdvdefault");

        if(cdvmaxlength == null) {
            cdvmaxlength = (String)defaults.get("cdvmaxlength");
        }
        if(cdvvalidation == null) {
            cdvvalidation = (String)defaults.get("cdvvalidation");
        }
        if(cdvquote == null) {
            cdvquote = (String)defaults.get("cdvquote");
        }
        if(cdvmultiLine == null) {
            cdvmultiLine = (String)defaults.get("cdvmultiline");
        }
        if(cdvdefaultVal == null) {
            cdvdefaultVal = (String)defaults.get("cdvdefault");
        }

        txtCDVMaxLen.setText(cdvmaxlength);
        txtCDVValidation.setText(cdvvalidation);
        // "Y"/"y" check as for the table-view boxes, so "y" selects and null clears.
        chbCDVQuoteValue.setSelected("Y".equalsIgnoreCase(cdvquote));
        chbCDVMultiLine.setSelected("Y".equalsIgnoreCase(cdvmultiLine));
        txtCDVDefault.setText(cdvdefaultVal);
    }

    /**
     * Adds this panel's keys to the table returned by super.getValues(input) and returns that same
     * table. Warnings only inform; no path here rejects or drops an entered value.
     */
    public Hashtable getValues(Hashtable input) {
        Hashtable ht = super.getValues(input);
        String validation = txtValidation.getText();
        String defaultVal = txtDefault.getText();
        // Stored as the raw field text, which may be empty, because the key filter admits only
        // digits, not a non-empty value.
        ht.put("maxlength", txtMaxLen.getText());
        if(validation != null) {
            // Compiles only to detect syntax errors, and the result is discarded. For "[a-"
            // compilation fails, a warning naming the attribute's "id" is shown, and the pattern
            // is still stored below.
            try {
                Pattern.compile(validation);
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(this, Message.format(
                        RB.getStringResource(MAIN_RESOURCE_TAG,
                                "strValidationWarning.txt"),ht.get("id")), "Warning",
                        JOptionPane.WARNING_MESSAGE
                );
            }
            ht.put("validation", validation);
        }
        // Stored as "Y" or "N", which setValues reads back through its "Y" test, so a save
        // followed by a reload keeps each box's state.
        ht.put("quote", chbQuoteValue.isSelected()?"Y":"N");
        ht.put("multiline",
                chbMultiLine.isSelected()?"Y":"N");
        if (defaultVal != null) {
            // Default-Validation check
            if (validation != null && validation.trim().length() > 0) {
                boolean valid = true;
                try {
                    valid = defaultVal.matches(validation);
                } catch (Exception ex) {
                    valid = false;
                }
                if(!valid)
                    JOptionPane.showMessageDialog(this, Message.format(
                            RB.getStringResource(MAIN_RESOURCE_TAG,
                            "strValidationDefaultFailsWarning.txt"),ht.get("id"), validation), "Warning",
                            JOptionPane.WARNING_MESSAGE
                    );
            }
            // The default is stored whether or not it matched the pattern.
            ht.put("default", defaultVal);
        }
        // The CDV pane follows the same order: max length, compile check, check boxes, then the
        // default-against-pattern check, all under "cdv"-prefixed keys.
        String cdvvalidation = txtCDVValidation.getText();
        String cdvdefaultVal = txtCDVDefault.getText();
        ht.put("cdvmaxlength", txtCDVMaxLen.getText());
        if(cdvvalidation != null) {
            try {
                // Syntax check only, as for the table-view pattern; the text is stored even when
                // the warning appears.
                Pattern.compile(cdvvalidation);
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(this, Message.format(
                        RB.getStringResource(MAIN_RESOURCE_TAG,
                                                 "strValidationWarning.txt"),ht.get("id")), "Warning",
                                                     JOptionPane.WARNING_MESSAGE
                                             );
            }
            ht.put("cdvvalidation", cdvvalidation);
        }
        ht.put("cdvquote", chbCDVQuoteValue.isSelected()?"Y":"N");
        ht.put("cdvmultiline",chbCDVMultiLine.isSelected()?"Y":"N");
        if (cdvdefaultVal != null) {
            // A blank CDV pattern skips matching; otherwise the whole CDV default must match, and
            // an exception from a bad pattern counts as a mismatch.
            if(cdvvalidation != null && cdvvalidation.trim().length() > 0) {
                boolean valid = true;
                try {
                    valid = cdvdefaultVal.matches(cdvvalidation);
                } catch (Exception ex) {
                    valid = false;
                }
                if(!valid)
                    JOptionPane.showMessageDialog(this, Message.format(
                            RB.getStringResource(MAIN_RESOURCE_TAG,
                            "strValidationDefaultFailsWarning.txt"),ht.get("id"), cdvvalidation), "Warning",
                            JOptionPane.WARNING_MESSAGE);
            }
            // Stored regardless of the match result, mirroring the table-view default.
            ht.put("cdvdefault", cdvdefaultVal);
        }
        // Returns the table from super.getValues with all ten keys of this panel set, five
        // unprefixed and five "cdv"-prefixed, as long as the field texts are non-null.
        return ht;
    }

}
