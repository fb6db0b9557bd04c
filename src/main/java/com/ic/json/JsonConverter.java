package com.ic.json;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Turns a JSON array reply into rows of T through Gson, so that T's SerializedName keys apply.
 */
public class JsonConverter<T> {

    /**
     * An empty reply gives an empty list.
     */
    public ArrayList<T> toArrayList(String json, Class<T> type) {
        ArrayList<T> rows = new Gson().fromJson(json, TypeToken.getParameterized(ArrayList.class, type).getType());
        return rows == null ? new ArrayList<T>() : rows;
    }
}
