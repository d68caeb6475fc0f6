/*
 * Loads units of measure from whitespace-separated lines (long name, short name, type, multiplier,
 * adder) and converts values between each unit and its type's default unit, where a unit value
 * equals the default value times multiplier plus adder. configure must run first: it fills uomHash
 * (keyed by name joined with type), uomList in file order, and uomDefaultHash, then has UomManager
 * build its tables from getTypes and getDefaultUomName. completeDefault adds further units without
 * replacing existing keys. Conversions and name lookups read uomHash, while the array, iterator,
 * default and type queries walk uomList.
 */
package com.obmelor.jtls.scenario.uom;

import com.obmelor.util.DiscriminatingIterator;
import com.obmelor.util.Discriminator;
import com.obmelor.util.Distiller;
import com.obmelor.util.DistillingIterator;

import java.io.BufferedReader;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

public final class UomConverter {
	
	private static UomConverter _instance;
	
	/**
	 * Creates the shared instance on the first call and returns that same instance afterwards;
	 * UomManager's constructor takes its converter from here.
	 */
	public static UomConverter get() 
	{
		if( _instance == null )
			_instance = new UomConverter();
		return _instance;
	}
	
	/**
	 * When true, configure still renames duplicates and resets bad multipliers, but it does not
	 * throw the report.
	 */
	private boolean ignoreDuplicates;
	
	public void setIgnoreDuplicates(boolean state)
	{
		ignoreDuplicates = state;
	}
	

	/**
	 * Utility class to store name,type,multiplier for
	 * performing conversions from one unit of measure
	 * to another.
	 */
	class Uom implements Cloneable {
		String longname;
		String shortname;
		String type;
		/**
		 * Units of this unit per default unit; with multiplier 2 and adder 10, a default value of
		 * 10 is 30 in this unit.
		 */
		double multiplier;
		double adder;

		public String toString()
		{
			return "longname:"+longname+",shortname:"+shortname+",type:"+type+",multiplier:"+multiplier+",adder:"+adder;
		}

		public void setLongname(String value)
		{
			// Names and type are interned so that configure can compare names with != and
			// uomIterator can compare types by reference.
			longname = value.intern();
		}

		public void setShortname(String value)
		{
			shortname = value.intern();
		}

		public String getLongName()
		{
			return longname;
		}

		public String getShortName()
		{
			return shortname;
		}

		public String getType()
		{
			return type;
		}

		public void setType(String value)
		{
			type = value.intern();
		}
		
		/**
		 * This is a shallow copy; Object.clone throws only for classes that are not Cloneable, so
		 * the catch does not apply to Uom.
		 */
		public Object clone()
		{
			try {
				return super.clone();
			} catch( CloneNotSupportedException cnse)
			{
				return null;
			}
			
		}

	}

	/**
	 * Each unit is stored under both its long and its short name joined with its type, e.g.
	 * GALLONVOLUME.
	 */
	HashMap<String,Uom> uomHash = new HashMap<String,Uom>();
	/**
	 * Maps a type to the first unit of that type with multiplier 1, or to a copy of the type's
	 * first unit with multiplier 1 and adder 0.
	 */
	HashMap<String,Uom> uomDefaultHash = new HashMap<String,Uom>();
	/**
	 * The file order decides the defaults and which unit getType and getDefaultUom find first.
	 */
	ArrayList<Uom> uomList = new ArrayList<Uom>();


