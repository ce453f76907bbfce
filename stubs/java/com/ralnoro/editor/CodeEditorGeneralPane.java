/*
 * Stand-in for the maker's SAS code editor: the general page of the editor options, editing a
 * CodeEditorDefaults (font and size, tab size, read-only for new editors). OnApply stores them.
 */
package com.ralnoro.editor;

import java.awt.FlowLayout;
import java.awt.GraphicsEnvironment;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class CodeEditorGeneralPane extends JPanel
{
	private final CodeEditorDefaults defaults;
	private final JComboBox fontName = new JComboBox(GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames());
	private final JSpinner fontSize;
	private final JSpinner tabSize;
	private final JCheckBox readOnly;

	public CodeEditorGeneralPane(JDialog dialog, CodeEditorDefaults defaults, boolean showFontOptions, boolean showTabOptions)
	{
		this.defaults = defaults;
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		fontName.setSelectedItem(defaults.fontName);
		fontSize = new JSpinner(new SpinnerNumberModel(defaults.fontSize, 6, 72, 1));
		tabSize = new JSpinner(new SpinnerNumberModel(defaults.tabSize, 1, 16, 1));
		readOnly = new JCheckBox("Open files read-only", defaults.readOnly);
		row("Font:", fontName).setVisible(showFontOptions);
		row("Size:", fontSize).setVisible(showFontOptions);
		row("Tab size:", tabSize).setVisible(showTabOptions);
		row(null, readOnly);
	}

	private JPanel row(String label, JComponent field)
	{
		JPanel row = new JPanel(new FlowLayout(FlowLayout.LEFT));
		if (label != null)
			row.add(new JLabel(label));
		row.add(field);
		add(row);
		return row;
	}

	public void showReadOnlyCheckbox(boolean show)
	{
		readOnly.getParent().setVisible(show);
	}

	public void OnApply()
	{
		defaults.fontName = (String) fontName.getSelectedItem();
		defaults.fontSize = (Integer) fontSize.getValue();
		defaults.tabSize = (Integer) tabSize.getValue();
		defaults.readOnly = readOnly.isSelected();
		defaults.apply();
	}
}
