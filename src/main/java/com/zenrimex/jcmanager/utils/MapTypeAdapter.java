/*
 * Turns a JSON stream into plain Java values by recursive descent: arrays become ArrayList,
 * objects LinkedHashMap in their key order, and strings, booleans and null pass through unchanged.
 * Numbers holding a whole value come back as Long, so 3.0 yields 3L while 2.5 stays a Double.
 * Writing hands the value to Gson's own Object adapter.
 */
package com.zenrimex.jcmanager.utils;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads JSON into maps and lists for Flutter: whole numbers become Long instead of Gson's Double,
 * other numbers Double.
 */
public class MapTypeAdapter extends TypeAdapter<Object> {

    @Override
    public Object read(JsonReader in) throws IOException {
        // Each call consumes exactly one JSON value, so the array and object loops recurse once
        // per element and leave the reader just past it.
        switch (in.peek()) {
            case BEGIN_ARRAY:
                List<Object> list = new ArrayList<>();
                in.beginArray();
                while (in.hasNext()) {
                    list.add(read(in));
                }
                in.endArray();
                return list;
            case BEGIN_OBJECT:
                Map<String, Object> map = new LinkedHashMap<>();
                in.beginObject();
                while (in.hasNext()) {
                    map.put(in.nextName(), read(in));
                }
                in.endObject();
                return map;
            case STRING:
                return in.nextString();
            case NUMBER:
                double value = in.nextDouble();
                // Whole values within the long range become Long, e.g. 42.0 returns 42L; 1e20 is
                // whole but too large for a long, so it stays a Double.
                if (value == Math.rint(value) && Math.abs(value) <= Long.MAX_VALUE) {
                    return (long) value;
                }
                return value;
            case BOOLEAN:
                return in.nextBoolean();
            case NULL:
                in.nextNull();
                return null;
            default:
                throw new IllegalStateException("unexpected JSON token " + in.peek());
        }
    }

    @Override
    public void write(JsonWriter out, Object value) throws IOException {
        new Gson().getAdapter(Object.class).write(out, value);
    }
}
