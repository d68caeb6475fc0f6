/*
 * Loads named vocabularies from XML into a process-wide singleton and answers lookups between
 * entry names and their one- or two-part integer values. Each load runs a fresh VocabHandler over
 * the SAX stream. The handler treats the first element as the document root, the next as a
 * vocabulary name, and every element after that as an entry. On the vocabulary's closing tag it
 * packs the entries into a VocabInfo stored in vocabMap under that name. The lookup methods only
 * read vocabMap and fall back to a default value on failure, some after showing an error dialog;
 * loads add or replace vocabularies by name, and only clear() removes them.
 */
package com.obmelor.jtls.scenario;

import com.obmelor.swing.ExceptionDisplayFrame;
import com.obmelor.util.xml.SaxHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class Vocabulary {
	private Vocabulary() {}

	private static Vocabulary _instance = new Vocabulary();

	public static Vocabulary get() {
		return _instance;
	}

	public void loadStaticVoc() {
        // The path is $JGAME/data/static_voc.xml; if JGAME is unset, getenv returns null, the path
        // starts with the text "null", and the failed open is only printed.
        String vocab = System.getenv("JGAME") + File.separator + "data" + File.separator + "static_voc.xml";
        loadVocabularyFile(vocab);
	}
	
	public void loadVocabularyFile(String vocabFile) {
		try {		
			// Set before opening so the warning about spaces in a value attribute can name this
			// file; it stays set even if the open fails.
			current_vocabulary_filename = vocabFile;
			// Parse errors are caught and printed by the stream overload; this catch handles only
			// failure to open the file.
			loadVocabularyFile(new FileInputStream(vocabFile));
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Leaves current_vocabulary_filename unchanged; the overload that takes a name sets it for
	 * warnings.
	 */
	public void loadVocabularyFile(InputStream vocabFile) {
		// A new handler per call, so its root, vocabulary and line-count state start fresh for
		// each stream. A bad attribute or malformed XML aborts the parse, but vocabularies whose
		// closing tag was already reached stay in vocabMap.
		SaxHelper helper = new SaxHelper(new VocabHandler());
		
		try {
			helper.parse(vocabFile);										
		}
		catch(Exception e) {			
			e.printStackTrace();
		}
	}

	public void loadVocabularyFile(InputStream vocabFile, String name) {
		SaxHelper helper = new SaxHelper(new VocabHandler());
		
		try {
			current_vocabulary_filename = name;
			helper.parse(vocabFile);										
		}
		catch(Exception e) {			
			e.printStackTrace();
		}
	}	
	
	public void clear() {
		vocabMap.clear();
	}
	
	public boolean contains(String vocab, String entry) {
		try {
			// An unknown vocab makes info null; the exception is printed and false is returned,
			// the same answer as for an absent entry.
			VocabInfo info = vocabMap.get(vocab);
			return info.wordValueMap.containsKey(entry);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public int getValue(String vocab, String entry) {
		try {
			VocabInfo info = vocabMap.get(vocab);
			// Only the first index is returned, which is index1 for a two-index vocabulary. An
			// unknown vocabulary or entry causes a null dereference, an error dialog and -1.
			int[] indexes = info.wordValueMap.get(entry);
			return indexes[0];
		}
		catch(Exception e) {
			ExceptionDisplayFrame.showMessageDialog(
					"Vocabulary entry request not understood\n" +
					"    vocab=" + vocab + "    entry=" + entry + "\n", e);
		}
		return -1;
	}
	
	public int[] getValues(String vocab, String entry) {
		try {
			VocabInfo info = vocabMap.get(vocab);
			// Returns the stored array itself (length 1 or 2), so changing it changes the
			// vocabulary. An unknown entry returns null with no dialog; only an unknown vocabulary
			// falls through to a fresh zeroed int[2].
			return info.wordValueMap.get(entry);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		
		return new int[2];
	}
	
	public String getWord(String vocab, int value) {
		try {
			VocabInfo info = vocabMap.get(vocab);
			
			// wordArray is offset by the smallest value: with values 3..7, value 5 is read from
			// slot 2.
			int adjustedValue = value - info.mins[0];
			// A value of 0 below the range yields "" instead of an error: with mins[0]=1, value 0
			// gives adjusted -1. A gap inside the range returns null from the array, and any other
			// out-of-range value throws, shows a dialog and returns e.g. "vocab(9)".
			if (value == 0 && adjustedValue < 0)
				return "";
			else
				return info.wordArray[0][adjustedValue];
		}
		catch(Exception e) {
			ExceptionDisplayFrame.showMessageDialog(
					"Vocabulary entry request not understood\n" +
					"    vocab=" + vocab + "    index=" + value + "\n", e);
		}
		return vocab + "(" + value + ")";
	}
	
	public String getWord(String vocab, int index1, int index2) {
		try {
			VocabInfo info = vocabMap.get(vocab);
			
			// Each index is offset by its own minimum; with mins {1,0}, (2,3) reads
			// wordArray[1][3]. For a one-index vocabulary mins has length 1, so mins[1] throws and
			// the dialog path returns null.
			int adjusted1 = index1 - info.mins[0];
			int adjusted2 = index2 - info.mins[1];
			return info.wordArray[adjusted1][adjusted2];
		}
		catch(Exception e) {
			ExceptionDisplayFrame.showMessageDialog(
					"Vocabulary entry request not understood\n" +
					"    vocab=" + vocab + "    index1=" + index1 + "\n" +
					"    index2=" + index2 + "\n", e);
		}
		return null;
	}
	
	public String[] getEntryNames(String vocab) {
		try {
			VocabInfo info = vocabMap.get(vocab);
			// Names are in file order and repeat if the file repeats a name; this is the stored
			// array, not a copy.
			return info.entryNames;
		}
		catch(Exception e) {
			ExceptionDisplayFrame.showMessageDialog(
					"Vocabulary entry request not understood\n" +
					"    vocab=" + vocab, e);				
		}
		
		return null;
	}
	
	public Vector<String> getEntryNamesAsVector(String vocab) {
		Vector<String> values = new Vector<String>();
		// getEntryNames returns null after its dialog for an unknown vocabulary, which becomes an
		// empty vector here.
		String[] names = getEntryNames(vocab);
		if(names != null)
			values.addAll(Arrays.asList(names));
		return values;
	}
	
	public int getEntryCount(String vocab) {
		try {
			VocabInfo info = vocabMap.get(vocab);
			return info.entryCount;
		}
		catch(Exception e) {
			ExceptionDisplayFrame.showMessageDialog(
					"Vocabulary entry request not understood\n" +
					"    vocab=" + vocab, e);				
		}
		return 0;
	}
	
	public int getIndexCount(String vocab) {
		try {
			VocabInfo info = vocabMap.get(vocab);
			return info.indexCount;
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		
		return 0;
	}

	public int getMinValue(String vocab) {
		try {
			VocabInfo info = vocabMap.get(vocab);
			// Only the first index's range is reported; the fallback 0 cannot be told apart from a
			// real minimum of 0.
			return info.mins[0];
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		
		return 0;		
	}

	public int getMaxValue(String vocab) {
		try {
			VocabInfo info = vocabMap.get(vocab);
			return info.maxs[0];
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		
		return 0;
	}
	
	public int[] getMinValues(String vocab) {		
		try {
			VocabInfo info = vocabMap.get(vocab);
			// The stored array has length indexCount; only the fallback always has length 2.
			return info.mins;
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		
		return new int[2];
	}

	public int[] getMaxValues(String vocab) {		
		try {
			VocabInfo info = vocabMap.get(vocab);
			return info.maxs;
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		
		return new int[2];
	}


	/**
	 * Keyed by the vocabulary element's name exactly as written; a later vocabulary with the same
	 * name replaces the earlier one.
	 */
	private final HashMap<String, VocabInfo> vocabMap = new HashMap<String, VocabInfo>();
	
	/**
	 * wordValueMap maps a name to its indexes, wordArray maps offset indexes back to names, and
	 * entryNames keeps file order; mins and maxs have one slot per index.
	 */
	private class VocabInfo {		
		public int entryCount;
		public int indexCount;
		public int mins[];
		public int maxs[];
		public HashMap<String, int[]> wordValueMap = new HashMap<String, int[]>();	
		public String[] entryNames;
		public String[][] wordArray;
	}
	
   
    private class VocabHandler extends DefaultHandler { 	
    	public void startElement(String uri, String localName, String qName, Attributes attributes) {
    		// The only thing the first tag does is to let us know that
    		// this is a vocabulary definition file.
    		//
    		if(!started) {
    			started = true;
    			return;
    		}
    		
    		// The first element inside the root, and the first one after each vocabulary closes,
    		// starts a new vocabulary. The sentinels 999999 and -999999 ensure the first entry
    		// sets both bounds.
    		if(vocabName == null) {
    			vocabName = qName;
    			entryList.clear();
    			indexCount = 1;
    			mins[0] = 999999;
    			mins[1] = 999999;
    			maxs[0] = -999999;
    			maxs[1] = -999999;
    		}
    		else {
    			// Any other element is an entry; a missing name attribute throws out of the
    			// handler and ends the parse.
    			TempVocEntry entry = new TempVocEntry();

    			if(attributes.getValue("name").contains(" "))
    				ExceptionDisplayFrame.showMessageDialog(
    						"Warning: Invalid space characters encounter while processing vocabulary file.\n" +
    						"         Near line: " + current_line +"\n" +
    						String.format("         %s has entry '%s' which has the invalid white space in the 'name' attribute.",
    								vocabName, attributes.getValue("name")) );
    			// Spaces only trigger a warning; the trimmed name is still used, and spaces inside
    			// the name survive.
    			entry.value = attributes.getValue("name").trim();
    			// An entry without a value attribute is a two-index entry. indexCount follows the
    			// last entry seen, so a vocabulary mixing both forms takes the form of its final
    			// entry.
    			if(attributes.getIndex("value") == -1) {
    				indexCount = 2;
    				entry.indexes = new int[2];
        			
        			if(attributes.getValue("index1").contains(" "))
        				ExceptionDisplayFrame.showMessageDialog(
        						"Warning: Invalid space characters encounter while processing vocabulary file.\n" +
        						"         Near line: " + current_line +"\n" +
        						String.format("         %s has entry %s, index1 has invalid space char '%s'",
        								vocabName, entry.value, attributes.getValue("index1")));
        			
        			if(attributes.getValue("index2").contains(" "))
        				ExceptionDisplayFrame.showMessageDialog(
        						"Warning: Invalid space characters encounter while processing vocabulary file.\n" +
    							"         Near line: " + current_line +"\n" +
        						String.format("         %s has entry %s, index2 has invalid space char '%s'",
        								vocabName, entry.value, attributes.getValue("index2")));

    				// A non-numeric index makes parseInt throw, which aborts the rest of the
    				// parse.
    				entry.indexes[0] = Integer.parseInt(attributes.getValue("index1").trim());
    				entry.indexes[1] = Integer.parseInt(attributes.getValue("index2").trim());    				
    				/* At this point, entry.value contains the vocabulary word (there can be spaces in here) */

    				if(entry.indexes[1] < mins[1])
    					mins[1] = entry.indexes[1];
    				
    				if(entry.indexes[1] > maxs[1])
    					maxs[1] = entry.indexes[1];
    			}
    			else {
    				indexCount = 1;
    				entry.indexes = new int[1];
        			
        			if(attributes.getValue("value").contains(" "))        				
						ExceptionDisplayFrame.showMessageDialog(
								"Warning: Invalid space characters encounter while processing vocabulary file.\n" +
								"         Vocabulary file: " + current_vocabulary_filename + "\n" +
								"         Near line: " + current_line +"\n" +
								String.format("         %s has entry %s whose value has invalid space char '%s'",
										vocabName, entry.value, attributes.getValue("value")) );
        			
    				entry.indexes[0] = Integer.parseInt(attributes.getValue("value").trim());
    			}
    				
				// Both entry forms update the first-index range.
				if(entry.indexes[0] < mins[0])
					mins[0] = entry.indexes[0];
				
				if(entry.indexes[0] > maxs[0])
					maxs[0] = entry.indexes[0];		

				entryList.add(entry);
    		}
    	}
    	    	
    	public void endElement(String uri, String localName, String qName) {
    		// Entry closing tags do not match the vocabulary name, so only the vocabulary's own
    		// end builds a VocabInfo; case is ignored. When vocabName is null, as at the root's
    		// end, the comparison is false.
    		if(qName.equalsIgnoreCase(vocabName)) {
   				VocabInfo info = new VocabInfo();
   				
   				info.entryCount = entryList.size();
    			info.indexCount = indexCount;
    			info.entryNames = new String[info.entryCount];
    			// The bounds are copied because the handler's arrays are reused by the next
    			// vocabulary in the same file.
    			info.mins = new int[indexCount];
    			info.maxs = new int[indexCount];
    			for(int i=0; i<indexCount; i++) {
    				info.mins[i] = mins[i];
    				info.maxs[i] = maxs[i];
    			}
		
				if(indexCount == 1) {
					// The array is dense from min to max: values 3, 5 and 7 give 5 slots, with 4
					// and 6 left null. An empty vocabulary gives -999999 - 999999 + 1 = -1999997,
					// which is clamped to 0.
					int wordCount = maxs[0] - mins[0] + 1;
					if (wordCount < 0) wordCount = 0;
					info.wordArray = new String[1][wordCount];
					int i=0;
    				for (TempVocEntry entry : entryList) {
    					// A repeated name keeps only its last indexes in wordValueMap but appears
    					// twice in entryNames; a repeated value keeps the last name in wordArray.
    					info.wordValueMap.put(entry.value, entry.indexes);
    					info.wordArray[0][entry.indexes[0] - mins[0]] = entry.value;
    					info.entryNames[i] = entry.value;
    					i++;
    				}
				}
				else {
					info.wordArray = new String[(maxs[0] - mins[0]) + 1][(maxs[1] - mins[1]) + 1];
					int i=0;
    				for (TempVocEntry entry : entryList) {
    					info.wordValueMap.put(entry.value, entry.indexes);
    					info.wordArray[entry.indexes[0] - mins[0]][entry.indexes[1] - mins[1]] = entry.value;
    					info.entryNames[i] = entry.value;
    					i++;
    				}
				}
				vocabMap.put(vocabName, info);
				// Resetting lets the next element start another vocabulary in the same file.
				vocabName = null;
    		}
    	}
    	
        private boolean started = false;
        private String vocabName = null;
        private int indexCount = 0;
        private final int[] mins = new int[2];
        private final int[] maxs = new int[2];
        private final LinkedList<TempVocEntry> entryList = new LinkedList<TempVocEntry>();
        /**
         * Counts only newlines that SAX reports as character data; newlines inside tags are not
         * reported, so "Near line" is approximate.
         */
        private int current_line = 2;
        
        @Override
    	public void characters(char[] ch, int start, int length)                
                throws SAXException {
        	int end = start + length;
    	    // Process any of the characters that are new line characters.
        	for (int i = start; i < end; i++) { 
        		if (ch[i] == '\n') 
        		    current_line++;
        	}        	
        }
        
    	/**
    	 * Holds one parsed entry until its vocabulary closes; startElement replaces indexes with
    	 * an array of the right length.
    	 */
    	private class TempVocEntry {
    		String value;
    		int[] indexes = new int[2];
    	}
    }

    /**
     * Package-visible; set by the String load and the named-stream load, and shown in the
     * value-attribute warning.
     */
    String current_vocabulary_filename;
}
