package com.ralnoro.ibiomatics.pacman.client.editors;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

        class MenuBar$25 extends AbstractAction {
	private final MenuBar menuBar;
        MenuBar$25(MenuBar menuBar) {
		this.menuBar = menuBar;
	}
	public void actionPerformed(ActionEvent e) {
				JInternalFrame currentSelectedInternalFrame = MenuBar.desktop.getSelectedInternalFrame();

				if (currentSelectedInternalFrame instanceof RemoteDMSInternalFrame) {
					RemoteDMSInternalFrame remoteDMSPanel = (RemoteDMSInternalFrame) currentSelectedInternalFrame;

					JRadioButton rdoAlwaysUseCDV = new JRadioButton("Always");
					JRadioButton rdoOptionallyUseCDV = new JRadioButton("Optionally");
					JRadioButton rdoNeverUseCDV = new JRadioButton("Never");

					JPanel options = new JPanel(new BorderLayout());
					options.add(rdoAlwaysUseCDV, BorderLayout.NORTH);
					options.add(rdoOptionallyUseCDV, BorderLayout.CENTER);
					options.add(rdoNeverUseCDV, BorderLayout.SOUTH);
	
					// The ButtonGroup makes the three buttons mutually exclusive, and one of them
					// is preselected below, so one option is always selected when the dialog
					// closes.
					ButtonGroup buttonGroup = new ButtonGroup();
					buttonGroup.add(rdoAlwaysUseCDV);
					buttonGroup.add(rdoOptionallyUseCDV);
					buttonGroup.add(rdoNeverUseCDV);

					String use = remoteDMSPanel.getRemoteDMSPanel().getPaCManController().getProcessCDVUse();

					// A maps to Always and N to Never; any other value, including null, preselects
					// Optionally, so confirming without a change writes O in that case.
					if ("A".equals(use)){
						rdoAlwaysUseCDV.setSelected(true);
					} else if ("N".equals(use)){
						rdoNeverUseCDV.setSelected(true);
					} else {
						rdoOptionallyUseCDV.setSelected(true);
					}

					// 0 is JOptionPane.OK_OPTION; Cancel or closing the dialog leaves the stored
					// value unchanged.
					if (0 == JOptionPane.showConfirmDialog(MenuBar.desktop,options,"Process Can Use CDV",JOptionPane.OK_CANCEL_OPTION)) {
						if (rdoAlwaysUseCDV.isSelected()){
							use = "A";
						} else if (rdoNeverUseCDV.isSelected()){
							use = "N";
						} else {
							use = "O";
						}
						remoteDMSPanel.getRemoteDMSPanel().getPaCManController().setProcessCDVUse(use);
					}

					
				}
				
            }
        }
