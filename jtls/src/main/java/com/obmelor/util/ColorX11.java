package com.obmelor.util;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.StringTokenizer;

/**
 * The X11 colours by name. The table is the X11 colour database, rgb.txt beside this class, read
 * once: "red green blue name" a line, lines starting with ! are comments.
 */
public final class ColorX11 {

    private ColorX11() {
    }

    private static HashMap<String, Color> colors;

    /**
     * Case is ignored; an unknown name gives null.
     */
    public static synchronized Color get(String name) {
        if(colors == null)
            colors = load();
        return colors.get(name.toLowerCase());
    }

    private static HashMap<String, Color> load() {
        HashMap<String, Color> table = new HashMap<String, Color>();
        try(BufferedReader br = new BufferedReader(new InputStreamReader(
                ColorX11.class.getResourceAsStream("rgb.txt"), "ISO-8859-1"))) {
            for(String line = br.readLine(); line != null; line = br.readLine()) {
                if(line.startsWith("!"))
                    continue;
                StringTokenizer st = new StringTokenizer(line);
                Color c = new Color(Integer.parseInt(st.nextToken()),
                        Integer.parseInt(st.nextToken()), Integer.parseInt(st.nextToken()));
                table.put(st.nextToken("").trim().toLowerCase(), c);
            }
        } catch(IOException e) {
            e.printStackTrace();
        }
        return table;
    }
}
