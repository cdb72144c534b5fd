package com.wellelor.lib.utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Turns a flat JSON object into a map of its values as text; null for empty or invalid input.
 */
public class ResponseMapParser {

    public static Map<String, String> parseToMap(String json) {
        // Input of spaces only counts as empty.
        if (json == null || json.trim().length() == 0) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            Map<String, String> map = new HashMap<String, String>();
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // A JSON null is stored as a Java null, so a key can be present with a null value.
                map.put(key, object.isNull(key) ? null : object.getString(key));
            }
            return map;
        } catch (JSONException e) {
            return null;
        }
    }
}
