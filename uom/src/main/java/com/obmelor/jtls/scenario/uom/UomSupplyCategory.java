package com.obmelor.jtls.scenario.uom;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Supply category together with its unit of measure type.
 */

public class UomSupplyCategory
{
	String	category;
	String	uomType;
	private int		index;
	/**
	 * Slot 0 holds null, so entry i belongs to input line i, counting from 1.
	 */
	private static ArrayList<String> scUom = new ArrayList<String>();

	/**
	 * configure must have run first, since the type is read from the list by index.
	 */
	public UomSupplyCategory(String category, int index)
	{
		this.category = category;
		this.index = index;
		this.uomType = scUom.get(index);
	}

	public String toString()
	{
		return "category: "+category+", type: "+uomType+", indx: "+index;
	}

	public int getIndex()
	{
		return index;
	}

	public void setIndex(int index)
	{
		this.index = index;
	}
	
	public static void configure(InputStream is)
	{
		configure(new BufferedReader( new InputStreamReader(is)) );
	}
	/**
	 * The third token is the category type: S_P and DRY map to DRY_WEIGHT, WET to WET_WEIGHT, and
	 * any other type to null. The index counts every line read, and add(index, ...) requires index
	 * to be at most the list size.
	 */
	public static void configure(BufferedReader br)
	{
		try (br)
		{
			scUom.clear();
			scUom.add( null );
			int index = 0;
			for( String line = br.readLine(); 
				line!=null; 
				line = br.readLine() )
			{
				index++;
				StringTokenizer tokenizer = new StringTokenizer(line);
				tokenizer.nextToken();
				tokenizer.nextToken();
				String type = tokenizer.nextToken();
				if ( type.equalsIgnoreCase("S_P") || type.equalsIgnoreCase("DRY") )
				{
					scUom.add( index, "DRY_WEIGHT" );
				} else if ( type.equalsIgnoreCase("WET") )
				{
					scUom.add( index, "WET_WEIGHT" );
				} else
				{
					scUom.add( index, null );
				}
			}
			br.close();
		}	catch (IOException ioe)
		{
			ioe.printStackTrace();
		}
	}
}
