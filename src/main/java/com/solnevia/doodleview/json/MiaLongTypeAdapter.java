/*
 * Gson adapter that reads a JSON long tolerantly from a number, a numeric string or null, and
 * writes it back as a plain number or null. Unparseable strings become 0, and toInteger offers the
 * same fallback for raw strings, returning a long.
 */
package com.solnevia.doodleview.json;

import android.text.TextUtils;

import com.google.gson.JsonParseException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class MiaLongTypeAdapter extends TypeAdapter<Long> {

    @Override
    public void write(JsonWriter jsonWriter, Long integer) throws IOException {
        if (integer == null) {
            jsonWriter.nullValue();
            return;
        }
        jsonWriter.value(integer);
    }

    @Override
    public Long read(JsonReader reader) throws IOException {
        long result = 0;
        JsonToken jsonToken = reader.peek();
        switch (jsonToken) {
            case NULL:
                reader.nextNull();
                return null;
            case STRING:
                try {
                    // "42" gives 42L; non-numeric or fractional text such as "4.2" throws inside
                    // Long.valueOf and yields 0.
                    result = Long.valueOf(reader.nextString());
                } catch (Exception e) {
                    result = 0;
                }
                break;
            case NUMBER:
                try {
                result = reader.nextLong();
                } catch (Exception e) {
                    // If nextLong rejects a fractional value like 9.9, it is read as a double and
                    // truncated to 9. Magnitudes beyond the long range saturate to Long.MIN_VALUE
                    // or Long.MAX_VALUE.
                    double d = reader.nextDouble();
                    result = (long) d;
                }
                break;

            default:
                // Any token other than NULL, STRING or NUMBER, including BOOLEAN, stops the parse
                // with this exception.
                throw new JsonParseException("Expected BOOLEAN STRING or NUMBER but was " + jsonToken);
        }
        return result;
    }

    /**
     * Same rules as the integer helper but over the long range: null or "" gives 0, and
     * unparseable text gives 0.
     */
    public static long toInteger(String str)
    {
        if (TextUtils.isEmpty(str))
        {
            return 0;
        }

        try
        {
           return Long.valueOf(str);
        }
        catch (Exception e)
        {
            return 0;
        }
    }


}
