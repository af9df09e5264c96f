/*
 * Adds three named styles, level_0 to level_2, to the pane's document during the parent's style
 * setup. Each is derived from the normal style, so it inherits that style's font and changes only
 * what it sets itself.
 */
package com.ixvodex.gui.dialog;

import com.ixvodex.gui.CScrollableTextPane;

import java.awt.Color;

import javax.swing.text.Style;
import javax.swing.text.StyleConstants;

/**
 * Description : Text pane of a history, with a style per level: level_0 (version), level_1
 * (modification), level_2 (detail)<br>
 */
public class CHistoryScrollableTextPane extends CScrollableTextPane
{
    // Constants
	private static final long serialVersionUID = 1L;

    // Methods
	@Override
	protected Style initStyles()
	{
		Style wStyleNormal = super.initStyles();

		Style wStyle = pDoc.addStyle("level_0", wStyleNormal);
		StyleConstants.setBold(wStyle, true);
		StyleConstants.setFontSize(wStyle, 14);
		// Color.darker scales each component by 0.7, so pure blue becomes (0, 0, 178).
		StyleConstants.setForeground(wStyle, Color.BLUE.darker());

		wStyle = pDoc.addStyle("level_1", wStyleNormal);
		StyleConstants.setBold(wStyle, true);

		wStyle = pDoc.addStyle("level_2", wStyleNormal);
		StyleConstants.setItalic(wStyle, true);
		StyleConstants.setForeground(wStyle, Color.DARK_GRAY);

		// The normal style goes back unchanged, exactly as the parent's initStyles returned it.
		return wStyleNormal;
	}
}
