/*
 * A Gson adapter that reads a Long from a JSON number, a string or null, and writes it back as a
 * number or null. It mirrors IntegerTypeAdapter, except that strings are parsed strictly as longs
 * instead of through double.
 */
package com.prilalio.doodle.json;

import android.text.TextUtils;

import com.google.gson.JsonParseException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class LongTypeAdapter extends TypeAdapter<Long> {
    @Override
    public void write(JsonWriter out, Long value) throws IOException {
        if (value == null) {
            out.nullValue();
        } else {
            out.value(value);
        }
    }

    @Override
    public Long read(JsonReader in) throws IOException {
        final JsonToken token = in.peek();
        switch (token) {
            case NULL:
                in.nextNull();
                return null;
            case NUMBER:
                try {
                    // A fractional number such as 12.5 makes nextLong throw. It is then read as a
                    // double and truncated to 12.
                    return in.nextLong();
                } catch (Exception e) {
                    return (long) in.nextDouble();
                }
            case STRING:
                try {
                    // Strict parsing: the string "12.5" yields 0L here, while the Integer adapter
                    // gives 12 for it.
                    return Long.parseLong(in.nextString());
                } catch (Exception e) {
                    return 0L;
                }
            default:
                throw new JsonParseException("Expected BOOLEAN STRING or NUMBER but was " + token);
        }
    }
    
    /**
     * Returns a long despite its name. Null, empty or unparsable text all yield 0.
     */
    public static long toInteger(String value) {
        if(TextUtils.isEmpty(value)) {
            return 0;
        }
        try {
            return Long.parseLong(value);
        } catch (Exception e) {
            return 0;
        }
    }
}
