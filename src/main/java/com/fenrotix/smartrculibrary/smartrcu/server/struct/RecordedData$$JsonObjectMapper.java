/*
 * Converts RecordedData objects to and from JSON objects using a Jackson streaming parser and
 * generator. parse walks the keys of one object and hands each value to parseField, which sets the
 * public field with the same name and ignores any other key. serialize writes the fields back
 * under the same key names. The parser must sit before or on the opening brace. serialize can
 * write either a whole object or only its key-value pairs into an object the caller has already
 * opened.
 */
package com.fenrotix.smartrculibrary.smartrcu.server.struct;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class RecordedData$$JsonObjectMapper extends JsonMapper<RecordedData> {
  @Override
  public RecordedData parse(JsonParser jsonParser) throws IOException {
    RecordedData instance = new RecordedData();
    // A fresh parser has no current token yet, so it is advanced once. A parser already inside a
    // stream is left where it is, such as on an array element when a list mapper calls in.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Any value other than an object, such as a JSON null or a number, is skipped whole and yields
    // null rather than an empty instance.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      // Moves from the key to its value, so parseField reads the value token and not the name.
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // If parseField left an object or array unread, for example under an unknown key, this skips
      // to its end so the next loop step lands on the next key. For scalar values it does nothing.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(RecordedData instance, String fieldName, JsonParser jsonParser) throws IOException {
    // Keys must match exactly, including case. A key missing from the input leaves its field at
    // the constructor default: null, 0 or false.
    if ("Description".equals(fieldName)) {
      // A JSON null or an object or array value yields null here.
      instance.Description = jsonParser.getValueAsString(null);
    } else if ("Duration".equals(fieldName)) {
      // Numeric text such as "90" converts to 90, and values Jackson cannot convert fall back to
      // 0.
      instance.Duration = jsonParser.getValueAsInt();
    } else if ("EpisodeKey".equals(fieldName)) {
      instance.EpisodeKey = jsonParser.getValueAsInt();
    } else if ("Id".equals(fieldName)) {
      instance.Id = jsonParser.getValueAsInt();
    } else if ("Names".equals(fieldName)) {
      instance.Names = jsonParser.getValueAsString(null);
    } else if ("ParentalRating".equals(fieldName)) {
      instance.ParentalRating = jsonParser.getValueAsInt();
    } else if ("RecordingStartTime".equals(fieldName)) {
      // Read as a long, so values beyond int range keep their full value.
      instance.RecordingStartTime = jsonParser.getValueAsLong();
    } else if ("SeriesKey".equals(fieldName)) {
      instance.SeriesKey = jsonParser.getValueAsString(null);
    } else if ("ServiceId".equals(fieldName)) {
      instance.ServiceId = jsonParser.getValueAsInt();
    } else if ("isFailed".equals(fieldName)) {
      // Gives true for JSON true, a nonzero integer or the text "true", and false otherwise.
      instance.isFailed = jsonParser.getValueAsBoolean();
    } else if ("isHD".equals(fieldName)) {
      instance.isHD = jsonParser.getValueAsBoolean();
    } else if ("isLock".equals(fieldName)) {
      instance.isLock = jsonParser.getValueAsBoolean();
    } else if ("isRecording".equals(fieldName)) {
      instance.isRecording = jsonParser.getValueAsBoolean();
    } else if ("isSeries".equals(fieldName)) {
      instance.isSeries = jsonParser.getValueAsBoolean();
    }
  }

  @Override
  public void serialize(RecordedData object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    // When false, the caller has already opened the object and will close it, so only the fields
    // are written.
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // Null strings are left out of the output, but primitive fields are always written. A parsed
    // object that lacked Duration therefore serializes it as 0.
    if (object.Description != null) {
      jsonGenerator.writeStringField("Description", object.Description);
    }
    jsonGenerator.writeNumberField("Duration", object.Duration);
    jsonGenerator.writeNumberField("EpisodeKey", object.EpisodeKey);
    jsonGenerator.writeNumberField("Id", object.Id);
    if (object.Names != null) {
      jsonGenerator.writeStringField("Names", object.Names);
    }
    jsonGenerator.writeNumberField("ParentalRating", object.ParentalRating);
    jsonGenerator.writeNumberField("RecordingStartTime", object.RecordingStartTime);
    if (object.SeriesKey != null) {
      jsonGenerator.writeStringField("SeriesKey", object.SeriesKey);
    }
    jsonGenerator.writeNumberField("ServiceId", object.ServiceId);
    jsonGenerator.writeBooleanField("isFailed", object.isFailed);
    jsonGenerator.writeBooleanField("isHD", object.isHD);
    jsonGenerator.writeBooleanField("isLock", object.isLock);
    jsonGenerator.writeBooleanField("isRecording", object.isRecording);
    jsonGenerator.writeBooleanField("isSeries", object.isSeries);
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
