/*
 * Keeps a hexagonal terrain grid as a process-wide singleton, together with the Lambert conformal
 * conic parameters that map latitude/longitude to hex indices and back. Loading first reads a
 * definition file of projection constants and grid size, which feeds
 * terrainFileCalculateParameters and fixes the array sizes. Then, unless terdef_only is set, it
 * reads a text grid of one record per hex. Alternatively, a whole gzip-serialized object as
 * written by main replaces the singleton. Conversions go lat/lon → projected (i, j) → hex plus
 * offsets and back, and the geometry helpers build on hex_to_lat_lon.
 */
package com.obmelor.jtls.terrain;

import com.obmelor.jdsp.LatLon;
import com.obmelor.jdsp.enumeration.BARRIER_TYPE;
import com.obmelor.jdsp.enumeration.TERRAIN_TYPE;
import com.obmelor.util.Convert;
import com.obmelor.util.Distance;

import java.awt.Point;
import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.InputMismatchException;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.Scanner;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class HexFile implements Serializable, Cloneable {
    /**
     * Serialized terrain files written by writeToFile carry this value; changing it makes those
     * files fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 3487495895819393L;

    /**
     * Chooses between the gzip stream and the raw file stream in readFromFile, reset and
     * writeToFile, so a file must be read with the same setting it was written with.
     */
    private static boolean USE_COMPRESSION = true;

    /**
     * When true, loading reads only the definition file, so projection conversions work but the
     * load never allocates the grid arrays. Static fields are never serialized, so transient has
     * no effect here.
     */
    public static transient boolean terdef_only = false;
    /**
     * Created lazily by get() and the loaders, and replaced outright by reloadTerrainFile for
     * serialized files; being static, it is never part of a serialized HexFile.
     */
    private static transient HexFile _instance = null;

    /**
     * Path used by reloadTerrainFile and reset. Only setTerrainFileName and
     * loadTerrainFile(String) set it, so loadTerrainFile() with no argument leaves it unchanged.
     */
    static String terrainFileName;

    /**
     * On first call this creates an empty instance, which has no projection or grid until a loader
     * or setTerrainDef fills it.
     */
    public static HexFile get() {
        if(_instance == null)
            _instance = new HexFile();

        return _instance;
    }

    /**
     * This replaces the singleton with a newly deserialized object. References taken earlier from
     * get() still point at the old one. A text terrain (.hx) that loadTerrainFile(String) named is
     * loaded again into the singleton instead. A file name must already be set or this throws.
     */
    public static void reloadTerrainFile() throws FileNotFoundException, IOException, ClassNotFoundException {
        // Text terrain goes through the full loader, which rereads the definition and reallocates
        // the grid on the existing singleton.
        if(terrainFileName != null && terrainFileName.endsWith(".hx")) {
            loadTerrainFile(terrainFileName);
        } else if(terrainFileName != null) {
              // Any other name is taken to be a gzip-serialized HexFile.
              _instance = readFromFile(terrainFileName);
        } else {
            throw new RuntimeException("terrain filename has not been set.");
        }
    }

    /**
     * Only the grid arrays are copied in. Grid size, projection values and derived factors stay as
     * they are. The copy happens only after readObject succeeds, so any error is printed and
     * leaves this instance unchanged. A text terrain (.hx) has its grid read again in place
     * instead, where a bad record stops the read as in loadTerrainFile.
     */
    public void reset() {
        // A null terrainFileName makes this constructor throw NullPointerException, which the last
        // catch prints.
        try(FileInputStream fis = new FileInputStream(terrainFileName)) {
            if(terrainFileName.endsWith(".hx")) {
                // Reads with the current grid size, because readTerrainFile reallocates the arrays
                // from number_x_hexes and number_y_hexes; the definition file is not reread on
                // this path.
                readTerrainFile(fis);
                return;
            }
            // Read back as compressed, serialized
            //  object with ObjectInput Stream
            GZIPInputStream gzis = new GZIPInputStream(fis);
            InputStream is = (USE_COMPRESSION ? gzis : fis);
            ObjectInputStream ois = new ObjectInputStream(is);
            HexFile hf = (HexFile) ois.readObject();
            ois.close();

            // Array references are taken over from the deserialized object, not copied element by
            // element; hf is dropped right after, leaving this instance the holder of those
            // arrays.
            elevation = hf.elevation;
            depth = hf.depth;
            mobility = hf.mobility;
            contamination = hf.contamination;
            side1 = hf.side1;
            side2 = hf.side2;
            side3 = hf.side3;
            side4 = hf.side4;
            side5 = hf.side5;
            side6 = hf.side6;

            hf = null;
        } catch(ClassNotFoundException e) {
            e.printStackTrace();
        } catch(IOException e) {
            e.printStackTrace();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deserializes a whole HexFile, including its projection fields and grid. Closing the
     * ObjectInputStream also closes the file, and try-with-resources closes it again if readObject
     * throws; every failure propagates to the caller.
     */
    private static HexFile readFromFile(String filename) throws FileNotFoundException, IOException, ClassNotFoundException {
        HexFile hf = null;

        try(FileInputStream fis = new FileInputStream(filename)) {
            GZIPInputStream gzis = new GZIPInputStream(fis);
            InputStream is = (USE_COMPRESSION ? gzis : fis);
            ObjectInputStream ois = new ObjectInputStream(is);
            hf = (HexFile) ois.readObject();
            ois.close();
        }

        return hf;
    }

    /**
     * I/O failures are printed with the file name and not rethrown, so a caller cannot tell
     * whether the write succeeded.
     */
    private static void writeToFile(String filename, HexFile hf) {
        try {
            FileOutputStream fos = new FileOutputStream(filename);
            GZIPOutputStream gzos = new GZIPOutputStream(fos);
            OutputStream os = (USE_COMPRESSION ? gzos : fos);
            ObjectOutputStream oos = new ObjectOutputStream(os);
            oos.writeObject(hf);
            // Closing the object stream also closes the gzip stream, which writes the gzip
            // trailer; without this the file could not be read back by readFromFile.
            oos.close();
        } catch(FileNotFoundException e) {
            System.out.println("filename = " + filename);
            e.printStackTrace();
        } catch(IOException e) {
            System.out.println("filename = " + filename);
            e.printStackTrace();
        }
    }

    /**
     * Fields keep Java defaults until a loader or setTerrainDef runs.
     */
    private HexFile() {
    }

    /**
     * Uses the environment-derived paths of loadTerrain(); terrainFileName is not updated, so
     * reset and reloadTerrainFile are not pointed at these files.
     */
    public static void loadTerrainFile() {
        if(_instance == null)
            _instance = new HexFile();

        _instance.loadTerrain();
    }

    public static void setTerrainFileName(String filename) {
        terrainFileName = filename;
    }

    /**
     * The name is recorded before loading, so reset and reloadTerrainFile can later reread the
     * same file.
     */
    public static void loadTerrainFile(String in_filename) {
        if(_instance == null)
            _instance = new HexFile();

        terrainFileName = in_filename;
        _instance.loadTerrain(in_filename);
    }

    private void loadTerrain() {
        String scenario = System.getenv("JSCENARIO");
        String jgame = System.getenv("JGAME");

        // If both variables are unset this is reported; if only the scenario is unset it returns
        // silently. In either case the instance keeps whatever it held.
        if(jgame == null && scenario == null) {
            System.out.println("jgame == null && scenario == null");
            return;
        }

        if(scenario == null) return;

        // Example: JGAME=/g and JSCENARIO=s give /g/s/checkpoint/0000/s.ter_def, and then the .hx
        // file beside it.
        String hexfilename = jgame + "/" + scenario + "/checkpoint/0000/" + scenario + ".ter_def";

        // The definition must be read first, because it sets the grid size that readTerrainFile
        // allocates from.
        readTerrainDefFile(hexfilename);

        hexfilename = jgame + "/" + scenario + "/checkpoint/0000/" + scenario + ".hx";

        if(!terdef_only)
            readTerrainFile(hexfilename);
    }

    private void loadTerrain(String in_filename) {

        // Drops the last three characters and appends .ter_def, so /d/map.hx becomes
        // /d/map.ter_def; the name is expected to end in a three-character suffix such as .hx.
        String hexfilename = in_filename.substring(0, in_filename.length() - 3) + ".ter_def";

        readTerrainDefFile(hexfilename);

        hexfilename = in_filename;

        if(!terdef_only)
            readTerrainFile(hexfilename);
    }

    /**
     * These setters index the arrays directly, so indices outside 0..number of hexes throw
     * ArrayIndexOutOfBoundsException, and calls made before the arrays are allocated throw
     * NullPointerException.
     */
    public void setMobility(int x, int y, byte value) {
        this.mobility[x][y] = value;
    }

    public void setContamination(int x, int y, byte value) {
        this.contamination[x][y] = value;
    }

    public void setBarrierSide1(int x, int y, byte value) {
        this.side1[x][y] = value;
    }

    public void setBarrierSide2(int x, int y, byte value) {
        this.side2[x][y] = value;
    }

    public void setBarrierSide3(int x, int y, byte value) {
        this.side3[x][y] = value;
    }

    public void setBarrierSide4(int x, int y, byte value) {
        this.side4[x][y] = value;
    }

    public void setBarrierSide5(int x, int y, byte value) {
        this.side5[x][y] = value;
    }

    public void setBarrierSide6(int x, int y, byte value) {
        this.side6[x][y] = value;
    }

    /**
     * Side 0 is an alias for side 6, matching the barrier getters; any other side value is ignored
     * without error.
     */
    public void setBarrier(int x, int y, int side, byte value) {
        switch(side) {
            case 0:
            case 6:
                this.side6[x][y] = value;
                break;
            case 1:
                this.side1[x][y] = value;
                break;
            case 2:
                this.side2[x][y] = value;
                break;
            case 3:
                this.side3[x][y] = value;
                break;
            case 4:
                this.side4[x][y] = value;
                break;
            case 5:
                this.side5[x][y] = value;
                break;
        }
    }

    public void setDepth(int x, int y, short value) {
        this.depth[x][y] = value;
    }

    public void setElevation(int x, int y, short value) {
        this.elevation[x][y] = value;
    }

    /**
     * Each grid is one larger than the hex count in each axis, so 1-based hex indices up to
     * number_x_hexes and number_y_hexes index directly, while index 0 is allocated but unused by
     * the board tests. New arrays start at zero, which wipes any previous grid.
     */
    private void allocateArrays() {
        this.hex_sizes = new double[number_y_hexes + 1];

        this.elevation = new short[number_x_hexes + 1][number_y_hexes + 1];
        this.depth = new short[number_x_hexes + 1][number_y_hexes + 1];

        this.mobility = new byte[number_x_hexes + 1][number_y_hexes + 1];
        this.contamination = new byte[number_x_hexes + 1][number_y_hexes + 1];

        this.side1 = new byte[number_x_hexes + 1][number_y_hexes + 1];
        this.side2 = new byte[number_x_hexes + 1][number_y_hexes + 1];
        this.side3 = new byte[number_x_hexes + 1][number_y_hexes + 1];
        this.side4 = new byte[number_x_hexes + 1][number_y_hexes + 1];
        this.side5 = new byte[number_x_hexes + 1][number_y_hexes + 1];
        this.side6 = new byte[number_x_hexes + 1][number_y_hexes + 1];
    }

    /**
     * Takes the same values as the definition file, but from Properties keys. A missing key makes
     * getProperty return null, so parseDouble throws NullPointerException and parseInt throws
     * NumberFormatException. Unlike readTerrainDefFile, this also allocates the grid, so setHex
     * can be used afterwards.
     */
    public void setTerrainDef(Properties props) {
        this.earth_semi_major_axis = Double.parseDouble(props.getProperty("semi_major_axis"));
        this.earth_semi_minor_axis = Double.parseDouble(props.getProperty("semi_minor_axis"));
        this.lambert_sp_one = Double.parseDouble(props.getProperty("lambert_sp1_dec_lat"));
        this.lambert_sp_two = Double.parseDouble(props.getProperty("lambert_sp2_dec_lat"));
        this.central_meridian = Double.parseDouble(props.getProperty("central_meridian_dec_long"));
        this.hex_conv_fact_one = Double.parseDouble(props.getProperty("hex_conv_fact_1"));
        this.hex_conv_fact_three = Double.parseDouble(props.getProperty("hex_conv_fact_3"));
        this.hex_conv_fact_five = Double.parseDouble(props.getProperty("hex_conv_fact_5"));
        this.hex_conv_fact_six = Double.parseDouble(props.getProperty("hex_conv_fact_6"));
        this.pixel_unit = Double.parseDouble(props.getProperty("pixel_unit"));
        this.cartesian_xoffset = Double.parseDouble(props.getProperty("cartesian_x_offset"));
        this.cartesian_yoffset = Double.parseDouble(props.getProperty("cartesian_y_offset"));
        this.number_x_hexes = Integer.parseInt(props.getProperty("nbr_x_hexes"));
        this.number_y_hexes = Integer.parseInt(props.getProperty("nbr_y_hexes"));

        // Example: number_y_hexes 100 and pixel_unit 1.5 give 100·2·1.5 + 1.5 = 301.5. The j value
        // is then measured downward from this projected line value.
        this.hex_conversion_point = this.number_y_hexes * 2.0 * this.pixel_unit + this.pixel_unit;
        // Column spacing in projected units: for example, pixel_unit 1.5 gives about 2.598.
        this.pixel_factor = this.pixel_unit * Math.sqrt(3.0);

        allocateArrays();

        // Must follow the assignments above, because the derived factors are computed from them.
        terrainFileCalculateParameters();
    }

    /**
     * A file that cannot be read stops the load with a RuntimeException.
     */
    private void readTerrainDefFile(String filename) {
        try(InputStream is = new BufferedInputStream(new FileInputStream(filename), 8192)) {
            readTerrainDefFile(is);
        } catch(FileNotFoundException e) {
            throw new RuntimeException(e);
        } catch(IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Token order is fixed: after the skipped token come twelve decimals (two axes, two standard
     * parallels, central meridian, four conversion factors, pixel unit, two offsets), then the x
     * and y hex counts as integers. A missing token throws NoSuchElementException and a token of
     * the wrong type throws InputMismatchException; neither is caught here.
     */
    private void readTerrainDefFile(InputStream is) {
        Scanner sc = new Scanner(is);

        sc.next(); // skip the leading token
        this.earth_semi_major_axis = sc.nextBigDecimal().doubleValue();

        this.earth_semi_minor_axis = sc.nextBigDecimal().doubleValue();

        this.lambert_sp_one = sc.nextBigDecimal().doubleValue();
        this.lambert_sp_two = sc.nextBigDecimal().doubleValue();
        this.central_meridian = sc.nextBigDecimal().doubleValue();

        this.hex_conv_fact_one = sc.nextBigDecimal().doubleValue();
        this.hex_conv_fact_three = sc.nextBigDecimal().doubleValue();
        this.hex_conv_fact_five = sc.nextBigDecimal().doubleValue();
        this.hex_conv_fact_six = sc.nextBigDecimal().doubleValue();

        this.pixel_unit = sc.nextBigDecimal().doubleValue();

        this.cartesian_xoffset = sc.nextBigDecimal().doubleValue();
        this.cartesian_yoffset = sc.nextBigDecimal().doubleValue();

        this.number_x_hexes = sc.nextInt();
        this.number_y_hexes = sc.nextInt();

        // Same derivation as in setTerrainDef. No arrays are allocated here; that happens in
        // readTerrainFile, so a definition-only load on a fresh instance leaves the grid null.
        this.hex_conversion_point = this.number_y_hexes * 2.0 * this.pixel_unit + this.pixel_unit;
        this.pixel_factor = this.pixel_unit * Math.sqrt(3.0);

        terrainFileCalculateParameters();
    }

    /**
     * A file that cannot be read stops the load with a RuntimeException.
     */
    private void readTerrainFile(String filename) {
        try(InputStream is = new BufferedInputStream(new FileInputStream(filename), 1024 * 1024)) {
            readTerrainFile(is);
        } catch(FileNotFoundException e) {
            throw new RuntimeException(e);
        } catch(IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Map hex-file code names to the string form of the matching BARRIER_TYPE and TERRAIN_TYPE.
     * The loaders turn that string back into the enumeration with getEnumeration(String) and store
     * its numeric value; a name missing from a map gets null from get.
     */
    static HashMap<String, String> hexFileToJdsBarrier;
    static HashMap<String, String> hexFileToJdsTerrain;

    static {
        hexFileToJdsBarrier = new HashMap<String, String>();
        // The integer passed for each name matches the number listed beside that name in the block
        // comments above the bit masks.
        hexFileToJdsBarrier.put("OPEN_TER", BARRIER_TYPE.getEnumeration(1).toString());
        hexFileToJdsBarrier.put("RIVER", BARRIER_TYPE.getEnumeration(2).toString());
        hexFileToJdsBarrier.put("WADI", BARRIER_TYPE.getEnumeration(3).toString());
        hexFileToJdsBarrier.put("TANK_DITCH", BARRIER_TYPE.getEnumeration(4).toString());
        hexFileToJdsBarrier.put("IMPASSABLE", BARRIER_TYPE.getEnumeration(5).toString());
        hexFileToJdsBarrier.put("NAVIG_RIVER", BARRIER_TYPE.getEnumeration(6).toString());
        hexFileToJdsBarrier.put("SHORE", BARRIER_TYPE.getEnumeration(7).toString());
        hexFileToJdsBarrier.put("SHORE_LCAC", BARRIER_TYPE.getEnumeration(8).toString());
        hexFileToJdsBarrier.put("PROB_TER", BARRIER_TYPE.getEnumeration(9).toString());
        hexFileToJdsBarrier.put("LIM_TER", BARRIER_TYPE.getEnumeration(10).toString());
        hexFileToJdsBarrier.put("DIFF_TER", BARRIER_TYPE.getEnumeration(11).toString());
        hexFileToJdsBarrier.put("HVY_BR_RIVER", BARRIER_TYPE.getEnumeration(12).toString());
        hexFileToJdsBarrier.put("BRIDGD_RIVER", BARRIER_TYPE.getEnumeration(13).toString());
        hexFileToJdsBarrier.put("LTY_BR_RIVER", BARRIER_TYPE.getEnumeration(14).toString());
        hexFileToJdsBarrier.put("HVY_BR_WADI", BARRIER_TYPE.getEnumeration(15).toString());
        hexFileToJdsBarrier.put("BRIDGD_WADI", BARRIER_TYPE.getEnumeration(16).toString());
        hexFileToJdsBarrier.put("LTY_BR_WADI", BARRIER_TYPE.getEnumeration(17).toString());
        hexFileToJdsBarrier.put("HVY_BR_DITCH", BARRIER_TYPE.getEnumeration(18).toString());
        hexFileToJdsBarrier.put("BR_TNK_DITCH", BARRIER_TYPE.getEnumeration(19).toString());
        hexFileToJdsBarrier.put("LTY_BR_DITCH", BARRIER_TYPE.getEnumeration(20).toString());
        hexFileToJdsBarrier.put("RESTR_AREA", BARRIER_TYPE.getEnumeration(21).toString());
        hexFileToJdsBarrier.put("MOD_RST_AREA", BARRIER_TYPE.getEnumeration(22).toString());
        hexFileToJdsBarrier.put("HLY_RST_AREA", BARRIER_TYPE.getEnumeration(23).toString());
        hexFileToJdsBarrier.put("H_BR_NAV_RIV", BARRIER_TYPE.getEnumeration(24).toString());
        hexFileToJdsBarrier.put("BR_NAV_RIVER", BARRIER_TYPE.getEnumeration(25).toString());
        hexFileToJdsBarrier.put("L_BR_NAV_RIV", BARRIER_TYPE.getEnumeration(26).toString());
        hexFileToJdsBarrier.put("FJORD", BARRIER_TYPE.getEnumeration(27).toString());
        hexFileToJdsBarrier.put("HVY_BR_FJORD", BARRIER_TYPE.getEnumeration(28).toString());
        hexFileToJdsBarrier.put("BRIDGD_FJORD", BARRIER_TYPE.getEnumeration(29).toString());
        hexFileToJdsBarrier.put("LTY_BR_FJORD", BARRIER_TYPE.getEnumeration(30).toString());
        hexFileToJdsBarrier.put("SHORE_NO_AMPHIB", BARRIER_TYPE.getEnumeration(31).toString());

        hexFileToJdsTerrain = new HashMap<String, String>();
        hexFileToJdsTerrain.put("GOOD_ROAD", TERRAIN_TYPE.getEnumeration(1).toString());
        hexFileToJdsTerrain.put("POOR_ROAD", TERRAIN_TYPE.getEnumeration(2).toString());
        hexFileToJdsTerrain.put("OPEN", TERRAIN_TYPE.getEnumeration(3).toString());
        hexFileToJdsTerrain.put("FOR_GOOD_RD", TERRAIN_TYPE.getEnumeration(4).toString());
        hexFileToJdsTerrain.put("FOR_POOR_RD", TERRAIN_TYPE.getEnumeration(5).toString());
        hexFileToJdsTerrain.put("FOREST", TERRAIN_TYPE.getEnumeration(6).toString());
        hexFileToJdsTerrain.put("DSRT_GOOD_RD", TERRAIN_TYPE.getEnumeration(7).toString());
        hexFileToJdsTerrain.put("DSRT_POOR_RD", TERRAIN_TYPE.getEnumeration(8).toString());
        hexFileToJdsTerrain.put("DESERT", TERRAIN_TYPE.getEnumeration(9).toString());
        hexFileToJdsTerrain.put("RUBBLED_CITY", TERRAIN_TYPE.getEnumeration(10).toString());
        hexFileToJdsTerrain.put("CITY", TERRAIN_TYPE.getEnumeration(11).toString());
        hexFileToJdsTerrain.put("MTN_GOOD_RD", TERRAIN_TYPE.getEnumeration(12).toString());
        hexFileToJdsTerrain.put("MTN_POOR_RD", TERRAIN_TYPE.getEnumeration(13).toString());
        hexFileToJdsTerrain.put("MOUNTAIN", TERRAIN_TYPE.getEnumeration(14).toString());
        hexFileToJdsTerrain.put("OCEAN", TERRAIN_TYPE.getEnumeration(15).toString());
        hexFileToJdsTerrain.put("SMALL_ISLAND", TERRAIN_TYPE.getEnumeration(16).toString());
    }

    /**
     * Sets one hex from already-split record fields: x, y, elevation, depth, terrain name, then
     * the barrier names for sides 1 to 6 at params[5] to params[10]. Numbers are parsed as float
     * and cast to short, so "12.7" stores 12. Needs at least eleven entries and arrays already
     * allocated, for example by setTerrainDef.
     */
    public void setHex(String ... params) {
        int x = Integer.parseInt(params[0]);
        int y = Integer.parseInt(params[1]);
        this.elevation[x][y] = (short) Float.parseFloat(params[2]);
        this.depth[x][y] = (short) Float.parseFloat(params[3]);
        String terrainname = params[4];
        TERRAIN_TYPE terrain;
        try {
            terrain = TERRAIN_TYPE.getEnumeration(hexFileToJdsTerrain.get(terrainname));
        }
        catch (NullPointerException e) {
            System.err.println("terrainname=" + terrainname);
            throw e;
        }
        this.mobility[x][y] = (byte) terrain.get();

        BARRIER_TYPE[] barrier = new BARRIER_TYPE[7];
        String[] barriername = new String[7];
        // Index 0 of both arrays stays unused so that barrier[i] lines up with side i.
        for(int i=1; i<=6; i++) {
            barriername[i] = params[4+i];
            try {
                barrier[i] = BARRIER_TYPE.getEnumeration(hexFileToJdsBarrier.get(barriername[i]));
            }
            catch (NullPointerException e) {
                System.err.println("barriername[i]=" + barriername[i]);
                throw e;
            }
        }

        this.side1[x][y] = (byte) barrier[1].get();
        this.side2[x][y] = (byte) barrier[2].get();
        this.side3[x][y] = (byte) barrier[3].get();
        this.side4[x][y] = (byte) barrier[4].get();
        this.side5[x][y] = (byte) barrier[5].get();
        this.side6[x][y] = (byte) barrier[6].get();

        // Here mean_hex_depth is only a running sum; nothing in this method divides it by a hex
        // count.
        this.max_hex_elevation = Math.max(this.max_hex_elevation, this.elevation[x][y]);
        this.max_hex_depth = Math.max(this.max_hex_depth, this.depth[x][y]);
        this.mean_hex_depth += this.depth[x][y];
    }

    /**
     * Reallocates every array first, so any hex absent from the file keeps zero in all layers.
     */
    private void readTerrainFile(InputStream is) {
        allocateArrays();
        Scanner sc = new Scanner(is);

        int num_hexes = 0;
        int counter = 1;
        BARRIER_TYPE[] barrier = new BARRIER_TYPE[7];
        String[] barriername = new String[7];
        try {
            // the end of the input is signalled by NoSuchElementException
            while(true) {
                // The progress line ends in a carriage return so each update overwrites the
                // previous one. The counter starts at 1 and is incremented before each record, so
                // the first print comes after 9998 hexes.
                counter++;
                if(counter % 10000 == 0) {
                    System.out.print("      Read " + num_hexes + " hexes.        \r");
                }
                // Each record is eleven whitespace-separated tokens: x, y, elevation, depth,
                // terrain name and six barrier names. Line breaks do not matter to Scanner.
                int x = sc.nextInt();
                int y = sc.nextInt();
                // BigDecimal.shortValue drops the fraction and keeps only the low 16 bits, so 12.7
                // stores 12 and values outside the short range wrap.
                this.elevation[x][y] = sc.nextBigDecimal().shortValue();
                this.depth[x][y] = sc.nextBigDecimal().shortValue();
                String terrainname = sc.next();
                TERRAIN_TYPE terrain;
                try {
                    terrain = TERRAIN_TYPE.getEnumeration(hexFileToJdsTerrain.get(terrainname));
                }
                catch (NullPointerException e) {
                    System.err.println("terrainname=" + terrainname);
                    // NullPointerException is not among the outer catches, so an unknown name ends
                    // the load and propagates to the caller.
                    throw e;
                }
                this.mobility[x][y] = (byte) terrain.get();

                for(int i=1; i<=6; i++) {
                    barriername[i] = sc.next();
                    try {
                        barrier[i] = BARRIER_TYPE.getEnumeration(hexFileToJdsBarrier.get(barriername[i]));
                    }
                    catch (NullPointerException e) {
                        System.err.println("barriername[i]=" + barriername[i]);
                        throw e;
                    }
                }

                this.side1[x][y] = (byte) barrier[1].get();
                this.side2[x][y] = (byte) barrier[2].get();
                this.side3[x][y] = (byte) barrier[3].get();
                this.side4[x][y] = (byte) barrier[4].get();
                this.side5[x][y] = (byte) barrier[5].get();
                this.side6[x][y] = (byte) barrier[6].get();

                this.max_hex_elevation = Math.max(this.max_hex_elevation, this.elevation[x][y]);
                this.max_hex_depth = Math.max(this.max_hex_depth, this.depth[x][y]);
                this.mean_hex_depth += this.depth[x][y];

                // Counted only after a full record. If the input ends partway through a record,
                // the loop stops with that record's earlier fields already stored but not counted.
                num_hexes++;
            }
        } catch(InputMismatchException e) {
            throw new RuntimeException(e);
        } catch(NoSuchElementException e) {
            System.out.println("      Read " + num_hexes + " hexes.             ");
            // Turns the accumulated depth sum into the average. With zero hexes the division is by
            // zero and, in double arithmetic, gives NaN or infinity.
            this.mean_hex_depth /= num_hexes;
        } catch(IllegalStateException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Derives the Lambert cone constant and scale from the two standard parallels, plus the
     * inverse of the affine line/sample scaling used by coordinate_to_lat_lon.
     */
    void terrainFileCalculateParameters() {
        // Colatitude of each standard parallel in radians; a parallel at 30° gives 60°, about
        // 1.047 rad.
        double angle_sp_one = (90.0 - this.lambert_sp_one) / (180.0 / Math.PI);
        double angle_sp_two = (90.0 - this.lambert_sp_two) / (180.0 / Math.PI);

        // Equal standard parallels make both differences zero, so lamn below becomes 0/0 = NaN and
        // every later conversion yields NaN.
        double distance_sp_one = Math.log(Math.sin(angle_sp_one)) - Math.log(Math.sin(angle_sp_two));
        double distance_sp_two = Math.log(Math.tan(angle_sp_one / 2.0)) - Math.log(Math.tan(angle_sp_two / 2.0));

        /******************************************************************************
         * Generate the needed conversion factors. Calculate the lambert equations
         * lamn and lamf. Based on the two latitude standard parallels calculate the
         * Lambert angle and from that find the Lambert Distance. These conversion
         * factors depend on the stored mapping vector factors.
         *****************************************************************************/
        this.lambert_lamn = distance_sp_one / distance_sp_two;

        // Scale factor sin(c1) / (n · tan(c1/2)^n), with c1 the first colatitude.
        // lat_lon_to_coordinates multiplies tan(colat/2)^|n| by |lamf| to get the radius on the
        // projected plane.
        this.lambert_lamf = Math.sin(angle_sp_one) / (this.lambert_lamn * Math.pow(Math.tan(angle_sp_one / 2.0), this.lambert_lamn));

        // These invert the forward scaling line' = f1·line + f3 and sample' = f5·sample + f6. For
        // example, f1 = 2 and f3 = 10 give seven = 0.5 and nine = −5, so 0.5·line' − 5 recovers
        // line. A zero f1 or f5 makes these factors infinite.
        this.hex_conv_fact_seven = 1.0 / this.hex_conv_fact_one;
        // Eight and ten are the cross terms between line and sample; the forward scaling has none,
        // so they are zero.
        this.hex_conv_fact_eight = 0.0;
        this.hex_conv_fact_nine = -1.0 * this.hex_conv_fact_three / this.hex_conv_fact_one;
        this.hex_conv_fact_ten = 0.0;
        this.hex_conv_fact_eleven = 1.0 / this.hex_conv_fact_five;
        this.hex_conv_fact_twelve = -1.0 * this.hex_conv_fact_six / this.hex_conv_fact_five;
        // Squared spacings used as axis weights in the nearest-centre test of
        // coordinate_to_cep_hex.
        this.pixel_unit_sq = this.pixel_unit * this.pixel_unit;
        this.pixel_factor_sq = this.pixel_factor * this.pixel_factor;
    }

    /**
     * Measures from the centre hex to column 0 in the same row, so the result is about half the
     * board's width along that row. Integer halving means 101 columns give centre column 50.
     */
    public float getTerrainRadius() {
        int xcen = this.number_x_hexes / 2;
        int ycen = this.number_y_hexes / 2;
        LatLon loccen = new LatLon();
        LatLon locedge = new LatLon();

        hex_to_lat_lon(xcen, ycen, loccen);
        hex_to_lat_lon(0, ycen, locedge);

        // The result is passed through Convert.kmToNm, so it is treated as kilometres and returned
        // in nautical miles.
        float radius = Distance.greatCircle( loccen.getLat(), loccen.getLon(), locedge.getLat(), locedge.getLon() );

        radius = (float)Convert.kmToNm(radius);

        return radius;
    }

    /**
     * The centre is found by integer halving of the counts, so a 100 by 80 board gives hex (50,
     * 40); the result is returned in a new LatLon.
     */
    public LatLon getTerrainCenter() {
        int xcen = this.number_x_hexes / 2;
        int ycen = this.number_y_hexes / 2;
        LatLon loccen = new LatLon();

        hex_to_lat_lon(xcen, ycen, loccen);

        return loccen;
    }

    /**
     * Six corner offsets of a hex in offset units, listed in order around the hex. A y offset of
     * ±1 is the top or bottom edge and an x offset of ±2/3 is a side point.
     */
    static float[] hexVertices = new float[] {
            -1f / 3f, 1f,
            1f / 3f, 1f,
            2f / 3f, 0f,
            1f / 3f, -1f,
            -1f / 3f, -1f,
            -2f / 3f, 0f,
    };
    /**
     * Static scratch coordinate shared by both getHexVertices overloads; it is overwritten on
     * every corner.
     */
    static CEPcoord coordHV = new CEPcoord();

    /**
     * Fills pts with 14 values: lat and lon of each of the six corners, then the first corner
     * again to close the ring. pts must hold at least 14 entries or an index exception is thrown.
     */
    public synchronized double[] getHexVertices(int x, int y, double[] pts) {
        for(int i = 0; i < hexVertices.length; i += 2) {
            coordHV.set(x, y, hexVertices[i], hexVertices[i+1]);
            pts[i] = coordHV.getLat();
            pts[i+1] = coordHV.getLon();
        }
        // To complete the polygon we have to add the first vertex.
        pts[hexVertices.length+0] = pts[0];
        pts[hexVertices.length+1] = pts[1];

        return pts;
    }

    /**
     * Float twin of the method above, with the same 14-entry requirement.
     */
    public synchronized float[] getHexVertices(int x, int y, float[] pts) {
        for(int i = 0; i < hexVertices.length; i += 2) {
            coordHV.set(x, y, hexVertices[i], hexVertices[i+1]);
            pts[i] = coordHV.getLat();
            pts[i+1] = coordHV.getLon();
        }
        // To complete the polygon we have to add the first vertex.
        pts[hexVertices.length+0] = pts[0];
        pts[hexVertices.length+1] = pts[1];

        return pts;
    }


    /**
     * Side 0 reads the same array as side 6, and an unknown side returns 0. Unlike
     * getHexBarrierValue, a bad x or y throws.
     */
    public int getBarrierValue(int x, int y, int barrier) {
        switch(barrier) {
            case 0:
                return this.side6[x][y];
            case 1:
                return this.side1[x][y];
            case 2:
                return this.side2[x][y];
            case 3:
                return this.side3[x][y];
            case 4:
                return this.side4[x][y];
            case 5:
                return this.side5[x][y];
            case 6:
                return this.side6[x][y];
            default:
                return 0;
        }
    }

    /**
     * Side k runs from entry k to entry k+1. Entries 0 and 7 repeat entries 6 and 1, so every side
     * from 0 to 6 has both ends. For example, side 2 spans (1/3, 1) to (2/3, 0).
     */
    static float[] barrierVertex = new float[] {
            -2f / 3f, 0f,
            -1f / 3f, 1f,
            1f / 3f, 1f,
            2f / 3f, 0f,
            1f / 3f, -1f,
            -1f / 3f, -1f,
            -2f / 3f, 0f,
            -1f / 3f, 1f,
    };
    static CEPcoord coordBV = new CEPcoord();
    static LatLon llBV = new LatLon();

    /**
     * Returns the raw offset pair of a vertex from barrierVertex, not a latitude/longitude.
     * Vertices 0 to 6 are valid and anything else yields (0, 0). A null pts gets a new two-element
     * array; otherwise pts needs at least two entries.
     */
    public synchronized double[] getVertex(int vertex, double[] pts) {
        if(pts == null) {
            pts = new double[2];
        }
        if(vertex >= 0 && vertex <= 6) {
            pts[0] = barrierVertex[(vertex * 2)];
            pts[1] = barrierVertex[(vertex * 2) + 1];
        } else {
            pts[0] = 0;
            pts[1] = 0;
        }
        return pts;
    }

    /**
     * Same values as barrierVertex; getBarrierVertices reads this copy.
     */
    static float[] barrierVertices = new float[] {
            -2f / 3f, 0f,
            -1f / 3f, 1f,
            1f / 3f, 1f,
            2f / 3f, 0f,
            1f / 3f, -1f,
            -1f / 3f, -1f,
            -2f / 3f, 0f,
            -1f / 3f, 1f,
    };

    /**
     * Returns the two end points of one hex side as lat, lon, lat, lon in a four-element pts. For
     * example, barrier 1 uses entries 1 and 2, (−1/3, 1) and (1/3, 1), which is the edge at y
     * offset 1. The static coordBV is shared with the float overload.
     */
    public synchronized double[] getBarrierVertices(int x, int y, int barrier, double[] pts) {
        if(barrier >= 1 && barrier <= 6) {
            if(pts.length != 4) {
                throw new IllegalArgumentException("pts array length invalid: pts array must be 4 elements long");
            }
            if(coordBV == null) {
                coordBV = new CEPcoord();
            }
            coordBV.set(x, y, barrierVertices[(barrier * 2)], barrierVertices[(barrier * 2) + 1]);
            pts[0] = coordBV.getLat();
            pts[1] = coordBV.getLon();
            coordBV.set(x, y, barrierVertices[((barrier + 1) * 2)], barrierVertices[((barrier + 1) * 2) + 1]);
            pts[2] = coordBV.getLat();
            pts[3] = coordBV.getLon();
        } else {
            throw new IllegalArgumentException("barrier our of bounds: " + barrier + " not  >=1 and <=6");
        }

        return pts;
    }

    /**
     * Float twin of the method above, with the same side range and array-length rules.
     */
    public synchronized float[] getBarrierVertices(int x, int y, int barrier, float[] pts) {
        if(barrier >= 1 && barrier <= 6) {
            if(pts.length != 4) {
                throw new IllegalArgumentException("pts array length invalid: pts array must be 4 elements long");
            }
            if(coordBV == null) {
                coordBV = new CEPcoord();
            }
            coordBV.set(x, y, barrierVertices[(barrier * 2)], barrierVertices[(barrier * 2) + 1]);
            pts[0] = coordBV.getLat();
            pts[1] = coordBV.getLon();
            coordBV.set(x, y, barrierVertices[((barrier + 1) * 2)], barrierVertices[((barrier + 1) * 2) + 1]);
            pts[2] = coordBV.getLat();
            pts[3] = coordBV.getLon();
        } else {
            throw new IllegalArgumentException("barrier our of bounds: " + barrier + " not  >=1 and <=6");
        }

        return pts;
    }

//    0              1              2             3              4              5              6
    float[] barrierCenter = {
        -0.5f, 1.0f,  0.0f,  1.0f,  0.5f, 0.5f,  0.5f,-0.5f,  0.0f, -1.0f, -0.5f,-0.5f, -0.5f, 0.5f,  -0.0f, 1.0f, 
    };

    /**
     * Per-instance scratch for getBarrierCenter, created on first use.
     */
    CEPcoord coordBC;
    /**
     * There is no range check. Only barrier values 0..7 stay inside barrierCenter, and pts needs
     * at least 2 elements.
     */
    public synchronized float[] getBarrierCenter(int x, int y, int barrier, float[] pts) {
        if(coordBC == null) {
            coordBC = new CEPcoord();
        }

        // For example, barrier 2 reads entries 4 and 5, which is offset (0.5, 0.5).
        coordBC.set(x, y, barrierCenter[(barrier*2)], barrierCenter[(barrier*2)+1]);
        pts[0] = coordBC.getLat();
        pts[1] = coordBC.getLon();

        return pts;
    }

    CEPcoord coordBP;
    LatLon llBP;
    /**
     * Double wrapper around the float version. Temporary float arrays sized like pts1 are filled
     * and copied out, so pts2 and pts3 need at least pts1.length entries and pts1 needs at least
     * four. For a barrier outside 1 to 6 the temporaries stay zero, so all three outputs are
     * zeroed.
     */
    public synchronized void getBridgePoints(int x, int y, int barrier, double[] pts1, double[] pts2, double[] pts3) {
        float[] bp1 = new float[pts1.length];
        float[] bp2 = new float[pts1.length];
        float[] bp3 = new float[pts1.length];

        // Calls the synchronized float overload while already holding this lock; Java monitors are
        // reentrant, so this does not block.
        getBridgePoints(x, y, barrier, bp1, bp2, bp3);

        for(int i=0;i<pts1.length;i++) {
            pts1[i] = bp1[i];
        }
        
        for(int i=0;i<pts1.length;i++) {
            pts2[i] = bp2[i];
        }
        
        for(int i=0;i<pts1.length;i++) {
            pts3[i] = bp3[i];
        }
    }

    /**
     * Writes three short parallel segments that cross the given side, each as start lat, start
     * lon, end lat, end lon at indices 0 to 3 of pts1, pts2 and pts3. A side outside 1 to 6 leaves
     * the arrays untouched.
     */
    public synchronized void getBridgePoints(int x, int y, int barrier, float[] pts1, float[] pts2, float[] pts3) {
        if(coordBP == null) {
            coordBP = new CEPcoord();
        }
        if(llBP == null) {
            llBP = new LatLon();
        }

        // three bridge segments across the given side
        if(barrier == 1) {
            // Side 1: segments at x offsets −0.1, 0 and 0.1 running from y 0.8 to 1.2, straddling
            // the edge at y 1. Side 4 is the same with y negated.
            hex_to_lat_lon(x, y, -0.1f,  0.8f, llBP);
            pts1[0] = llBP.getLat(); pts1[1] = llBP.getLon(); 
            hex_to_lat_lon(x, y, -0.1f,  1.2f, llBP);
            pts1[2] = llBP.getLat(); pts1[3] = llBP.getLon(); 
            hex_to_lat_lon(x, y,  0.0f,  0.8f, llBP);
            pts2[0] = llBP.getLat(); pts2[1] = llBP.getLon(); 
            hex_to_lat_lon(x, y,  0.0f,  1.2f, llBP);
            pts2[2] = llBP.getLat(); pts2[3] = llBP.getLon(); 
            hex_to_lat_lon(x, y,  0.1f,  0.8f, llBP);
            pts3[0] = llBP.getLat(); pts3[1] = llBP.getLon(); 
            hex_to_lat_lon(x, y,  0.1f,  1.2f, llBP);
            pts3[2] = llBP.getLat(); pts3[3] = llBP.getLon(); 
        } else if(barrier == 2) {
            // Side 2: the segments step along (0.2, 0.2). The middle one runs from (0.4, 0.4) to
            // (0.6, 0.6) and meets the edge from (1/3, 1) to (2/3, 0) at (0.5, 0.5). Sides 3, 6
            // and 5 mirror this by negating y, x, or both.
            hex_to_lat_lon(x, y,   0.35f,  0.55f, llBP);
            pts1[0] = llBP.getLat(); pts1[1] = llBP.getLon(); 
            hex_to_lat_lon(x, y,   0.55f,  0.75f, llBP);
            pts1[2] = llBP.getLat(); pts1[3] = llBP.getLon(); 
            hex_to_lat_lon(x, y,   0.4f,  0.4f, llBP);
            pts2[0] = llBP.getLat(); pts2[1] = llBP.getLon(); 
            hex_to_lat_lon(x, y,   0.6f,  0.6f, llBP);
            pts2[2] = llBP.getLat(); pts2[3] = llBP.getLon(); 
            hex_to_lat_lon(x, y,   0.45f,  0.25f, llBP);
            pts3[0] = llBP.getLat(); pts3[1] = llBP.getLon(); 
            hex_to_lat_lon(x, y,   0.65f,  0.45f, llBP);
            pts3[2] = llBP.getLat(); pts3[3] = llBP.getLon(); 
        } else if(barrier == 3) {
            hex_to_lat_lon(x, y,   0.35f,  -0.55f, llBP);
            pts1[0] = llBP.getLat(); pts1[1] = llBP.getLon(); 
            hex_to_lat_lon(x, y,   0.55f,  -0.75f, llBP);
            pts1[2] = llBP.getLat(); pts1[3] = llBP.getLon(); 
            hex_to_lat_lon(x, y,   0.4f,  -0.4f, llBP);
            pts2[0] = llBP.getLat(); pts2[1] = llBP.getLon(); 
            hex_to_lat_lon(x, y,   0.6f,  -0.6f, llBP);
            pts2[2] = llBP.getLat(); pts2[3] = llBP.getLon(); 
            hex_to_lat_lon(x, y,   0.45f,  -0.25f, llBP);
            pts3[0] = llBP.getLat(); pts3[1] = llBP.getLon(); 
            hex_to_lat_lon(x, y,   0.65f,  -0.45f, llBP);
            pts3[2] = llBP.getLat(); pts3[3] = llBP.getLon(); 
        } else if(barrier == 4) {
            hex_to_lat_lon(x, y, -0.1f,  -0.8f, llBP);
            pts1[0] = llBP.getLat(); pts1[1] = llBP.getLon(); 
            hex_to_lat_lon(x, y, -0.1f,  -1.2f, llBP);
            pts1[2] = llBP.getLat(); pts1[3] = llBP.getLon(); 
            hex_to_lat_lon(x, y,  0.0f,  -0.8f, llBP);
            pts2[0] = llBP.getLat(); pts2[1] = llBP.getLon(); 
            hex_to_lat_lon(x, y,  0.0f,  -1.2f, llBP);
            pts2[2] = llBP.getLat(); pts2[3] = llBP.getLon(); 
            hex_to_lat_lon(x, y,  0.1f,  -0.8f, llBP);
            pts3[0] = llBP.getLat(); pts3[1] = llBP.getLon(); 
            hex_to_lat_lon(x, y,  0.1f,  -1.2f, llBP);
            pts3[2] = llBP.getLat(); pts3[3] = llBP.getLon(); 
        } else if(barrier == 5) {
            hex_to_lat_lon(x, y,   -0.35f,  -0.55f, llBP);
            pts1[0] = llBP.getLat(); pts1[1] = llBP.getLon(); 
            hex_to_lat_lon(x, y,   -0.55f,  -0.75f, llBP);
            pts1[2] = llBP.getLat(); pts1[3] = llBP.getLon(); 
            hex_to_lat_lon(x, y,   -0.4f,  -0.4f, llBP);
            pts2[0] = llBP.getLat(); pts2[1] = llBP.getLon(); 
            hex_to_lat_lon(x, y,   -0.6f,  -0.6f, llBP);
            pts2[2] = llBP.getLat(); pts2[3] = llBP.getLon(); 
            hex_to_lat_lon(x, y,   -0.45f,  -0.25f, llBP);
            pts3[0] = llBP.getLat(); pts3[1] = llBP.getLon(); 
            hex_to_lat_lon(x, y,   -0.65f,  -0.45f, llBP);
            pts3[2] = llBP.getLat(); pts3[3] = llBP.getLon(); 
        } else if(barrier == 6) {
            hex_to_lat_lon(x, y,   -0.35f,   0.55f, llBP);
            pts1[0] = llBP.getLat(); pts1[1] = llBP.getLon(); 
            hex_to_lat_lon(x, y,   -0.55f,   0.75f, llBP);
            pts1[2] = llBP.getLat(); pts1[3] = llBP.getLon(); 
            hex_to_lat_lon(x, y,   -0.4f,   0.4f, llBP);
            pts2[0] = llBP.getLat(); pts2[1] = llBP.getLon(); 
            hex_to_lat_lon(x, y,   -0.6f,   0.6f, llBP);
            pts2[2] = llBP.getLat(); pts2[3] = llBP.getLon(); 
            hex_to_lat_lon(x, y,   -0.45f,   0.25f, llBP);
            pts3[0] = llBP.getLat(); pts3[1] = llBP.getLon(); 
            hex_to_lat_lon(x, y,   -0.65f,   0.45f, llBP);
            pts3[2] = llBP.getLat(); pts3[3] = llBP.getLon(); 
        }
    }

    /**
     * Returns the segment from the hex centre to roadVertices[barrier] as lat, lon, lat, lon.
     * cep_hex_to_coordinate places neighbours in the same column 2 apart in j and adjacent columns
     * 1 apart in j, so offset (0, 2) or (±1, ±1) lands on a neighbouring centre; side 1 ends at
     * (0, 2).
     */
    public synchronized double[] getRoadVertices(int x, int y, int barrier, double[] pts) {
        if(barrier >= 1 && barrier <= 6) {
            if(pts.length != 4) {
                throw new IllegalArgumentException("pts array length invalid: pts array must be 4 elements long");
            }
            if(coordRV == null) {
                coordRV = new CEPcoord();
            }
            coordRV.set(x, y, 0f, 0f);
            pts[0] = coordRV.getLat();
            pts[1] = coordRV.getLon();
            coordRV.set(x, y, roadVertices[(barrier * 2)], roadVertices[(barrier * 2) + 1]);
            pts[2] = coordRV.getLat();
            pts[3] = coordRV.getLon();
        } else {
            throw new IllegalArgumentException("barrier our of bounds: " + barrier + " not  >=1 and <=6");
        }

        return pts;
    }

    public synchronized float[] getRoadVertices(int x, int y, int barrier, float[] pts) {
        if(barrier >= 1 && barrier <= 6) {
            if(pts.length != 4) {
                throw new IllegalArgumentException("pts array length invalid: pts array must be 4 elements long");
            }
            if(coordRV == null) {
                coordRV = new CEPcoord();
            }
            coordRV.set(x, y, 0f, 0f);
            pts[0] = coordRV.getLat();
            pts[1] = coordRV.getLon();
            coordRV.set(x, y, roadVertices[(barrier * 2)], roadVertices[(barrier * 2) + 1]);
            pts[2] = coordRV.getLat();
            pts[3] = coordRV.getLon();
        } else {
            throw new IllegalArgumentException("barrier our of bounds: " + barrier + " not  >=1 and <=6");
        }

        return pts;
    }

    /**
     * Entries 0 and 7 repeat entries 6 and 1, as in the barrier tables; only entries 1 to 6 are
     * read.
     */
    static float[] roadVertices = new float[] {
            -1,  1,
             0,  2,
             1,  1,
             1, -1,
             0, -2,
            -1, -1,
            -1,  1,
            -0.0f,  2,
    };
    /**
     * Scratch coordinate shared by both getRoadVertices overloads, created on first use.
     */
    CEPcoord coordRV;

    /**
     * Widens getEdgeBoundry's floats to doubles, one element at a time.
     */
    public double[] getEdgeBoundaryDouble() {
        float[] farr = getEdgeBoundry();
        double[] darr = new double[farr.length];
        for(int i=0;i<farr.length;i++) {
            darr[i] = farr[i];
        }
        return darr;
    }

    /**
     * Traces the board outline as lat, lon pairs: along row 1 from column 1, up the last column,
     * back along the last row, then down column 1. It ends on (1, 1), which was also the first
     * point, so the ring closes. Points are taken every number_x_hexes/10 hexes on all four edges;
     * 100 columns give a step of 10 and x = 1, 11, …, 91 on the first edge.
     */
    public float[] getEdgeBoundry() {
        // Needs at least 10 columns: with fewer, the step is 0 and the first loop never advances.
        int sampling = this.number_x_hexes/10;
        ArrayList<LatLon> list = new ArrayList<LatLon>();
        
        // edge along y = 1
        for(int i=1;i<this.number_x_hexes;i+=sampling) {
            LatLon ll = new LatLon();
            hex_to_lat_lon(i, 1, ll);
            list.add(ll);
        }
        LatLon ll = new LatLon();
        // The corner points use a y offset of −1 here and +1 at (1, number_y_hexes), placing them
        // on the hex edge rather than the centre.
        hex_to_lat_lon(this.number_x_hexes, 1, 0, -1, ll);
        list.add(ll);

        // edge along the last x column
        for(int i=1;i<this.number_y_hexes;i+=sampling) {
            ll = new LatLon();
            hex_to_lat_lon(this.number_x_hexes, i, ll);
            list.add(ll);
        }
        ll = new LatLon();
        hex_to_lat_lon(this.number_x_hexes, this.number_y_hexes, ll);
        list.add(ll);

        // edge along the last y row
        for(int i=this.number_x_hexes;i>1;i-=sampling) {
            ll = new LatLon();
            hex_to_lat_lon(i, this.number_y_hexes, ll);
            list.add(ll);
        }
        ll = new LatLon();
        hex_to_lat_lon(1, this.number_y_hexes, 0, 1, ll);
        list.add(ll);

        // edge along x = 1
        for(int i=this.number_y_hexes;i>1+sampling;i-=sampling) {
            ll = new LatLon();
            hex_to_lat_lon(1, i, ll);
            list.add(ll);
        }
        ll = new LatLon();
        hex_to_lat_lon(1, 1, ll);
        list.add(ll);

        // Flattened with lat at even indices and lon at odd indices.
        float[] pts = new float[list.size()*2];
        for(int i=0;i<list.size();i++) {
            ll = list.get(i);
            int ind = i*2;
            pts[ind] = ll.getLat();
            pts[ind+1] = ll.getLon();
        }
        
        return pts;
    }

    /**
     * Grids indexed [x][y] by 1-based hex indices and sized by allocateArrays; elevation and depth
     * hold truncated whole numbers from the loaders.
     */
    short[][] elevation;
    short[][] depth;
    /**
     * Terrain code of each hex, used as a bit index by isRoadTerrain and isWaterTerrain.
     */
    byte[][] mobility;
    /**
     * Barrier code on each of the six sides, side 1 first; the accessors treat side 0 as side 6.
     */
    byte[][] side1;
    byte[][] side2;
    byte[][] side3;
    byte[][] side4;
    byte[][] side5;
    byte[][] side6;
    /**
     * Bit field per hex, as tested by the has* methods: 0x1 nuclear, 0x2 chemical, 0x3 either of
     * those, 0x4 weather.
     */
    byte[][] contamination;

    /**
     * Projection inputs from the definition file or setTerrainDef; conversions are meaningless
     * until these are set.
     */
    double earth_semi_major_axis;
    double earth_semi_minor_axis;
    public double lambert_sp_one;
    public double lambert_sp_two;
    public double central_meridian;
    double hex_conv_fact_one;
    double hex_conv_fact_two;
    double hex_conv_fact_three;
    double hex_conv_fact_four;
    double hex_conv_fact_five;
    double hex_conv_fact_six;
    double pixel_unit;
    double pixel_factor;
    double cartesian_xoffset;
    double cartesian_yoffset;
    double hex_conversion_point;
    public int number_x_hexes;
    public int number_y_hexes;
    /**
     * Great-circle height of each row, filled at indices 1 to number_y_hexes by
     * terrainFileCalculateHexSize.
     */
    double[] hex_sizes;

    // parameters that are calculated from other values
    double lambert_lamn;
    double lambert_lamf;
    double hex_conv_fact_seven;
    double hex_conv_fact_eight;
    double hex_conv_fact_nine;
    double hex_conv_fact_ten;
    double hex_conv_fact_eleven;
    double hex_conv_fact_twelve;
    double pixel_unit_sq;
    double pixel_factor_sq;

    /**
     * Grid statistics updated per record by setHex and readTerrainFile; mean_hex_depth holds a sum
     * until readTerrainFile divides it.
     */
    double max_hex_elevation;
    double mean_hex_depth;
    double max_hex_depth;

    public int getHexElevation(int x, int y) {
        return this.elevation[x][y];
    }

    public int getHexDepth(int x, int y) {
        return this.depth[x][y];
    }

    /**
     * True for a land hex with nonzero depth; whether a hex is water is decided from its terrain
     * code through terrainWaterBits.
     */
    public boolean isDualUse(int x, int y) {
        return !isWaterTerrain(x, y) && depth[x][y] != 0;
    }

    public int getHexMobility(int x, int y) {
        return this.mobility[x][y];
    }

    /**
     * Mobility of the neighbour in direction 1 to 6; a neighbour outside 1..number_x_hexes or
     * 1..number_y_hexes gives 0. For example, from (3, 5) direction 2 goes to (4, 5), because
     * column 3 is odd.
     */
    public int getHexMobility(int x, int y, int dir) {
        int nx = next_xhex(x, y, dir);
        int ny = next_yhex(x, y, dir);

        if(!(nx < 1 || nx > this.number_x_hexes || ny < 1 || ny > this.number_y_hexes)) {
            try {
                return this.mobility[nx][ny];
            } catch(Exception e) {
                System.err.println("Error: array reference mobility[" + nx + "][" + ny + "]");
                System.err.println("       mobility[" + this.mobility.length + "][" + this.mobility[0].length + "]");
                e.printStackTrace();
            }
        }

        return 0;
    }

    /**
     * Out-of-range indices are printed and give 0 instead of throwing; the has* methods below do
     * the same, returning false.
     */
    public int getHexContamination(int x, int y) {
        try {
            return this.contamination[x][y];
        } catch(Exception e) {
            System.err.println("Error: array reference contamination[" + x + "][" + y + "]");
            System.err.println("       contamination[" + this.contamination.length + "][" + this.contamination[0].length + "]");
            e.printStackTrace();
        }

        return 0;
    }

    public boolean hasWeather(int x, int y) {
        try {
            // Tests bit 0x4 only; the two low bits are separate contamination flags.
            return (this.contamination[x][y] & 0x4) != 0;
        } catch(Exception e) {
            System.err.println("Error: array reference contamination[" + x + "][" + y + "]");
            System.err.println("       contamination[" + this.contamination.length + "][" + this.contamination[0].length + "]");
            e.printStackTrace();
        }

        return false;
    }

    public boolean hasContamination(int x, int y) {
        try {
            return (this.contamination[x][y] & 0x3) != 0;
        } catch(Exception e) {
            System.err.println("Error: array reference contamination[" + x + "][" + y + "]");
            System.err.println("       contamination[" + this.contamination.length + "][" + this.contamination[0].length + "]");
            e.printStackTrace();
        }

        return false;
    }

    public boolean hasChemical(int x, int y) {
        try {
            return (this.contamination[x][y] & 0x2) != 0;
        } catch(Exception e) {
            System.err.println("Error: array reference contamination[" + x + "][" + y + "]");
            System.err.println("       contamination[" + this.contamination.length + "][" + this.contamination[0].length + "]");
            e.printStackTrace();
        }

        return false;
    }

    public boolean hasNuclear(int x, int y) {
        try {
            return (this.contamination[x][y] & 0x1) != 0;
        } catch(Exception e) {
            System.err.println("Error: array reference contamination[" + x + "][" + y + "]");
            System.err.println("       contamination[" + this.contamination.length + "][" + this.contamination[0].length + "]");
            e.printStackTrace();
        }

        return false;
    }

    /*
     	OPEN_TER= 1
     	RIVER= 2
     	WADI= 3
     	TANK_DITCH= 4
     	IMPASSABLE= 5
     	NAVIG_RIVER= 6
     	SHORE= 7
     	SHORE_LCAC= 8
     	PROB_TER= 9
     	LIM_TER= 10
     	DIFF_TER= 11
     	HVY_BR_RIVER= 12
     	BRIDGD_RIVER= 13
     	LTY_BR_RIVER= 14
     	HVY_BR_WADI= 15
     	BRIDGD_WADI= 16
     	LTY_BR_WADI= 17
     	HVY_BR_DITCH= 18
     	BR_TNK_DITCH= 19
     	LTY_BR_DITCH= 20
     	RESTR_AREA= 21
     	MOD_RST_AREA= 22
     	HLY_RST_AREA= 23
     	H_BR_NAV_RIV= 24
     	BR_NAV_RIVER= 25
     	L_BR_NAV_RIV= 26
     	FJORD= 27
     	HVY_BR_FJORD= 28
     	BRIDGD_FJORD= 29
     	LTY_BR_FJORD= 30
     	SHORE_NO_AMPHIB= 31
    */
    final int barrierGoodRoadBits     = 0 | 0xD8002; // OPEN_TER, HVY_BR_WADI, BRIDGD_WADI, HVY_BR_DITCH, BR_TNK_DITCH
    /**
     * Bit n stands for barrier code n in the list above. The good-road mask 0xD8002 sets bits 1,
     * 15, 16, 18 and 19; the poor-road mask 0x120002 sets bits 1, 17 and 20, so OPEN_TER (1)
     * counts as both.
     */
    final int barrierPoorRoadBits     = 0 | 0x120002; // OPEN_TER, LTY_BR_WADI, LTY_BR_DITCH
    /**
     * Union of the two masks, used by isRoadBarrier.
     */
    final int barrierRoadBits         = 0 | barrierGoodRoadBits | barrierPoorRoadBits;

    /*
      GOOD_ROAD= 1
      POOR_ROAD= 2
      OPEN= 3
      FOR_GOOD_RD= 4
      FOR_POOR_RD= 5
      FOREST= 6
      DSRT_GOOD_RD= 7
      DSRT_POOR_RD= 8
      DESERT= 9
      RUBBLED_CITY= 10
      CITY= 11
      MTN_GOOD_RD= 12
      MTN_POOR_RD= 13
      MOUNTAIN= 14
      OCEAN= 15
      SMALL_ISLAND= 16
    */
    final int terrainGoodRoadBits     = 0 | 0x1892; // GOOD_ROAD, FOR_GOOD_RD, DSRT_GOOD_RD, CITY, MTN_GOOD_RD
    /**
     * The terrain masks use the same scheme: good 0x1892 sets bits 1, 4, 7, 11 and 12, and poor
     * 0x2524 sets bits 2, 5, 8, 10 and 13.
     */
    final int terrainPoorRoadBits     = 0 | 0x2524; // POOR_ROAD, FOR_POOR_RD, DSRT_POOR_RD, RUBBLED_CITY, MTN_POOR_RD
    final int terrainRoadBits         = 0 | terrainGoodRoadBits | terrainPoorRoadBits;

    /**
     * Bits 15 and 16, that is OCEAN and SMALL_ISLAND.
     */
    final int terrainWaterBits        = 0 | 0x18000; // OCEAN, SMALL_ISLAND

    /**
     * 0x44124000 sets bits 14, 17, 20, 26 and 30. The bridged and heavy masks likewise set bits
     * 13, 16, 19, 25, 29 and 12, 15, 18, 24, 28.
     */
    final int barrierLightlyBridgedBits  = 0 | 0x44124000; // LTY_BR_RIVER, LTY_BR_WADI, LTY_BR_DITCH, L_BR_NAV_RIV, LTY_BR_FJORD
    final int barrierBridgedBits         = 0 | 0x22092000; // BRIDGD_RIVER, BRIDGD_WADI, BR_TNK_DITCH, BR_NAV_RIVER, BRIDGD_FJORD
    final int barrierHeavyBridgedBits    = 0 | 0x11049000; // HVY_BR_RIVER, HVY_BR_WADI, HVY_BR_DITCH, H_BR_NAV_RIV, HVY_BR_FJORD
    final int barrierAnyBridgedBits      = 0 | barrierLightlyBridgedBits | barrierBridgedBits | barrierHeavyBridgedBits;

    /**
     * Java uses only the low five bits of an int shift count, so index 32 tests bit 0 and negative
     * indices wrap too; codes must stay within 0 to 31 for these tests to mean anything.
     */
    public boolean isRoadBarrier(int index) {
        return ((barrierRoadBits & (1 << index)) != 0);
    }

    public boolean isGoodRoadBarrier(int index) {
        int bit = 1 << index;
        return ((barrierGoodRoadBits & bit) != 0);
    }

    public boolean isPoorRoadBarrier(int index) {
        int bit = 1 << index;
        return ((barrierPoorRoadBits & bit) != 0);
    }

    /**
     * Tests the barrier code stored on side dir of hex (x, y). getHexBarrierValue returns 0 for
     * unknown sides, and bit 0 is in no mask, so such sides read as not road.
     */
    public boolean isRoadBarrier(int x, int y, int dir) {
        return ((barrierRoadBits & (1 << getHexBarrierValue(x, y, dir))) != 0);
    }

    public boolean isRoadTerrain(int index) {
        return ((terrainRoadBits & (1 << index)) != 0);
    }

    public boolean isGoodRoadTerrain(int index) {
        int bit = 1 << index;
        return ((terrainRoadBits & bit) != 0) && ((terrainGoodRoadBits & bit) != 0) ;
    }

    public boolean isPoorRoadTerrain(int index) {
        int bit = 1 << index;
        return ((terrainRoadBits & bit) != 0) && ((terrainPoorRoadBits & bit) != 0) ;
    }

    /**
     * The hex's own terrain code is the bit index.
     */
    public boolean isRoadTerrain(int x, int y) {
        return ((terrainRoadBits & (1 << getHexMobility(x, y))) != 0);
    }

    public boolean isWaterTerrain(int x, int y) {
        return ((terrainWaterBits & (1 << getHexMobility(x, y))) != 0);
    }
    
    public boolean isLightlyBridgedBarrier(int index) {
        return ((barrierLightlyBridgedBits & (1 << index)) != 0);
    }

    public boolean isBridgedBarrier(int index) {
        return ((barrierBridgedBits & (1 << index)) != 0);
    }

    public boolean isHeavyBridgedBarrier(int index) {
        return ((barrierHeavyBridgedBits & (1 << index)) != 0);
    }

    public boolean isAnyBridgedBarrier(int index) {
        return ((barrierAnyBridgedBits & (1 << index)) != 0);
    }

    /**
     * Like getBarrierValue, but an out-of-range x or y is printed and gives 0, as does any side
     * other than 0 to 6.
     */
    public int getHexBarrierValue(int x, int y, int barrier) {
        try {
            switch(barrier) {
                case 0:
                    return this.side6[x][y];
                case 1:
                    return this.side1[x][y];
                case 2:
                    return this.side2[x][y];
                case 3:
                    return this.side3[x][y];
                case 4:
                    return this.side4[x][y];
                case 5:
                    return this.side5[x][y];
                case 6:
                    return this.side6[x][y];
            }
        } catch(Exception e) {
            System.err.println("Error: array reference side[" + x + "][" + y + "]");
            System.err.println("       side[" + this.side1.length + "][" + this.side1[0].length + "]");
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Fills hex_sizes[y] with the great-circle distance between the points at y offsets +1 and −1
     * of hex (1, y), measured across that hex in column 1. Requires hex_sizes to be allocated and
     * the projection set.
     */
    void terrainFileCalculateHexSize() {
        LatLon ll_1 = new LatLon();
        LatLon ll_2 = new LatLon();

        CEPcoord coord = new CEPcoord();

        coord.x_hex = 1;
        coord.x_offset = 0.0f;

        for(int y_cnt = 1; y_cnt <= this.number_y_hexes; y_cnt++) {
            coord.y_hex = y_cnt;
            coord.y_offset = 1.0f;

            hex_to_lat_lon(coord, ll_1);

            coord.y_offset = -1.0f;

            hex_to_lat_lon(coord, ll_2);

            this.hex_sizes[y_cnt] = Distance.greatCircle(ll_1.getLat(), ll_1.getLon(), ll_2.getLat(), ll_2.getLon());
        }
    }

    /**
     * Scratch objects; closest_hex_side writes tmpll and tmpcoord.
     */
    LatLon tmpll = new LatLon();
    CEPcoord tmpcoord = new CEPcoord();

    public void lat_lon_to_coordinates(LatLon ll, Coordinate coord) {
        lat_lon_to_coordinates(ll.getLat(), ll.getLon(), coord);
    }

    public void lat_lon_to_coordinates(double latitude, double longitude, Coordinate coord) {
        /******************************************************************************
         * Convert the geodetic angle to Lambert angle and receive the factor as well.
         * Calculate the GL and GφF of the Lambert formulas. Convert the geodetic
         * longitude to the Lambert distance and calculate the formula two equation 
         * components the X and Y values. Calculate the i,j map pixel locations with
         * the scaling factor one offsets.
         *****************************************************************************/
        double formula_one = Math.abs(this.lambert_lamf) * Math.pow(Math.tan((90.0 - latitude) / (180.0 / Math.PI) / 2.0), Math.abs(this.lambert_lamn));
        // formula_one above is the cone radius |lamf| · tan(colat/2)^|lamn|. The longitude
        // difference is wrapped into −180 to 180: central meridian 10 and longitude −175 give
        // −185, which becomes 175.
        double dLon = longitude - this.central_meridian;
        if(dLon > 180.0) {
            dLon = dLon - 360.0;
        } else if(dLon < -180) {
            dLon = dLon + 360.0;
        }
        // Angle on the cone: |lamn| times the longitude difference in radians.
        double formula_two = Math.abs(this.lambert_lamn) * (dLon) / (180.0 / Math.PI);
        double line = formula_one * Math.cos(formula_two);
        double sample = formula_one * Math.sin(formula_two);
        // Affine scaling that terrainFileCalculateParameters inverts with factors seven to twelve.
        formula_one = this.hex_conv_fact_one * line + this.hex_conv_fact_three;
        sample = this.hex_conv_fact_five * sample + this.hex_conv_fact_six;

        line = formula_one;

        /******************************************************************************
         * Convert to (i,j) and offset to proper map positions.
         *****************************************************************************/
        double y_point = 0.0;
        double x_point = 0.0;
        double i_point = 0.0;
        double j_point = 0.0;

        y_point = line;
        x_point = sample;
        // Columns are pixel_factor apart and half-rows pixel_unit apart; j grows as the projected
        // line value falls below hex_conversion_point.
        i_point = (x_point - this.cartesian_xoffset) / this.pixel_factor;
        j_point = (this.hex_conversion_point - y_point - this.cartesian_yoffset) / this.pixel_unit;

        // These correspond to the points in the map that has been projected
        coord.i_point = i_point;
        coord.j_point = j_point;
    }

    void coordinate_to_cep_hex(Coordinate coord, CEPcoord cepCoord) {
        coordinate_to_cep_hex(coord, cepCoord, null);
    }

    void coordinate_to_cep_hex(Coordinate coord, CEPcoord cepCoord, LatLon loc) {

        int odd_even_test = 0;
        int int_i_point;
        int int_j_point;
        int rem_i_point;
        int rem_j_point;
        int j_hex_one;
        int i_hex_one;
        int j_hex_two;
        int i_hex_two;
        int x_hex, y_hex;

        // Hex centres lie on (i, j) points whose i and j have the same parity, because
        // cep_hex_to_coordinate puts odd columns on odd j and even columns on even j. The unit
        // cell holding the point has exactly two such corners, on one diagonal, and the nearer one
        // wins.
        double i_point = coord.i_point;
        double j_point = coord.j_point;

        // getNormalized axial hexes
        int_i_point = (int) i_point;
        rem_i_point = (int_i_point & 1);

        int_j_point = (int) j_point;
        rem_j_point = (int_j_point & 1);

        // classify the parity of the integer parts
        if(rem_i_point == 1 && rem_j_point == 1) odd_even_test = 1;
        if(rem_i_point == 0 && rem_j_point == 0) odd_even_test = 2;
        if(rem_i_point == 1 && rem_j_point == 0) odd_even_test = 3;
        if(rem_i_point == 0 && rem_j_point == 1) odd_even_test = 4;

        // find first set of hexes
        j_hex_one = i_hex_one = j_hex_two = i_hex_two = 0;

        float x_offset, y_offset;

        // Candidate one is the even/even corner of the cell and candidate two the odd/odd corner.
        // For example, i 3.4 and j 5.9 give (4, 6) and (3, 5).
        if(odd_even_test == 1 || odd_even_test == 3) i_hex_one = int_i_point + 1;
        if(odd_even_test == 2 || odd_even_test == 4) i_hex_one = int_i_point;
        if(odd_even_test == 1 || odd_even_test == 4) j_hex_one = int_j_point + 1;
        if(odd_even_test == 2 || odd_even_test == 3) j_hex_one = int_j_point;

        // find second set of hexes
        if(odd_even_test == 2 || odd_even_test == 4) i_hex_two = int_i_point + 1;
        if(odd_even_test == 1 || odd_even_test == 3) i_hex_two = int_i_point;
        if(odd_even_test == 2 || odd_even_test == 3) j_hex_two = int_j_point + 1;
        if(odd_even_test == 1 || odd_even_test == 4) j_hex_two = int_j_point;

        // Now we want to find the nearest hex using the distance formula

        double formula_one = this.pixel_factor_sq * (i_point - i_hex_one) * (i_point - i_hex_one) + this.pixel_unit_sq * (j_point - j_hex_one) * (j_point - j_hex_one);
        // Squared distances weight each axis by its spacing. With pixel_unit 1 (factor_sq 3) and
        // the point (3.4, 5.9), one = 3·0.36 + 0.01 = 1.09 and two = 3·0.16 + 0.81 = 1.29, so
        // candidate one wins. Equal distances pick candidate two.
        double formula_two = this.pixel_factor_sq * (i_point - i_hex_two) * (i_point - i_hex_two) + this.pixel_unit_sq * (j_point - j_hex_two) * (j_point - j_hex_two);

        // pick the nearer of the two candidate hexes
        if(formula_one < formula_two) {
            x_hex = i_hex_one;
            y_hex = j_hex_one;
            // Offsets stay in raw i and j units relative to the chosen centre; in the example they
            // are (−0.6, −0.1).
            x_offset = (float) (i_point - x_hex);
            y_offset = (float) (j_point - y_hex);

            // Maps j back to a row: odd j = 2y−1 gives y − 0.5 + 0.5, and even j = 2y gives y +
            // 0.5, both truncating to y. Here j 6 gives row 3, so the example lands in hex (4, 3).
            y_hex = (int) ((y_hex / 2.0f) + 0.5f);

            cepCoord.set(x_hex, y_hex, x_offset, y_offset, loc);
        } else {
            x_hex = i_hex_two;
            y_hex = j_hex_two;
            x_offset = (float) (i_point - x_hex);
            y_offset = (float) (j_point - y_hex);

            y_hex = (int) ((y_hex / 2.0f) + 0.5f);

            cepCoord.set(x_hex, y_hex, x_offset, y_offset, loc);
        }

    }

    /**
     * True when b lies between a and c inclusive, whichever of a and c is larger; for example (5,
     * 3, 1) is true.
     */
    public static final boolean inClosedInterval(float a, float b, float c) {
        return (a < c) ? (a <= b && b <= c) : (c <= b && b <= a);
    }
    
    /**
     * Same test without the ends; when a equals c, no b is inside.
     */
    public static final boolean inOpenInterval(float a, float b, float c) {
        return (a < c) ? (a < b && b < c) : (c < b && b < a);
    }
    
    // Converting latitude-longitude point into hex coordinates.
    public void lat_lon_to_hex(LatLon ll, CEPcoord cepCoord) {
        Coordinate coord = new Coordinate();

        lat_lon_to_coordinates(ll, coord);
        coordinate_to_cep_hex(coord, cepCoord, ll);
    }

    /**
     * The board covers hex indices 1 to number_x_hexes and 1 to number_y_hexes; row or column 0,
     * though allocated, counts as off board.
     */
    public boolean isOnBoard(float lat, float lon) {
        CEPcoord coord = new CEPcoord();
        LatLon ll = new LatLon(lat, lon);
        lat_lon_to_hex(ll, coord);
        return inClosedInterval(1f, coord.x_hex, this.number_x_hexes) && inClosedInterval(1f, coord.y_hex, this.number_y_hexes);
    }

    /**
     * Compares only the hex indices and ignores the offsets within each hex.
     */
    public boolean isSameHex(LatLon lla, LatLon llb) {
        CEPcoord coordA = new CEPcoord();
        CEPcoord coordB = new CEPcoord();
        lat_lon_to_hex(lla, coordA);
        lat_lon_to_hex(llb, coordB);
        if(coordA.x_hex == coordB.x_hex && coordA.y_hex == coordB.y_hex) {
            return true;
        }

        return false;
    }

    /**
     * Reuses pt when one is given and allocates one otherwise; x is the hex column and y the row.
     */
    public Point getHexIndexes(double latitude, double longitude, Point pt) {
        LatLon ll = new LatLon(latitude, longitude);
        CEPcoord cepCoord = new CEPcoord();

        lat_lon_to_hex(ll, cepCoord);

        if(pt == null) {
            pt = new Point();
        }

        pt.x = cepCoord.x_hex;
        pt.y = cepCoord.y_hex;

        return pt;
    }


    // Convert coordinates to latitude-longitude point
    public void coordinate_to_lat_lon(Coordinate coord, LatLon ll) {
        /******************************************************************************
         * Here we will convert the (i,j) image pixel point to a latitude/longitude	
         * point. First scaling the image (i,j) values with the hex unit pixel factors
         * and the cartesian offsets. Next receive the conversion factors for
         * hexfile Lambert conversion. The resulting Lambert angle and distances are
         * calculated with formula two and formula one is shown later for GL and GφF
         * calculations. The arctangent function will resolve the Lambert angle.
         * Finally the factors calculated for the Lambert angle and distances
         * will determine geodetic longitude and latitude which will be scaled back
         * to degrees from radians.
         *****************************************************************************/

        // Formula # two:
        double sample = coord.i_point * this.pixel_factor + this.cartesian_xoffset;
        // Inverse of the last step of lat_lon_to_coordinates, turning i and j back into projected
        // sample and line.
        double line = this.hex_conversion_point - (coord.j_point * this.pixel_unit + this.cartesian_yoffset);

        // Apply final conversion to Lambert
        double formula_one = this.hex_conv_fact_seven * line + this.hex_conv_fact_eight * sample + this.hex_conv_fact_nine;
        sample = this.hex_conv_fact_ten * line + this.hex_conv_fact_eleven * sample + this.hex_conv_fact_twelve;

        line = formula_one;

        // Calculate Lambert angle and distance
        double formula_two = Math.atan2(sample, line);
        // formula_two is the cone angle and formula_one the cone radius.
        formula_one = Math.sqrt(line * line + sample * sample);

        // Complete the Lambert distance and angle calculations
        ll.setLon((float) (formula_two / (Math.abs(this.lambert_lamn) / (180.0 / Math.PI)) + this.central_meridian));

        // Colatitude is 2·atan((radius/|lamf|)^(1/lamn)) in degrees; subtracting it from 90 gives
        // the latitude.
        ll.setLat((float) (90.0 - Math.atan2(Math.pow((formula_one / Math.abs(this.lambert_lamf)), (1.0 / this.lambert_lamn)), 1.0) * 2.0 * (180.0 / Math.PI)));

        // Convert southern hemisphere to ensure correct GφF
        if(this.lambert_lamn < 0.) {
            ll.setLat(ll.getLat() * -1.0f);
        }
        // After the central meridian is added back, the longitude is passed through
        // Convert.normalizeAngle180.
        ll.setLon((float) Convert.normalizeAngle180(ll.getLon()));
    }

    /**
     * Inverse of the row rounding in coordinate_to_cep_hex: odd columns sit on j = 2y−1 and even
     * columns on j = 2y, so (3, 3) has j 5 and (4, 3) has j 6. Offsets are then added unscaled.
     */
    void cep_hex_to_coordinate(CEPcoord hex, Coordinate coord) {
        int j_hex, i_hex;

        // j_hex offset to grid index
        int rem_xhex = (hex.x_hex & 1);

        if(rem_xhex == 1) {
            j_hex = hex.y_hex * 2 - 1;
        } else {
            j_hex = hex.y_hex * 2;
        }

        i_hex = hex.x_hex;
        coord.i_point = i_hex + hex.x_offset;
        coord.j_point = j_hex + hex.y_offset;
    }

    /**
     * hllcoord belongs to each instance and hllhex is static; both are overwritten on every
     * hex_to_lat_lon call.
     */
    Coordinate hllcoord = new Coordinate();
    private static CEPcoord hllhex = null; 

    static
    {
        hllhex = new CEPcoord();
    }

    // hex_to_lat_lon - converts a hex to a lat lon
    public void hex_to_lat_lon(CEPcoord hex, LatLon ll) {
        cep_hex_to_coordinate(hex, hllcoord);
        coordinate_to_lat_lon(hllcoord, ll);
    }

    public void hex_to_lat_lon(int x_hex, int y_hex, LatLon ll) {
        // The hex centre, with both offsets zero.
        hex_to_lat_lon(x_hex, y_hex, 0, 0, ll);
    }

    /**
     * Synchronized because hllhex and hllcoord are scratch state shared across calls.
     */
    public synchronized void hex_to_lat_lon(int x_hex, int y_hex, float x_offset, float y_offset, LatLon ll) {
        hllhex.x_hex = x_hex;
        hllhex.y_hex = y_hex;
        hllhex.x_offset = x_offset;
        hllhex.y_offset = y_offset;

        cep_hex_to_coordinate(hllhex, hllcoord);
        coordinate_to_lat_lon(hllcoord, ll);
    }

    // next_xhex - returns the next hex about the center in the vector direction.
    public int next_xhex(int xhex, int yhex, int direction) {
        // Directions 2 and 3 step to the next column and 5 and 6 to the previous one, while 1 and
        // 4 stay in the column. An unknown direction is printed and returns the same column.
        switch(direction) {
            case 1: // north == direction == 1 (assuming row order like the world file)
                return xhex;
            case 2: // NE
                return (xhex + 1);
            case 3: // SE
                return (xhex + 1);
            case 4: // south
                return xhex;
            case 5: // SW
                return (xhex - 1);
            case 6: // NW
                return (xhex - 1);
            default:
            {
                System.err.printf("Unknown direction of '%d' specified.\n", direction);
                System.err.printf("Direction must be from 1 to 6.\n");
                return xhex;
            }
        }
    }

    boolean isEven(int value) {
        return (value & 1) == 0;
    }

    // next_yhex - returns the next hex about the center in the vector
    //  direction.
    public int next_yhex(int xhex, int yhex, int direction) {
        // The row change depends on column parity, because odd columns are offset by one j unit
        // from even ones. From odd column 3, row 5, direction 2 gives (4, 5); from even column 4,
        // row 5, it gives (5, 6).
        switch(direction) {
            case 1: // N
                return (yhex + 1);
            case 2: // NE
                return (isEven(xhex)) ? (yhex + 1) : yhex;
            case 3: // SE
                return (isEven(xhex)) ? yhex : (yhex - 1);
            case 4: // S
                return (yhex - 1);
            case 5: // SW
                return (isEven(xhex)) ? yhex : (yhex - 1);
            case 6: // NW
                return (isEven(xhex)) ? (yhex + 1) : yhex;
            default:
            {
                System.err.printf("Unknown direction of '%d' specified.\n", direction);
                System.err.printf("Direction must be from 1 to 6.\n");
                return yhex;
            }
        }
    }

    //   routine to calculate the direction to a value
    public int which_way(int from_xhex, int from_yhex, int to_xhex, int to_yhex) {
        if(from_xhex == to_xhex) {
            if(from_yhex > to_yhex) {
                return 4;
            } else {
                return 1;
            }
        } else if(from_xhex % 2 == 1) {
            if(to_xhex > from_xhex && to_yhex == from_yhex) {
                return 2;
            } else if(to_xhex > from_xhex && to_yhex < from_yhex) {
                return 3;
            } else if(to_xhex < from_xhex && to_yhex < from_yhex) {
                return 5;
            } else {
                return 6;
            }
        } else {
            if(to_xhex > from_xhex && to_yhex > from_yhex) {
                return 2;
            } else if(to_xhex > from_xhex && to_yhex == from_yhex) {
                return 3;
            } else if(to_xhex < from_xhex && to_yhex == from_yhex) {
                return 5;
            } else {
                return 6;
            }

        }
    }

    /**
     * Builds a CEPcoord from each point and compares their hex indices.
     */
    public int which_way(LatLon from, LatLon to) {
        CEPcoord f = new CEPcoord(from);
        CEPcoord t = new CEPcoord(to);
        return which_way(f.x_hex, f.y_hex, t.x_hex, t.y_hex);
    }


    LatLon tmpll2 = new LatLon();

    // offsets of the side midpoints, indexed by side number (0 is the hex center)
    static float[][] side_offset = {
        { 0.0f, 0.f }, { 0.f, 0.999999f }, { 0.6666667f, 0.5f }, { 0.6666667f, -0.5f }, { 0.f, -0.999999f }, { -0.6666667f, -0.5f }, { -0.6666667f, 0.5f },
    };

    /**
     * Calculate the side of the hex closest to the specified coordinates.
     * 
     * @param coord The hex position including its offsets.
     * @return The side of the hex closest to the specified coordinates, 1 through 6.
     */
    public int closest_hex_side(CEPcoord coord) {
        double bestDistance = 99999999.0;
        int bestEdge = 1;
        hex_to_lat_lon(coord, tmpll);
        tmpcoord.x_hex = coord.x_hex;
        tmpcoord.y_hex = coord.y_hex;

        // Compares the offset with each side's table point by plain Euclidean distance in offset
        // units; the strict less-than keeps the lower side on ties. For example, offset (0.1, 0.9)
        // is 0.14 from side 1 and about 0.69 from side 2, so the result is 1.
        for(int direction = 1; direction <= 6; direction++) {
            float x = side_offset[direction][0] - coord.x_offset;
            float y = side_offset[direction][1] - coord.y_offset;
            double distanceBetween = Math.sqrt(x*x + y*y);
            
            if(distanceBetween < bestDistance) {
                bestDistance = distanceBetween;
                bestEdge = direction;
            }
        }

        return bestEdge;
    }

    /**
     * Given x and y offsets relative to a hex, calculate the vertex of the hex if a straight line was drawn from the offset to each vertex.
     * 
     * @param xoffset The x axis offset relative to the hex center.
     * @param yoffset The y axis offset relative to the hex center.
     * @return The closest vertex to the specified offset.  The closest vertex is found by calculating the slope of the line created by the offset.
     */
    public static int closest_vertex(double xoffset, double yoffset) {
        // the hex center itself yields vertex 1
        if(xoffset == 0) {
            if(yoffset == 0) {
                return 1;
            } else if(yoffset > 0) {
                return 1;
            } else {
                return 4;
            }
        } else if(yoffset == 0) {
            if(xoffset > 0) {
                return 2;
            } else {
                return 5;
            }
        } 

        // The slope is compared with HEX_TAN_30, which is 1.0, so the split lines are |y| = |x|.
        // On the right, (1, 0.5) gives 2 and (1, −2) gives 3; on the left, where the slope's sign
        // flips, (−1, 2) gives 6 and (−1, −2) gives 4.
        double hexTangent = yoffset / xoffset;
       
        if(xoffset > 0) {
            if(hexTangent < -HEX_TAN_30) {
                return 3;
            } else if(hexTangent < HEX_TAN_30) {
                return 2;
            } else {
                return 1;
            } 
        } else {
            if(hexTangent < -HEX_TAN_30) {
                return 6;
            } else if(hexTangent < HEX_TAN_30) {
                return 5;
            } else {
                return 4; 
            } 
        }
    }

    /**
     * Declared after the method that reads it; this is allowed because a static final constant is
     * initialised before any method runs.
     */
    private static final double HEX_TAN_30 = 1.0;
    
    /**
     * With -i <text terrain> and -o <output>, loads the text terrain with its definition into the
     * singleton and writes it as a gzip-serialized object that readFromFile can load. Otherwise it
     * loads only the definition of a fixed scenario under JGAME and prints a conversion round
     * trip.
     */
    public static void main(String[] args) {
        long stime = System.currentTimeMillis();

        String in_filename = null;
        String out_filename = null;
        
        for(int i=0;i<args.length;i++) {
            // A flag given as the last argument has no value after it and is ignored.
            if(args[i].equalsIgnoreCase("-i") && i<args.length-1) {
                in_filename = args[i+1];
                i++;
            } else if(args[i].equalsIgnoreCase("-o") && i<args.length-1) {
                out_filename = args[i+1];
                i++;
            }
        }
      
        if(in_filename!=null && out_filename!=null) {
            System.out.println("   Creating terrain file for the WHIP.");
            System.out.println("      Loading terrain file.");
            // The full grid is needed here, because the output is the whole object.
            terdef_only = false;
            loadTerrainFile(in_filename);
            System.out.println("      Terrain load took: " + ((System.currentTimeMillis() - stime) / 1000.0) + " seconds");
            HexFile hf = HexFile.get();
            writeToFile(out_filename, hf);
        } else { 
            terdef_only = true;

            System.out.println("JSCENARIO=" + System.getenv("JSCENARIO"));
            System.out.println("JGAME=" + System.getenv("JGAME"));

            String scenario = "tangcg08";
            String jgame = System.getenv("JGAME");

            // JSCENARIO is printed above, but this path uses the fixed scenario name instead.
            String hexfilename = jgame + "/" + scenario + "/checkpoint/0000/" + scenario + ".hx";

            // loadTerrain(String) derives the .ter_def name from this path; with terdef_only set,
            // the .hx file itself is never opened.
            loadTerrainFile(hexfilename);

            System.out.println("Terrain Load took: " + ((System.currentTimeMillis() - stime) / 1000.0));

            HexFile hf = HexFile.get();

            CEPcoord coord = new CEPcoord();

            LatLon ll = new LatLon("25-59-02N , 15-54-41W");

            coord.set(ll);
            System.out.println("LatLon=<" + ll + ">  ,  CEPCoord=<" + coord + ">");

            hf.hex_to_lat_lon(coord, ll);
            System.out.println("LatLon=<" + ll + ">  ,  CEPCoord=<" + coord + ">");

            // Moves the hex 2% further along x, so column 100 becomes 102, and prints the
            // conversion at the shifted hex.
            coord.x_hex = (int) (coord.x_hex * 1.02);

            hf.hex_to_lat_lon(coord, ll);

            System.out.println("LatLon=<" + ll + ">  ,  CEPCoord=<" + coord + ">");

            coord.set(ll);

            System.out.println("LatLon=<" + ll + ">  ,  CEPCoord=<" + coord + ">");
        }
    }
}
