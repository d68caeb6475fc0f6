/*
 * Checks the unit-of-measure classes against the test resources through their shared get()
 * instances. Before each test the supply-category converter is loaded from the vocabulary XML and
 * category list, then the unit converter from units.txt. Tests that load other tables or change
 * current units depend on that reload running again before the next test.
 */
package com.obmelor.jtls.scenario.uom;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/**
 * Joins the part as a caller does: the supply categories first, then the unit table, which
 * configures UomManager.
 */
public class UomTest {

	@Before
	public void configure() throws Exception
	{
		UomSupplyCategoryConverter.get().configure(getClass().getResourceAsStream("/dynamic_voc.xml"),
				getClass().getResourceAsStream("/supply_categories.txt"));
		// Duplicates are made errors again because another test switches ignoring on for the
		// shared instance, which would otherwise carry over.
		UomConverter.get().setIgnoreDuplicates(false);
		UomConverter.get().configure(new BufferedReader(new InputStreamReader(getClass().getResourceAsStream("/units.txt"))));
	}

	/**
	 * Drains an iterator into a list so its order can be compared with Arrays.asList.
	 */
	private static List<Object> list(Iterator<?> it)
	{
		List<Object> l = new ArrayList<Object>();
		while( it.hasNext() )
			l.add(it.next());
		return l;
	}

	@Test
	public void converterConvertsWithinOneTypeAndListsUnits() throws Exception
	{
		UomConverter c = UomConverter.get();
		assertEquals(1.0f, c.convert(1000f, "KG", "STON", "DRY_WEIGHT"), 1e-6);
		// The String overload returns the result as text, and lower-case unit names such as c and
		// f are accepted.
		assertEquals("212.0", c.convert("100", "c", "f", "TEMPERATURE"));
		// This overload gets no type argument; 212 given as FTEMPERATURE is expected to come back
		// as 100.
		assertEquals(100.0, c.convertToDefault(212.0, "FTEMPERATURE"), 1e-9);
		assertEquals("TEMPERATURE", c.getType("fahrenheit"));
		assertArrayEquals(new String[] {"DRY_WEIGHT", "TEMPERATURE", "WET_WEIGHT"}, c.getTypes());
		// The array comes back sorted, GAL before L, while the iterators below keep table order, L
		// before GAL.
		assertArrayEquals(new String[] {"GAL", "L"}, c.getUomNameArray("wet_weight"));
		assertEquals(Arrays.asList("L", "GAL"), list(c.uomNameIterator("WET_WEIGHT")));
		assertEquals(Arrays.asList("LITER", "GALLON"), list(c.uomLongnameIterator("WET_WEIGHT")));

		// KG appears again here with multiplier 5 and LB is new. The asserts below expect LB
		// appended after the existing units while KG still converts 7 to 7, so the existing entry
		// is kept.
		c.completeDefault(new BufferedReader(new StringReader("POUND LB DRY_WEIGHT 2.2 0\nKILOGRAM KG DRY_WEIGHT 5 0\n")));
		assertEquals(2.2f, c.convertFromDefault(1f, "LB", "DRY_WEIGHT"), 1e-6);
		assertEquals(7f, c.convertToDefault(7f, "KG", "DRY_WEIGHT"), 0);
		assertEquals(Arrays.asList("KG", "STON", "LB"), list(c.uomNameIterator("DRY_WEIGHT")));
	}

	@Test
	public void duplicatesAndInvalidMultipliersAreReported() throws Exception
	{
		// Three problems: METER repeats a long name, MILE reuses the short name M, and MILE has
		// multiplier 0.
		String table = "METER M LENGTH 1 0\nMETER MTR LENGTH 2 0\nMILE M LENGTH 0 0\n";
		try
		{
			UomConverter.get().configure(new BufferedReader(new StringReader(table)));
			fail();
		} catch (UomConverterException e)
		{
			// The message starts with the general error text and lists each problem with its line,
			// tab separated; the multiplier is printed with six decimals.
			String m = e.getMessage();
			assertTrue(m.startsWith(Messages.getString("UomConverter.ErrorMessage") + "\n\n"));
			assertTrue(m.contains(Messages.getString("UomConverter.DuplicateLongName") + "\n\n\tMETER\tMTR\tLENGTH\n"));
			assertTrue(m.contains(Messages.getString("UomConverter.DuplicateShortName") + "\n\tMILE\tM\tLENGTH\n"));
			assertTrue(m.contains(Messages.getString("UomConverter.InvalidMultiplier") + "\n\tMILE\tM\t0.000000\n"));
		}
		// the table stays loaded, with the invalid multiplier replaced by 1
		assertEquals(5f, UomConverter.get().convertToDefault(5f, "MILE", "LENGTH"), 0);

		// With duplicates ignored the same table loads without an exception.
		UomConverter.get().setIgnoreDuplicates(true);
		UomConverter.get().configure(new BufferedReader(new StringReader(table)));
		assertEquals("M", UomManager.get().getUom("LENGTH"));
	}

