package com.renriza.mobilesdk;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.util.Date;

/**
 * Maps Date fields to and from ISO 8601 strings. A JSON null maps to a null Date in both
 * directions.
 */
class ISO8601DateAdapter extends TypeAdapter<Date> {

    @Override
    public Date read(JsonReader reader) {
        // The null token is consumed before returning so the reader stays in step.
        if (reader.peek() == JsonToken.NULL) {
            reader.F();
            return null;
        }
        return ISO8601DateFormat.parse(reader.J());
    }

    @Override
    public void write(JsonWriter writer, Date value) {
        if (value == null) {
            writer.u();
        }
        else {
            writer.S(ISO8601DateFormat.format(value));
        }
    }
}
