/*
 * Handles the end of parameter resolution for a process run that ProcessRunThread starts. Return
 * code 1 leads to the cancel path, which puts the parent process ID back as the current one. Any
 * other code makes the task runnable and registers it under jobId. The job then runs on this
 * controller, or, when the server has a pool, the process is saved, started on the pool's
 * controller and run there as a new job. All inputs come from the constructor, so each listener
 * serves one run.
 */
package com.ralnoro.ibiomatics.pacman.client;

import com.ralnoro.ibiomatics.common.CodedMessageReturnValue;
import com.ralnoro.ibiomatics.pacman.server.Task;
import com.ralnoro.ibiomatics.selector.fileinfo.FileInfo;

class ProcessRunListener extends ProcessRunEventAdapter {
	private final boolean isPartialProcess;
	private final Task currentTask;
	private final String jobId;
	private final FileInfo finalCurrentSelectedViewFileInfo;
	private final FileInfo[] finalFileReferences;
	private final FileInfo currentProcFile;
	private final boolean saveJobResults;
	private final PaCManController.ProcessRunThread processRunThread;

	ProcessRunListener(PaCManController.ProcessRunThread processRunThread, boolean isPartialProcess, Task currentTask, String jobId, FileInfo finalCurrentSelectedViewFileInfo,
			FileInfo[] finalFileReferences, FileInfo currentProcFile,
			boolean saveJobResults) {
		this.processRunThread = processRunThread;
		this.isPartialProcess = isPartialProcess;
		this.currentTask = currentTask;
		this.jobId = jobId;
		this.finalCurrentSelectedViewFileInfo = finalCurrentSelectedViewFileInfo;
		this.finalFileReferences = finalFileReferences;
		this.currentProcFile = currentProcFile;
		this.saveJobResults = saveJobResults;
	}

	public void afterParameterResolution(ProcessRunEvent event) {
		try {
			if (event.getReturnCode() == 1) {
				// means that dyn UI was used and "cancel" was pressed
				if (processRunThread.controller.parentProcessID != null) {
					processRunThread.controller.processID = processRunThread.controller.parentProcessID;
					processRunThread.controller.parentProcessID = null;
				}
				PaCManController.logger.debug("***** after dynui cancel: processID=" + processRunThread.controller.processID);
			} else {
				// A partial process keeps its task's own settings, and only a full run copies in
				// the controller's settings.
				if (!isPartialProcess) {
					currentTask.setSettings(processRunThread.controller.getSettings());
				}
				currentTask.setCanRun(true);
				processRunThread.controller.setInitialJobTask(jobId, currentTask);
				// With a pool, the job cannot run locally. The process is saved, and the FileInfo
				// returned by save is started on the pool controller, whose processID is then used
				// to create the job.
				if (processRunThread.controller.pacmanServer.getPool() != null) {
					PaCManController poolPacmanController = processRunThread.controller
							.getControllerForPool(processRunThread.controller.pacmanServer.getPool());
					
					CodedMessageReturnValue cmrvSavedProcess = processRunThread.controller.save();
					FileInfo savedProcessFile = (FileInfo) cmrvSavedProcess.getReturnValues();

					poolPacmanController.startProcess(savedProcessFile);
	
					CodedMessageReturnValue newJobCMRV = poolPacmanController.pacmanServer.createJobForProcess(
							finalCurrentSelectedViewFileInfo, finalFileReferences,
							poolPacmanController.processID,
							processRunThread.controller.getCurrentOpenFileInfo() != null ? processRunThread.controller
									.getCurrentOpenFileInfo().getName() : null, false);

					// A null result from createJobForProcess gives a null job ID, which is passed
					// on to getInitialJobTask.
					String newJobId = newJobCMRV == null ? null
							: (String) newJobCMRV.getReturnValues();
					Task task = poolPacmanController.getInitialJobTask(newJobId);
					poolPacmanController.setTask(task);
					if (!isPartialProcess) {
						task.setSettings(processRunThread.controller.getSettings());
					}
					task.setCanRun(true);
					poolPacmanController.setInitialJobTask(newJobId, task);
					// The open-file info and run name are set on the pool controller only when a
					// process file was given.
					if (currentProcFile != null) {
						poolPacmanController.setCurrentOpenFileInfo(currentProcFile);
						poolPacmanController.processRunName = currentProcFile.getName();
					}
					// The pool controller runs the newly created job ID, not the original jobId.
					poolPacmanController.runJob(processRunThread.parent, newJobId, saveJobResults);
				} else {
					processRunThread.controller.runJob(processRunThread.parent, jobId, saveJobResults);
				}
			}
		} catch (Exception ex) {
			// Any exception from either path is reported against the thread's parent component and
			// is not rethrown.
			PaCManController.handleException(processRunThread.parent,
					"An error occurred while running the process.", ex);
		}
	}
}
