/*
 * Presents the controller's internal process list as a read-only five-column table, fetching the
 * row through getIntProcessListRow on every cell request rather than keeping a copy. The columns
 * mirror the external process table, but the name comes from the ProcessItem itself, and items the
 * controller reports as not running read "Waiting".
 */
package com.ralnoro.ibiomatics.pacman.sasmanager.client;

import com.ralnoro.ibiomatics.pacman.sasmanager.server.ProcessItem;

import javax.swing.table.AbstractTableModel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Title:        InternalProcessTableModel
 * Description:  Data model for the internal process list
 * 
 */
public class InternalProcessTableModel extends AbstractTableModel 
{
	private static final String CLASS_NAME = InternalProcessTableModel.class.getName();
	private static final String MAIN_RESOURCE_TAG = new StringBuffer().append( CLASS_NAME.substring(CLASS_NAME.lastIndexOf('.')+1) ).append( "." ).toString();
	private static final Log logger = LogFactory.getLog( CLASS_NAME );
    private SASManagerController controller = null;

    private String[] columnNames = { 	RB.getStringResource("SASManagerClient.strColHeaderName"),
									 	RB.getStringResource("SASManagerClient.strColHeaderPath"),
										RB.getStringResource("SASManagerClient.strColHeaderStartTime"),
										RB.getStringResource("SASManagerClient.strColHeaderDuration"),
										RB.getStringResource("SASManagerClient.strColHeaderUser") };

	public InternalProcessTableModel(SASManagerController smc) 
	{
		controller = smc;
	}

	public int getColumnCount() 
	{
		return columnNames.length;
	}

	public int getRowCount() 
	{
		return controller.getIntProcessListSize();
	}

	public String getColumnName(int col) 
	{
		return columnNames[col];
	}

	/**
	 * Column indices 0 to 4 follow the order of columnNames; any other index returns null.
	 */
	public Object getValueAt(int row, int col) 
	{
		Object ret = null;
		switch (col)
		{
			case 0: // Name
				ret = controller.getIntProcessListRow(row).getName();
				break;

			case 1: // Path
				// Items without a process show an empty path instead of dereferencing the missing
				// object.
				if (controller.getIntProcessListRow(row).getProcess() != null)
				{
					ret = controller.getIntProcessListRow(row).getProcess().getParent();
				}
				else
				{
					ret = "";
				}
				break;

			case 2: // StartTime
				ret = controller.getIntProcessListRow(row).getFormattedStartTime();
				break;

			case 3: // Duration
				ProcessItem procItem = controller.getIntProcessListRow(row);
				// Only running items get a duration: the millisecond string from getDuration, say
				// "90000", is parsed to 90000 and formatted by the controller.
				if (controller.isProcessRunning(procItem))
				{
					ret = controller.getIntProcessListRow(row).getDuration();
					int milliSecs = Integer.valueOf((String)ret).intValue();
					int secs = milliSecs / 1000;
					ret = new StringBuffer().append(String.valueOf(secs)).append(" seconds").toString(); //TODO - put this on the RB?
					ret = controller.getFormattedDuration(milliSecs);
				}
				else
				{
					ret = "Waiting"; //TODO - put this on the RB?
				}
				break;

			case 4: // User
				ret = controller.getIntProcessListRow(row).getUser();
				break;
		}
		return ret;
	}

	/**
	 * Reports the runtime type of the value that row 0 returns in column c.
	 */
	public Class getColumnClass(int c) 
	{
		return getValueAt(0, c).getClass();
	}

	public void setValueAt(Object value, int row, int col) 
	{
		// we do nothing w/edits made to our table!
	}

	/**
	 * Only fires events; the controller must already have dropped the row before this is called.
	 */
	public void removeRow(int row) 
	{
		fireTableRowsDeleted(row, row);
		fireTableDataChanged();
		fireTableRowsUpdated(0,getRowCount());
	}

	
	private void buildDataList() 
	{
		
	}
}
