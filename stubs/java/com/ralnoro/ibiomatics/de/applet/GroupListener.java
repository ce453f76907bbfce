/*
 * Stand-in for the data explorer (an outside product that can't be had): told when a
 * GroupTLPanel applies a new or a changed group variable.
 */
package com.ralnoro.ibiomatics.de.applet;

import java.util.EventListener;

public interface GroupListener extends EventListener
{
	void groupCreated(GroupEvent e);

	void groupChanged(GroupEvent e);
}