	/**
	 * Each line needs five tokens; a short or empty line throws NoSuchElementException, and a
	 * non-numeric factor throws NumberFormatException, leaving the tables partly filled.
	 */
	public void configure(BufferedReader uomdata) throws UomConverterException
	{
		// The suffix counters are shared across all types, so the second duplicate long name
		// anywhere in the file gets suffix 3.
		int longNameDup = 2;
		int shortNameDup = 2;
		
		boolean duplicate = false;
		boolean invalidMultiplier = false;
		
		ArrayList<String> uomLongName = new ArrayList<String>();
		ArrayList<String> uomShortName = new ArrayList<String>();
		ArrayList<String> uomMultiplier = new ArrayList<String>();

		// The reader is closed on exit; an IOException is swallowed, so what was read stays in
		// place and UomManager is still reconfigured.
		try (uomdata)
		{
			// Clearing first makes each call a full reload, not a merge.
			uomList.clear();
			uomHash.clear();
			uomDefaultHash.clear();
			for( String line = uomdata.readLine(); 
				line!=null; 
				line = uomdata.readLine() )
			{
				Uom uom = new Uom();
				StringTokenizer st = new StringTokenizer(line);
				uom.setLongname(st.nextToken().toUpperCase());
				uom.setShortname(st.nextToken().toUpperCase());
				uom.setType(st.nextToken().toUpperCase());
				String multiplier = st.nextToken();
				String adder = st.nextToken();
				uom.multiplier = Double.parseDouble(multiplier);
				uom.adder = Double.parseDouble(adder);
				
				// A repeated long name is kept under a numbered key: a second GALLON of type
				// VOLUME goes in as GALLON2VOLUME, while GALLONVOLUME keeps the first one.
				if( uomHash.containsKey(uom.longname+uom.type) )
				{
					String longNameExt = uom.longname+longNameDup;
					int longNameExtLen = longNameExt.length();
					int intLen = Integer.toString(longNameDup).length();
					
					// Name plus suffix is capped at 15 characters: a 16-character name with suffix
					// 2 is cut to 14 characters before the 2 is added.
					if(longNameExtLen > 15)
					{
						String subStr = uom.longname.substring(0, 15-intLen);
						uomHash.put(subStr + longNameDup+uom.type, uom);
					}
					else
					{
						uomHash.put(uom.longname+longNameDup+uom.type, uom);
						}
					
					duplicate = true;
					longNameDup++;
					
					uomLongName.add(String.format("%s\t%s\t%s",uom.longname, uom.shortname, uom.type));
				}
				else
				{
					uomHash.put(uom.longname+uom.type, uom);
				}
				
				// The != test on interned strings skips this branch when the short and long names
				// are equal; otherwise the long-name put just above would make every such unit
				// look duplicated.
				if( uomHash.containsKey(uom.shortname+uom.type) && uom.longname != uom.shortname)
				{
					String shortNameExt = uom.shortname+shortNameDup;
					int shortNameExtLen = shortNameExt.length();
					int intLen = Integer.toString(shortNameDup).length();
					
					// Short name plus suffix is capped at 5 characters, so LITER with suffix 2
					// becomes LITE2.
					if(shortNameExtLen > 5)
					{
						String subStr = uom.shortname.substring(0, 5-intLen);
						uomHash.put(subStr + shortNameDup+uom.type, uom);
					}
					else
					{
						uomHash.put(uom.shortname+shortNameDup+uom.type, uom);
					}
					duplicate = true;
					shortNameDup++;
					
					uomShortName.add(String.format("%s\t%s\t%s",uom.longname, uom.shortname, uom.type));
				}
				else
				{
					uomHash.put(uom.shortname+uom.type, uom);
				}
				
				// A zero multiplier would divide by zero in convertToDefault; it is reported and
				// set to 1 before the default check below, so that unit can become its type's
				// default.
				if (uom.multiplier <=0.0)
				{
					invalidMultiplier = true;
					uomMultiplier.add(String.format("%s\t%s\t%f",uom.longname, uom.shortname, uom.multiplier));
					uom.multiplier = 1;
				}

				uomList.add(uom);
				if( uom.multiplier == 1.0 && (! uomDefaultHash.containsKey(uom.type)))
					uomDefaultHash.put(uom.type, uom);
			}
			uomdata.close();
			uomList.trimToSize();
			// A type with no multiplier-1 unit gets a clone of its first unit, so the list entry
			// keeps its real factors.
			Iterator<Uom> iter = uomList.iterator();
			while( iter.hasNext())
			{
				Uom uom = iter.next();
				if( !uomDefaultHash.containsKey(uom.type)) {
					uom = (Uom)uom.clone();
					uom.multiplier = 1;
					uom.adder = 0;
					uomDefaultHash.put(uom.type, uom);

				}
			}
			
			// Throwing here leaves all three tables filled but skips the UomManager call at the
			// end.
			if((duplicate || invalidMultiplier) && !ignoreDuplicates)
			{
				invalidMultiplier = false;
				duplicate = false;
				
				StringBuilder sb = new StringBuilder();
				// The report is a header followed by one section per non-empty list, with each
				// entry on its own tab-indented line.
				String message = Messages.getString("UomConverter.ErrorMessage").trim();
				sb.append(message);
				sb.append("\n\n");
				if(! uomLongName.isEmpty())
				{
					sb.append(Messages.getString("UomConverter.DuplicateLongName").trim());
					sb.append("\n\n");
					for(String s: uomLongName)
					{
						sb.append(MessageFormat.format("\t{0}", s));
						sb.append("\n");
					}
				}
				if(! uomShortName.isEmpty())
				{
					sb.append("\n");
					sb.append(Messages.getString("UomConverter.DuplicateShortName").trim());
					sb.append("\n");
					for(String s: uomShortName)
					{
						sb.append(MessageFormat.format("\t{0}", s));
						sb.append("\n");
					}
				}
				if(! uomMultiplier.isEmpty())
				{
					sb.append("\n");
					sb.append(Messages.getString("UomConverter.InvalidMultiplier").trim());
					sb.append("\n");
					for(String s: uomMultiplier)
					{
						sb.append(MessageFormat.format("\t{0}", s));
						sb.append("\n");
					}
				}

				throw new UomConverterException(sb.toString()); 

			}

		} catch (IOException e)
		{
		}
		UomManager.get().configure();
	}

