/*
 * Renders list entries by passing each String value, with the panel's varTypes, to the panel's
 * getType and showing element 1 of the returned array.
 */
package com.ralnoro.ibiomatics.pacman.client;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

class VarTypeCellRenderer extends DefaultListCellRenderer 
{
    private final SelectionListAttrPanel panel;

    VarTypeCellRenderer(SelectionListAttrPanel xpanel)
    {
        panel=xpanel;
    }

    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) 
    {
         return super.getListCellRendererComponent(list, panel.getType((String)value,panel.varTypes)[1],  index, isSelected, cellHasFocus);
    }
}
