package com.obmelor.jtls.symbol;

import java.awt.Font;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.StringTokenizer;

/**
 * The table of unit symbols, read once from symbols.txt beside this class. Each symbol is drawn as
 * glyphs stacked at one point: a background in the side colour, a strength bar, a size (command
 * level) mark and the symbol itself. The glyphs come from the JDK's Dialog font, a placeholder for
 * the symbol art of the simulation's own font.
 */
public class JtlsSymbol
{
   private static final HashMap<Integer, JtlsSymbol> byIndex = new HashMap<Integer, JtlsSymbol>();
   private static final HashMap<String, JtlsSymbol> byName = new HashMap<String, JtlsSymbol>();
   private static final JtlsSymbol invalidSymbol = new JtlsSymbol(0, "INVALID", null, new char[] {'?'}, null, null);

   static
   {
      try (BufferedReader br = new BufferedReader(new InputStreamReader(JtlsSymbol.class.getResourceAsStream("symbols.txt"), "UTF-8")))
      {
         for (String line = br.readLine(); line != null; line = br.readLine())
         {
            if (line.startsWith("#")) continue;
            StringTokenizer st = new StringTokenizer(line);
            JtlsSymbol symbol = new JtlsSymbol(Integer.parseInt(st.nextToken()), st.nextToken(),
                  glyphs(st.nextToken()), glyphs(st.nextToken()), glyphs(st.nextToken()), glyphs(st.nextToken()));
            byIndex.put(symbol.index, symbol);
            byName.put(symbol.name, symbol);
         }
      }
      catch (IOException e)
      {
         e.printStackTrace();
      }
   }

   /**
    * Hexadecimal code points joined by commas; "-" is no glyph at all.
    */
   private static char[] glyphs(String codePoints)
   {
      if (codePoints.equals("-")) return null;
      String[] points = codePoints.split(",");
      char[] glyphs = new char[points.length];
      for (int i = 0; i < points.length; i++)
         glyphs[i] = (char) Integer.parseInt(points[i], 16);
      return glyphs;
   }

   private final int index;
   private final String name;
   public final char[] backgroundGlyph;
   public final char[] symbolGlyphs;
   public final char[] strengthGlyphs;
   public final char[] sizeGlyphs;

   private JtlsSymbol(int index, String name, char[] backgroundGlyph, char[] symbolGlyphs, char[] strengthGlyphs, char[] sizeGlyphs)
   {
      this.index = index;
      this.name = name;
      this.backgroundGlyph = backgroundGlyph;
      this.symbolGlyphs = symbolGlyphs;
      this.strengthGlyphs = strengthGlyphs;
      this.sizeGlyphs = sizeGlyphs;
   }

   public static Font getFont(float size)
   {
      return new Font(Font.DIALOG, Font.PLAIN, 1).deriveFont(size);
   }

   public static JtlsSymbol getSymbol(int index)
   {
      JtlsSymbol symbol = byIndex.get(index);
      if (symbol == null) throw new IllegalArgumentException("unknown symbol " + index);
      return symbol;
   }

   public static JtlsSymbol getSymbol(String name)
   {
      JtlsSymbol symbol = byName.get(name);
      if (symbol == null) throw new IllegalArgumentException("unknown symbol " + name);
      return symbol;
   }

   public static JtlsSymbol getInvalidSymbol()
   {
      return invalidSymbol;
   }

   public int getIndex()
   {
      return index;
   }

   /**
    * Strength is a percentage: 1..100 fall on strength glyphs 0..length-1, and more than 100 gives
    * an offset at or past the end. With no strength glyphs it is -1.
    */
   public int getStrengthOffset(int strength)
   {
      if (strengthGlyphs == null) return -1;
      return (strength - 1) * strengthGlyphs.length / 100;
   }

   @Override
   public String toString()
   {
      return "JtlsSymbol " + index + " " + name;
   }
}
