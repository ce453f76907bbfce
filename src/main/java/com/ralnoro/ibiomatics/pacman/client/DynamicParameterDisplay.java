package com.ralnoro.ibiomatics.pacman.client;

import com.ralnoro.ibiomatics.selector.client.SelectorChooserField;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.EventListenerList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * DynamicParameterDisplay builds a dynamic panel from the process fields
 * supplied by the PaCManController.
 *
 * @see javax.swing.JPanel
 */
public class DynamicParameterDisplay
    extends JPanel
{
  private static final String  CLASS_NAME = DynamicParameterDisplay.class.getName();
  private static final Log  logger = LogFactory.getLog( CLASS_NAME );

  // control panel variables
  private JScrollPane             mainScrollPane = null;
  private ParameterResolutionPanel  parameterResolutionPanel = null;
  private JButton                 doneButton = new JButton("OK");
  private JButton                 cancelButton = new JButton("Cancel");
  private JButton                 applyButton = new JButton("Apply");
  private JDialog               dialog = null;

  // logic variables
  private PaCManController        pacmanController = null;
  private WindowListener          windowListener = null;
  private ProcessRunEventListener processRunEventListener = null;
  private ProcessRunEventListener externalProcessRunEventListener = null;
  protected EventListenerList listenerList = new EventListenerList();

  /**
   * Constructs a DynamicParameterDisplay instance. A DynamicParameterDisplay 
   * provides the user interface necessary to display and solicit values from 
   * the user for the fields of the process.
   *
   * @param parent     Component the parent component for this dialog.
   * @param controller PaCManController pacmanController associated with this prompt.
   * @param showdynUIStatus ShowDynamicUIStatus m_showdynUIStatus associated with this prompt
   * @param externalProcessRunEventListener ProcessRunEventListener registered with the controller once the panels are built
   */
  public DynamicParameterDisplay(Component             parent,
                                 PaCManController      controller,
                                 ShowDynamicUIStatus   showdynUIStatus,
                                 ProcessRunEventListener externalProcessRunEventListener)
  {
    this(parent, controller, true, false, showdynUIStatus, externalProcessRunEventListener);
  }

  /**
   * Constructs a DynamicParameterDisplay instance. A DynamicParameterDisplay 
   * provides the user interface necessary to display and solicit values from 
   * the user for the fields of the process.
   *
   * @param parent     Component the parent component for this dialog.
   * @param controller PaCManController pacmanController associated with this prompt.
   * @param poolChooserVisible boolean if false, don't show the pool choosing section.
   * @param showInternal boolean if true, show all internal fields
   * @param showdynUIStatus ShowDynamicUIStatus m_showdynUIStatus associated with this prompt
   * @param externalPREL ProcessRunEventListener registered with the controller once the panels are built
   */
  public DynamicParameterDisplay(Component             parent,
                                 PaCManController      controller,
                                 boolean               poolChooserVisible,
                                 boolean               showInternal,
                                 ShowDynamicUIStatus   showdynUIStatus,
                                 ProcessRunEventListener externalPREL)
  {
    super();

    logger.debug(">> DynamicParameterDisplay: DynamicParameterDisplay: " +
                 poolChooserVisible);

    pacmanController = controller;
    externalProcessRunEventListener = externalPREL;

    // create Layout Manager and attach
    GridBagLayout gridbag = new GridBagLayout();
    setLayout(gridbag);

    windowListener = new WindowAdapter()
                                    {
                                      public void windowClosing(WindowEvent e) {
                                        // Closing the window is reported the same way as Cancel:
                                        // an event built with 1, fired with 2, so listeners cannot
                                        // tell the two apart.
                                        pacmanController.fireProcessRunEvent
                                                     ( new ProcessRunEvent
                                                         (DynamicParameterDisplay.this,
                                                           1),
                                                         2 );

                                        // close() drops the controller reference, so nothing after
                                        // this point in the listener may use pacmanController.
                                        close();
                                      }
                                    };


    // SPAWN another thread to read and display the panel 
    Thread buildPRP = new Thread(new Runnable()
                                     {
                                       public void run()
                                       {
                                         // build all the panels and add them to the main page
                                         addPanels(parent, pacmanController, poolChooserVisible, showInternal, showdynUIStatus);
                                         logger.debug("<< DynamicParameterDisplay: DynamicParameterDisplay ");

                                         // register the external listener with the controller now that the panels exist
                                         pacmanController.addProcessRunEventListener(externalProcessRunEventListener);

                                         showDialog(parent);

                                         showdynUIStatus.done();
                                       }
                                     }, "buildPRP");
    // The constructor returns before the panels exist; addPanels, listener registration,
    // showDialog and showdynUIStatus.done() all run on this thread, not the event dispatch thread,
    // so callers must wait on showdynUIStatus rather than assume the dialog is up.
    buildPRP.start();
  }



  /**
   * Initializes and displays the actual dialog used to show the dynamic
   * parameter UI.
   *
   * @param parent     Component the parent component for this dialog.
   */
  public void showDialog(Component parent)
  {
    // Fire a beforeRun event to any listeners
    pacmanController.fireProcessRunEvent
                         (new ProcessRunEvent(DynamicParameterDisplay.this),
                          1);

    // if there are no fields, let's exit this dialog
    try
    {
      // A null field array counts as a normal finish: the event carries 0 rather than the 1 used
      // for cancel and errors, and no dialog is created.
      if (pacmanController.getFields() == null)
      {
        pacmanController.fireProcessRunEvent
                             (new ProcessRunEvent(DynamicParameterDisplay.this, 0),
                              2);
        close();
        return;
      }
    }
    catch (Exception ex)
    {
      // Listeners are notified and the display is closed before the error is shown, so the error
      // dialog appears with no parameter dialog behind it.
      pacmanController.fireProcessRunEvent
                           (new ProcessRunEvent(DynamicParameterDisplay.this, 1),
                            2);
      close();

      PaCManController.handleException(parent,
                                       "An error occurred getting process fields.",
                                       ex);
      return;
    }

    if (dialog == null)
    {
      // The dialog is created once and reused on later calls; close() sets it back to null, so a
      // call after close() would build a new one, but by then pacmanController is null.
      dialog = new JDialog(JOptionPane.getFrameForComponent(parent));
      dialog.addWindowListener(windowListener);

      // hand the glass pane of the dialog to the controller
      pacmanController.addGlassPane(dialog.getRootPane().getGlassPane());
    }

    dialog.setTitle(RB.getStringResource("DynamicParameterDisplay.", "strTitle.txt"));
    // The content pane is cleared before this panel is added, so repeated calls never stack a
    // second copy of the panel in the same dialog.
    dialog.getContentPane().removeAll();
    dialog.getContentPane().add(this);
    dialog.pack();
    // Passing null centers the dialog on the screen rather than over the parent component.
    dialog.setLocationRelativeTo(null);
    dialog.setModal(false);

    Toolkit     toolkit = Toolkit.getDefaultToolkit();
    Dimension   dimension = toolkit.getScreenSize();
    Dimension   dialogDimension = dialog.getSize();

    int height = dialogDimension.height;
    // The height is capped at 50 pixels under the screen height, and the width is kept. For
    // example, a 900 pixel tall dialog on a 768 pixel screen becomes 718 pixels tall, and the
    // scroll pane takes the overflow.
    if (dialogDimension.height > dimension.height - 50)
    {
      height = dimension.height - 50;
    }
    dialog.setSize(new Dimension(dialogDimension.width, height));

    // The dialog is non-modal, so this call returns at once and the building thread goes on to
    // signal showdynUIStatus.done().
    dialog.show();
  }


  /**
   * Add specific panels to this DynamicParameterDisplay.
   *
   * @param parent     Component the parent component for this dialog.
   * @param pacmanController PaCManController associated with this prompt.
   * @param poolChooserVisible boolean if false, don't show the pool choosing section.
   * @param showInternal boolean if true, show all internal fields
   * @param showdynUIStatus ShowDynamicUIStatus m_showdynUIStatus associated with this prompt
   */
  private void addPanels(Component           parent,
                         PaCManController    pacmanController,
                         boolean             poolChooserVisible,
                         boolean             showInternal,
                         ShowDynamicUIStatus showdynUIStatus)
  {
    logger.debug(">> DynamicParameterDisplay: addPanels: " + poolChooserVisible);

    // create Layout Manager and attach
    GridBagLayout gridbag = new GridBagLayout();
    // This replaces the layout set in the constructor; the constraints below refer to this
    // gridbag, so both must stay together.
    setLayout(gridbag);
    GridBagConstraints  c = new GridBagConstraints();

    c.gridx = 0;
    c.gridy = 1;
    c.weightx = 1.0;
    c.weighty = 1.0;
    c.anchor = GridBagConstraints.NORTH;
    c.fill = GridBagConstraints.BOTH;


    // create the center panel outside the try/catch
    // if we throw an error, let's still have the panel for a user to close it ...
    // add the center panel to the main page
    Hashtable[]   htArray = null;
    try
    {
      // getFields() is called here and again in showDialog; an exception here is reported but the
      // buttons are still built, so the user has a way to close the dialog.
      htArray = pacmanController.getFields();
    }
    catch (Exception ex)
    {
      PaCManController.handleException(this,
                                       "An error occurred when retrieving information from the server.  "
                                       + "This may negatively impact this process.",
                                       ex);
    }

    // The scroll pane exists only when fields were returned; buildMainPanel uses mainScrollPane
    // only under the same non-null test.
    if (htArray != null)
    {
      mainScrollPane = new JScrollPane();
      mainScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

      gridbag.setConstraints(mainScrollPane, c);
      add(mainScrollPane);
    }

    // Add done, cancel, and apply buttons to the wizardButtons panel below main page
    JPanel                    WizardButtonsPanel = null;

    WizardButtonsPanel = new JPanel();
    doneButton.setActionCommand("done");
    cancelButton.setActionCommand("cancel");
    applyButton.setActionCommand("apply");

    wizardButtonListener buttonListener = new wizardButtonListener();
    doneButton.addActionListener(buttonListener);
    cancelButton.addActionListener(buttonListener);
    applyButton.addActionListener(buttonListener);
    WizardButtonsPanel.setLayout(new FlowLayout());
    WizardButtonsPanel.add(doneButton);
    WizardButtonsPanel.add(cancelButton);
    WizardButtonsPanel.add(applyButton);

    c.gridx = 0;
    c.gridy = 2;
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.anchor = GridBagConstraints.SOUTH;
    c.fill = GridBagConstraints.NONE;

    gridbag.setConstraints(WizardButtonsPanel, c);
    add(WizardButtonsPanel);

    processRunEventListener = new ProcessRunEventAdapter()
                                      {
                                        public void beforeRun(ProcessRunEvent event) {
                                          doneButton.setEnabled(false);
                                          applyButton.setEnabled(false);
                                        }
                                        public void afterRun(ProcessRunEvent event) {
                                          // A return code of 1 marks cancel or error; the buttons
                                          // stay disabled then, because the display is being
                                          // closed.
                                          if (event.getReturnCode() != 1) {
                                            doneButton.setEnabled(true);
                                            applyButton.setEnabled(true);
                                          }
                                        }
                                      };
    // This listener is registered only once the panels are built; close() removes it, and removing
    // it before registration is harmless only if the controller accepts removing an unknown
    // listener.
    pacmanController.addProcessRunEventListener(processRunEventListener);

    buildMainPanel(parent, pacmanController, htArray, showdynUIStatus);

    logger.debug("<< DynamicParameterDisplay: addPanels ");
  }


  /**
   * Close this DynamicParameterDisplay and any top level windows associated with it.  Once 
   * this method is called, it should not be used again.
   */
  public void close()
  {
    // Both listeners are detached before the controller reference is dropped, so events fired
    // later do not reach a closed display.
    pacmanController.removeProcessRunEventListener(processRunEventListener);
    pacmanController.removeProcessRunEventListener(externalProcessRunEventListener);

    if (dialog != null)
    {
      dialog.getContentPane().removeAll();
      dialog.removeWindowListener(windowListener);
      dialog.dispose();
    }

    dialog = null;

    if (parameterResolutionPanel != null)
    {
      parameterResolutionPanel.close();
    }
    parameterResolutionPanel = null;

    // After this point, every method that uses pacmanController will fail, which is why close()
    // must be the last call on this instance.
    pacmanController = null;
  }



  /**
   * Updates the panel UI for this DynamicParameterDisplay instance.
   *
   * @param parent     Component the parent component for this dialog.
   * @param pacmanController PaCManController associated with this prompt.
   * @param htArray    Hashtable[] containing all of the field parameters to display in the main panel.
   * @param showdynUIStatus ShowDynamicUIStatus m_showdynUIStatus associated with this prompt
   */
  public synchronized void buildMainPanel(Component             parent,
                                          PaCManController      pacmanController,
                                          Hashtable[]           htArray,
                                          ShowDynamicUIStatus   showdynUIStatus)
  {
    // add the panel to the main scroll pane
    if (parameterResolutionPanel != null )
    {
      // fieldArraysMatch always returns true, so an existing panel is always closed and replaced.
      if (!fieldArraysMatch(parameterResolutionPanel.getFieldArray(), htArray))
      {
        JOptionPane.showMessageDialog(parameterResolutionPanel,
                                      "The settings selected cannot be applied to this process.",
                                      "Settings Don't Match",
                                      JOptionPane.WARNING_MESSAGE);
        return;
      }
      // The old panel is closed before the new one is built, so the two never share the controller
      // at the same time.
      parameterResolutionPanel.close();
    }

    if (htArray != null)
    {
      parameterResolutionPanel = new ParameterResolutionPanel(parent,
                                                              htArray,
                                                              pacmanController,
                                                              this,
                                                              showdynUIStatus);
      // Replacing the viewport view discards the old panel from the display; with a null htArray
      // the old panel stays shown even though it was closed.
      mainScrollPane.setViewportView(parameterResolutionPanel);
    }
  }


  /**
   * Compares the old fields with the new fields.  Currently every pair of
   * field arrays is treated as matching.
   *
   * @param originalFields Hashtable[] containing the fields to be compared against
   * @param newFields    Hashtable[] containing the new fields to be compared to
   */
  private boolean fieldArraysMatch(Hashtable[] originalFields, Hashtable[] newFields)
  {
    return true;
  }


  /**
   * Shows a Location Chooser dialog so the user can select a default location.
   */
  private void selectDefaultLocation()
  {
    SelectorChooserField  selectorChooserField = new SelectorChooserField(null,
                                                                          "Default Location:",
                                                                          pacmanController.getSelectorController());

    // The mode value 5 is passed through unchanged to SelectorChooserField.
    selectorChooserField.setItemsOrContainersMode(5);
    selectorChooserField.setPreferredSize(new Dimension(550, 100));

    // Use JOptionPane to display in a modal dialog
    if (JOptionPane.showConfirmDialog(this,
                                      selectorChooserField,
                                      "Set Default Location for Output Parameters",
                                      JOptionPane.OK_CANCEL_OPTION,
                                      JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION)
    {
    }
  }



  /************************************************************************/
  /********** Wizard Button Actions (done, cancel, & apply buttons) ********/
  /************************************************************************/
  class wizardButtonListener implements ActionListener
  {
    /**
     * Captures the done, cancel, or apply button events
     *
     * @param  e ActionEvent
     */
    public void actionPerformed(ActionEvent e)
    {
      // done or apply button...sends the results to the controller
      if ("done".equals(e.getActionCommand()) || "apply".equals(e.getActionCommand()))
      {
        try
        {
          Hashtable results = new Hashtable();

          // If no panel exists, results stays an empty table, so setFields is skipped and only the
          // run check is done.
          if (parameterResolutionPanel != null)
          {
            results = parameterResolutionPanel.getResults();
          }

          if (results != null)
          {
            // An empty result table is not sent to the controller, but the run check still
            // happens.
            if (results.isEmpty() == false)
            {
              if (logger.isDebugEnabled())
              {
                logger.debug("calling setFields");
              }
              pacmanController.setFields(results);
              if (logger.isDebugEnabled())
              {
                logger.debug("done calling setFields");
              }
            }

            String    canRunError = pacmanController.getRunCheckErrors();
            // A null error string means the process may run; any non-null text is shown to the
            // user and the dialog stays open.
            if (canRunError == null)
            {
              // Fire an afterRun event to any listeners
              pacmanController.fireProcessRunEvent
                                   (new ProcessRunEvent
                                          (this,
                                           "done".equals(e.getActionCommand()) ?
                                           0 :
                                           2),
                                    2 );

              // close if we click done
              if ("done".equals(e.getActionCommand()))
              {
                // Only Done closes; Apply leaves the dialog open for further edits.
                close();
              }
            }
            else
            {
              JOptionPane.showMessageDialog(DynamicParameterDisplay.this,
                                            canRunError,
                                            RB.getStringResource("DynamicParameterDisplay.", "strCanRunError.txt"),
                                            JOptionPane.WARNING_MESSAGE);
            }
          }
        }
        catch (Exception ex)
        {
          // Any failure in setFields or the run check is only logged; the dialog stays open and no
          // event is fired.
          logger.error("Error in setFields", ex);
        }
      }
      // cancel button pressed...notify listeners and close
      else if ("cancel".equals(e.getActionCommand()))
      {
        // Cancel fires the same event that window closing fires, then closes.
        pacmanController.fireProcessRunEvent
                             (new ProcessRunEvent(this, 1),
                              2 );

        close();
      }
    }
  }
}
