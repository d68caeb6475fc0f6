/*
 * Exercises Colors first with its built-in defaults and then with a colour file from the test
 * resources that maps keys to X11 names. Both phases run within one test, in that order, because
 * configure replaces the defaults.
 */
package com.obmelor.jtls.scenario;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obmelor.util.ColorX11;

import java.awt.Color;
import java.io.FileNotFoundException;

import org.junit.Test;

public class ColorsTest {

    @Test
    public void defaultsThenConfiguredX11Colours() throws Exception {
        assertEquals(Color.MAGENTA, Colors.get("PURPLE"));
        assertEquals(Color.BLUE, Colors.get("BLUE"));
        assertEquals(Color.BLACK, Colors.get("NO_SUCH_KEY"));

        Colors.configure(getClass().getResource("/colors.txt").getPath());
        assertEquals(new Color(72, 118, 255), Colors.get("BLUE"));
        assertEquals(ColorX11.get("darkslategray"), Colors.get("SIDE_1"));
        // getAsArray collects the keys that start with the prefix, here SIDE_1 then SIDE_2.
        assertArrayEquals(new Color[] {new Color(47, 79, 79), new Color(178, 34, 34)}, Colors.getAsArray("SIDE_"));
        assertEquals(new Color(72, 118, 255, 128), Colors.get("BLUE", 128));
        // With a float factor, RGB and an alpha of 255 times the factor are both scaled: 0.5 gives
        // (100, 50, 0, 127). A factor of 3 gives the colour back at full alpha, so large factors
        // are capped.
        assertEquals(new Color(100, 50, 0, 127), Colors.get(new Color(200, 100, 0), 0.5f));
        assertEquals(new Color(200, 100, 0, 255), Colors.get(new Color(200, 100, 0), 3f));
        // With an int argument, that value is used directly as the alpha.
        assertEquals(new Color(1, 2, 3, 4), Colors.get(new Color(1, 2, 3), 4));

        assertFalse(Colors.exists("SIDE_3"));
        // put returns null for a key that was not there before.
        assertNull(Colors.put("SIDE_3", Color.PINK));
        assertTrue(Colors.exists("SIDE_3"));
        assertNull(ColorX11.get("no such colour"));
    }

    /**
     * A missing colour file surfaces to the caller as FileNotFoundException.
     */
    @Test(expected = FileNotFoundException.class)
    public void missingColourFile() throws Exception {
        Colors.configure("/no/such/colors.txt");
    }

    @Test
    public void emailAddressesOfTheSite() {
        assertArrayEquals(new String[] {"ops@example.org", "intel@example.org"}, new JtlsEmails().getEmailAddresses());
    }
}
