/*
 * Checks Scenario and Database against a test game tree named by the JGAME and JDATA environment
 * variables. The checks cover where each one finds a scenario's folders and files, which sides it
 * reads, and what colours it gives them. Both objects are reached through get() and reconfigured
 * in place, so each configure call replaces the scenario that the earlier asserts saw. The tree
 * must contain the scenarios tangcg08, badside and secret.
 */
package com.obmelor.jtls.scenario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obmelor.jtls.scenario.db.Database;
import com.obmelor.jtls.scenario.db.JtlsSide;
import com.obmelor.util.ColorX11;

import java.awt.Color;
import java.io.File;
import java.util.Arrays;

import org.junit.Test;

public class ScenarioTest {

    /**
     * Folder of the tangcg08 game under JGAME, from which the expected config and webroot paths
     * are built.
     */
    static final File GAME = new File(System.getenv("JGAME"), "tangcg08");

    @Test
    public void configuresFoldersSidesAndVersions() {
        Scenario s = Scenario.get();
        // tangcg08 is only in the checkpoint of $JGAME; its .glo is also in $JDATA
        assertTrue(s.configure("tangcg08"));
        assertEquals("tangcg08", s.getName());
        assertEquals(new File(GAME, "config"), s.getConfigDir());
        assertTrue(s.getConfigDir().isDirectory());
        assertTrue(s.getWebrootConfigDir().isDirectory());
        // Only the parent folder is checked, so the debug file itself need not exist.
        assertTrue(s.getDebugFile("x.log").getParentFile().isDirectory());
        assertEquals(new File(GAME, "webroot/a/b"), s.getWebrootFile("a", "b"));
        assertEquals(new File(GAME, "config/tangcg08.cif"), s.getCifFile());
        assertTrue(s.getCheckpointFile("0000", "tangcg08.hx").exists());
        assertTrue(s.getDataScenarioFile("tangcg08.glo").exists());
        assertEquals("UNCLASSIFIED", s.getClassification());
        assertTrue(s.isDbVersionCurrent());

        assertEquals(Arrays.asList("CONT", "BLUE", "RED", "NEUTRAL"), s.getSideNames());
        // The controller is looked up at index MAX_NUMBER_SIDES, while the other sides are
        // numbered from 1 in list order: BLUE 1, RED 2 and NEUTRAL 3.
        Scenario.JtlsSide cont = s.getSideByIndex(Scenario.MAX_NUMBER_SIDES);
        assertTrue(cont.isController());
        assertEquals(ColorX11.get("gray"), cont.getColor());
        Scenario.JtlsSide blue = s.getSideByIndex(1);
        assertEquals("BLUE", blue.getName());
        assertEquals(Scenario._BLUE, blue.getColorIndex());
        // A side carries both a colour index and an X11 name, and its Color is expected to be the
        // X11 value of that name.
        assertEquals("RoyalBlue1", blue.getX11ColorName());
        assertEquals(new Color(72, 118, 255), blue.getColor());
        // NEUTRAL gets the _GREEN index, so a colour index need not match the side's name.
        assertEquals(Scenario._GREEN, s.getSideByName("NEUTRAL").getColorIndex());
        assertEquals(3, s.getSideByName("NEUTRAL").getIndex());
        // Index 4 is past the last side, so the lookup gives null rather than throwing.
        assertNull(s.getSideByIndex(4));

        // badside is only in $JDATA; its .fs names an unknown colour, PINK, before RED
        assertTrue(s.configure("badside", false));
        assertEquals(new File(System.getenv("JDATA"), "scenario/badside/config"), s.getConfigDir());
        assertTrue(s.getConfigDir().isDirectory());
        assertEquals(Arrays.asList("CONT", "BLUE", "PINK"), s.getSideNames());
        // An unknown colour name falls back to the _BLACK index but leaves getColor null, so
        // callers must expect a null colour.
        assertEquals(Scenario._BLACK, s.getSideByName("PINK").getColorIndex());
        assertNull(s.getSideByName("PINK").getColor());
    }

    @Test
    public void missingScenarioIsNotFound() {
        // An unknown scenario makes both configure methods return false instead of throwing.
        assertFalse(Scenario.get().configure("nosuch"));
        assertFalse(Database.get().configure("nosuch"));
    }

    @Test
    public void databaseReadsTheCheckpoint() {
        Database db = Database.get();
        assertTrue(db.configure("tangcg08"));
        assertEquals("UNCLASSIFIED", db.getClassification());
        assertTrue(db.getWebrootConfigDir().isDirectory());
        // The one-argument form is given only .ter_def and must still resolve to an existing
        // checkpoint file of this scenario.
        assertTrue(db.getCheckpointFile(".ter_def").exists());
        assertEquals(Arrays.asList("CONT", "BLUE", "RED", "NEUTRAL"), db.getSideNames());
        JtlsSide red = db.getSideByName("RED");
        assertEquals(2, red.getIndex());
        // Database has its own JtlsSide type with its own colour constants, and RED here is plain
        // Color.RED rather than an X11 value.
        assertEquals(JtlsSide._RED, red.getColorIndex());
        assertEquals(Color.RED, red.getColor());
        assertTrue(db.getSideByIndex(JtlsSide.MAX_NUMBER_SIDES).isController());
        assertNull(db.getSideByIndex(4));

        // another scenario reads its own classification
        assertTrue(db.configure("secret"));
        // Reconfiguring the same Database must replace the classification read for tangcg08.
        assertEquals("SECRET", db.getClassification());
    }
}
