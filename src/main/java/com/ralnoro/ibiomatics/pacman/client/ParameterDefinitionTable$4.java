/*
 * Renders list items that are Hashtables by their label entry; any other value is shown as given,
 * with the default renderer's look.
 */
package com.ralnoro.ibiomatics.pacman.client;

import java.awt.Component;
import java.util.Hashtable;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

	class ListCellRenderer extends DefaultListCellRenderer{
		  public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus){
                    Object ret = value;
                    if(value instanceof Hashtable){
                        // A Hashtable without a label passes null to the default renderer.
                        ret = ((Hashtable)value).get("label");
                    }
                    return super.getListCellRendererComponent(list, ret, index, isSelected, cellHasFocus);
		  }
	}
