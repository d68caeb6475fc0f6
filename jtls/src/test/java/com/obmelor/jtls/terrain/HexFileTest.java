/*
 * Checks HexFile, the loaded terrain board, and CEPcoord against the tangcg08 test terrain. The
 * checks cover loading from text and from a file converted by HexFile.main, and conversion between
 * latitude and longitude, projected coordinates and hex positions with offsets. They also cover
 * hex directions, sides and vertices, drawing geometry, and per-hex queries and setters. The
 * terrain is reached through the static get(), so @Before reloads the default terrain before each
 * test. That undoes the loads and setters of the test before.
 */
package com.obmelor.jtls.terrain;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.obmelor.jdsp.LatLon;

import java.awt.Point;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs on the test game tree: tangcg08 is a 60 x 10 board whose .hx lists the hexes 48..52 x 3..7.
 */
public class HexFileTest {

    /**
     * Each test gets a fresh folder for the files it writes.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Text terrain inside the checkpoint under JGAME; the other files are found by swapping its
     * extension.
     */
    static final String HX = System.getenv("JGAME") + "/tangcg08/checkpoint/0000/tangcg08.hx";

    HexFile hf;

    @Before
    public void load() {
        // terdef_only is a static flag that the no-argument program run leaves true, so it is
        // reset before every load.
        HexFile.terdef_only = false;
        HexFile.loadTerrainFile();
        hf = HexFile.get();
    }

    /**
     * Offsets are in the hex's own units, and 0, 0 is its centre, as the centre checks below rely
     * on.
     */
    private static LatLon ll(HexFile hf, int x, int y, float xo, float yo) {
        LatLon ll = new LatLon();
        hf.hex_to_lat_lon(x, y, xo, yo, ll);
        return ll;
    }

    private static void assertLatLon(LatLon expected, float lat, float lon) {
        // A tolerance of 1e-5 degrees, about a metre, absorbs float round-off through the
        // projection.
        assertEquals(expected.getLat(), lat, 1e-5);
        assertEquals(expected.getLon(), lon, 1e-5);
    }