	/**
	 * Adds units without renaming or reporting: a unit is stored only under whichever of its keys
	 * are still free, and it joins uomList only if at least one key was new. Multipliers are not
	 * checked and defaults are not updated.
	 */
	public void completeDefault(BufferedReader br)
	{
		try (br)
		{
			for( String line = br.readLine(); 
			line!=null; 
			line = br.readLine() )
			{
				Uom uom = new Uom();
				StringTokenizer st = new StringTokenizer(line);
				uom.setLongname(st.nextToken().toUpperCase());
				uom.setShortname(st.nextToken().toUpperCase());
				uom.setType(st.nextToken().toUpperCase());
				String multiplier = st.nextToken();
				String adder = st.nextToken();
				uom.multiplier = Double.parseDouble(multiplier);
				uom.adder = Double.parseDouble(adder);
				boolean added = false;
				String key = uom.shortname+uom.type;
				if( !uomHash.containsKey(key)) {
					uomHash.put(key, uom);
					added = true;
				}
				key = uom.longname+uom.type;
				if( !uomHash.containsKey(key)) {
					uomHash.put(key, uom);
					added = true;
				}
				if( added)
				{
					uomList.add(uom);
				}
			}
			br.close();
		} catch (IOException e)
		{
		}
	}

	/**
	 * The default value is (value - adder) / multiplier, so 30 with multiplier 2 and adder 10
	 * gives 10. Keys are upper case and the lookup is case-sensitive; an unknown key returns the
	 * value unchanged.
	 */
	public float convertToDefault(float value, String from, String type)
	{
		if( from.equalsIgnoreCase(ton_gal) )
		{
			return value;
		}
		Uom uom = uomHash.get(from+type);
		if ( uom == null)
			return value;
		
		return  (float) ((value - uom.adder) / uom.multiplier);
	}

	/**
	 * Here from must already be the joined name+type key.
	 */
	public float convertToDefault(float value, String from )
	{
		if( from.equalsIgnoreCase(ton_gal) )
		{
			return value;
		}
		Uom uom = uomHash.get(from);
		if ( uom == null)
			return value;
		return  (float) ((value - uom.adder) / uom.multiplier);
	}

	public double convertToDefault(double value, String from, String type)
	{
		if( from.equalsIgnoreCase(ton_gal) )
		{
			return value;
		}
		Uom uom = uomHash.get(from+type);
		if ( uom == null)
			return value;
		return  (value - uom.adder) / uom.multiplier; 
	}

