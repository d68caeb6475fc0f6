/*
 * Models one scenario side: a name, a colour keyword, a position index and a colour index into a
 * fixed table of colour keywords. loadSideData builds the list Database uses, putting a fixed
 * controller side first and then one side per line of the side file. getX11ColorName and getColor
 * translate the same keywords into X11 colour names and, through ColorX11, into Color objects.
 */
package com.obmelor.jtls.scenario.db;

import com.obmelor.util.ColorX11;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class JtlsSide {
	private JtlsSide() {
	    name = ""; colorName = "";
		// The private constructor defaults colorIndex to _BLACK; the public one leaves index and
		// colorIndex at 0.
		colorIndex = JtlsSide._BLACK;
	}
	
	public JtlsSide(final String n, final String c) {
		name = n; colorName = c;
	}
	
	@Override public String toString() { return name; }
	
	public String getName() { return name; }
	public void setName(final String name) { this.name = name; }
	
	public String getX11ColorName() {
		// Keywords must match exactly in upper case; an empty name or any other keyword gives
		// null. "WHITE" maps to gray50 and "CONT" to White.
		if(colorName.equals("")) return null;
		if(colorName.equals("BLUE")) return "RoyalBlue1";
		if(colorName.equals("YELLOW")) return "gold2";
		if(colorName.equals("RED")) return "red";
		if(colorName.equals("GREEN")) return "LimeGreen";
		if(colorName.equals("GRAY")) return "gray";
		if(colorName.equals("PURPLE")) return "purple2";
		if(colorName.equals("ORANGE")) return "DarkOrange1";
		if(colorName.equals("CYAN")) return "cyan3";
		if(colorName.equals("MAGENTA")) return "magenta3";
		if(colorName.equals("WHITE")) return "gray50";
		if(colorName.equals("CONT")) return "White";
		return null;
	}	
	
	public String getColorName() { return colorName; }
	public void setColorName(final String color) { colorName = color; }
	
	public Color getColor() {
		// Uses the same keyword table as getX11ColorName, so both methods give null for the same
		// inputs.
		if(colorName.equals("")) return null;
		if(colorName.equals("BLUE")) return ColorX11.get("RoyalBlue1");
		if(colorName.equals("YELLOW")) return ColorX11.get("gold2");
		if(colorName.equals("RED")) return ColorX11.get("red");
		if(colorName.equals("GREEN")) return ColorX11.get("LimeGreen");
		if(colorName.equals("GRAY")) return ColorX11.get("gray");
		if(colorName.equals("PURPLE")) return ColorX11.get("purple2");
		if(colorName.equals("ORANGE")) return ColorX11.get("DarkOrange1");
		if(colorName.equals("CYAN")) return ColorX11.get("cyan3");
		if(colorName.equals("MAGENTA")) return ColorX11.get("magenta3");
		if(colorName.equals("WHITE")) return ColorX11.get("gray50");
		if(colorName.equals("CONT")) return ColorX11.get("White");
		return null;
	}
	
	/**
	 * Case-insensitive, unlike the exact match in Database.getSideByName.
	 */
	public boolean isController() { return getName().equalsIgnoreCase("CONT"); }	
	
	public int getIndex() { return index; }
	public void setIndex(final int index) { this.index = index; }
	
	public int getColorIndex() { return colorIndex; }
	public void setColorIndex(final int index) { colorIndex = index; }
	
	private String name; private String colorName;
	private int index;	private int colorIndex;
	
	/**
	 * Colour indexes 1 to 10, plus _BLACK = 11, index color_name_array in loadSideData; slot 0 is
	 * unused.
	 */
	public final static int MAX_NUMBER_SIDES = 11;
	public final static int _WHITE = 1, _BLUE = 2, _RED = 3, _GRAY = 4, _GREEN = 5;
	public final static int _YELLOW = 6, _ORANGE = 7, _CYAN = 8, _MAGENTA = 9;
	public final static int _PURPLE = 10, _BLACK = MAX_NUMBER_SIDES;
	
	// Load the sides of the current scenario from the side file, one
	// "name color" pair per line. The controller side always comes first.
	static ArrayList<JtlsSide> loadSideData(final File sidefile) {
		ArrayList<JtlsSide> sides = new ArrayList<JtlsSide>();
		JtlsSide side = new JtlsSide();
		side.setName("CONT");
		side.setColorName("GRAY");
		// Index 11 is mapped back to list position 0 by Database.getSideByIndex; colorIndex stays
		// _BLACK from the private constructor.
		side.setIndex(MAX_NUMBER_SIDES);
		
		sides.add(side);
		
		// Size 12 so that _BLACK (11) fits; slot 0 stays null, which is why the search below
		// starts at 1.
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
		// Reading stops at the first failing line; sides read before it, and the controller, are
		// still returned.
		try (BufferedReader br = new BufferedReader(
					new InputStreamReader(new FileInputStream(sidefile)))) {
			int i=0;
			for (String s = br.readLine(); s != null; s = br.readLine()) {				
				StringTokenizer tok = new StringTokenizer(s);
				side = new JtlsSide();
				// Only the first two whitespace-separated tokens are used; a line with fewer
				// tokens throws and ends reading.
				side.setName(tok.nextToken());
				side.setColorName(tok.nextToken());
				// File sides are numbered from 1 in line order, so side i sits at list position i.
				side.setIndex(++i);
				sides.add(side);
				int j;
				// Case-insensitive search for the colour keyword: "blue" gives j = 2. An unknown
				// keyword runs past index 11 and throws, after the side has already been added
				// with colorIndex _BLACK.
				for(j=1; !color_name_array[j].equalsIgnoreCase(side.getColorName()); j++);
				side.setColorIndex(j);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}		
		
		return sides; }	
}
