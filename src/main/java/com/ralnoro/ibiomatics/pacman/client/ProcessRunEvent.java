package com.ralnoro.ibiomatics.pacman.client;

import java.util.EventObject;

/**
 * The ProcessRunEvent describes what happened in before, or after, running the
 * active PaCMan process.
 *
 */
public class ProcessRunEvent
    extends EventObject
{

/**
 * Return code for when parameter resolution completes normally.
 */
  public final static int PARAMETER_RESOLUTION_OK = 0;

/**
 * Return code for when parameter resolution is a cancel event.
 */
  public final static int PARAMETER_RESOLUTION_CANCEL = 1;

/**
 * Return code for when parameter resolution is an apply event.
 */
  public final static int PARAMETER_RESOLUTION_APPLY = 2;



/**
 * Generated before the parameters are resolved.
 */
  public final static int BEFORE_PARAMETER_RESOLUTION = 1;

/**
 * Generated just after the parameters are resolved.
 */
  public final static int AFTER_PARAMETER_RESOLUTION = 2;

/**
 * Generated at the very start of the run.
 */
  public final static int BEFORE_RUN = 3;

/**
 * Generated at the very end of the run.
 */
  public final static int AFTER_RUN = 4;


/**
 * A code is set in the return code when the event is created and dispatched.
 */
  private int   returnCode = -1;

/**
 * An object as data can be passed IN or OUT of the dispatch processor.
 */
  private Object   data     = null;



/**
 * Create a ProcessRunEvent with the basic method of event listing.
 *
 * @param source the source of the event, usually "this"
 */
  public ProcessRunEvent(Object source) {
    super(source);
    return;
  }


/**
 * Create a ProcessRunEvent with the source set and the return code set.
 *
 * @param source the source of the event, usually "this"
 * @param returnCode the value set to the return code state attribute
 */
  public ProcessRunEvent(Object source, int returnCode) {
    // Chains to the source-only constructor, so data stays null.
    this(source);
    setReturnCode(returnCode);
    return;
  }


/**
 * Create a ProcessRunEvent with the source set and data as an argument of the event.
 *
 * @param source the source of the event, usually "this"
 * @param data an object target processing logic
 */
  public ProcessRunEvent(Object source, Object data) {
    // Chains to the source-only constructor, so the return code stays -1.
    this(source);
    setData(data);
    return;
  }


/**
 * Get the value of the event return code, if any.
 *
 * @return an integer that is the result of any processing.
 */
  public int getReturnCode() {
    return returnCode;
  }

/**
 * Set the value of the events return code.
 *
 * @param returnCode an integer that is the result of processing.
 */
  public void setReturnCode(int returnCode) {
    this.returnCode = returnCode;
    return;
  }



/**
 * Get the data object passed in the event
 *
 * @return an object to be used to process event.
 */
  public Object getData()
  {
    return data;
  }

/**
 * Set the value of the event data object.
 *
 * @param data an object to be used by the event listener.
 */
  public void setData(Object data)
  {
    this.data = data;
    return;
  }


}
