/*
 * Checks the Vocabulary singleton's lookups in both directions, word to value and value to word,
 * for vocabularies with one index and with two. The second test loads a small vocabulary from an
 * in-memory XML stream and captures standard error. Bad names, unknown words and unknown values
 * are reported there and answered with fallback values rather than exceptions.
 */
package com.obmelor.jtls.scenario;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class VocabularyTest {

	@Test
	public void staticVocabularyWithOneAndTwoIndexes() {
		Vocabulary v = Vocabulary.get();
		v.loadStaticVoc();

		assertEquals(15, v.getValue("Terrain_Type", "OCEAN"));
		assertEquals("POOR_ROAD", v.getWord("Terrain_Type", 2));
		// Value 3 has no word even though it lies between the minimum 1 and the maximum 15,
		// because the three entries cover only 1, 2 and 15.
		assertNull(v.getWord("Terrain_Type", 3));
		assertEquals(1, v.getMinValue("Terrain_Type"));
		assertEquals(15, v.getMaxValue("Terrain_Type"));
		assertEquals(3, v.getEntryCount("Terrain_Type"));
		assertEquals(1, v.getIndexCount("Terrain_Type"));
		assertEquals(3, v.getEntryNamesAsVector("Terrain_Type").size());

		assertEquals(2, v.getIndexCount("Side_Posture"));
		// With two indexes a word is addressed by a pair: HOSTILE is (1, 2) and NEUTRAL is (2, 1).
		// getValues returns that pair for a word.
		assertEquals("HOSTILE", v.getWord("Side_Posture", 1, 2));
		assertEquals("NEUTRAL", v.getWord("Side_Posture", 2, 1));
		assertArrayEquals(new int[] {2, 1}, v.getValues("Side_Posture", "NEUTRAL"));
		assertArrayEquals(new int[] {1, 1}, v.getMinValues("Side_Posture"));
		assertArrayEquals(new int[] {2, 2}, v.getMaxValues("Side_Posture"));
		assertArrayEquals(new String[] {"FRIEND", "HOSTILE", "NEUTRAL"}, v.getEntryNames("Side_Posture"));
		assertTrue(v.contains("Side_Posture", "FRIEND"));
	}

	@Test
	public void badRequestsAreReportedAndGiveTheFallback() {
		Vocabulary v = Vocabulary.get();
		PrintStream stderr = System.err;
		ByteArrayOutputStream reported = new ByteArrayOutputStream();
		// System.err is replaced by a buffer and restored in finally, so a failing assert does not
		// leave it redirected.
		System.setErr(new PrintStream(reported));
		try {
			v.loadVocabularyFile(new ByteArrayInputStream(
					"<voc>\n<Extra>\n<e name=\"A B\" value=\"3\"/>\n</Extra>\n</voc>".getBytes()), "extra.xml");
			// A name with white space is reported but still stored and found by its full text.
			assertEquals(3, v.getValue("Extra", "A B"));
			// An unknown word gives -1, and an unknown value gives the vocabulary name followed by
			// the value in parentheses.
			assertEquals(-1, v.getValue("Extra", "SWAMP"));
			assertEquals("Extra(99)", v.getWord("Extra", 99));
			// An unknown vocabulary counts as having no entries.
			assertEquals(0, v.getEntryCount("No_Such_Voc"));
		} finally {
			System.setErr(stderr);
		}
		String text = reported.toString();
		// The reports are matched by fragments, including the four spaces between the fields.
		assertTrue(text, text.contains("Extra has entry 'A B' which has the invalid white space"));
		assertTrue(text, text.contains("vocab=Extra    entry=SWAMP"));
		assertTrue(text, text.contains("vocab=Extra    index=99"));
		assertTrue(text, text.contains("vocab=No_Such_Voc"));
	}
}
