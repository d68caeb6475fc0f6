/*
 * Turns supply-category names into units-of-measure operations by mapping each name to an indexed
 * supply category and passing that category's uomType to the shared UomConverter. configure must
 * run first: it fills a list indexed by category number and a name-to-index map from two sections
 * of a vocabulary XML document. The conversion and lookup methods then resolve a name through the
 * map, then the list, and finally the converter.
 */
package com.obmelor.jtls.scenario.uom;

import com.obmelor.util.DomHelper;
import com.obmelor.util.xml.ElementIterator;
import com.obmelor.util.xml.XmlTool;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public final class
UomSupplyCategoryConverter
{
	// static singleton instance
	private static UomSupplyCategoryConverter _instance = null;

	private final UomConverter uomConverter = UomConverter.get();
	/**
	 * Slot i holds the category whose index is i; slot 0 is null so real indices start at 1.
	 */
	private final ArrayList < UomSupplyCategory > scList		= new ArrayList < UomSupplyCategory > ();
	/**
	 * Keys come from both the Supply_Category names and the SLP_Category_Name names, and every
	 * value is a position in scList.
	 */
	private final HashMap     < String, Integer > slpscMap		= new HashMap     < String, Integer > ();

	// returns the singleton instance, creating it on first use
	static public UomSupplyCategoryConverter
	get ()
	{
		// Created lazily on the first call; later calls return the same object.
		if ( _instance == null )
		{
			_instance = new UomSupplyCategoryConverter ();
		}

		return _instance;
	}


	public void
	configure (
			InputStream dynamicVocabularyInputStream,
			InputStream supplyCategoryInputStream )
	throws
	SAXException, IOException
	{
		// Clearing and re-adding the null placeholder makes a repeated configure replace the
		// earlier data rather than add to it.
		scList.clear ();
		scList.add ( null );

		slpscMap.clear ();

		Document doc = DomHelper.get ().parse ( dynamicVocabularyInputStream );
		DomHelper.get ().trimCommentNodes ( doc );

		BufferedReader supplyCategoryBufferedReader = new BufferedReader ( new InputStreamReader ( supplyCategoryInputStream ) );
		// UomSupplyCategory is configured from the second stream before any instance is built in
		// the loop below.
		UomSupplyCategory.configure ( supplyCategoryBufferedReader );

		Element root = DomHelper.get ().getElement ( doc, "dynamic.voc" );

		Element scElm = XmlTool.getOnlyChild ( root, "Supply_Category" );

		ElementIterator it = new ElementIterator ( scElm, "entry" );
		while ( it.hasNext () )
		{
			Element entry = it.nextElement ();
			String name  = entry.getAttribute ( "name" );
			int    index = Integer.parseInt ( entry.getAttribute ( "value" ) );

			UomSupplyCategory sc = new UomSupplyCategory ( name, index );
			// add(index, element) needs index <= size, so entries must come in ascending, gap-free
			// order: after the placeholder, values 1, 2, 3 append, but a 3 arriving before 2
			// throws IndexOutOfBoundsException.
			scList.add ( sc.getIndex (), sc );
			slpscMap.put ( name, new Integer ( index ) );
		}

		Element slpscElm = XmlTool.getOnlyChild ( root, "SLP_Category_Name" );

		it = new ElementIterator ( slpscElm, "entry" );
		while ( it.hasNext () )
		{
			Element entry = it.nextElement ();
			String name     = entry.getAttribute ( "name" );
			int slpIndex	= Integer.parseInt ( entry.getAttribute ( "index2" ) );
			// An SLP name that matches an existing key overwrites that key's index with index2.
			slpscMap.put ( name, new Integer ( slpIndex ) );
		}
	}



	public double
	convert (
			float	value,
			String	from,
			String	to,
			String	cat )
	{
		// Goes through the category's default unit: from-unit to default, then default to the
		// to-unit.
		double defaultValue = convertToDefault ( value, from, cat );
		double newValue = convertFromDefault ( defaultValue, to, cat );

		return newValue;
	}



	public double
	convertFromDefault (
			double	value,
			String	to,
			String	cat )
	{
		// cat must be a name loaded by configure; an unknown name has no map entry. If the index
		// points at the null slot, the value is returned unchanged.
		int catIndex = slpscMap.get ( cat ).intValue ();
		UomSupplyCategory sc = scList.get ( catIndex );
		if ( sc == null )
		{
			return value;
		}

		return uomConverter.convertFromDefault ( value, to + sc.uomType );
	}



	public double
	convertToDefault (
			double	value,
			String	from,
			String	cat )
	{
		int catIndex = slpscMap.get ( cat ).intValue ();
		UomSupplyCategory sc = scList.get ( catIndex );
		if ( sc == null )
		{
			return value;
		}

		return uomConverter.convertToDefault ( value, from, sc.uomType );
	}



	public String
	getDefaultUomName (
			String	cat )
	{
		UomSupplyCategory sc = getSupplyCategory ( cat );
		if ( sc == null )
		{
			return "";
		}

		return uomConverter.getDefaultUomName ( sc.uomType );
	}



	public String []
	getSupplyCategoryNames ()
	{
		Vector < String > catList = new Vector < String > ();

		// Each category name is listed once even when several indices share it, and the list is
		// then sorted.
		for ( int i = 1; i < scList.size (); i++ ) // SC index starts at 1
		{
			UomSupplyCategory sc = scList.get ( i );
			String cat = sc.category;
			if ( ! catList.contains ( cat ) )
			{
				catList.add ( cat );
			}
		}

		Collections.sort ( catList );

		String [] cats = new String [ catList.size () ];
		for ( int i = 0; i < cats.length; i++ )
		{
			cats [ i ] = catList.get ( i );
		}

		return cats;
	}



	public String []
	getUomLongNameArray (
			String	cat )
	{
		UomSupplyCategory sc = getSupplyCategory ( cat );
		if ( sc == null )
		{
			return null;
		}

		return uomConverter.getUomLongNameArray ( sc.uomType );
	}



	public String []
	getUomNameArray (
			String	cat )
	{
		UomSupplyCategory sc = getSupplyCategory ( cat );
		if ( sc == null )
		{
			return null;
		}

		return uomConverter.getUomNameArray ( sc.uomType );
	}



	public String
	getUomType (
			String	category )
	{
		UomSupplyCategory sc = getSupplyCategory ( category );
		if ( sc == null )
		{
			return null;
		}

		return sc.uomType;
	}



	public String
	getScName (
			int		cat )
	{
		UomSupplyCategory sc = getSupplyCategory ( cat );
		if ( sc == null )
		{
			// Returns the literal text "null" (for example, for index 0), not a null reference.
			return "null";
		}

		return sc.category;
	}



	public UomSupplyCategory
	getSupplyCategory (
			int	cat )
	{
		// An index outside 0..size-1 throws IndexOutOfBoundsException.
		return scList.get ( cat );
	}



	public UomSupplyCategory
	getSupplyCategory (
			String	cat )
	{
		Integer scIndex = slpscMap.get ( cat );
		// An unknown name gives null here, so the getters above return "" or null for it instead
		// of failing.
		if ( scIndex == null )
		{
			return null;
		}
		return scList.get ( scIndex.intValue () );
	}
}
