/*
 * Callbacks a listener receives before and after parameter resolution, and before and after a
 * process run.
 */
package com.ralnoro.ibiomatics.pacman.client;

import java.util.EventListener;

public interface ProcessRunEventListener
    extends EventListener
{

  public void beforeParameterResolution(ProcessRunEvent evt);

  public void afterParameterResolution(ProcessRunEvent evt);

  public void beforeRun(ProcessRunEvent evt);

  public void afterRun(ProcessRunEvent evt);

}
