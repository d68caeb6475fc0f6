package com.obmelor.jtls.scenario;

import com.obmelor.util.ColorX11;
import com.obmelor.util.JFile;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The scenario object that stores relevant parameters for a certain JTLS
 * scenario such as configuration directories.
 */
public class Scenario {

    /**
     * Singleton constructor.
     */
    private Scenario() {
    }

    /**
     * Created eagerly. All fields stay null until configure is called.
     */
    private static Scenario _instance = new Scenario();

    /**
     * Returns the static scenario instance.
     * 
     * @return the global scenario instance
     */
    public static Scenario get() {
        return _instance;
    }

    private String scenarioName;

    private String classification;

    private JFile dataScenarioDirectory;

    private JFile checkpointDirectory;

    private JFile gameScenarioDirectory;

    private JFile configDirectory;

    private JFile webrootDirectory;

    private JFile webrootConfigDirectory;

    private JFile debugDirectory;

    private JFile messagesDirectory;

    /**
     * Configures all data strucutres accordingly and returns true if something
     * decent could be found.
     * 
     * @param scenarioName
     *            the scenario name.
     * @return true if scenario found, otherwise false
     */
    public boolean configure(String scenarioName) {
        return configure(scenarioName, true);
    }

    /**
     * Configures all data structures with the exception of webroot config dir
     * and optional the normal config dir.
     * 
     * @param scenarioName
     *            the scenario name.
     * @param config_in_jgame
     *            if false config directory stays in data dir with the exception
     *            of the CIF file.
     * @return true if scenario found, otherwise false
     */
    public boolean configure(String scenarioName, boolean config_in_jgame) {
        // Paths are assigned before the existence check, so after a false return the getters point
        // at the rejected scenario's directories.
        this.scenarioName = scenarioName;
        classification = null;
        scenarioDbVersion = null;
        dataScenarioDirectory = new JFile(new String[] {System.getenv("JDATA"),
                "scenario", scenarioName});
        // The checkpoint base is $JGAME/<name>/checkpoint, and getCheckpointFile appends the
        // checkpoint segment, so the check below reads .../checkpoint/0000/<name>.fs.
        checkpointDirectory = new JFile(new String[] {System.getenv("JGAME"),
                scenarioName, "checkpoint"});
        gameScenarioDirectory = new JFile(new String[] {System.getenv("JGAME"),
                scenarioName});
        // With config_in_jgame false, the config dir is $JDATA/scenario/<name>/config. Webroot,
        // debug and messages always live under $JGAME/<name>.
        configDirectory = new JFile(
                config_in_jgame ? gameScenarioDirectory : dataScenarioDirectory,
                new String[] {"config"});
        webrootConfigDirectory = new JFile(gameScenarioDirectory, new String[] {
                "webroot", "config"});
        webrootDirectory = new JFile(gameScenarioDirectory,
                new String[] {"webroot"});
        debugDirectory = new JFile(gameScenarioDirectory, new String[] {
                "debug", "wej"});
        messagesDirectory = new JFile(gameScenarioDirectory, new String[] {
                "messages"});
        // A scenario counts as found only if its .fs file exists in checkpoint 0000 or in the data
        // scenario dir. Directories are created and sides loaded only in that case.
        if(getCheckpointFile("0000", scenarioName + ".fs").exists() ||
                getDataScenarioFile(scenarioName + ".fs").exists()) {
            if(!configDirectory.exists())
                configDirectory.mkdirs();
            // The webroot config and debug dirs are created only for the config_in_jgame layout.
            if(!webrootConfigDirectory.exists() && config_in_jgame)
                webrootConfigDirectory.mkdirs();
            if(!debugDirectory.exists() && config_in_jgame)
                debugDirectory.mkdirs();
            loadSideData();
            // Called to fill the classification cache, which was emptied above for this scenario.
            getClassification();
            return true;
        }
        return false;
    }

    /**
     * The currently activated scenario.
     * 
     * @return the scenario name
     */
    public String getName() {
        return scenarioName;
    }

    /**
     * The configuration directory of the current scenario. The directory itself
     * may not exist if the scenario has not been activated before.
     * 
     * @return the config directory
     */
    public JFile getConfigDir() {
        return configDirectory;
    }

