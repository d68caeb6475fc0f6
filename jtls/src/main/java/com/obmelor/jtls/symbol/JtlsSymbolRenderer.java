/*
 * Draws a symbol's glyphs from the JtlsSymbol font onto a copy of the given Graphics, all at one
 * origin, so each glyph overlays the ones before it. The order is background in the side color,
 * then the strength glyph in yellow, then the symbol glyphs, then the size glyph.
 */
package com.obmelor.jtls.symbol;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

public class JtlsSymbolRenderer
{
   private Color foreground = Color.BLACK;
   private final Color strengthColor = Color.YELLOW;
   private final boolean drawBackground = true;

   public void setForeground(Color color)
   {
      foreground = color;
   }

   public void paint(Graphics g, JtlsSymbol symbol, float fontSize, Color sideColor, int strength, int size)
   {
      try
      {
         // Working on a copy keeps font, color and hint changes off the caller's Graphics; the
         // finally disposes only this copy.
         g = g.create();
         Graphics2D g2d = (Graphics2D) g;
         g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
         Font font = JtlsSymbol.getFont(fontSize);
         FontMetrics fm = g.getFontMetrics(font);
         int height = fm.getAscent() + fm.getDescent();
         int x = 0;
         // Baseline sits two pixels above ascent plus descent, e.g. ascent 10 and descent 3 give y
         // = 11.
         int y = height-2;
         g.setFont(font);
         if (symbol.backgroundGlyph != null)
         {
            g.setColor(sideColor);
            g.drawChars(symbol.backgroundGlyph, 0, 1, x, y);
            if (symbol.strengthGlyphs != null && strength > 0)
            {
               g.setColor(strengthColor);
               int offset = symbol.getStrengthOffset(strength);
               // The strength glyph is skipped when its offset falls outside strengthGlyphs.
               if (offset > -1 && offset < symbol.strengthGlyphs.length) g.drawChars(symbol.strengthGlyphs, symbol.getStrengthOffset(strength), 1, x, y);
            }
         }

         // Without a background, the symbol glyphs take the side color instead.
         if (symbol.backgroundGlyph != null) g.setColor(foreground);
         else g.setColor(sideColor);
         for (int i = 0; i < symbol.symbolGlyphs.length; i++)
            g.drawChars(symbol.symbolGlyphs, i, 1, x, y);
         // A negative size skips this glyph; otherwise size indexes sizeGlyphs directly, drawn in
         // the color set above.
         if (symbol.sizeGlyphs != null && size >= 0) g.drawChars(symbol.sizeGlyphs, size, 1, x, y);
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }
      finally
      {
         g.dispose();
      }
   }
}
