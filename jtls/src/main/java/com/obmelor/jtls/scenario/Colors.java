/*
 * Keeps a shared table from colour keys to AWT colours, seeded with eleven fixed names and
 * extended or overridden by configuration lines. Lookups fall back to black, prefix lookups return
 * colours in sorted key order, and helper overloads add alpha or scale a colour.
 */
package com.obmelor.jtls.scenario;

import com.obmelor.util.ColorX11;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.StringTokenizer;

public final class Colors {

    private Colors() {
    }

    /**
     * Static and mutable, so every caller shares it; configure and put overwrite any entry with
     * the same key.
     */
    private static HashMap<String, Color> displayColors = new HashMap<String, Color>();

    static {
        displayColors.put("WHITE",   Color.WHITE);
        displayColors.put("BLUE",    Color.BLUE);
        displayColors.put("RED",     Color.RED);
        displayColors.put("GRAY",    Color.GRAY);
        displayColors.put("GREEN",   Color.GREEN);
        displayColors.put("YELLOW",  Color.YELLOW);
        displayColors.put("ORANGE",  Color.ORANGE);
        displayColors.put("CYAN",    Color.CYAN);
        displayColors.put("MAGENTA", Color.MAGENTA);
        // PURPLE holds the same value as MAGENTA.
        displayColors.put("PURPLE",  Color.MAGENTA);
        displayColors.put("BLACK",   Color.BLACK);
    }

    public static void configure(String filename)
            throws FileNotFoundException {
        File file = new File(filename);
        // Checked first so a missing file reaches the caller as FileNotFoundException, rather than
        // only being printed.
        if(!file.exists())
            throw new FileNotFoundException(filename);

        BufferedReader br = new BufferedReader(new FileReader(filename));
        // The reader is closed when this block ends, and read errors are only printed.
        try(br) {
            configure(br);
        } catch(IOException e) {
            e.printStackTrace();
        }
    }

    public static void configure(BufferedReader br) {
        try {
            String line = br.readLine();
            while(line != null) {
                String l = line.trim();
                // Blank lines and lines starting with # or // are skipped.
                if(l.length() != 0 && !l.startsWith("#") && !l.startsWith("//")) {
                    StringTokenizer st = new StringTokenizer(l);
                    // A line needs at least two tokens, key then colour name; any later tokens are
                    // ignored.
                    String key = st.nextToken();
                    String color = st.nextToken();
                    displayColors.put(key, ColorX11.get(color));
                }
                line = br.readLine();
            }
        } catch(IOException e) {
            e.printStackTrace();
        }
    }

    public static Color get(String key) {
        Color c = displayColors.get(key);
        // Unknown keys, and keys stored with a null value, both give black, so this overload never
        // returns null.
        if(c == null)
            return Color.black;
        return c;
    }

    public static Color[] getAsArray(String key) {
        ArrayList<Color> list = new ArrayList<Color>();

        ArrayList<String> keynames = new ArrayList<String>();
        for(String keyname : displayColors.keySet()) {
            // Keys are matched by prefix and sorted as strings, so SIDE1, SIDE10 and SIDE2 come
            // back in that order.
            if(keyname.startsWith(key)) {
                keynames.add(keyname);
            }
        }
        Collections.sort(keynames);
        for(String keyname : keynames) {
            list.add(get(keyname));
        }

        return list.toArray(new Color[0]);
    }

    public static Color put(String key, Color value) {
        return displayColors.put(key, value);
    }

    public static Color get(String key, int alpha) {
        Color c = get(key);
        // Alpha must be 0 to 255, or the Color constructor throws IllegalArgumentException.
        return new Color(c.getRed(), c.getGreen(), c.getBlue(), alpha);
    }

    public static Color get(Color c, int alpha) {
        return new Color(
                c.getRed(), c.getGreen(), c.getBlue(), alpha);
    }
    
    public static Color get(Color c, float factor) {
        // The factor is clamped to 0..1 and scales alpha too: (200,100,50) at 0.5 gives
        // (100,50,25,127).
        if(factor > 1) {
            factor = 1;
        }
        if(factor < 0) {
            factor = 0;
        }
        return new Color(
                (int)(c.getRed() * factor), (int)(c.getGreen() * factor), (int)(c.getBlue() * factor), (int)(255 * factor));
        }
    
    public static boolean exists(String key) {
        return displayColors.containsKey(key);
    }
}