    /**
     * Returns a new JFile object with a name that resides within the
     * configuration directory. The actual file may or may not exist.
     * 
     * @param filename
     *            the name of the file in the configuration directory
     * @return the JFile object
     */
    public JFile getConfigFile(String filename) {
        return new JFile(configDirectory, new String[] {filename});
    }

    public JFile getMessagesDirFile(String filename) {
        return new JFile(messagesDirectory, new String[] {filename});
    }

    /**
     * Returns the webroot dir.
     * 
     * @return the webroot dir
     */
    public JFile getWebRootDir() {
        return webrootDirectory;
    }

    /**
     * Returns the webroot config dir.
     * 
     * @return the webroot config dir
     */
    public JFile getWebrootConfigDir() {
        return webrootConfigDirectory;
    }

    /**
     * Returns a config file for the current scenario in the webroot
     * directory.
     * 
     * @param filename
     *            is the name of the file to be constructed
     * @return the file.
     */
    public JFile getWebrootConfigFile(String filename) {
        return new JFile(webrootConfigDirectory, new String[] {filename});
    }

    public JFile getWebrootFile(String... filename) {
        return new JFile(webrootDirectory, filename);
    }

    public JFile getDebugFile(String... filename) {
        return new JFile(debugDirectory, filename);
    }

    /**
     * The variadic names become nested path segments below checkpointDirectory/checkpoint.
     */
    public JFile getCheckpointFile(String checkpoint, String... filename) {

        return new JFile(new JFile(checkpointDirectory,
                new String[] {checkpoint}), filename);
    }

    /**
     * Always under the game scenario dir, even when config_in_jgame is false and the config dir is
     * in the data dir.
     */
    public JFile getCifFile() {
        return new JFile(gameScenarioDirectory, new String[] {"config",
                scenarioName + ".cif"});
    }

    public JFile getDataScenarioFile(String... filenames) {

        return new JFile(dataScenarioDirectory, filenames);
    }

    /**
     * The first whitespace-separated token of the first line of <name>.glo, preferring the
     * checkpoint copy. Cached once set; stays null if the file cannot be read or its first line is
     * empty.
     */
    public String getClassification() {
        if(classification == null) {
            try {
                JFile file = getCheckpointFile("0000", scenarioName + ".glo");
                if(!file.exists())
                    file = getDataScenarioFile(scenarioName + ".glo");
                BufferedReader reader = new BufferedReader(new FileReader(file));
                String line = reader.readLine();
                reader.close();
                StringTokenizer tok = new StringTokenizer(line == null ? "" : line);
                if(tok.hasMoreTokens())
                    classification = tok.nextToken();
            } catch(FileNotFoundException fnf) {
                fnf.printStackTrace();
            } catch(IOException ioe) {
                ioe.printStackTrace();
            }
        }

        return classification;
    }

    /**
     * One side from the .fs file. index is its position in the side list; colorIndex is one of the
     * _WHITE.._BLACK constants.
     */
    public class JtlsSide {
        private String name;

        private String colorName;

        private int index;

        private int colorIndex;

        public JtlsSide() {
            name = "";
            colorName = "";
            colorIndex = _BLACK;
        }

        /**
         * Leaves index and colorIndex at 0, which no colour constant uses.
         */
        public JtlsSide(String n, String c) {
            name = n;
            colorName = c;
        }

        @Override
        public String toString() {
            return name;
        }

        public String getName() {
            return name;
        }

        void setName(String name) {
            this.name = name;
        }

        /**
         * Keep this mapping in step with getColor. WHITE maps to gray50 and CONT to White; empty
         * or unlisted names return null.
         */
        public String getX11ColorName() {

            if(colorName.equals(""))
                return null;
            else if(colorName.equals("BLUE"))
                return "RoyalBlue1";
            else if(colorName.equals("YELLOW"))
                return "gold2";
            else if(colorName.equals("RED"))
                return "red";
            else if(colorName.equals("GREEN"))
                return "LimeGreen";
            else if(colorName.equals("GRAY"))
                return "gray";
            else if(colorName.equals("PURPLE"))
                return "purple2";
            else if(colorName.equals("ORANGE"))
                return "DarkOrange1";
            else if(colorName.equals("CYAN"))
                return "cyan3";
            else if(colorName.equals("MAGENTA"))
                return "magenta3";
            else if(colorName.equals("WHITE"))
                return "gray50";
            else if(colorName.equals("CONT"))
                return "White";
            else
                return null;
        }

