/*
 * Holds the single active scenario name and derives every scenario file and directory path from it
 * under the JGAME environment directory. configure must run first: it records the name, checks
 * that checkpoint 0000 exists, creates the config, webroot config and debug directories, reloads
 * the side list and caches the classification. The path getters build a new JFile on each call;
 * the side lookups read the list that configure filled.
 */
package com.obmelor.jtls.scenario.db;

import com.obmelor.util.JFile;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

public class Database {
	private Database() {
	}

	private static Database _instance = new Database();

	public static Database get() {
		return _instance;
	}

	private String scenarioName;
	private String classification;

	public boolean configure(final String scenarioName) {
		this.scenarioName = scenarioName;
		// Cleared so getClassification rereads the .glo file for the new scenario.
		classification = null;
		
		// A missing checkpoint 0000 returns false before any directory is made or the sides are
		// reloaded, so the previous sides remain.
		if (!getCheckpointDir().exists()) {
			return false;
		}
		
		if (!getConfigDir().exists()) {
			getConfigDir().mkdirs();
		}

		if (!getWebrootConfigDir().exists()) {
			getWebrootConfigDir().mkdirs();
		}

		if (!getDebugDirectory().exists()) {
			getDebugDirectory().mkdirs();
		}
		
		// Cleared and refilled in place, so a vector obtained earlier from getSides sees the new
		// scenario.
		sides.clear();
		// Reads <scenario>.fs from checkpoint 0000; the controller side is always element 0.
		sides.addAll(JtlsSide.loadSideData(getCheckpointFile(".fs")));
		getClassification();

		return true;
	}

	public String getName() {
		return scenarioName;
	}
	
	public JFile getCheckpointDir() {
		return new JFile(new String[] {
			System.getenv("JGAME"), scenarioName, "checkpoint", "0000"
		});
	}
	
	/**
	 * Same directory as getCheckpointDir plus scenarioName+extension; ".fs" gives
	 * checkpoint/0000/<scenario>.fs.
	 */
	public JFile getCheckpointFile(final String extension) {		
		return new JFile(
				getGameScenarioDir(),
				new String[] {
				"checkpoint",
				"0000",
				scenarioName + extension
			});
	}

	public JFile getGameScenarioDir() {
		return new JFile(new String[] {
			System.getenv("JGAME"), scenarioName 
		});
	}
	
	public JFile getConfigDir() {
		return new JFile(getGameScenarioDir(), 
					new String[] {"config"});		
	}
	
	public JFile getConfigFile(final String filename) {
		return new JFile(getConfigDir(), 
				new String[] {filename});
	}
	
	public JFile getMessagesDirFile(final String filename) {
		return new JFile(new String[] {
				System.getenv("JGAME"),
				scenarioName,
				"messages",
				filename
		});		
	}

	public JFile getWebrootConfigDir() {
		return new JFile(new String[] {
		System.getenv("JGAME"), 
		scenarioName, 
		"webroot",
		"config" 
		});		
	}

	public JFile getWebrootConfigFile(final String filename) {
		return new JFile(getWebrootConfigDir(),
				new String[] { filename });
	}

	public JFile getWebrootFile(String filename) {
		return new JFile(getWebrootDirectory(), new String[] { filename });
	}

	public JFile getWebrootDirectory() {
		return new JFile(new String[] { System.getenv("JGAME"), scenarioName,
				"webroot" });
	}
	
	public JFile getDebugDirectory() {
		return new JFile(new String[] { System.getenv("JGAME"), scenarioName,
				"debug", "wej" });
	}

	public JFile getDebugFile(String filename) {
		return new JFile(getDebugDirectory(), new String[] { filename });
	}

	/**
	 * Unlike getCheckpointFile(extension), this takes any checkpoint directory and a full file
	 * name.
	 */
	public JFile getCheckpointFile(final String checkpoint, final String filename) {
		return new JFile(new String[] { System.getenv("JGAME"), scenarioName,
				"checkpoint", checkpoint, filename });
	}
		
	public JFile getCifFile() {
		return new JFile(new String[] { System.getenv("JGAME"),
				scenarioName, "config", scenarioName + ".cif" });
	}

	public JFile getScenarioFile(final String name) {
		return new JFile(new String[] { System.getenv("JGAME"), scenarioName,
				name });
	}

	// The scenario classification is the first token of the checkpoint's
	// .glo file; it is read once for each configure and cached.
	public String getClassification() {
		// When the file cannot be read, or its first line is empty, the field stays null, and the
		// next call tries again.
		if (classification == null) {
			try {
				JFile file = new JFile(getCheckpointDir(),
						new String[] { scenarioName + ".glo" });
				BufferedReader reader = new BufferedReader(new FileReader(file));
				String line = reader.readLine();
				reader.close();
				// A file with no lines gives a null line, which is tokenized as empty, so
				// classification stays null.
				StringTokenizer tok = new StringTokenizer(line == null ? "" : line);
				if (tok.hasMoreTokens())
					classification = tok.nextToken();
			} catch (FileNotFoundException fnf) {
				fnf.printStackTrace();
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}
		return classification;
	}

	private final Vector<JtlsSide> sides = new Vector<JtlsSide>();
	
	public Vector<JtlsSide> getSides() {
		return sides;
	}
	
	public Vector<String> getSideNames() {
		Vector<String> sideNames = new Vector<String>();
		for(int i=0; i<sides.size(); i++)
			sideNames.add(sides.elementAt(i).getName());
		return sideNames;
	}
	
	public JtlsSide getSideByIndex(int index) {
		// The controller is loaded with index MAX_NUMBER_SIDES (11) but stored at position 0, so
		// 11 maps to the first element. File sides have index i at position i, and any index
		// outside the list gives null.
		if(index == JtlsSide.MAX_NUMBER_SIDES) index = 0; // CONT
		if(index < 0 || index >= sides.size()) return null;
		return sides.elementAt(index);
	}

	public JtlsSide getSideByName(final String name) {
		for(int i=0; i<sides.size(); i++) {
			JtlsSide side = sides.elementAt(i);
			// Exact, case-sensitive match; the first side with that name wins.
			if(side.getName().equals(name))
				return side;
		}
		return null;
	}	
	
	@Override
	public String toString() {
		return getName();
	}
}
