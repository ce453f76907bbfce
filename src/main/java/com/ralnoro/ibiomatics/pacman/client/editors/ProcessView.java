package com.ralnoro.ibiomatics.pacman.client.editors;

import com.ralnoro.graphics.components.pfd.PFDView;

/**
 * ProcessView.
 */
public class ProcessView extends PFDView {

}
