/*
 * Draws each list entry as a label looked up from its String key, keeping the default renderer's
 * selection and focus styling.
 */
package com.ralnoro.ibiomatics.pacman.client;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

class DelimTypeCellRenderer
    extends DefaultListCellRenderer {
  private final VarListAttrPanel panel;
  DelimTypeCellRenderer(VarListAttrPanel panel) {
    this.panel = panel;
  }
  public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
                                                boolean cellHasFocus) {
    // Index 1 of the pair getType returns from delimTypes is the text drawn; a value that is not a
    // String throws ClassCastException.
    return super.getListCellRendererComponent(list, panel.getType((String) value, panel.delimTypes)[1], index, isSelected, cellHasFocus);
  }
}
