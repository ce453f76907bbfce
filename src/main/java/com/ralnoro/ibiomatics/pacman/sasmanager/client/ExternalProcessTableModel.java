/*
 * Adapts the controller's external process list to a read-only five-column Swing table of name,
 * path, start time, duration and user. No rows are stored here: getRowCount and getValueAt read
 * the controller's list on every call and cast its entries to ProcessItem. Callers change that
 * list through the controller first, then call removeRow or updateTable so listeners repaint.
 */
package com.ralnoro.ibiomatics.pacman.sasmanager.client;

import com.ralnoro.ibiomatics.pacman.sasmanager.server.ProcessItem;

import javax.swing.table.AbstractTableModel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Title:        ExternalProcessTableModel
 * Description:  Data model for the external process list
 * 
 */
public class ExternalProcessTableModel extends AbstractTableModel 
{
	private static final String CLASS_NAME = ExternalProcessTableModel.class.getName();
	private static final String MAIN_RESOURCE_TAG = new StringBuffer().append( CLASS_NAME.substring(CLASS_NAME.lastIndexOf('.')+1) ).append( "." ).toString();
	private static final Log logger = LogFactory.getLog( CLASS_NAME );
    private SASManagerController controller = null;

    /**
     * The header order must match the case numbers in getValueAt, and the array length sets the
     * column count.
     */
    private String[] columnNames = { 	RB.getStringResource("SASManagerClient.strColHeaderName"),
									 	RB.getStringResource("SASManagerClient.strColHeaderPath"),
										RB.getStringResource("SASManagerClient.strColHeaderStartTime"),
										RB.getStringResource("SASManagerClient.strColHeaderDuration"),
										RB.getStringResource("SASManagerClient.strColHeaderUser") };

	public ExternalProcessTableModel(SASManagerController smc) 
	{
		controller = smc;
	}

	public int getColumnCount() 
	{
		return columnNames.length;
	}

	public int getRowCount() 
	{
		return controller.getExtProcessListSize();
	}

	public String getColumnName(int col) 
	{
		return columnNames[col];
	}

	/**
	 * Cells are computed on demand from the controller's row; a column index outside 0 to 4
	 * matches no case and yields null.
	 */
	public Object getValueAt(int row, int col) 
	{
		Object ret = null;
		switch (col)
		{
			case 0: // Name
				// The job takes precedence over the process for the name; the placeholder appears
				// only when both are null.
				if (((ProcessItem)controller.getExtProcessList().get(row)).getJob() != null)
				{
					ret = ((ProcessItem)controller.getExtProcessList().get(row)).getJob().getName();
				}
				else if (((ProcessItem)controller.getExtProcessList().get(row)).getProcess() != null)
				{
					ret = ((ProcessItem)controller.getExtProcessList().get(row)).getProcess().getName();
				}
                else
                {
					ret = "_unsaved_process_";
                }
				break;

			case 1: // Path
				if (((ProcessItem)controller.getExtProcessList().get(row)).getJob() != null)
				{
					ret = ((ProcessItem)controller.getExtProcessList().get(row)).getJob().getParent();
				}
				else if (((ProcessItem)controller.getExtProcessList().get(row)).getProcess() != null)
				{
					// Unlike the name column, there is no placeholder here: a row with neither job
					// nor process shows an empty path.
					ret = ((ProcessItem)controller.getExtProcessList().get(row)).getProcess().getParent();
				}
				else
				{
					ret = "";
				}
				break;

			case 2: // StartTime
				ret = ((ProcessItem)controller.getExtProcessList().get(row)).getFormattedStartTime();
				break;

			case 3: // Duration
				ProcessItem procItem = (ProcessItem)controller.getExtProcessList().get(row);
				// A running row shows elapsed time: its duration string is parsed as milliseconds,
				// so "4500" becomes 4500, and the controller formats it. Other rows show a fixed
				// label.
				if (controller.isProcessRunning(procItem))
				{
					ret = ((ProcessItem)controller.getExtProcessList().get(row)).getDuration();
					int milliSecs = Integer.valueOf((String)ret).intValue();
					int secs = milliSecs / 1000;
					ret = new StringBuffer().append(String.valueOf(secs)).append(" seconds").toString(); //TODO - put this on the RB?
					ret = controller.getFormattedDuration(milliSecs);
				}
				else
				{
					ret = "Completed"; //TODO - put this on the RB?
				}
				break;

			case 4: // User
				ret = ((ProcessItem)controller.getExtProcessList().get(row)).getUser();
				break;
		}
		return ret;
	}

	/**
	 * Each column reports the runtime type of the value that row 0 returns for it.
	 */
	public Class getColumnClass(int c) 
	{
		logger.debug(new StringBuffer().append(">> getColumnClass, c is: ").append(c).append(" >>").toString());
		return getValueAt(0, c).getClass();
	}

	public void setValueAt(Object value, int row, int col) 
	{
		// we do nothing w/edits made to our table!
	}

	/**
	 * Nothing is removed here; the row must already be gone from the controller's list, and these
	 * calls only notify listeners.
	 */
	public void removeRow(int row) 
	{
		fireTableRowsDeleted(row, row);
		fireTableDataChanged();
		fireTableRowsUpdated(0,getRowCount());
	}

	/**
	 * Call after the controller's list changes so the table re-reads the row count and every cell.
	 */
	public void updateTable() 
	{
		fireTableDataChanged();
	}

	public static void main(String[] args) 
	{
		// No-op
	}
}
