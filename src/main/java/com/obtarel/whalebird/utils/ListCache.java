/*
 * Stores lists as JSON strings in a private SharedPreferences file named by the caller, and reads
 * them back element by element into a given class.
 */
package com.obtarel.whalebird.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists kept as JSON in a preference file of their own.
 */
public class ListCache {
    private static final Gson gson = new Gson();
    private SharedPreferences preferences;

    /**
     * Each name is its own preferences file, so keys in different caches do not collide.
     */
    public ListCache(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public <T> void saveList(String key, List<T> list) {
        // apply writes to disk in the background; a getList right after still sees the new value
        // in memory.
        preferences.edit().putString(key, gson.toJson(list)).apply();
    }

    /**
     * A key never saved gives an empty list, not null.
     */
    public <T> List<T> getList(String key, Class<T> type) {
        List<T> list = new ArrayList<T>();
        String json = preferences.getString(key, null);
        if (json != null) {
            // Each element is converted on its own with the given class, because the list's
            // element type is erased at run time. Stored text that is not a JSON array throws
            // here.
            for (JsonElement element : JsonParser.parseString(json).getAsJsonArray()) {
                list.add(gson.fromJson(element, type));
            }
        }
        return list;
    }
}
