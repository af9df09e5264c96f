/*
 * Modal dialog showing a history as text: the constructor hands itself to the history's parse as
 * the handler, and each startElement call appends its content as one line styled by level.
 */
package com.ixvodex.gui.dialog;

import com.ixvodex.util.CHistory;
import com.ixvodex.util.IHistoryHandler;

import java.awt.Insets;
import java.awt.Rectangle;
import java.util.Locale;

import javax.swing.JFrame;

/**
 * Description : Display a history<br>
 */
public class CDialogHistory extends CDialogText implements IHistoryHandler
{
    // Constants
	private static final long serialVersionUID = 3546922472180888626L;

    // Methods
	public CDialogHistory(Locale aLocale, String aTitle, CHistory aHistory)
	{
		super(aLocale, aTitle, null, new CHistoryScrollableTextPane());

		// Final initialization
		pScrollableTextPane.setMargin(new Insets(10, 10, 10, 10));
		// Each append moves the caret to the end, so after parsing the selection is reset to the
		// top.
		aHistory.parse(this);

		// Scroll to top
		pScrollableTextPane.select(0, 0);

	}

    public static void show(JFrame aFrame, Locale aLocale, String aTitle, CHistory aHistory)
    {
    	CDialogHistory wDialog = new CDialogHistory(aLocale, aTitle, aHistory);
    	execModal(aFrame, wDialog);
    }

    public static void show(JFrame aFrame, Rectangle aRect, Locale aLocale, String aTitle, CHistory aHistory)
    {
    	CDialogHistory wDialog = new CDialogHistory(aLocale, aTitle, aHistory);
    	execModal(aFrame, aRect, wDialog);
    }

	@Override
	public void startElement(int aLevel, String aContent)
	{
		switch (aLevel)
		{
			case 0:
				// The leading newline puts an empty line before each level 0 entry; levels other
				// than 0 to 2 are ignored.
				pScrollableTextPane.appendText('\n' + aContent, "level_0");
				break;
			case 1:
				pScrollableTextPane.appendText(aContent, "level_1");
				break;
			case 2:
				pScrollableTextPane.appendText(aContent, "level_2");
				break;
		}
	}

}
