/*
 * Renders list entries for a TableAndFilePanel: a String[] value is shown as its element 1, and
 * any other value goes to the default renderer unchanged.
 */
package com.ralnoro.ibiomatics.pacman.client;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

class DisplayValueCellRenderer extends DefaultListCellRenderer 
{
    private final TableAndFilePanel panel;

    DisplayValueCellRenderer(TableAndFilePanel xpanel)
    {
        panel=xpanel;
    }

    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) 
    {
         Object ret=value;
         // For {"id","Label"} the list shows "Label"; an array shorter than two elements throws.
         if(value instanceof String[]) ret = ((String[])value)[1];
         return super.getListCellRendererComponent(list, ret,  index, isSelected, cellHasFocus);
    }
}