        public String getColorName() {
            return colorName;
        }

        void setColorName(String color) {
            this.colorName = color;
        }

        /**
         * Same mapping as getX11ColorName, resolved through ColorX11.
         */
        public Color getColor() {
            if(colorName.equals(""))
                return null;
            else if(colorName.equals("BLUE"))
                return ColorX11.get("RoyalBlue1");
            else if(colorName.equals("YELLOW"))
                return ColorX11.get("gold2");
            else if(colorName.equals("RED"))
                return ColorX11.get("red");
            else if(colorName.equals("GREEN"))
                return ColorX11.get("LimeGreen");
            else if(colorName.equals("GRAY"))
                return ColorX11.get("gray");
            else if(colorName.equals("PURPLE"))
                return ColorX11.get("purple2");
            else if(colorName.equals("ORANGE"))
                return ColorX11.get("DarkOrange1");
            else if(colorName.equals("CYAN"))
                return ColorX11.get("cyan3");
            else if(colorName.equals("MAGENTA"))
                return ColorX11.get("magenta3");
            else if(colorName.equals("WHITE"))
                return ColorX11.get("gray50");
            else if(colorName.equals("CONT"))
                return ColorX11.get("White");
            else
                return null;
        }

        /**
         * Tests the side name, not the colour name, and ignores case.
         */
        public boolean isController() {
            return getName().equalsIgnoreCase("CONT");
        }

        public int getIndex() {
            return index;
        }

        void setIndex(int index) {
            this.index = index;
        }

        public int getColorIndex() {
            return colorIndex;
        }

        void setColorIndex(int index) {
            this.colorIndex = index;
        }
    }

    private final Vector<JtlsSide> sides = new Vector<JtlsSide>();

    /**
     * Also used as the index of the controller side.
     */
    public final static int MAX_NUMBER_SIDES = 11;

    /**
     * Colour indices start at 1, so slot 0 of color_name_array in loadSideData stays null.
     */
    public final static int _WHITE = 1;

    public final static int _BLUE = 2;

    public final static int _RED = 3;

    public final static int _GRAY = 4;

    public final static int _GREEN = 5;

    public final static int _YELLOW = 6;

    public final static int _ORANGE = 7;

    public final static int _CYAN = 8;

    public final static int _MAGENTA = 9;

    public final static int _PURPLE = 10;

    public final static int _BLACK = 11;

    /**
     * Returns a copy of the list, but the JtlsSide objects themselves are shared.
     */
    public Vector<JtlsSide> getSides() {
        return new Vector<JtlsSide>(sides);
    }

    /**
     * In list order, so "CONT" comes first once sides are loaded.
     */
    public Vector<String> getSideNames() {
        Vector<String> sideNames = new Vector<String>();

        for(int i = 0; i < sides.size(); i++) {
            sideNames.add(sides.elementAt(i).getName());
        }

        return sideNames;
    }

    public JtlsSide getSideByIndex(int index) {
        // The controller has index MAX_NUMBER_SIDES but sits at list position 0. File sides have
        // an index equal to their list position, e.g. the third .fs line has index 3 at position
        // 3.
        if(index == MAX_NUMBER_SIDES) {
            index = 0;
        }

        if(index >= 0 && index < sides.size()) {
            return sides.elementAt(index);
        }

        return null;
    }

    public JtlsSide getSideByName(String name) {

        for(int i = 0; i < sides.size(); i++) {
            JtlsSide side = sides.elementAt(i);
            // Exact, case-sensitive match. With duplicate names the first one wins.
            if(side.getName().equals(name)) {
                return side;
            }
        }

        return null;
    }

