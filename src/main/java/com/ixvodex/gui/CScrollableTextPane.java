/*
 * Text pane holding its own styled document: each insert adds the text plus a newline, moves the
 * caret just after it and scrolls there. Styles are looked up by name in the document, where the
 * constructor registers "normal"; the int style overloads only turn the number into its decimal
 * string name. The width overrides let the pane grow wider than its parent unless it was built as
 * not horizontally scrollable.
 */
package com.ixvodex.gui;

import java.awt.Dimension;

import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

/**
 * Description : Text pane dedicated to scroll by bloc<br>
 */
public class CScrollableTextPane extends JTextPane
{
// Constants
	private static final long   serialVersionUID    = 3977580303374234680L;

	public static final boolean HORIZ_SCROLLABLE = true;
	public static final boolean NOT_HORIZ_SCROLLABLE = false;

    public static final String  STYLE_NORMAL  	= "normal";

// Attributes
	protected DefaultStyledDocument pDoc = (DefaultStyledDocument)getStyledDocument();
	/**
	 * When false the pane always reports that it tracks the viewport width, so it never grows
	 * wider than the view.
	 */
	private boolean 		pHorizScrollable;

// Constructor(s)
    public CScrollableTextPane()
    {
    	this(HORIZ_SCROLLABLE);
    }

    public CScrollableTextPane(boolean aHorizScrollable)
    {
		super(new DefaultStyledDocument());

		pHorizScrollable = aHorizScrollable;
		initStyles();
    }

// Methods
    public void appendText(String aText)
    {
    	appendText(aText, STYLE_NORMAL);
    }

    public void appendText(String aText, int aStyle)
    {
    	appendText(aText, String.valueOf(aStyle));
    }

    public void appendText(String aText, String aStyle)
    {
    	insertText(pDoc.getLength(), aText, aStyle);
    }

    public void insertText(int aPos, String aText, int aStyle)
    {
    	insertText(aPos, aText, String.valueOf(aStyle));
    }

    public void insertText(int aPos, String aText, String aStyle)
    {
        try
        {
        	// Every text gets a trailing newline, so each call makes its own line; if the position
        	// is outside the document, the exception is caught and nothing else happens.
        	pDoc.insertString(aPos, aText + '\n', getStyle(aStyle));

        	// Position just after the inserted newline, e.g. inserting "abc" at 5 gives 5 + 3 + 1
        	// = 9; selection and caret collapse there.
        	int wSelectPos = aPos + aText.length() + 1;
            setSelectionStart(wSelectPos);
            setSelectionEnd(wSelectPos);
            setCaretPosition(wSelectPos);
            scrollRectToVisible(modelToView(wSelectPos));
        }
        catch (Exception e) {}
    }

    public void insertTextFisrt(String aText)
    {
    	insertText(0, aText, STYLE_NORMAL);
    }

    public void insertTextFisrt(String aText, int aStyle)
    {
    	insertTextFisrt(aText, String.valueOf(aStyle));
    }

    public void insertTextFisrt(String aText, String aStyle)
    {
    	insertText(0, aText, aStyle);
    }

    public void insertText(String aText, int aStyle)
    {
    	insertText(aText, String.valueOf(aStyle));
    }

    public void insertText(String aText, String aStyle)
    {
    	// Inserts at the selection end, and insertText leaves the selection after what it
    	// inserted, so repeated calls follow one another.
    	insertText(getSelectionEnd(), aText, aStyle);
    }

    protected Style initStyles()
    {
    	Style wBaseStyle = pDoc.getStyle(StyleContext.DEFAULT_STYLE);

		// Add general style
		Style wStyleNormal = pDoc.addStyle(STYLE_NORMAL, wBaseStyle);
		StyleConstants.setFontFamily(wStyleNormal, "Monospaced");
		StyleConstants.setLineSpacing(wStyleNormal, 1.0f);
		StyleConstants.setFontSize(wStyleNormal, 12);

		return wStyleNormal;
    }

  public int find(String aText)
  {
    return find(aText, 0);
  }

  public int find(String aText, int aPos)
  {
    requestFocus();
    String stringToFind = null;
    try
    {
      stringToFind = getDocument().getText(0, getDocument().getLength());
      // Searches the whole document text from aPos and returns -1 when the text is absent; -2 is
      // returned only if reading the text fails.
      int index = stringToFind.indexOf(aText, aPos);
      if (index < 0) {
        return -1;
      }
      this.setCaretPosition(index);
      this.select(index, index + aText.length());
      scrollRectToVisible(modelToView(index));
      return index;
    }
    catch (BadLocationException be)
    {}
    return -2;
  }

    /**
     * If horizontal bar enabled Allow area to be larger than his container
     */
    @Override
	public boolean getScrollableTracksViewportWidth()
	{
    	if (!pHorizScrollable)
    		return true;

		// While narrower than the parent the pane stretches to fill it; once wider, it keeps its
		// own width so an enclosing viewport can scroll sideways.
		if (getSize().width < getParent().getSize().width)
			return true;
		else
			return false;
	}

    /**
     * If horizontal bar enabled Allow area to be larger than his container
     */
    @Override
	public void setSize(Dimension d)
	{
		// Changes the passed Dimension itself, raising its width to at least the parent's width.
		if (d.width < getParent().getSize().width)
			d.width = getParent().getSize().width;
		super.setSize(d);
	}

	/**
	 * Overwrite old text by aText with the normal style<br>
	 */
    @Override
	public void setText(String aText)
    {
    	setText(aText, CScrollableTextPane.STYLE_NORMAL);
    }

    void setText(String aText, String aStyle)
    {
        try
        {
        	pDoc.remove(0, pDoc.getLength());
        	insertTextFisrt(aText, aStyle);

        	// insertText left the caret after the new text, so it is moved back to the top.
        	setCaretPosition(0);
            scrollRectToVisible(modelToView(0));
        }
        catch (Exception e) {}
    }

}