	@Test
	public void supplyCategoryConverterConvertsByCategoryAndSlpName() throws Exception
	{
		UomSupplyCategoryConverter sc = UomSupplyCategoryConverter.get();
		// The unit type comes from the category, so AMMO is expected to give the same 1000 KG to 1
		// STON result as DRY_WEIGHT.
		assertEquals(1.0, sc.convert(1000f, "KG", "STON", "AMMO"), 1e-9);
		assertEquals(8.0, sc.convert(2f, "GAL", "L", "DIESEL"), 1e-9);
		assertArrayEquals(new String[] {"AMMO", "FOOD", "FUEL"}, sc.getSupplyCategoryNames());
		// ARTY_AMMO and DIESEL are looked up by SLP name yet resolve to their category's units and
		// type.
		assertArrayEquals(new String[] {"KG", "STON"}, sc.getUomNameArray("ARTY_AMMO"));
		assertEquals("WET_WEIGHT", sc.getUomType("DIESEL"));
		assertEquals("KG", sc.getDefaultUomName("FOOD"));
		assertEquals("FOOD", sc.getScName(3));

		// a category of another type keeps the lines after it in step
		sc.configure(getClass().getResourceAsStream("/dynamic_voc.xml"),
				new ByteArrayInputStream("1 AMMO DRY\n2 FUEL BULK\n3 FOOD S_P\n".getBytes()));
		assertEquals("DRY_WEIGHT", sc.getUomType("FOOD"));
	}

	@Test
	public void managerConvertsToTheCurrentUnits() throws Exception
	{
		UomManager m = UomManager.get();
		assertEquals("KG", m.getUom("AMMO"));
		assertEquals("L", m.getSupplyCategoryUom(2));
		assertEquals("C", m.getUom("TEMPERATURE"));

		// Changing an entry's current unit changes what convertValue returns: 100 in the default C
		// becomes 212.
		m.getUomTableEntry("TEMPERATURE").setCurrentUom("F");
		assertEquals(212f, m.convertValue(100f, "TEMPERATURE"), 1e-4);
		m.getScUomTableEntry(2).setCurrentUom("GAL");
		// FUEL is index 2, so the name form and the three-argument index form both expect 8 L to
		// become 2 GAL.
		assertEquals(2f, m.convertValue(8f, "FUEL"), 1e-6);
		assertEquals(2f, m.convertValue(8f, 0, 2), 1e-6);

		// An unknown type yields 0 rather than an exception, and its unit is the not-applicable
		// text.
		assertEquals(0f, m.convertValue(5f, "NO_SUCH_TYPE"), 0);
		assertEquals(Messages.getString("UomManager.NotApplicable"), m.getUom("NO_SUCH_TYPE"));

		// indexes 4 and 5 share the name FUEL
		String voc = "<vocabulary><dynamic.voc><Supply_Category><entry name=\"AMMO\" value=\"1\"/>"
				+ "<entry name=\"FUEL\" value=\"2\"/><entry name=\"FOOD\" value=\"3\"/><entry name=\"FUEL\" value=\"4\"/>"
				+ "<entry name=\"FUEL\" value=\"5\"/></Supply_Category><SLP_Category_Name/></dynamic.voc></vocabulary>";
		UomSupplyCategoryConverter.get().configure(new ByteArrayInputStream(voc.getBytes()),
				new ByteArrayInputStream("1 AMMO DRY\n2 FUEL WET\n3 FOOD S_P\n4 FUEL WET\n5 FUEL WET\n".getBytes()));
		// UomConverter is configured again because, per the class comment, that is what sets up
		// UomManager. Without it the new categories would not reach the manager, and index 4 is
		// then expected to report L.
		UomConverter.get().configure(new BufferedReader(new InputStreamReader(getClass().getResourceAsStream("/units.txt"))));
		assertEquals("L", m.getSupplyCategoryUom(4));
	}
}