	public double convertToDefault(double value, String from )
	{
		if( from.equalsIgnoreCase(ton_gal) )
		{
			return value;
		}
		Uom uom = uomHash.get(from);
		if ( uom == null)
			return value;
		return (value - uom.adder) / uom.multiplier;
	}

	/**
	 * The value is parsed as a float, so non-numeric text throws NumberFormatException.
	 */
	public String convertToDefault( String value, String from, String type)
	{
		return String.format("%s",convertToDefault( Float.parseFloat( value), from, type));
	}

	/**
	 * This is the inverse of convertToDefault: default 10 with multiplier 2 and adder 10 gives 30.
	 */
	public float convertFromDefault( float value, String to, String type)
	{
		if( to.equalsIgnoreCase(ton_gal) )
		{
			return value;
		}
		Uom uom = uomHash.get(to+type);
		if ( uom == null)
			return value;
		return (float)( (value * uom.multiplier) + uom.adder) ;
	}

	public float convertFromDefault( float value, String to )
	{
		if( to.equalsIgnoreCase(ton_gal) )
		{
			return value;
		}
		Uom uom = uomHash.get(to);
		if ( uom == null)
			return value;
		return (float) ((value * uom.multiplier) + uom.adder);
	}

	public double convertFromDefault( double value, String to )
	{
		if( to.equalsIgnoreCase(ton_gal) )
		{
			return value;
		}
		Uom uom = uomHash.get(to);
		if ( uom == null)
			return value;
		return (value * uom.multiplier) + uom.adder;
	}

	public String convertFromDefault( String value, String to, String type)
	{
		return String.format("%s",convertFromDefault( Float.parseFloat( value), to, type));
	}

	/**
	 * Only the unit names are upper-cased here, so type must already be upper case.
	 */
	public String convert(String value, String from, String to, String type)
	{
		to = to.toUpperCase();
		from = from.toUpperCase();
		return convertFromDefault( convertToDefault(value,from, type), to, type);
	}

	/**
	 * Names are not upper-cased here, so lower-case names miss the lookup and the value passes
	 * through unchanged.
	 */
	public float convert(float value, String from, String to, String type)
	{
		float defaultValue = convertToDefault(value, from, type);
		float newValue = convertFromDefault(defaultValue, to, type);

		return newValue;
	}

	String ton_gal = "TON_GAL";
	String[] tg = { ton_gal };

	/**
	 * An unknown unit returns the upper-cased joined key rather than the input; for example, gal
	 * with volume yields GALVOLUME.
	 */
	public String getUomShortName(String uomText, String type)
	{
		type = type.toUpperCase();
		uomText = uomText.toUpperCase();
		uomText = uomText.toUpperCase()+type.toUpperCase();
		Uom uom = uomHash.get(uomText);
		if( uom == null)
			return uomText;
		return uom.shortname;
	}

	public String getUomLongName(String uomText, String type)
	{
		type = type.toUpperCase();
		uomText = uomText.toUpperCase();
		uomText = uomText.toUpperCase()+type.toUpperCase();
		Uom uom = uomHash.get(uomText);
		if( uom == null)
			return uomText;
		return uom.longname;
	}

	String[] ton_gal_array = { "TON_GAL" } ;

	/**
	 * Returns the distinct short names sorted, or null when the type has none; TON_GAL returns the
	 * same array instance on every call.
	 */
	public String[] getUomNameArray(String type) 
	{
		type = type.toUpperCase();
		if( type.equals("TON_GAL"))
		{
			return ton_gal_array;
		}
		HashSet<String> set = new HashSet<String>();
		Iterator<Uom> iter = uomList.iterator();
		while( iter.hasNext())
		{
			Uom uom = iter.next();
			if( uom.type.equals(type) )
			{
				set.add(uom.shortname);
			}
		}
		if( set.size() == 0)
			return null;
		
		ArrayList<String> l = new ArrayList<String>(set);
		Collections.sort(l);
		String[] arr = new String[l.size()];
		for( int i=0; i< arr.length; i++)
			arr[i] = l.get(i).intern();
		
		return arr;
	}
	
