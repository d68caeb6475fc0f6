package com.obmelor.jtls.scenario.uom;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.StringTokenizer;

public final class UomManager {
	private static UomManager _instance;

	public static UomManager get() 
	{
		if( _instance == null)
			_instance = new UomManager();
		return _instance;
	}

	private final UomConverter uomConverter;

	private final UomSupplyCategoryConverter scConverter;

	private final Hashtable<String,UomData> uomTable;

	private final HashMap<Integer,UomData> scUomMap;

	private final Hashtable<String,String> originalTypesLookup;
	private final Hashtable<String,String> newTypesLookup;

	/**
	 * Builds a display name per type by splitting on underscore or space and capitalizing each
	 * word, with a trailing space: "DRY_WEIGHT" gives "Dry Weight ". Entries are overwritten,
	 * never removed.
	 */
	void configure()
	{
		String[] uomtypes = uomConverter.getTypes();
		for( int i=0; i< uomtypes.length; i++)
		{
			String type = "";
			String str = uomtypes[i];
			StringTokenizer tok = new StringTokenizer(str,"_ ");
			while( tok.hasMoreTokens())
			{
				str = tok.nextToken();
				type += str.substring(0,1) + str.substring(1).toLowerCase() +" "; 
			}
			originalTypesLookup.put(type, uomtypes[i]);
			newTypesLookup.put(uomtypes[i], type);
			String currentUom = uomConverter.getDefaultUomName(uomtypes[i]);
			UomData uom = new UomData();
			uom.setType(type);
			uom.setCurrentUom(currentUom);
			uomTable.put(uomtypes[i], uom);
		}
		String[] scNames = scConverter.getSupplyCategoryNames();
		for( int i=0; i< scNames.length; i++)
		{
			String currentUom = scConverter.getDefaultUomName(scNames[i]);
			UomSupplyCategory sc = scConverter.getSupplyCategory(scNames[i]);
			UomData uom = new UomData();
			uom.setType(scNames[i]);
			uom.setCurrentUom( currentUom );
			scUomMap.put(new Integer(sc.getIndex()), uom);
		}
	}
	
	public UomManager()
	{
		uomConverter = UomConverter.get();
		scConverter = UomSupplyCategoryConverter.get();
		uomTable = new Hashtable<String,UomData>();
		scUomMap = new HashMap<Integer,UomData>();
		originalTypesLookup = new Hashtable<String,String>();
		newTypesLookup = new Hashtable<String,String>();
	}

	/**
	 * Supply categories are checked first. Otherwise the type must be in its original upper-case
	 * form; an unknown type yields 0, not the value. The converter key is the current unit name
	 * joined to the type.
	 */
	public float convertValue(float value, String originalUomType)
	{
		UomSupplyCategory sc;
		sc = scConverter.getSupplyCategory( originalUomType );
		// If 'sc' is not null, then we know that the original type passed in is a supply
		// category type, i.e. S/P, WET, DRY
		if( sc != null )
		{
			UomData uom = scUomMap.get(new Integer(sc.getIndex()));
			return (float) scConverter.convertFromDefault(value, uom.getCurrentUom(), originalUomType);
		}
		String uomType = newTypesLookup.get(originalUomType);
		if(uomType == null)
			return 0f;
		UomData uom = uomTable.get(originalUomType);
		return uomConverter.convertFromDefault(value, uom.getCurrentUom() + originalUomType);
	}
	/**
	 * slp is ignored.
	 */
	public float convertValue(float value, int slp, int sc)
	{
		String uomTypeIn = scConverter.getScName(sc); //should be original format
		return convertValue(value, uomTypeIn);
	}

	boolean latLonFormat = true;
	public boolean isLatLonFormat() { return latLonFormat; }
	public void setLatLonFormat(boolean state) { latLonFormat = state; }
	
	int precision = 1;
	public int getPrecision() { return precision; }
	public void setPrecision(int precision) { 
		if( precision<0) throw new IllegalArgumentException("precision must be >=0");  
		this.precision = precision; 
	}

	public String getUom(String originalUomType)
	{
		UomSupplyCategory sc;
		sc = scConverter.getSupplyCategory(originalUomType);
		UomData uom;
		if( sc != null )
		{
			uom = scUomMap.get( new Integer(sc.getIndex()) );
		}
		else
		{
			String uomType = newTypesLookup.get(originalUomType);
			if(uomType == null)
				return Messages.getString("UomManager.NotApplicable");
			uom = uomTable.get(originalUomType);
		}
		return uom.getCurrentUom();
	}
	public String getSupplyCategoryUom(int slp, int sc)
	{
		return getSupplyCategoryUom(sc);
	}
	/**
	 * Looks up by category index first, then by the index that configure mapped for the category's
	 * name (several indexes can share one name), then falls back to treating the category name as
	 * a plain unit type.
	 */
	public String getSupplyCategoryUom(int sc)
	{
		String uomTypeIn = scConverter.getScName(sc);
		UomData uom = scUomMap.get(new Integer(sc));
		if(uom == null && scConverter.getSupplyCategory(uomTypeIn) != null)
			uom = scUomMap.get(new Integer(scConverter.getSupplyCategory(uomTypeIn).getIndex()));
		if(uom == null){
			String uomType = newTypesLookup.get(uomTypeIn);
			if(uomType == null)
				return Messages.getString("UomManager.NotApplicable");
			uom = uomTable.get(uomTypeIn);
		}
		return uom.getCurrentUom();
	}
	public UomSupplyCategory getSupplyCategory(String cat)
	{
		return scConverter.getSupplyCategory(cat);
	}
	
	/**
	 * Put a key,value pair in uomTable 
	 * @param key 
	 * @param uom 
	 */
	public void setUomTableEntry(String key, UomData uom){
		uomTable.put(key, uom);
	}
	
	/**
	 * For a given key, return its associated value from the uomTable
	 * @param key 
	 * @return UomData
	 */
	public UomData getUomTableEntry(String key){
		return uomTable.get(key);
	}
	
	/**
	 * Put an Integer key,value pair in scUomMap 
	 * @param key 
	 * @param uom 
	 */
	public void setScUomTableEntry(Integer key, UomData uom){
		scUomMap.put(key, uom);
	}
	
	/**
	 * For a given Integer key, return its associated value from scUomMap
	 * @param key
	 * @return UomData
	 */
	public UomData getScUomTableEntry(Integer key){
		return scUomMap.get(key);
	}
}
