/*
 * Writes lists as JSON text with one shared Gson and reads them back one element at a time,
 * because a generic List<T> cannot carry its item type through a single fromJson call.
 */
package com.cydelor.common.utils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * JSON helpers over gson for lists of plain objects.
 */
public class JsonUtil {

    /**
     * One static instance serves every call, as Gson keeps no per-call state.
     */
    private static final Gson gson = new Gson();

    /**
     * A list to its JSON array text.
     */
    public static String listToJson(List<?> list) {
        return gson.toJson(list);
    }

    /**
     * A JSON array written by listToJson(List) back to a list of clazz items.
     */
    public static <T> List<T> jsonToList(String json, Class<T> clazz) {
        List<T> list = new ArrayList<>();
        // getAsJsonArray throws IllegalStateException when the text is not an array; each element
        // is converted to clazz on its own, so the list holds real T objects.
        JsonArray array = new JsonParser().parse(json).getAsJsonArray();
        for (JsonElement element : array) {
            list.add(gson.fromJson(element, clazz));
        }
        return list;
    }
}