    /**
     * Captures what main prints and splits it into lines, restoring standard output even if main
     * throws.
     */
    private static String[] runProgram(String... args) {
        PrintStream stdout = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed));
        try {
            HexFile.main(args);
        } finally {
            System.setOut(stdout);
        }
        return printed.toString().split("\n");
    }

    @Test
    public void programConvertsTerrainAndCallerReloadsIt() throws Exception {
        File out = new File(tmp.getRoot(), "tangcg08.ser.gz");
        // The third printed line gives the hex count: 25 is the 5 x 5 block 48..52 x 3..7 named in
        // the class comment.
        assertEquals("Read 25 hexes.", runProgram("-i", HX, "-o", out.getPath())[2].trim());

        // Setting the file name and then reloading switches get() to the converted file, whose
        // values must equal those of the text source.
        HexFile.setTerrainFileName(out.getPath());
        HexFile.reloadTerrainFile();
        HexFile reloaded = HexFile.get();
        assertEquals(120, reloaded.getHexElevation(50, 5));
        assertEquals(30, reloaded.getHexDepth(50, 6));
        assertEquals(2, reloaded.getBarrierValue(50, 5, 2));
        // Centres are compared through toString, so they must agree to the nearest second.
        assertEquals(hf.getTerrainCenter().toString(), reloaded.getTerrainCenter().toString());

        reloaded.setElevation(50, 5, (short) 7);
        // reset restores the elevation as loaded from the converted file, undoing setElevation.
        reloaded.reset();
        assertEquals(120, reloaded.getHexElevation(50, 5));
    }

    @Test
    public void programRoundTripsTheFixedPosition() {
        // With no arguments, main converts a fixed position to CEPcoord and back and prints the
        // same text twice. The line after shows the next column, 51, with the same offsets.
        String[] lines = runProgram();
        assertEquals("LatLon=<25-59-02N , 15-54-41W>  ,  CEPCoord=<CEPcoord: 50 5 0.29997784 -0.59994155>", lines[3]);
        assertEquals("LatLon=<25-59-02N , 15-54-41W>  ,  CEPCoord=<CEPcoord: 50 5 0.29997784 -0.59994155>", lines[4]);
        assertTrue(lines[5], lines[5].endsWith("CEPCoord=<CEPcoord: 51 5 0.29997784 -0.59994155>"));
        // The no-argument run leaves terdef_only set.
        assertTrue(HexFile.terdef_only);
    }

    @Test
    public void loadsFromPathAndFromProperties() throws Exception {
        // hf was fetched before this load and still answers for the newly loaded file.
        HexFile.loadTerrainFile(HX);
        assertEquals(95, hf.getHexElevation(51, 5));
        // reset and reload read the text terrain again
        hf.setElevation(51, 5, (short) 7);
        hf.reset();
        assertEquals(95, hf.getHexElevation(51, 5));
        hf.setElevation(51, 5, (short) 7);
        HexFile.reloadTerrainFile();
        assertEquals(95, HexFile.get().getHexElevation(51, 5));

        Properties props = new Properties();
        props.load(new java.io.StringReader("semi_major_axis=6378137\nsemi_minor_axis=6356752.3\n"
                + "lambert_sp1_dec_lat=20\nlambert_sp2_dec_lat=30\ncentral_meridian_dec_long=-16\n"
                + "hex_conv_fact_1=1274.2\nhex_conv_fact_3=-2685.27\nhex_conv_fact_5=1274.2\nhex_conv_fact_6=85.3572\n"
                + "pixel_unit=1\ncartesian_x_offset=0\ncartesian_y_offset=0\nnbr_x_hexes=60\nnbr_y_hexes=10\n"));
        // Only projection and board-size properties are given, so hexes read elevation 0, while
        // the projection still places the test position in hex 50, 5.
        hf.setTerrainDef(props);
        assertEquals(0, hf.getHexElevation(50, 5));
        assertEquals(new Point(50, 5), hf.getHexIndexes(25.98389, -15.91139, null));

        // setHex takes every field as text: x, y, elevation, depth, a terrain word and six barrier
        // words. 12.7 and -3.9 are truncated toward zero to 12 and -3, CITY is 11, and LIM_TER,
        // the sixth barrier, is 10 on side 6.
        hf.setHex("3", "4", "12.7", "-3.9", "CITY", "OPEN_TER", "RIVER", "WADI", "FJORD", "SHORE", "LIM_TER");
        assertEquals(12, hf.getHexElevation(3, 4));
        assertEquals(-3, hf.getHexDepth(3, 4));
        assertEquals(11, hf.getHexMobility(3, 4));
        assertEquals(10, hf.getBarrierValue(3, 4, 6));

        hf.setMobility(3, 4, (byte) 15);
        // Setting side 0 changes what side 6 reads, from 10 to 5, so 0 and 6 name the same side;
        // setBarrierSide2 is read back through getHexBarrierValue with side 2.
        hf.setBarrier(3, 4, 0, (byte) 5);
        hf.setBarrierSide2(3, 4, (byte) 6);
        hf.setElevation(3, 4, (short) 300);
        // Mobility 15 is the OCEAN value, which makes the hex count as water.
        assertTrue(hf.isWaterTerrain(3, 4));
        assertEquals(5, hf.getBarrierValue(3, 4, 6));
        assertEquals(6, hf.getHexBarrierValue(3, 4, 2));
        assertEquals(300, hf.getHexElevation(3, 4));
    }

    @Test
    public void unknownTerrainWordStopsTheLoad() throws Exception {
        File dir = tmp.getRoot();
        // The real .ter_def is copied beside bad.hx under the matching name, so only the terrain
        // word differs from a good load.
        Files.copy(new File(HX.replace(".hx", ".ter_def")).toPath(), new File(dir, "bad.ter_def").toPath());
        // SWAMP is not a TERRAIN_TYPE name, and the test expects the load to end in
        // NullPointerException.
        Files.write(new File(dir, "bad.hx").toPath(),
                "1 1 0 0 SWAMP OPEN_TER OPEN_TER OPEN_TER OPEN_TER OPEN_TER OPEN_TER\n".getBytes());
        try {
            HexFile.loadTerrainFile(new File(dir, "bad.hx").getPath());
            fail();
        } catch(NullPointerException e) {
        }
    }

    @Test
    public void positionsConvertBetweenLatLonAndHexes() {
        LatLon target = new LatLon("25-59-02N , 15-54-41W");
        // Building a CEPcoord from a LatLon finds the containing hex, and reading its position
        // back must give the target within 1e-5 degrees.
        CEPcoord coord = new CEPcoord(target);
        assertEquals(50, coord.x_hex);
        assertEquals(5, coord.y_hex);
        assertLatLon(target, coord.getLat(), coord.getLon());

        // round trips at a hex centre and off it
        coord.set(51, 5);
        CEPcoord back = new CEPcoord(coord.getLatLon());
        assertEquals(51, back.x_hex);
        assertEquals(5, back.y_hex);
        // At a hex centre, the offsets come back as 0 within 1e-3.
        assertEquals(0f, back.x_offset, 1e-3);
        assertEquals(0f, back.y_offset, 1e-3);
        coord.set(51, 5, -0.4f, 0.7f);
        back.set(coord.getLatLon());
        assertEquals(51, back.x_hex);
        assertEquals(-0.4f, back.x_offset, 1e-3);
        assertEquals(0.7f, back.y_offset, 1e-3);
        Coordinate c = coord.getCoordinate();
        // i is the column plus the x offset, 51 - 0.4 = 50.6.
        assertEquals(50.6, c.i_point, 1e-5);
        assertEquals(9.7, c.j_point, 1e-5);

        Coordinate projected = new Coordinate();
        // Projecting to a Coordinate and back must return the target, so the two conversions must
        // be inverses.
        hf.lat_lon_to_coordinates(target, projected);
        LatLon unprojected = new LatLon();
        hf.coordinate_to_lat_lon(projected, unprojected);
        assertLatLon(target, unprojected.getLat(), unprojected.getLon());

        // changing the public fields invalidates the cached position
        coord.x_hex = 0;
        coord.y_hex = 99;
        assertFalse(coord.onGameBoard());
        // normalize clamps the hex into the 60 x 10 board: x 0 becomes 1 and y 99 becomes 10,
        // keeping the offsets -0.4, 0.7.
        coord.normalize();
        assertTrue(coord.onGameBoard());
        assertLatLon(ll(hf, 1, 10, -0.4f, 0.7f), coord.getLat(), coord.getLon());
        // closet_vertex gives 6 for offsets -0.4, 0.7, in agreement with closest_vertex(-0.2, 0.5)
        // below.
        assertEquals(6, coord.closet_vertex());

        assertTrue(hf.isOnBoard(target.getLat(), target.getLon()));
        // The point 40, -16 lies outside the board.
        assertFalse(hf.isOnBoard(40f, -16f));
        assertTrue(hf.isSameHex(target, ll(hf, 50, 5, 0.1f, 0.1f)));
        assertFalse(hf.isSameHex(target, ll(hf, 50, 4, 0f, 0f)));
        Point pt = new Point();
        assertEquals(new Point(50, 5), hf.getHexIndexes(target.getLat(), target.getLon(), pt));
        // The centre of 50, 6 lies in direction 1 from the target in 50, 5.
        assertEquals(1, hf.which_way(target, ll(hf, 50, 6, 0f, 0f)));
    }

    @Test
    public void directionsSidesAndVerticesAgree() {
        // An even and an odd column are each checked in all six directions.
        for(int x = 50; x <= 51; x++) {
            for(int dir = 1; dir <= 6; dir++) {
                int nx = hf.next_xhex(x, 5, dir);
                int ny = hf.next_yhex(x, 5, dir);
                // next_xhex and next_yhex step one hex in a direction, and which_way must name the
                // same direction back.
                assertEquals(dir, hf.which_way(x, 5, nx, ny));
                // a road across side dir ends at the centre of that neighbour
                double[] road = hf.getRoadVertices(x, 5, dir, new double[4]);
                LatLon centre = ll(hf, nx, ny, 0f, 0f);
                // Road vertices are lat, lon pairs, and the second pair at indexes 2 and 3 is the
                // far end.
                assertEquals(centre.getLat(), road[2], 1e-5);
                assertEquals(centre.getLon(), road[3], 1e-5);
            }
        }
        CEPcoord coord = new CEPcoord();
        coord.set(50, 5, 0f, 0.9f);
        // Offsets 0, 0.9 are nearest side 1, and 0.6, -0.5 are nearest side 3.
        assertEquals(1, hf.closest_hex_side(coord));
        coord.set(50, 5, 0.6f, -0.5f);
        assertEquals(3, hf.closest_hex_side(coord));
        // closest_vertex takes raw offsets and gives 1 at the centre, 0, 0.
        assertEquals(1, HexFile.closest_vertex(0, 0));
        assertEquals(2, HexFile.closest_vertex(0.5, 0.1));
        assertEquals(3, HexFile.closest_vertex(0.2, -0.5));
        assertEquals(5, HexFile.closest_vertex(-0.5, -0.1));
        assertEquals(6, HexFile.closest_vertex(-0.2, 0.5));
    }

    @Test
    public void drawingGeometry() {
        // A ring of seven lat, lon pairs, fourteen values, whose last pair repeats the first to
        // close it; vertex 1 is at offset -1/3, 1.
        double[] ring = hf.getHexVertices(50, 5, new double[14]);
        assertLatLon(ll(hf, 50, 5, -1f / 3f, 1f), (float) ring[0], (float) ring[1]);
        assertEquals(ring[0], ring[12], 0);
        assertEquals(ring[1], ring[13], 0);
        // The float overload must match the double one within 1e-5.
        float[] fring = hf.getHexVertices(50, 5, new float[14]);
        assertEquals(ring[6], fring[6], 1e-5);

        assertArrayEquals(new double[] {-1.0 / 3.0, 1.0}, hf.getVertex(1, null), 1e-6);
        // getVertex allocates its own array when given null, and vertex 7 gives 0, 0.
        assertArrayEquals(new double[] {0, 0}, hf.getVertex(7, new double[2]), 0);

        // Side 2 runs from offset 1/3, 1 to 2/3, 0, and side 7 is rejected with
        // IllegalArgumentException.
        double[] side = hf.getBarrierVertices(50, 5, 2, new double[4]);
        assertLatLon(ll(hf, 50, 5, 1f / 3f, 1f), (float) side[0], (float) side[1]);
        assertLatLon(ll(hf, 50, 5, 2f / 3f, 0f), (float) side[2], (float) side[3]);
        try {
            hf.getBarrierVertices(50, 5, 7, new double[4]);
            fail();
        } catch(IllegalArgumentException e) {
        }
        // the centre of a side is the midpoint of its corners
        float[] centre = hf.getBarrierCenter(50, 5, 2, new float[2]);
        // The midpoint of (1/3, 1) and (2/3, 0) is (0.5, 0.5).
        assertLatLon(ll(hf, 50, 5, 0.5f, 0.5f), centre[0], centre[1]);

        double[] b1 = new double[4], b2 = new double[4], b3 = new double[4];
        // Fills three four-value arrays for side 1; b2 starts at offset 0, 0.8 and b3 ends at 0.1,
        // 1.2.
        hf.getBridgePoints(50, 5, 1, b1, b2, b3);
        assertLatLon(ll(hf, 50, 5, 0f, 0.8f), (float) b2[0], (float) b2[1]);
        assertLatLon(ll(hf, 50, 5, 0.1f, 1.2f), (float) b3[2], (float) b3[3]);

        float[] edge = hf.getEdgeBoundry();
        double[] dedge = hf.getEdgeBoundaryDouble();
        assertEquals(edge.length, dedge.length);
        // The float outline ends at the centre of hex 1, 1, and the double outline holds the point
        // at offset 0, -1 of hex 60, 1 at index 20.
        assertLatLon(ll(hf, 1, 1, 0f, 0f), edge[edge.length - 2], edge[edge.length - 1]);
        assertLatLon(ll(hf, 60, 1, 0f, -1f), (float) dedge[20], (float) dedge[21]);

        assertLatLon(ll(hf, 30, 5, 0f, 0f), hf.getTerrainCenter().getLat(), hf.getTerrainCenter().getLon());
        // 30 columns of sqrt(3) * 5 km is about 140 nautical miles
        assertEquals(140f, hf.getTerrainRadius(), 3f);
    }

    @Test
    public void hexQueries() {
        assertEquals(120, hf.getHexElevation(50, 5));
        assertEquals(95, hf.getHexElevation(51, 5));
        assertEquals(30, hf.getHexDepth(50, 6));
        assertEquals(1, hf.getHexMobility(50, 5));
        // With a third argument, 50, 5 reads 15, the OCEAN value, rather than 1. Direction 1 from
        // 50, 5 leads to 50, 6, which is water per the asserts below.
        assertEquals(15, hf.getHexMobility(50, 5, 1));
        assertEquals(0, hf.getHexMobility(1, 1, 4));
        assertEquals(2, hf.getBarrierValue(50, 5, 2));
        // Side 0 reads 20 while side 2 reads 2, and side 9 is out of range and gives 0 rather than
        // throwing.
        assertEquals(20, hf.getBarrierValue(50, 5, 0));
        assertEquals(13, hf.getHexBarrierValue(50, 5, 3));
        assertEquals(0, hf.getBarrierValue(50, 5, 9));

        hf.setContamination(50, 5, (byte) 5);
        // Contamination 5 is expected to count as nuclear and weather but not chemical, per the
        // flags below.
        assertEquals(5, hf.getHexContamination(50, 5));
        assertTrue(hf.hasNuclear(50, 5));
        assertFalse(hf.hasChemical(50, 5));
        assertTrue(hf.hasWeather(50, 5));
        assertTrue(hf.hasContamination(50, 5));
        assertFalse(hf.hasContamination(51, 5));

        assertTrue(hf.isRoadTerrain(50, 5));
        assertFalse(hf.isRoadTerrain(50, 6));
        assertTrue(hf.isWaterTerrain(50, 6));
        assertTrue(hf.isDualUse(51, 5));
        assertFalse(hf.isDualUse(50, 6));
        // These checks take a raw TERRAIN_TYPE value: 1 is GOOD_ROAD and 2 is POOR_ROAD.
        assertTrue(hf.isGoodRoadTerrain(1));
        assertTrue(hf.isPoorRoadTerrain(2));
        assertFalse(hf.isGoodRoadTerrain(2));

        assertTrue(hf.isRoadBarrier(50, 5, 1));
        assertFalse(hf.isRoadBarrier(50, 5, 2));
        // These checks take raw BARRIER_TYPE values. 15 HVY_BR_WADI is a road barrier, 19
        // BR_TNK_DITCH a good one and 17 LTY_BR_WADI a poor one. 13 BRIDGD_RIVER is bridged, 20
        // LTY_BR_DITCH lightly bridged, and plain RIVER, 2, is not bridged.
        assertTrue(hf.isRoadBarrier(15));
        assertTrue(hf.isGoodRoadBarrier(19));
        assertTrue(hf.isPoorRoadBarrier(17));
        assertTrue(hf.isBridgedBarrier(13));
        assertTrue(hf.isHeavyBridgedBarrier(15));
        assertTrue(hf.isLightlyBridgedBarrier(20));
        assertFalse(hf.isAnyBridgedBarrier(2));
    }
}
