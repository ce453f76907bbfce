/*
 * Shows a ProcessTimeTracker dialog from its own thread and updates the elapsed seconds once a
 * second until done() is called; the finally block hides the dialog, including when the sleep is
 * interrupted.
 */
package com.ralnoro.ibiomatics.pacman.client;

import com.ralnoro.ibiomatics.framework.client.ProcessTimeTracker;

import java.awt.Component;

public class ShowDynamicUIStatus extends Thread
{
    private Component parent=null;
    /**
     * Volatile so that the loop in run sees done() when it is called from another thread.
     */
    volatile boolean finishedRunning=false;
    private ProcessTimeTracker pTracker=null;
	private Integer runner=new Integer(0);
	private int numParms=0;

	public ShowDynamicUIStatus(Component xParent)
	{
		parent=xParent;
	}

	public void run()
	{
		pTracker= new ProcessTimeTracker(parent,"Moving data and files to build Process Dialog",10,false);
		pTracker.setLocationRelativeTo(parent);
		pTracker.setVisible();
		try
		{	
			while(finishedRunning==false)
			{
				Thread.sleep(1000);
				runner=new Integer(runner.intValue()+1);
				pTracker.updateStatusMsg(new String[]{"Building UI","Seconds: "+runner.toString()},runner);
            }
		}
		catch(Exception e)
		{
			return;
		}
        finally
		{
            if(pTracker!=null) pTracker.setInVisible();
		}
	}
	public void setNumParameters(int x)
	{numParms=x;}

	public void done()
	{finishedRunning=true;}

	public void updateStatusMessage(String[] msgs,int x)
	{
        // Messages sent before run creates the dialog are dropped.
        if(pTracker!=null) pTracker.updateStatusMsg(msgs,x);
	}
}
