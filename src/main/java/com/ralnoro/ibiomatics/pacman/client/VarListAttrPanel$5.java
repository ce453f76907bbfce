/*
 * Filters typed keys so only digits, backspace and minus reach the component it listens to.
 */
package com.ralnoro.ibiomatics.pacman.client;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class FirstNumericKeyAdapter
    extends KeyAdapter {
  private final VarListAttrPanel panel;
  FirstNumericKeyAdapter(VarListAttrPanel panel) {
    this.panel = panel;
  }
  public void keyTyped(KeyEvent e) {
    char keyC = e.getKeyChar();
    if ( (keyC >= '0' && keyC <= '9') || keyC == KeyEvent.VK_BACK_SPACE || keyC == '-') {
      return;
    }
    // Consuming the event keeps the character from being inserted, so letters and other symbols
    // are dropped.
    e.consume();
  }
}
