/*
 * A Gson TypeAdapter for Boolean. write emits a JSON boolean, or null for a null value. read also
 * accepts numbers and strings: 0 or 0.0 give false, 2.5 gives true, " TRUE " gives true, and "yes"
 * or "0" give false. Objects and arrays raise JsonParseException.
 */
package com.prilalio.doodle.json;

import com.google.gson.JsonParseException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Boolean 宽松解析: true/false、数字(非0为真)、字符串 "true"/"1"
 */
public class BooleanTypeAdapter extends TypeAdapter<Boolean> {
    @Override
    public void write(JsonWriter out, Boolean value) throws IOException {
        if (value == null) {
            out.nullValue();
        } else {
            out.value(value);
        }
    }

    @Override
    public Boolean read(JsonReader in) throws IOException {
        final JsonToken token = in.peek();
        switch (token) {
            case NULL:
                in.nextNull();
                return null;
            case BOOLEAN:
                return in.nextBoolean();
            case NUMBER:
                // Reads the number as a double, so any nonzero value, including negatives and
                // fractions, is true.
                return in.nextDouble() != 0;
            case STRING:
                String s = in.nextString().trim();
                // Trimmed before comparing. "true" matches in any letter case; "1" is the only
                // numeric string that counts as true.
                return "true".equalsIgnoreCase(s) || "1".equals(s);
            default:
                throw new JsonParseException("Expected BOOLEAN STRING or NUMBER but was " + token);
        }
    }
}
