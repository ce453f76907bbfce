package com.ralnoro.ibiomatics.pacman.client.editors;

import com.ralnoro.ibiomatics.pacman.sasmanager.client.SASPoolChooser;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.Hashtable;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

/**
 * Action listener that displays the SAS Pool Chooser and allows
 * the user to select a pool the current job's initialization
 * override SAS Manager settings.
 */
class JobEditor$26 extends AbstractAction {
  private final JobEditor jobEditor;

  JobEditor$26(
      JobEditor jobEditor) {
    this.jobEditor = jobEditor;
  }

  /**
   * Runs on the event thread; the chooser is modal inside the confirm dialog, so this returns only
   * after the user closes it.
   */
  public void actionPerformed(
      ActionEvent evt) {
    // Instantiate a SASPoolChooser using the pacmanController's
    // sasManagerController.
    SASPoolChooser sasPoolChooser = new SASPoolChooser(
        new Hashtable(), 
        jobEditor.pacmanController.getSASManagerController(), 
        false);

    // Set the SASPoolChooser to display the current job init/overrride/session pool
    // if specified otherwise the system default is displayed.
    sasPoolChooser.setSelectedPool(
      (jobEditor.pacmanController.getPool() != null ? 
        jobEditor.pacmanController.getPool() :
        jobEditor.pacmanController.getSASManagerController().getSystemDefaultPool()));

    // Force the preferred height of the SASPoolChooser to 50 pixels.
    sasPoolChooser.setPreferredSize(new Dimension(400,50));

    // Display the SASPoolChooser in a confirm dialog.  If the OK
    // button is pressed, set the init/override/session pool.
    // If the CANCEL, X, or ESC keys are used, leave the
    // pool alone.
    if (0 == 
      (JOptionPane.showConfirmDialog(
        jobEditor, 
        sasPoolChooser,
        "Set Pool", 
        JOptionPane.OK_CANCEL_OPTION,
        JOptionPane.PLAIN_MESSAGE))) {
      // Only the pool name is stored, not the pool object; a zero result from the dialog is the OK
      // button.
      jobEditor.pacmanController.setPool(
        sasPoolChooser.getSelectedPool().getName());
    }

    // Closed on every path, OK or not, so the chooser built for this one dialog does not outlive
    // it.
    sasPoolChooser.close();
  }
}
