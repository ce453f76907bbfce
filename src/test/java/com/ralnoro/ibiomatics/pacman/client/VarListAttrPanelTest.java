/*
 * Builds a VarListTable with the rows a, b, c and d, and selects indexes 1 to 2 (b and c). It then
 * clicks the button in component 1 whose text is the Remove resource, and expects only a and d to
 * remain.
 */
package com.ralnoro.ibiomatics.pacman.client;

import static org.junit.Assert.assertArrayEquals;

import javax.swing.JButton;

import org.junit.Test;

public class VarListAttrPanelTest
{
	@Test
	public void removeTakesExactlyTheSelectedRows()
	{
		VarListAttrPanel.VarListTable list = new VarListAttrPanel.VarListTable(null, "Defaults:", new String[] {"Variable"});
		list.setDataArray(new String[][] {{"a"}, {"b"}, {"c"}, {"d"}});
		list.table.getSelectionModel().addSelectionInterval(1, 2);
		for (java.awt.Component c : ((javax.swing.JPanel) list.getComponent(1)).getComponents())
			if (((JButton) c).getText().equals(RB.getStringResource("VarListAttrPanel.", "strRemove.txt")))
				((JButton) c).doClick();
		assertArrayEquals(new String[][] {{"a"}, {"d"}}, list.getDataArray());
	}
}
