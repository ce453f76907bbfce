/*
 * Stand-in for the maker's graphics library: the view of a process flow diagram, here an empty
 * panel (only the unused ProcessView extends it).
 */
package com.ralnoro.graphics.components.pfd;

import javax.swing.JPanel;

public class PFDView extends JPanel
{
	public PFDView()
	{
	}
}
