/*
 * Key listener that keeps digits, backspace and the minus sign and consumes every other typed
 * character.
 */
package com.ralnoro.ibiomatics.pacman.client;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class NumericKeyFilterAlt extends KeyAdapter 
{
    private final SelectionListAttrPanel panel;

    NumericKeyFilterAlt(SelectionListAttrPanel xpanel)
    {
        panel=xpanel;
    }

    public void keyTyped(KeyEvent e) 
    {
        char keyC = e.getKeyChar();
        // The empty branch lets allowed keys through; for example 'x' or ',' reaches the else and
        // is consumed.
        if (((keyC >= '0') && (keyC <= '9')) || (keyC == KeyEvent.VK_BACK_SPACE)|| (keyC=='-'))    {}
        else e.consume();
    }
}
