/*
 * A Gson adapter that reads an Integer leniently from a JSON number, a numeric string or null, and
 * writes it back as a plain number or null. Bad numeric text never fails the parse: it is
 * truncated or turned into 0. Only tokens other than null, number or string raise
 * JsonParseException.
 */
package com.prilalio.doodle.json;

import android.text.TextUtils;

import com.google.gson.JsonParseException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class IntegerTypeAdapter extends TypeAdapter<Integer> {
    @Override
    public void write(JsonWriter out, Integer value) throws IOException {
        if (value == null) {
            out.nullValue();
        } else {
            out.value(value);
        }
    }

    @Override
    public Integer read(JsonReader in) throws IOException {
        // peek does not consume the token, so each branch can pick the matching next call.
        final JsonToken token = in.peek();
        switch (token) {
            case NULL:
                // Consumes the null so the reader moves on, and yields null rather than 0.
                in.nextNull();
                return null;
            case NUMBER:
                // A non-int number such as 12.5 makes nextInt throw. It is then read as a double
                // and truncated to 12. Values beyond int range clamp to Integer.MAX_VALUE or
                // MIN_VALUE under Java's cast.
                try {
                    return in.nextInt();
                } catch (Exception e) {
                    return (int) in.nextDouble();
                }
            case STRING:
                try {
                    // "12.9" gives 12 and unparsable text gives 0. Double holds every int exactly,
                    // so "16777217" stays 16777217.
                    return (int)Double.parseDouble(in.nextString());
                } catch (Exception e) {
                    return 0;
                }
            // Booleans, arrays and objects all end up here.
            default:
                throw new JsonParseException("Expected BOOLEAN STRING or NUMBER but was " + token);
        }
    }

    /**
     * A standalone helper with strict parsing. "12.5", " 12", empty or null all give 0, whereas
     * read turns the string "12.5" into 12.
     */
    public static int toInteger(String value) {
        if(TextUtils.isEmpty(value))return 0;
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            return 0;
        }
    }
}
