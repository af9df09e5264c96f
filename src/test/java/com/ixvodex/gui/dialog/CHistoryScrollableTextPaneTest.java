/*
 * Feeds every history entry that CHistory parses into a styled pane, tagging each with a style
 * named after its level. It then checks the character attributes at three known texts. A version
 * line, a modification line and a detail line each carry their own mix of bold, italic, size and
 * font.
 */
package com.ixvodex.gui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixvodex.util.CHistory;

import javax.swing.text.AttributeSet;
import javax.swing.text.StyleConstants;

import org.junit.Test;

/**
 * CDialogHistory itself needs a display: this runs its pane, headless, over the bundled history.
 */
public class CHistoryScrollableTextPaneTest
{
  private static AttributeSet attributesOf(CHistoryScrollableTextPane aPane, String aText)
  {
    // The first occurrence in the whole pane text is used, and a missing text fails with that text
    // as the message, so the report names the entry that was not found.
    int wPos = aPane.getText().indexOf(aText);
    assertTrue(aText, wPos >= 0);
    return aPane.getStyledDocument().getCharacterElement(wPos).getAttributes();
  }

  @Test
  public void historyLevelsStyled()
  {
    CHistoryScrollableTextPane wPane = new CHistoryScrollableTextPane();
    // The style name is level_ followed by the level number, so level 2 gives level_2; the pane
    // must already know these names for the styles to apply.
    new CHistory().parse((aLevel, aContent) -> wPane.appendText(aContent, "level_" + aLevel));
    AttributeSet wVersion = attributesOf(wPane, "1.0 (2000/12/08) Trace server");
    assertTrue(StyleConstants.isBold(wVersion));
    assertEquals(14, StyleConstants.getFontSize(wVersion));
    AttributeSet wModif = attributesOf(wPane, "Sample console tester");
    assertTrue(StyleConstants.isBold(wModif));
    assertEquals(12, StyleConstants.getFontSize(wModif));
    AttributeSet wDetail = attributesOf(wPane, "Commands help");
    assertTrue(StyleConstants.isItalic(wDetail));
    assertFalse(StyleConstants.isBold(wDetail));
    assertEquals("Monospaced", StyleConstants.getFontFamily(wDetail));
  }
}
