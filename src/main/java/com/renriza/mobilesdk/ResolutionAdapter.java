/*
 * Gson adapter that writes a Resolution as one "WxH" string rather than an object and reads it
 * back; JSON null maps to null both ways.
 */
package com.renriza.mobilesdk;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

class ResolutionAdapter extends TypeAdapter<Resolution> {
  @Override
  public Resolution read(JsonReader reader) throws IOException {
    if (reader.peek() == JsonToken.NULL) {
      reader.nextNull();
      return null;
    }
    String resolution = reader.nextString();

    String resolutionInfo[] = resolution.split("x");
    // Only width and height are read, so "640x480" yields a Resolution with null id and
    // description.
    return new Resolution(Integer.parseInt(resolutionInfo[0]), Integer.parseInt(resolutionInfo[1]));
  }

  @Override
  public void write(JsonWriter writer, Resolution value) throws IOException {
    if (value == null) {
      writer.nullValue();
      return;
    }
    writer.value(value.getWidth() +"x"+ value.getHeight());
  }
}
