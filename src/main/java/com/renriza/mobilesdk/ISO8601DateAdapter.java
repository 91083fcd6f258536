/*
 * Gson type adapter that reads and writes Date values as strings through ISO8601DateFormat, with
 * JSON null and Java null mapping to each other.
 */
package com.renriza.mobilesdk;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.Date;

class ISO8601DateAdapter extends TypeAdapter<Date> {

    @Override
    public Date read(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            // The null token must be consumed, or the reader would stay on it and the next read
            // would fail.
            reader.nextNull();
            return null;
        }
        return ISO8601DateFormat.parse(reader.nextString());
    }

    @Override
    public void write(JsonWriter writer, Date value) throws IOException {
        if (value == null) {
            writer.nullValue();
        }
        else {
            writer.value(ISO8601DateFormat.format(value));
        }
    }
}
