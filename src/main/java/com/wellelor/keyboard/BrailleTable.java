/*
 * Builds a lookup from dot-number strings such as "135" to BrailleCode entries and marks each
 * entry as an initial or a pair. The constructor is private, so createTable is the only way to get
 * an instance. It fills the public cells map from two sets of parallel arrays, where index i of a
 * key array matches index i of each code array, and stateOf and getCode then query that map. With
 * the shown arrays the map ends up with 52 entries: 18 distinct initial keys and 34 pair keys,
 * with no key shared between the two groups.
 */
package com.wellelor.keyboard;

import java.util.HashMap;
import java.util.Map;

public class BrailleTable {
	private BrailleTable() {
	}
	
	   public final static String[] dotCodesA = new String[] { "24","25","456",
			"126",
			"1256",
				"1246",
				"146",
					"12456",
					"23456",
			"16",
					"345",
					"1456",
					"1346",
					"12346","15",
							"456", };

		public final static String[] dotCodesB = new String[] { 
			"35","135","26",	
			"136",
				"1236",
				"356",
			"25",
				"235",
				"12356",
			"246",
				"2346",
				"2456",
				"123456",
				"12456",
				"236",
				"3456",
				"256",
				"2356",
				"13456", };
		public final static String[] dotCodesC = new String[] { 
			
					"1356",
					"14",
					"234",
					"245",
					"34",
					"12345",
			"156",};

		public final static String[] dotCodesD = new String[] { 
			"12",
				"1234",
				"134",
				"124",};
		public final static String[] dotCodesE = new String[] { 
			"1235",
			"12356",
				
					"12345",
					"123456",
					"13456",
	 };

/**
 * Parallel to initialCodes: both have 21 elements, so the key at index i receives initialCodes[i].
 */
final String[] initialDotKeys = new String[] {
		"12",
		"1234",
		"134",
		
		"124",
		
		"145",
		"2345",
		"1345",
		
		"123",
		"1245",
		
		"13",
		"125",
		"1245",
		
		"13",
		"125",
		
		"34",
		
		"12345",
		
		"156",
		
		"245",
		"1356",
		
		"14",
		"234",
};
final int[] initialCodes =new int[] {
	'b',
	'p',
	'm',
	
	'f',
	
	'd',
	't',
	'n',
	
	'l',
	'g',
	
	'k',
	'h',
	'j',
	
	'q',
	'x',
	
	'v',
	'i',
	
	'u',
	
	'r',
	'z',
	
	'c',
	's',
	
};

/**
 * Holds 34 keys, matched index by index with simpleCodes, leftCodes and rightCodes, which are also
 * 34 long.
 */
final String[] pairDotKeys = new String[] {
		"35",
		 "135",
		 "26",
		 "24",
		 
		 "136",
		 "346",
		 "1236",
		 
		 "356",
		 "126",
		 "25",
		
		 "456",
		 "235",
		 "12356",
		
		 "1256",
		  "246",
		  "2346",
		  "2456",
		 "15",
		 "1246",
		 "146",
		  
		 "123456",
		 "12456",
		 "23456",
		 
		 "236",
		 "3456",
		 
		 "16",
		 "256",

		 "345",
		"1456",
		
		"1235",
		
		
		"2356",
		
		"1346",
		"12346",
		"13456",
		};
final int[] simpleCodes = new int[] {
		'a',
		'o',
		'e',
		'i',
		'u',
		'y',
		'j',
		'f',
		'n',
		'p',
		
		'p',
		'k',
		'b',
		'q',
		'l',
		'z',
		'v',
		'x',
		'w', 
		'm', 
		
		'w',
		'r',

		't',
		'h',
		'g',
		'\'', //单引号
		's',
		'c',
		's',
		'r',
		'd',
		'd',
		'r',
		'y',
		
		};


final int[] leftCodes = new int[] {
		'o',
		'w',
		'o',
		'y',
		'w',
		'y',
		'o',
		'o',
		'y',
		'w',
		'y',
		'o',
		'o',
		'y',
		'o',
		'o',
		'w',
		'y',
		'y',
		'y',
		'w',
		'w',
		'y',
		'o',
		'o',
		'y',
		'w',
		'y',
		'y',
		'o',
		'w',
		'y',
		'y',
		'w',
 };
final int[] rightCodes = new int [] {
		'a',
		'o',
		'e',
		'i',
		'u',
		'y',
		'j',
		'f',
		'n',
		'f',
		'p',
		'k',
		'b',
		'b',
		'l',
		'z',
		'z',
		'e',
		'a',
		'j',
		'a',
		'j',
		't',
		'h',
		'g',
		'\'',
		'g',
		'k',
		's',
		'r',
		'h',
		'h',
		'r',
		'l',
 };
	public static BrailleTable createTable() {
		
		BrailleTable bt = new BrailleTable();
		
		// Initial entries go in first, so any dot pattern also present in pairDotKeys is overwritten
		// by the pair entry.
		for(int i=0;i<bt.initialDotKeys.length;i++){
			String e = bt.initialDotKeys[i];
			int intialCode = bt.initialCodes[i];
			BrailleCode cellCode = BrailleCode.createInitial(intialCode);
			cellCode.text = e;
			// Duplicate keys inside initialDotKeys keep only the last index's code. "1245", "13" and
			// "125" each appear twice.
			bt.cells.put(e, cellCode);
		}
			
		
		// Indexes leftCodes and rightCodes with the length of pairDotKeys. The code arrays must be at
		// least that long, or an ArrayIndexOutOfBoundsException is thrown.
		for(int i=0;i<bt.pairDotKeys.length;i++){
			String e = bt.pairDotKeys[i];
			int pairCodeSimple = bt.simpleCodes[i];
				int left = bt.leftCodes[i]; 
				int right = bt.rightCodes[i];
			BrailleCode cellCode = BrailleCode.createPair(left, right);
			// Pair entries also keep a simple code, set after createPair because that factory
			// stores 0.
			cellCode.setSimpleCode(pairCodeSimple);
			// Each value's text repeats its own map key, so an entry found by getCode still
			// carries its dot string.
			cellCode.text = e;
			bt.cells.put(e, cellCode);
		}
		
		return bt;
	}

	/**
	 * @return 1 pair 
	 *         0 initial
	 *         -1 not found
	 */
	public int stateOf(String key){
		// Example: "12" is stored as an initial and gives 0, "35" is a pair and gives 1, and "7"
		// is absent and gives -1. A key that is present but mapped to null also gives 1.
		return cells.containsKey(key) ? (cells.get(key)!=null) && cells.get(key).isInitial() ? 0 : 1 : -1;
	}
	
	public BrailleCode getCode(String key){
		// Returns null for unknown keys, so callers can use stateOf for the kind of entry and
		// getCode for the entry itself.
		return stateOf(key) != -1 ? cells.get(key) : null;
	}

	/**
	 * Public and filled only by createTable here, keyed by dot string.
	 */
	public Map<String, BrailleCode  > cells = new HashMap<String, BrailleCode>();


}
