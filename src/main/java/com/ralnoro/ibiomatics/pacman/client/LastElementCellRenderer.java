/*
 * Renders list entries that are String[] values by showing only each array's last element, and
 * shows an empty string for a null entry.
 */
package com.ralnoro.ibiomatics.pacman.client;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

class LastElementCellRenderer extends DefaultListCellRenderer 
{
    private final SelectionListPanel panel;

    LastElementCellRenderer(SelectionListPanel xpanel)
    {
        panel=xpanel;
    }

    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) 
    {
        String val = "";
        if(value!=null)
        {    
           // For {"a","b","c"} the text shown is "c"; a non-null value that is not a String[]
           // fails the cast.
           val =((String[])value)[((String[])value).length-1];
        }
         return super.getListCellRendererComponent(list, val,  index, isSelected, cellHasFocus);
    }
}
