package com.wellelor.ifly;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the recognized text from a recognizer result: {"results": [best text, alternatives...]}.
 */
public class ResultParser {

	/** The best text, or "" when the result holds none or cannot be read. */
	public static String parseResult(String json) {
		// A malformed result, or one without a "results" array, ends in the catch and yields "".
		try {
			JSONArray results = new JSONObject(json).getJSONArray("results");
			// Only the first entry is used; the alternatives after it are ignored.
			return results.length() > 0 ? results.getString(0) : "";
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
