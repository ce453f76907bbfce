package com.ralnoro.ibiomatics.pacman.client.editors;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

public class CMVDialog extends JDialog  {

	private JPanel buttonPanel; //holds refresh and close buttons.
	private JButton closeButton; //closes the dialog.
	private JButton refreshButton; //forces a re-parse of the editor code.

	private CMVTableModel tableModel; //model to hold data about Macro Variables.
	private JTable parameterTable; //table to hold model data.
	private JScrollPane scrollPane; //container for table.

	/**
	 * parseAction drives the refresh button, so the caller decides what a refresh does and whether
	 * it refills this dialog.
	 */
	public CMVDialog(Frame frame, AbstractAction parseAction) {
		super (frame);
		this.setSize(300, 500); //width = 300, height = 500.
		this.setTitle("Macro Variables"); //dlg.getTitle() returns this string.
		this.getContentPane().setLayout(new BorderLayout());

		closeButton = new JButton(new CloseAction());
		refreshButton = new JButton(parseAction);

		buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.add(refreshButton);
		buttonPanel.add(closeButton);

		tableModel = new CMVTableModel();

		//parameterTable is a special type of list representation.
		parameterTable = new JTable(tableModel);

		//pretty much allows widget to act like a pane with scroll bars.
		scrollPane = new JScrollPane(parameterTable);

		getContentPane().add(scrollPane, BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
	}

	//refresh table with macro vars from parser.
	public void refresh(String[] rowHeaderData, String[][] rowData) {
		tableModel.refresh(rowHeaderData,rowData);
	}

	//closes the dialog.
	public void close() {
		// Hiding keeps the dialog and its table contents, so the next show displays the last parse
		// result.
		this.hide();
	}

	//Override default table model capabilities in order to allow definition of headers/data
	//and opt. out of editing of cells.
	private class CMVTableModel extends DefaultTableModel {
		/**
		 * The table is read-only; its contents only change through refresh.
		 */
		public boolean isCellEditable(int row, int column) {
			return false;
		}
		public void refresh(String[] rowHeaderData, String[][] rowData) {
			// rowHeaderData supplies the column names and rowData the rows; each call replaces
			// both.
			setDataVector(rowData,rowHeaderData);
		}
	}

	private class CloseAction extends AbstractAction {
		public CloseAction() {
			super("Close");
		}

		public void actionPerformed(ActionEvent e) {
			close();
		}
	}
}
