/*
 * Stand-in for the maker's SAS Manager server interface.
 */
package com.ralnoro.ibiomatics.pacman.sasmanager.server;

import com.ralnoro.ibiomatics.selector.sassession.serializable.PoolItem;

import java.util.List;
import java.util.Vector;

public interface SASManagerServerInterface
{
	List getProcessList() throws Exception;

	List getPoolList() throws Exception;

	PoolItem getSelectedPool() throws Exception;

	void setSelectedPool(PoolItem pool, boolean alwaysUseThisPool) throws Exception;

	String getSystemDefaultPool() throws Exception;

	boolean isProcessRunning(ProcessItem process) throws Exception;

	void killSASSessions(Vector processes) throws Exception;

	boolean isAdmin() throws Exception;

	String getAdmins() throws Exception;

	boolean onlyAdminCanViewOthersProcesses() throws Exception;

	String getUserId() throws Exception;
}
