package com.obmelor.jtls.symbol;

import com.obmelor.swing.ExceptionDisplayFrame;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JLabel;

public class JtlsSymbolLabel extends JLabel
{
   private static final long serialVersionUID = -5512584341166934029L;
   int symbol   = -1;
   int strength = -1;
   private JtlsSymbol jtlsSymbol;
   private boolean drawBackground = true;

   public JtlsSymbolLabel()
   {
      setText("\u0001");
      setFontSize(12f);
      setSymbol(1);
      setText("XXX");
      setForeground(Color.BLACK);
      setSideColor(new Color(72, 118, 255));
      setStrengthColor(Color.YELLOW);
   }

   public JtlsSymbolLabel(int symbol)
   {
      this();
      setSymbol(symbol);
   }

   public JtlsSymbolLabel(int symbol, int strength)
   {
      this(symbol);
      setStrength(strength);
   }

   private final JtlsSymbolRenderer renderer = new JtlsSymbolRenderer();

   @Override
   public void paint(Graphics g)
   {
      if (commandLevel > -1)
         if (strength > -1) renderer.paint(g, jtlsSymbol, fontSize*0.65f, getSideColor(), strength, commandLevel);

      try
      {
         g = g.create();
         Graphics2D g2d = (Graphics2D) g;
         g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
         Font font = JtlsSymbol.getFont(fontSize);
         FontMetrics fm = g.getFontMetrics(font);
         int height = fm.getAscent();
         int x = 0;
         int y = (int) (height*0.85f);
         g.setFont(font);
         g.setColor(getForeground());

         if (drawBackground)
         {
            if (jtlsSymbol.backgroundGlyph != null)
            {
               g.setColor(getSideColor());
               g.drawChars(jtlsSymbol.backgroundGlyph, 0, 1, x, y);
               if (jtlsSymbol.strengthGlyphs != null && strength > 0)
               {
                  g.setColor(getStrengthColor());
                  int offset = jtlsSymbol.getStrengthOffset(strength);
                  if (offset > -1 && offset < jtlsSymbol.strengthGlyphs.length) g.drawChars(jtlsSymbol.strengthGlyphs, jtlsSymbol.getStrengthOffset(strength), 1, x, y);
                  else if (offset >= jtlsSymbol.strengthGlyphs.length && strength != reportedStrength)
                  {
                     // Reported once for each such strength, not on every repaint.
                     reportedStrength = strength;
                     StringBuilder sb = new StringBuilder();
                     sb.append("Symbol strength offset greater than strength glyphs ");
                     sb.append("\n   symbol          = " + symbol);
                     sb.append("\n   strength        = " + strength);
                     sb.append("\n   strength offset = " + jtlsSymbol.getStrengthOffset(strength));
                     sb.append("\n   jtlsSymbol      = " + jtlsSymbol);
                     sb.append("\n   jtlsSymbol      = " + jtlsSymbol);
                     sb.append("\n");
                     ExceptionDisplayFrame.showMessageDialog(sb.toString(), new RuntimeException());
                  }
               }
            }

            if (jtlsSymbol.sizeGlyphs != null && commandLevel >= 0)
            {
               g.setColor(getSideColor());
               g.drawChars(jtlsSymbol.sizeGlyphs, commandLevel, 1, x, y);
            }

            if (jtlsSymbol.backgroundGlyph != null) g.setColor(getForeground());
            else g.setColor(getSideColor());
            for (int i = 0; i < jtlsSymbol.symbolGlyphs.length; i++)
               g.drawChars(jtlsSymbol.symbolGlyphs, i, 1, x, y);
         }
         else
         {
            g.setColor(getForeground());
            for (int i = 0; i < jtlsSymbol.symbolGlyphs.length; i++)
               g.drawChars(jtlsSymbol.symbolGlyphs, i, 1, x, y);
         }
      }
      catch (Exception e)
      {
         System.err.println("symbol          = " + symbol);
         System.err.println("strength        = " + strength);
         if (jtlsSymbol != null) System.err.println("strength offset = " + jtlsSymbol.getStrengthOffset(strength));
         System.err.println("jtlsSymbol      = " + jtlsSymbol);
         e.printStackTrace();
      }
      finally
      {
         g.dispose();
      }
   }

   public Color getStrengthColor()
   {
      return strengthColor;
   }

   public void setStrengthColor(Color strengthColor)
   {
      this.strengthColor = strengthColor;
   }

   public Color getSideColor()
   {
      return getBackground();
   }

   public void setSideColor(Color sideColor)
   {
      setBackground(sideColor);
   }

   private byte commandLevel = -1;
   private int reportedStrength = -1;
   private Color strengthColor;
   private float fontSize;

   public byte getCommandLevel()
   {
      return commandLevel;
   }

   public void setCommandLevel(byte commandLevel)
   {
      this.commandLevel = commandLevel;
   }

   public int getStrength()
   {
      return strength;
   }

   public void setStrength(int strength)
   {
      this.strength = strength;
   }

   public int getSymbol()
   {
      return symbol;
   }

   public void setSymbol(int symbol)
   {
      this.symbol = symbol;
      try
      {
         jtlsSymbol = JtlsSymbol.getSymbol(symbol);
      }
      catch (IllegalArgumentException e)
      {
         jtlsSymbol = JtlsSymbol.getInvalidSymbol();
      }
   }

   public void setSymbol(String symbol)
   {
      try
      {
         jtlsSymbol = JtlsSymbol.getSymbol(symbol);
      }
      catch (IllegalArgumentException e)
      {
         jtlsSymbol = JtlsSymbol.getInvalidSymbol();
      }
      this.symbol = jtlsSymbol.getIndex();
   }

   public void setSymbol(int symbol, int strength)
   {
      setSymbol(symbol);
      setStrength(strength);
   }

   public float getFontSize()
   {
      return fontSize;
   }

   public void setFontSize(float fontSize)
   {
      this.fontSize = fontSize;
      setFont(getFont().deriveFont(fontSize));
   }

   public boolean isDrawBackground()
   {
      return drawBackground;
   }

   public void setDrawBackground(boolean drawBackground)
   {
      this.drawBackground = drawBackground;
   }
}
