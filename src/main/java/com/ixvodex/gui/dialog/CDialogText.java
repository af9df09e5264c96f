/*
 * Builds a dialog around a text pane that the caller supplies. The pane is made read-only and
 * filled with the given text, and a close button sits below it. The static execModal methods size
 * or place the dialog and show it modally, so they return only after the button or the window's
 * own close has disposed it.
 */
package com.ixvodex.gui.dialog;

import com.ixvodex.gui.CScrollableTextPane;

import java.awt.BorderLayout;
import java.awt.Rectangle;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.UIManager;

/**
 * Description : Dialog showing a text in a read-only CScrollableTextPane, with a close button<br>
 */
public class CDialogText extends JDialog
{
    // Constants
	private static final long serialVersionUID = 1L;

    // Attributes
	protected CScrollableTextPane pScrollableTextPane;

    // Methods
	public CDialogText(Locale aLocale, String aTitle, String aText, CScrollableTextPane aScrollableTextPane)
	{
		setLocale(aLocale);
		setTitle(aTitle);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		pScrollableTextPane = aScrollableTextPane;
		pScrollableTextPane.setEditable(false);
		// A null text keeps whatever the pane already holds.
		if (aText != null)
			pScrollableTextPane.setText(aText);

		// The label is the look-and-feel's close text for aLocale, and clicking the button
		// disposes the dialog, which also ends the modal wait in execModal.
		JButton wClose = new JButton(UIManager.getString("InternalFrameTitlePane.closeButtonText", aLocale));
		wClose.addActionListener(e -> dispose());
		JPanel wButtons = new JPanel();
		wButtons.add(wClose);

		getContentPane().add(new JScrollPane(pScrollableTextPane), BorderLayout.CENTER);
		getContentPane().add(wButtons, BorderLayout.SOUTH);
	}

	/**
	 * Shows aDialog centred on aFrame (or on the screen when null) and returns when it is closed.
	 */
	public static void execModal(JFrame aFrame, CDialogText aDialog)
	{
		aDialog.setSize(640, 480);
		aDialog.setLocationRelativeTo(aFrame);
		// Modal is set before showing so that setVisible blocks the calling thread until the
		// dialog is disposed.
		aDialog.setModal(true);
		aDialog.setVisible(true);
	}

	public static void execModal(JFrame aFrame, Rectangle aRect, CDialogText aDialog)
	{
		aDialog.setBounds(aRect);
		aDialog.setModal(true);
		aDialog.setVisible(true);
	}
}