    /**
     * Rebuilds the list: the controller first, then one side per .fs line.
     */
    private void loadSideData() {
        sides.clear();

        JtlsSide side = new JtlsSide();

        side.setName("CONT");
        // The colour name is GRAY, not CONT, so getColor gives gray for the controller.
        side.setColorName("GRAY");
        side.setIndex(MAX_NUMBER_SIDES);
        sides.add(side);

        String[] color_name_array = new String[MAX_NUMBER_SIDES + 1];
        color_name_array[_WHITE] = "WHITE";
        color_name_array[_BLUE] = "BLUE";
        color_name_array[_RED] = "RED";
        color_name_array[_GRAY] = "GRAY";
        color_name_array[_GREEN] = "GREEN";
        color_name_array[_YELLOW] = "YELLOW";
        color_name_array[_ORANGE] = "ORANGE";
        color_name_array[_CYAN] = "CYAN";
        color_name_array[_MAGENTA] = "MAGENTA";
        color_name_array[_PURPLE] = "PURPLE";
        color_name_array[_BLACK] = "BLACK";

        JFile fsFilename = getCheckpointFile("0000", scenarioName + ".fs");
        if(!fsFilename.exists())
            fsFilename = getDataScenarioFile(scenarioName + ".fs");

        try(BufferedReader br = new BufferedReader(new InputStreamReader(
                new FileInputStream(fsFilename)))) {
            /*
             * List of sides from the FS file.
             */
            StringTokenizer tok;
            String line;

            // Each line has the form "NAME COLOR". A blank or one-token line throws, and the catch
            // below ends loading, keeping the sides read so far.
            for(int index = 0;; index++) {
                line = br.readLine();
                if(line == null)
                    break;
                tok = new StringTokenizer(line);

                side = new JtlsSide();
                side.setName(tok.nextToken());
                side.setColorName(tok.nextToken());
                // index equals the side's list position because the controller occupies position
                // 0.
                side.setIndex(index + 1); // start with '1'
                sides.add(side);

                int j = 1; // start with '1'
                // Case-insensitive search starting at 1. A colour not in the table runs past
                // _BLACK and throws ArrayIndexOutOfBoundsException; loading then ends with this
                // side already added and colorIndex 11.
                while(!color_name_array[j].equalsIgnoreCase(side.getColorName()))
                    j++;
                side.setColorIndex(j);
            }

        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        return getName();
    }

    /**
     * Compares the installed JTLS database version with the scenario's, ignoring case. A version
     * that is null or could not be read is not current.
     */
    public boolean isDbVersionCurrent() {
        String version = getJtlsDbVersion();
        return version != null && version.equalsIgnoreCase(getScenarioDbVersion());
    }

    private String jtlsDbVersion;

    /**
     * Reads $JTLSHOME/script/dds/version.id. The value is cached once read. A read failure returns
     * the marker string uncached, so later calls retry. A file with no data lines returns null.
     */
    public String getJtlsDbVersion() {
        if(jtlsDbVersion != null) {
            return jtlsDbVersion;
        }

        JFile versionId = new JFile(new String[] {System.getenv("JTLSHOME"),
                "script", "dds", "version.id"});
        try {
            BufferedReader br = new BufferedReader(new FileReader(versionId));
            String line;
            while((line = br.readLine()) != null) {
                line = line.trim();
                if(line.startsWith("#") || line.length() == 0)
                    continue;

                // Overwritten on every data line, so the first space-separated field of the last
                // line wins.
                jtlsDbVersion = line.split(" ")[0];
            }
            br.close();

            return jtlsDbVersion;
        } catch(FileNotFoundException e) {
        } catch(IOException e) {
        }

        return "invalid jtls db version";
    }

    String scenarioDbVersion;

    /**
     * The trimmed second line of the data-scenario .glo; unlike getClassification, the checkpoint
     * copy is not used. Cached once read; a file without a second line returns null, and failures
     * return the marker string uncached.
     */
    public String getScenarioDbVersion() {
        if(scenarioDbVersion != null) {
            return scenarioDbVersion;
        }

        JFile versionId = getDataScenarioFile(scenarioName + ".glo");

        try(BufferedReader br = new BufferedReader(new FileReader(versionId))) {
            // the version is on the second line
            br.readLine();
            scenarioDbVersion = br.readLine();
            if(scenarioDbVersion != null)
                scenarioDbVersion = scenarioDbVersion.trim();

            return scenarioDbVersion;
        } catch(FileNotFoundException e) {
        } catch(IOException e) {
        }

        return "invalid scenario db version";
    }
}
