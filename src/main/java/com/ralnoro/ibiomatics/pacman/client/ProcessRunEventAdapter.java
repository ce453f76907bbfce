/*
 * Empty implementations of all four listener callbacks, so a subclass overrides only the ones it
 * needs.
 */
package com.ralnoro.ibiomatics.pacman.client;

public class ProcessRunEventAdapter
    implements ProcessRunEventListener
{

  public void beforeParameterResolution(ProcessRunEvent evt) {

    return;
  }

  public void afterParameterResolution(ProcessRunEvent evt) {

    return;
  }
  public void beforeRun(ProcessRunEvent evt) {

    return;
  }

  public void afterRun(ProcessRunEvent evt) {

    return;
  }

}
