package com.sina.shiye.parser;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * Reads JSON text into a bean with Gson. Text that does not parse gives null.
 */
public class GsonHelper {

    private static final Gson GSON = new Gson();

    public static <T> T parse(String json, Class<T> cls) {
        try {
            return GSON.fromJson(json, cls);
        } catch (JsonParseException e) {
            e.printStackTrace();
            return null;
        }
    }
}
