/*
 * Gson wrappers. fromJson returns null instead of throwing when the text cannot be parsed into the
 * requested class.
 */
package com.wellelor.user;

import com.google.gson.Gson;

public class JsonUtils {
    public static <T> T fromJson(String json, Class<T> classOfT) {
        try {
            return new Gson().fromJson(json, classOfT);

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String toJson(Object value) {
        return new Gson().toJson(value);
    }
}
