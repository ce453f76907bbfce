/*
 * Shows a help text as read-only HTML in a dialog that appears as soon as it is constructed and
 * closes on Escape. Each line of the text is trimmed before display. Activated links either
 * navigate within HTML frames or are opened through the application's showDocument.
 */
package com.ralnoro.ibiomatics.pacman.client;

import com.ralnoro.ibiomatics.framework.client.Application;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLFrameHyperlinkEvent;

public class HelpDialog extends JDialog {
                                                                                
    JEditorPane helparea = null;

    /**
     * Builds, sizes and shows the dialog in one step; JDialog's no-argument constructor makes it
     * modeless, so the constructor returns while the dialog stays open.
     */
    public HelpDialog(String description, int width, String title) {

        setTitle(title);
        String desc = description;
        
        //This line is for Escape key to close the dialog
        KeyStroke escapeKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false);
		Action escapeAction = new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		};
		// Binding on the root pane with WHEN_IN_FOCUSED_WINDOW makes Escape work whichever child
		// has focus, including the editor pane.
		getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(escapeKeyStroke, "ESCAPE");
		getRootPane().getActionMap().put("ESCAPE", escapeAction);
		//End Escape key code.
		
		if (!"".equals(desc)) {
			System.out.println("desc is " + desc);	
			// Trims each line and joins them again with newlines, so "  a\n  b" becomes "a\nb\n".
			String[] splits = desc.split("\n");
			desc = "";
			for (int i = 0; i < splits.length; i++) {
				desc = desc.concat(splits[i].trim()).concat("\n");
			}
		}

        // Create the editor pane with provided text.
        helparea = new JEditorPane("text/html", desc);
        // The content type is HTML, so markup in the description is rendered rather than shown as
        // text.
        helparea.setEditable(false);
        helparea.addHyperlinkListener(new Hyperactive());
        JScrollPane helpscroller = new JScrollPane(helparea);
        helpscroller.setPreferredSize(new Dimension(300, 150));
        helpscroller.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));

        helpscroller.setPreferredSize(new Dimension (300, 150));
        getContentPane().add(helpscroller);
        // A null argument centers the dialog relative to the screen.
        setLocationRelativeTo(null);

         // Show it.
        pack();
        setVisible(true);
    }
                                                                                
    // Hyper listener class
    class Hyperactive implements HyperlinkListener {
        public void hyperlinkUpdate(HyperlinkEvent e) {
            // Only clicks are handled; hover enter and exit events are ignored.
            if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                JEditorPane pane = (JEditorPane) e.getSource();
                // Links inside HTML frames are resolved by the document itself; other links go to
                // Application.showDocument, and any failure there is printed instead of thrown, so
                // the dialog stays usable.
                if (e instanceof HTMLFrameHyperlinkEvent) {
                    HTMLFrameHyperlinkEvent  evt = (HTMLFrameHyperlinkEvent)e;
                    HTMLDocument doc = (HTMLDocument)pane.getDocument();
                    doc.processHTMLFrameHyperlinkEvent(evt);
                } else {
                    try {
                        Application.showDocument(e.getURL());
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
            }
        }
    }
}
