/*
 * Stand-in for the maker's framework: a status window for a long server call, with the time
 * it has taken, its status lines and an optional Abort button.
 */
package com.ralnoro.ibiomatics.framework.client;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

public class ProcessTimeTracker extends JDialog
{
	private final JLabel line1 = new JLabel(" ");
	private final JLabel line2 = new JLabel(" ");
	private final JLabel elapsed = new JLabel("0:00");
	private final JButton abort = new JButton("Abort");
	private final long start = System.currentTimeMillis();
	private final Timer clock;
	private volatile boolean cancelled = false;

	public ProcessTimeTracker(Component parent, String title, int mode, boolean showAbort)
	{
		super(JOptionPane.getFrameForComponent(parent), title, false);
		JPanel lines = new JPanel(new BorderLayout(4, 4));
		lines.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		lines.add(line1, BorderLayout.NORTH);
		lines.add(line2, BorderLayout.CENTER);
		lines.add(elapsed, BorderLayout.SOUTH);
		getContentPane().add(lines, BorderLayout.CENTER);
		if (showAbort)
		{
			JPanel buttons = new JPanel();
			buttons.add(abort);
			getContentPane().add(buttons, BorderLayout.SOUTH);
		}
		clock = new Timer(1000, e -> {
			long s = (System.currentTimeMillis() - start) / 1000;
			elapsed.setText(s / 60 + ":" + (s % 60 < 10 ? "0" : "") + s % 60);
		});
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		setSize(360, 150);
	}

	public void setVisible()
	{
		clock.start();
		SwingUtilities.invokeLater(() -> setVisible(true));
	}

	public void setInVisible()
	{
		clock.stop();
		SwingUtilities.invokeLater(this::dispose);
	}

	public void addStatusMsg(String[] msgs, boolean show)
	{
		updateStatusMsg(msgs, 0);
	}

	/** Shows the status lines; null keeps the lines shown. */
	public void updateStatusMsg(String[] msgs, int step)
	{
		if (msgs == null)
			return;
		SwingUtilities.invokeLater(() -> {
			line1.setText(msgs.length > 0 ? msgs[0] : " ");
			line2.setText(msgs.length > 1 && msgs[1].length() > 0 ? msgs[1] : " ");
		});
	}

	public void addAbortActionListener(ActionListener listener)
	{
		abort.addActionListener(listener);
	}

	public boolean isCancelled()
	{
		return cancelled;
	}

	public void setCancelled(boolean cancelled)
	{
		this.cancelled = cancelled;
	}
}
