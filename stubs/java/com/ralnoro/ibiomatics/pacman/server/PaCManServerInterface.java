/*
 * Stand-in for the maker's PaCMan server interface: processes (by processID), jobs (by jobID),
 * job logs and the SAS session and WORK library behind them.
 */
package com.ralnoro.ibiomatics.pacman.server;

import com.ralnoro.ibiomatics.common.CodedMessage;
import com.ralnoro.ibiomatics.common.CodedMessageReturnValue;
import com.ralnoro.ibiomatics.pacman.client.SASCodeParser;
import com.ralnoro.ibiomatics.selector.fileinfo.FileInfo;
import com.ralnoro.ibiomatics.selector.sassession.serializable.ClinicalDataView;

import java.util.Hashtable;
import java.util.List;
import java.util.Set;

public interface PaCManServerInterface
{
	void startSASSession(String pool) throws Exception;

	void setURL(String url) throws Exception;

	void setAudit(boolean audit) throws Exception;

	String getSessionID() throws Exception;

	boolean isDBCS() throws Exception;

	boolean isPoolingEnabled() throws Exception;

	String getPool() throws Exception;

	void setPool(String pool) throws Exception;

	void interruptAllJobs() throws Exception;

	CodedMessageReturnValue startProcess() throws Exception;

	CodedMessageReturnValue startProcess(FileInfo file) throws Exception;

	CodedMessageReturnValue startProcess(String jobID, FileInfo file) throws Exception;

	String startPartialProcess(String processID, int startByte, int endByte) throws Exception;

	String startInputProcess(String processID, String parmID, FileInfo file) throws Exception;

	void stopProcess(String processID) throws Exception;

	CodedMessageReturnValue saveProcess(String processID) throws Exception;

	CodedMessageReturnValue saveTextToFile(String text) throws Exception;

	String getSource(String processID) throws Exception;

	String setSource(String processID, String source) throws Exception;

	String setSource(String processID, FileInfo file) throws Exception;

	void setProcessRootname(FileInfo file, String processID, String rootName) throws Exception;

	SASCodeParser getParser() throws Exception;

	String getParserOption(String processID) throws Exception;

	void setParserOption(String processID, String option) throws Exception;

	CodedMessageReturnValue getParameters(String processID) throws Exception;

	boolean setParameters(String processID, Hashtable[] parameters) throws Exception;

	Hashtable[] getParameterDefaults() throws Exception;

	Hashtable[] getFields(String processID) throws Exception;

	Hashtable getField(String processID, String parmID) throws Exception;

	Hashtable setField(String processID, String parmID, Hashtable field) throws Exception;

	Hashtable setFields(String processID, Hashtable fields) throws Exception;

	Hashtable setFields(String processID, Hashtable fields, boolean callGetField, boolean updateDefaults) throws Exception;

	Hashtable getSettings(String processID) throws Exception;

	void clearSettings(String processID) throws Exception;

	void clearPartialSettings(String processID) throws Exception;

	boolean canRun(String processID) throws Exception;

	String getRunCheckErrors(String processID) throws Exception;

	boolean canDisplay(String processID) throws Exception;

	boolean displayUI(String processID) throws Exception;

	CodedMessageReturnValue getDisplayErrors(String processID) throws Exception;

	Boolean hideInvalidParms(String processID) throws Exception;

	void setHideInvalidParms(String processID, boolean hide) throws Exception;

	String getProcessDescription(String processID) throws Exception;

	void setProcessDescription(String processID, String description) throws Exception;

	String getProcessCDVUse(String processID) throws Exception;

	void setProcessCDVUse(String processID, String use) throws Exception;

	FileInfo[] getAutocallCatalogs(String processID) throws Exception;

	CodedMessage[] setAutocallCatalogs(String processID, FileInfo[] catalogs) throws Exception;

	LogCheck[] getLogChecks(String processID) throws Exception;

	void setLogChecks(String processID, LogCheck[] logChecks) throws Exception;

	String[][] getPredefinedLists() throws Exception;

	String[][] getPredefinedList(String mnemonic) throws Exception;

	String startJob(FileInfo serverTempFile, FileInfo jobFileLocation) throws Exception;

	void stopJob(String jobID) throws Exception;

	CodedMessageReturnValue initializeJob(String jobID) throws Exception;

	CodedMessageReturnValue saveJob(String jobID) throws Exception;

	void setJobFileInfo(String jobID, FileInfo file) throws Exception;

	Task[] getJobTasks(String jobID) throws Exception;

	void setJobTasks(String jobID, Task[] tasks) throws Exception;

	Task getInitialJobTask(String jobID) throws Exception;

	Task[] setInitialJobTask(String jobID, Task initialTask, Task[] tasks) throws Exception;

	Task syncJobTaskToInitial(String jobID, Task task) throws Exception;

	FileInfo getJobBasePath(String jobID) throws Exception;

	void setJobBasePath(String jobID, FileInfo basePath) throws Exception;

	ClinicalDataView getJobCDV(String jobID) throws Exception;

	void setJobCDV(String jobID, ClinicalDataView cdv) throws Exception;

	boolean isJobCDVDirty(String jobID) throws Exception;

	CodedMessageReturnValue startCDV(String jobID, FileInfo cdvFile, FileInfo[] sdfFiles) throws Exception;

	CodedMessageReturnValue startJobCDV(String jobID, FileInfo cdvFile, FileInfo[] sdfFiles) throws Exception;

	Set getJobFileDomains(String jobID) throws Exception;

	Set getJobFileDomains(FileInfo jobFile) throws Exception;

	void setJobIsRunning(String jobID, boolean isRunning) throws Exception;

	void setJobRunInterruptFlag(String jobID, boolean interrupt) throws Exception;

	void setUpStatusMessages(String jobID) throws Exception;

	List getJobRunStatus(String jobID) throws Exception;

	JobLog runJob(String jobID, boolean saveResults, boolean getWorkContents) throws Exception;

	TaskLog runTask(Task task) throws Exception;

	CodedMessageReturnValue createJobForProcess(ClinicalDataView cdv, AppItem item, String label) throws Exception;

	CodedMessageReturnValue createJobForProcess(ClinicalDataView cdv, FileInfo processFile, FileInfo basePath, Object options, String label) throws Exception;

	CodedMessageReturnValue createJobForProcess(FileInfo viewFile, FileInfo[] fileReferences, String processID, String processName, boolean dirty) throws Exception;

	CodedMessageReturnValue startJobLog(FileInfo file) throws Exception;

	CodedMessageReturnValue saveJobLog(JobLog jobLog) throws Exception;

	TaskLog saveTaskLogFiles(TaskLog taskLog) throws Exception;

	TaskLog saveTaskLogFiles(TaskLog taskLog, FileInfo destination) throws Exception;

	LogItem getSASWorkLogItem() throws Exception;

	LogItem copySASWorkFile(LogItem item, String newName) throws Exception;

	LogItem renameSASWorkFile(LogItem item, String newName) throws Exception;

	boolean deleteSASWorkFile(LogItem item) throws Exception;

	void deleteAllSASWorkFiles() throws Exception;

	FileInfo writeTextToPDF(String text, String title, String footer) throws Exception;
}
