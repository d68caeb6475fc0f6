/*
 * Paints JtlsSymbolLabel and JtlsSymbolRenderer into small off-screen images and checks by exact
 * pixel match that expected colours appear. It looks for the side colour, and for yellow in the
 * cases with a strength that can be drawn. It also checks how strength maps onto strength glyphs.
 * A strength above 100 must be reported on standard error and must leave no yellow.
 */
package com.obmelor.jtls.symbol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class JtlsSymbolLabelTest
{
   /**
    * Requires exact RGB equality, so only pixels filled fully with the colour count, not blended
    * edge pixels.
    */
   private static boolean has(BufferedImage img, Color c)
   {
      for (int x = 0; x < img.getWidth(); x++)
         for (int y = 0; y < img.getHeight(); y++)
            if (img.getRGB(x, y) == c.getRGB()) return true;
      return false;
   }

   private static BufferedImage paint(JtlsSymbolLabel label)
   {
      // TYPE_INT_RGB has no alpha, so getRGB returns opaque values that can equal Color.getRGB of
      // an opaque colour.
      BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
      Graphics2D g = img.createGraphics();
      label.paint(g);
      g.dispose();
      return img;
   }

   @Test
   public void labelDrawsTheSymbolInItsSideColour()
   {
      JtlsSymbolLabel label = new JtlsSymbolLabel(3, 100);
      label.setFontSize(40f);
      label.setSideColor(Color.RED);
      BufferedImage img = paint(label);
      assertTrue(has(img, Color.RED));
      assertTrue(has(img, Color.YELLOW));

      label.setSymbol("AIR_BASE");
      assertEquals(5, label.getSymbol());
      label.setSideColor(Color.GREEN);
      assertTrue(has(paint(label), Color.GREEN));

      // 99 is not in the symbol table, yet painting still shows the side colour.
      label.setSymbol(99);
      label.setSideColor(Color.CYAN);
      assertTrue(has(paint(label), Color.CYAN));
      label.setSymbol("NO_SUCH_SYMBOL");
      // An unknown name falls back to the invalid symbol, and the label then reports that symbol's
      // index.
      assertEquals(JtlsSymbol.getInvalidSymbol().getIndex(), label.getSymbol());
      assertTrue(has(paint(label), Color.CYAN));

      // command level 0 draws the first size glyph, then the symbol over it
      label = new JtlsSymbolLabel(1, 50);
      label.setFontSize(40f);
      label.setForeground(Color.WHITE);
      label.setCommandLevel((byte) 0);
      assertTrue(has(paint(label), Color.WHITE));
   }

   @Test
   public void rendererDrawsTheSameOntoAnyGraphics()
   {
      BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
      Graphics2D g = img.createGraphics();
      new JtlsSymbolRenderer().paint(g, JtlsSymbol.getSymbol("ARMOR"), 40f, Color.BLUE, 100, 2);
      g.dispose();
      assertTrue(has(img, Color.BLUE));
      assertTrue(has(img, Color.YELLOW));
   }

   @Test
   public void strengthOver100IsReported()
   {
      JtlsSymbol infantry = JtlsSymbol.getSymbol(1);
      // With n strength glyphs, strength 1 gives 0 * n / 100 = 0, and strength 100 gives 99 * n /
      // 100, which is n - 1 for any n from 1 to 100.
      assertEquals(0, infantry.getStrengthOffset(1));
      assertEquals(infantry.strengthGlyphs.length - 1, infantry.getStrengthOffset(100));
      // HEADQUARTERS has no strength glyphs, so its offset is -1 whatever the strength.
      assertEquals(-1, JtlsSymbol.getSymbol("HEADQUARTERS").getStrengthOffset(50));

      PrintStream stderr = System.err;
      ByteArrayOutputStream reported = new ByteArrayOutputStream();
      System.setErr(new PrintStream(reported));
      BufferedImage img;
      try
      {
         // Strength 150 gives an offset of 149 * n / 100, which is past the last glyph. The
         // asserts below expect a report and no yellow.
         img = paint(new JtlsSymbolLabel(1, 150));
      }
      finally
      {
         System.setErr(stderr);
      }
      assertTrue(reported.toString().contains("Symbol strength offset greater than strength glyphs"));
      assertFalse(has(img, Color.YELLOW));
   }
}
