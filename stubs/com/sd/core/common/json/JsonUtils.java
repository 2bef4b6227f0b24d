/*
 * Small working replacement for the "sd core" JSON helper: toJson turns request parameters into a
 * JSON string with Gson (honours @SerializedName, includes superclass fields, leaves out nulls).
 */
package com.sd.core.common.json;

import com.google.gson.Gson;

public class JsonUtils {

    private static final Gson gson = new Gson();

    public static String toJson(Object object) {
        return gson.toJson(object);
    }
}
