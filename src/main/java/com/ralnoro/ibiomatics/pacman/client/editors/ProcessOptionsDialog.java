/*
 * Shows a modal dialog for editing the controller's log checks in a table, with OK and Cancel
 * buttons and an Apply button. LogPane embeds a LogCheckPane built on the same PaCManController
 * and hides its last column from view. OK and Apply first drop entries whose text is empty or the
 * new-entry marker, keeping the table model in step with each removal, and then call the
 * controller's setLogChecks. OK and Cancel then hide the dialog, while the close box disposes it.
 */
package com.ralnoro.ibiomatics.pacman.client.editors;

import com.ralnoro.ibiomatics.nls.Utils;
import com.ralnoro.ibiomatics.pacman.client.PaCManController;
import com.ralnoro.ibiomatics.pacman.server.LogCheck;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.table.TableColumn;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This dialog box is used to edit the log checks of the process controller.
 */
public class ProcessOptionsDialog extends JDialog
{
    private static final String CLASS_NAME          = ProcessOptionsDialog.class.getName();
    private static final String CLASS_SHORT_NAME    = CLASS_NAME.substring(CLASS_NAME.lastIndexOf('.') + 1);
    private static final String MAIN_RESOURCE_TAG   = CLASS_SHORT_NAME + ".";
    private static final Log logger = LogFactory.getLog(CLASS_NAME);

    private PaCManController pacmanController                       = null;
    final JPanel tabbedpane                                         = new JPanel();
    private LogPane logPane                                         = null;
    private LogCheckPane logCheckPane                               = null;

    private JButton btnOK                                           = new JButton(Utils.getCommonStringResource("Ok.txt"));
    private JButton btnCancel                                       = new JButton(Utils.getCommonStringResource("Cancel.txt"));
    private JButton btnApply                                        = new JButton(Utils.getCommonStringResource("Apply.txt"));
    private int lastSelTab                                          = 0;

    /**
     * Creates the <code>ProcessOptionsDialog</code> dialog.
     * @param _pc
     */
    public ProcessOptionsDialog(Component parent, PaCManController _pc, boolean viewOnlyMode)
    {
        super(JOptionPane.getFrameForComponent(parent));
        setTitle(RB.getStringResource(MAIN_RESOURCE_TAG, "title.txt"));
        pacmanController = _pc;
        // Modal is set before the button row is built, so the isModal check below hides Apply
        // whenever this constructor runs.
        setModal(true);
        
        addWindowListener(new WindowAdapter()
        {
            public void windowClosing(java.awt.event.WindowEvent e)
            {
                dispose();
            }
        });
        Container contPane = this.getContentPane();
        contPane.setLayout(new BorderLayout());

        JPanel buttonPane = new JPanel();
        buttonPane.setLayout(new BoxLayout(buttonPane, BoxLayout.X_AXIS));
        buttonPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        buttonPane.add(Box.createHorizontalGlue());
        buttonPane.add(btnOK);
        buttonPane.add(Box.createRigidArea(new Dimension(10, 0)));
        buttonPane.add(btnCancel);
        buttonPane.add(Box.createRigidArea(new Dimension(10, 0)));
        buttonPane.add(btnApply);
        buttonPane.add(Box.createHorizontalGlue());

        // If it's modal, don't need the "Apply" button
        if (isModal())
        {
            btnApply.setVisible(false);
        }
        
        ActionListener doItListener = new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
            {
                // One listener serves all three buttons and branches on the action commands set
                // below, so OK and Apply share the same apply step.
                if (ae.getActionCommand().equals("OK") || ae.getActionCommand().equals("Apply"))
                {
                    try
                    {
                        // check for empty log check values
                        for (int i = 0; i < (pacmanController.getLogCheckList() != null ? pacmanController.getLogCheckList().size() : 0); i++)
                        {
                            // The list size is re-read on every pass, so the loop bound shrinks as
                            // entries are removed.
                            LogCheck lc = (LogCheck)pacmanController.getLogCheckList().get(i);
                            if ("_SDD_NEW_LOG_CHECK_".equalsIgnoreCase(lc.getText()) || "".equalsIgnoreCase(lc.getText()))
                            {
                                pacmanController.getLogCheckList().remove(i);
                                // The table model is told of each removal as it happens, so its
                                // row indexes stay aligned with the list the loop is still
                                // walking.
                                logCheckPane.parmsTableModel.fireTableRowsDeleted(i, i);
                                // Stepping back re-examines the slot that the next entry shifted
                                // into. For example, with texts [a, "", "", b], removing at 1 sets
                                // i to 0, the increment makes it 1 again, and the second empty
                                // entry, now at 1, is removed too, leaving [a, b].
                                i--;
                            }
                        }
                        pacmanController.setLogChecks();
                    }
                    catch (Exception ex)
                    {
                        // The error is shown, but an OK still hides the dialog below.
                        PaCManController.handleException(ProcessOptionsDialog.this, "An error occurred setting the log checks.", ex);
                    }

                    if (ae.getActionCommand().equals("OK"))
                    {
                        // hide keeps the dialog object for reuse, whereas the close box disposes
                        // it.
                        hide();
                    }
                }
                else if (ae.getActionCommand().equals("Cancel"))
                {
                    hide();
                }
            }
        };

        btnOK.setActionCommand("OK");
        btnOK.addActionListener(doItListener);
        btnCancel.setActionCommand("Cancel");
        btnCancel.addActionListener(doItListener);
        btnApply.setActionCommand("Apply");
        btnApply.addActionListener(doItListener);

        logPane = new LogPane();
        contPane.add(logPane, BorderLayout.CENTER);
        contPane.add(buttonPane, BorderLayout.SOUTH);

        pack();
        // The fixed size replaces whatever size pack computed.
        setSize(500, 400);
    }

    public void show(String ac)
    {
        // Centers the dialog on the screen and then shows it; because the dialog is modal, the
        // call blocks until the dialog is hidden.
        setLocationRelativeTo(null);
        show();
    }

    public void initializeValues()
    {
    }

	private class LogPane extends JPanel
	{
		public LogPane()
		{
			GridBagLayout gridBag = new GridBagLayout();
			setLayout(gridBag);
			GridBagConstraints gbc = new GridBagConstraints();
			// Stored in the outer field because the OK/Apply listener uses its table model; the
			// constructor builds this pane before any button can fire.
			logCheckPane = new LogCheckPane(pacmanController, false);
			// Removing the column from the column model hides it in this view only, and the table
			// model keeps its data.
			TableColumn tc = logCheckPane.parmsTable.getColumnModel().getColumn(logCheckPane.parmsTable.getColumnCount() - 1);
			logCheckPane.parmsTable.getColumnModel().removeColumn(tc);
			gbc.fill = GridBagConstraints.BOTH;
			gbc.weightx = 1.0;
			gbc.weighty = 1.0;
			gbc.gridx = 0;
			gbc.gridy = 0;
			// The pane spans two grid columns and takes all extra space in both directions.
			gbc.gridwidth = 2;
			gbc.gridheight = 1;
			gbc.insets = new Insets(2, 2, 2, 2);
			gbc.anchor = GridBagConstraints.WEST;
			gridBag.setConstraints(logCheckPane, gbc);
			add(logCheckPane);
		}
	}

	private class ProcessPane extends JPanel
	{
		public ProcessPane()
		{
			GridBagLayout gridBag = new GridBagLayout();
			setLayout(gridBag);
			GridBagConstraints gbc = new GridBagConstraints();
		}
	}

}
