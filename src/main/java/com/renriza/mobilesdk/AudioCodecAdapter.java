/*
 * Gson adapter that writes Device.AudioCodec as its string value and reads it back through
 * codecForStringValue. JSON null, a codec with a null string, and unrecognised strings all map to
 * null.
 */
package com.renriza.mobilesdk;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

class AudioCodecAdapter extends TypeAdapter<Device.AudioCodec> {
    @Override
    public void write(JsonWriter writer, Device.AudioCodec value) throws IOException {
        if(value == null) {
            writer.nullValue();
        } else {
            String codecString = value.getString();
            if(codecString != null){
                writer.value(codecString);
            } else {
                writer.nullValue();
            }
        }
    }

    @Override
    public Device.AudioCodec read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        Device.AudioCodec codec = Device.AudioCodec.codecForStringValue(in.nextString());
        // UNKNOWN collapses to null, so an unrecognised codec string deserialises the same as an
        // absent one.
        return codec != Device.AudioCodec.UNKNOWN ? codec : null;
    }
}
