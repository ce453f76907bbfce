/*
 * Exit action for the main window. It stores the frame's location and size in user preferences as
 * "x,y" and "width,height" strings, then closes the job editor and the log viewer and ends the
 * JVM. Each window that exists must agree to close; if a close returns false or throws, the
 * application keeps running.
 */
package com.ralnoro.ibiomatics.pacman.client.editors;

import java.awt.event.ActionEvent;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;

class JobEditorAppLoader$1 extends AbstractAction {
   private final JobEditorAppLoader this$0;

   JobEditorAppLoader$1(JobEditorAppLoader loader) {
      this.this$0 = loader;
   }

   public void actionPerformed(ActionEvent evt) {
      Preferences selPrefs = Preferences.userNodeForPackage(JobEditorAppLoader.class).node(JobEditorAppLoader.MAIN_RESOURCE_TAG);
      // For example, a frame at 100,200 is stored as "100,200".
      selPrefs.put("MAIN_FRAME_LOCATION", "" + this.this$0.getX() + "," + this.this$0.getY());
      selPrefs.put("MAIN_FRAME_SIZE", "" + this.this$0.getWidth() + "," + this.this$0.getHeight());

      try {
         // A null editor or log viewer counts as already closed.
         if (this.this$0.jobEditor != null) {
            if (this.this$0.jobEditor.close()) {
               if (this.this$0.jobLogViewer != null) {
                  if (this.this$0.jobLogViewer.close()) {
                     System.exit(0);
                  }
               } else {
                  System.exit(0);
               }
            }
         } else {
            System.exit(0);
         }
      } catch (Exception ex) {
         JobEditorAppLoader.logger.error("Stopping JobEditorAppLoader", ex);
      }

   }
}
