/*
 * Converts objects to JSON and back with one shared Gson instance, either to a Package or to a
 * generic structure.
 */
package com.obtarel.whalebird.utils;

import com.google.gson.Gson;
import com.obtarel.whalebird.bean.Package;

import java.io.IOException;

/**
 * JSON of the package kept in the "package" preference.
 */
public class JsonUtils {
    private static final Gson gson = new Gson();

    public static String toJson(Object object) throws IOException {
        return gson.toJson(object);
    }

    public static Package parsePackage(String json) {
        return gson.fromJson(json, Package.class);
    }

    public static Object parse(String json) {
        // With Object.class, Gson turns objects into maps, arrays into lists and numbers into
        // doubles.
        return gson.fromJson(json, Object.class);
    }
}
