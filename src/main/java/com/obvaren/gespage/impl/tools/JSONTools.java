/*
 * Parses text with json-simple, then copies the result into LinkedHashMap and ArrayList trees
 * whose leaves are Strings or null.
 */
package com.obvaren.gespage.impl.tools;

import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Decodes the Cocad server's JSON text into plain java.util maps and lists with String scalars,
 * since callers read values with (String) casts and parse toString() in Java form
 * ({key=value}, [a, b]).
 */
public class JSONTools {

    /**
     * @return the object as a map, or null when the text is not a JSON object
     */
    public static Map decode(String json) {
        try {
            // A top-level array parses but is not a Map, so it returns null, just like invalid
            // text.
            Object value = toPlain(new JSONParser().parse(json));
            return value instanceof Map ? (Map) value : null;
        } catch (ParseException e) {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    private static Object toPlain(Object value) {
        if (value instanceof Map) {
            // Recurses into nested objects and arrays, so every level is converted.
            Map map = new LinkedHashMap();
            for (Object entry : ((Map) value).entrySet()) {
                map.put(((Map.Entry) entry).getKey(), toPlain(((Map.Entry) entry).getValue()));
            }
            return map;
        }
        if (value instanceof List) {
            List list = new ArrayList();
            for (Object item : (List) value) {
                list.add(toPlain(item));
            }
            return list;
        }
        // Numbers and booleans become their text: {"n":3,"ok":true} decodes to a map holding the
        // Strings "3" and "true". A JSON null stays null.
        return value == null ? null : value.toString();
    }
}
