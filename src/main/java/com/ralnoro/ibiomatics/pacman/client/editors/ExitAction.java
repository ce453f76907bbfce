/*
 * Saves the main window's position and size to user preferences, then asks the editor panel to
 * close and exits the JVM only if it agrees.
 */
package com.ralnoro.ibiomatics.pacman.client.editors;

import java.awt.event.ActionEvent;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;

final class ExitAction extends AbstractAction {
   private final ProcessEditorAppLoader appLoader;

   ExitAction(ProcessEditorAppLoader appLoader) {
      this.appLoader = appLoader;
   }

   public void actionPerformed(ActionEvent e) {
      Preferences selPrefs = Preferences.userNodeForPackage( ProcessEditorAppLoader.class ).node( ProcessEditorAppLoader.MAIN_RESOURCE_TAG );
      // Stored as comma-joined strings, so x 100 and y 50 become "100,50"; they are saved before
      // closing, so they persist even when the close is refused.
      selPrefs.put( "MAIN_FRAME_LOCATION", String.valueOf( appLoader.getX() ) + "," + String.valueOf( appLoader.getY() ) );
      selPrefs.put( "MAIN_FRAME_SIZE", String.valueOf( appLoader.getWidth() ) + "," + String.valueOf( appLoader.getHeight() ) );

      try {
         // With no panel, or when close() returns false, the application keeps running; exceptions
         // are logged, not rethrown.
         if( appLoader.processEditorPanel != null ) {
            if( appLoader.processEditorPanel.close() ) {
               System.exit( 0 );
            }
         }
      } catch (Exception ex) {
         ProcessEditorAppLoader.logger.error( "Stopping ProcessEditorAppLoader", ex );
      }
   }
}
