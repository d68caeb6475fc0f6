import com.obmelor.jtls.scenario.Colors;
import com.obmelor.jtls.symbol.JtlsSymbolLabel;

import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * The library's example: a window with a few unit symbols, each in a side colour from Colors, with
 * a strength (percent, -1 for none) and a command level. Run it with the JDK's single-file
 * launcher against the built classes, as the README shows.
 */
public class SymbolLabelExample
{
   public static void main(String[] args)
   {
      SwingUtilities.invokeLater(() ->
      {
         JFrame frame = new JFrame("Unit symbols");
         frame.setLayout(new GridLayout(1, 0, 12, 0));
         frame.add(label(1, 80, "BLUE", 4));
         frame.add(label(2, 35, "RED", 5));
         frame.add(label(3, 100, "GREEN", 2));
         frame.add(label(4, -1, "YELLOW", 6));
         frame.add(label(5, -1, "CYAN", -1));
         frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
         frame.pack();
         frame.setVisible(true);
      });
   }

   static JtlsSymbolLabel label(int symbol, int strength, String side, int commandLevel)
   {
      JtlsSymbolLabel label = new JtlsSymbolLabel(symbol, strength);
      label.setFontSize(48f);
      label.setSideColor(Colors.get(side));
      label.setCommandLevel((byte) commandLevel);
      label.setPreferredSize(new Dimension(64, 64));
      return label;
   }
}
