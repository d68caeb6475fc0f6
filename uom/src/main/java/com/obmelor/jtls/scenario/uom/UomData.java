package com.obmelor.jtls.scenario.uom;

/** Holds a unit of measure type together with its current and previous unit of measure.
 */

public class UomData
{
	private String type;
	private String name = null;  // the name of the currently used uom
	private String previous = null; // the name of the uom previously used if set, otherwise it will equal currentUom
	
	public String getType() { return type; }
	public void setType(String type) { this.type = type; }
	
	public String getCurrentUom() { return name; }
	/**
	 * The first call sets current and previous to the same name. Later calls move the old current
	 * into previous: setting "A" then "B" leaves current B and previous A.
	 */
	public void setCurrentUom(String currentUom) { 
		previous = name; 
		name = currentUom; 
		if( previous == null) previous = name;
	}
	
	public String getPreviousUom() { return previous; }
	
	public String toString()
	{
		return "[Type = "+type+", Uom = "+name+", Previous = "+previous+"]";
	}
}