	private static class ShortnameDistiller implements Distiller
	{
		public Object distill(Object uom)
		{
			return ((Uom)uom).shortname;
		}
		static ShortnameDistiller instance = new ShortnameDistiller();
	}
	
	public Iterator<?> uomNameIterator( String type)
	{
		return new DistillingIterator(uomIterator(type), ShortnameDistiller.instance);
	}
	private static class LongnameDistiller implements Distiller
	{
		public Object distill(Object uom)
		{
			return ((Uom)uom).longname;
		}
		static LongnameDistiller instance = new LongnameDistiller();
		
	}
	public Iterator<?> uomLongnameIterator( String type)
	{
		return new DistillingIterator(uomIterator(type), LongnameDistiller.instance);
	}
	/**
	 * The type is compared by reference with the interned argument, which works because setType
	 * interns; the argument is not upper-cased, so its case must match exactly.
	 */
	public Iterator<?> uomIterator( String type)
	{
		final String typeView = type.intern();
		return new DiscriminatingIterator(uomList, new Discriminator<Object>() {
			public boolean isValid(Object uom)
			{
				return ((Uom)uom).type == typeView;
			}
		});
	}
	
	public String getDefaultUomName(String type)
	{
		Uom uom = getDefaultUom( type);
		if( uom == null) 
			return "";
		return uom.shortname;
	}
	public String getDefaultUomLongName(String type)
	{
		Uom uom = getDefaultUom( type);
		if( uom == null) 
			return "";
		return uom.longname;
	}
	/**
	 * Scans uomList rather than uomDefaultHash, so a type with no multiplier-1 unit gets its first
	 * real unit, not the clone; the type must match exactly.
	 */
	public Uom getDefaultUom(String type)
	{
			// first look if there is a default entry in the list
			Iterator<Uom> iter = uomList.iterator();
			while( iter.hasNext() )
			{
				Uom uom = iter.next();
				if( uom.type.equals(type) && uom.multiplier == 1)
				{
					return uom;
				}
			}
			// default entry not found so take the first entry
			iter = uomList.iterator();
			while( iter.hasNext() )
			{
				Uom uom = iter.next();
				if( uom.type.equals(type) )
				{
					return uom;
				}
			}
		return null;
	}


	/**
	 * Unlike getUomNameArray, this keeps repeated names and does not intern them.
	 */
	public String[] getUomLongNameArray(String type) 
	{
		type = type.toUpperCase();
		if( type.equals("TON_GAL"))
		{
			return ton_gal_array;
		}
		ArrayList<String> l = new ArrayList<String>();
		Iterator<Uom> iter = uomList.iterator();
		while( iter.hasNext())
		{
			Uom uom = iter.next();
			if( uom.type.equals(type) )
			{
				l.add(uom.longname);
			}
		}
		if( l.size() == 0)
			return null;
		Collections.sort(l);
		String[] arr = new String[l.size()];
		for( int i=0; i< arr.length; i++)
			arr[i] = l.get(i);
		return arr;
	}

	/**
	 * Returns the type of the first unit in file order whose short or long name matches, or an
	 * empty string.
	 */
	public String getType(String shortname)
	{
		shortname  = shortname.toUpperCase();
		if( shortname.equals("TON_GAL")) return "TON_GAL";
		Iterator<Uom> iter = uomList.iterator();
		while( iter.hasNext())
		{
			Uom uom = iter.next();
			if( shortname.equals( uom.shortname) || shortname.equals(uom.longname) )
			{
				return uom.type;
			}
		}
		return "";
	}
	
	/**
	 * Returns an empty array before any units are loaded.
	 */
	public String[] getTypes()
	{
		Vector<String> typeList = new Vector<String>();
		Iterator<Uom> iter = uomList.iterator();
		while( iter.hasNext())
		{
			Uom uom = iter.next();
			String type = uom.type;
			if( !typeList.contains(type))
				typeList.add(type);
		}
		Collections.sort(typeList);
		String[] types = new String[typeList.size()];
		for(int i = 0; i<types.length; i++)
		{
			types[i] = typeList.get(i);
		}
		return types;
	}
}
