/*
 * Converts ReservedData to and from JSON objects using a Jackson streaming parser and generator.
 * parse walks one object's keys, and parseField assigns the matching field and ignores any other
 * key. serialize writes the fields back, omitting null strings. Key matching is exact, so
 * "ServiceId" is capitalized while the other keys start in lower case, such as "episodeKey". A
 * caller that spells them differently leaves the field at its default.
 */
package com.fenrotix.smartrculibrary.smartrcu.server.struct;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class ReservedData$$JsonObjectMapper extends JsonMapper<ReservedData> {
  @Override
  public ReservedData parse(JsonParser jsonParser) throws IOException {
    ReservedData instance = new ReservedData();
    // Advances a parser that has not read any token yet, and leaves one already positioned, for
    // example inside an array.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Non-object input, such as null or a number, is skipped whole and returns null.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Skips any object or array value parseField did not consume, so the loop resumes on the
      // next key. Scalars are unaffected.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(ReservedData instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("ServiceId".equals(fieldName)) {
      instance.ServiceId = jsonParser.getValueAsInt();
    } else if ("endTime".equals(fieldName)) {
      instance.endTime = jsonParser.getValueAsLong();
    } else if ("episodeKey".equals(fieldName)) {
      instance.episodeKey = jsonParser.getValueAsInt();
    } else if ("episodeName".equals(fieldName)) {
      // getValueAsString(null) gives null for a JSON null or an object or array value.
      instance.episodeName = jsonParser.getValueAsString(null);
    } else if ("eventID".equals(fieldName)) {
      // eventID is read as text, so a numeric JSON value 42 becomes the string "42".
      instance.eventID = jsonParser.getValueAsString(null);
    } else if ("eventName".equals(fieldName)) {
      instance.eventName = jsonParser.getValueAsString(null);
    } else if ("isLastEpisode".equals(fieldName)) {
      // True for JSON true, a nonzero integer or the text "true"; false otherwise, including when
      // the value is missing.
      instance.isLastEpisode = jsonParser.getValueAsBoolean();
    } else if ("isSeries".equals(fieldName)) {
      instance.isSeries = jsonParser.getValueAsBoolean();
    } else if ("priority".equals(fieldName)) {
      // Numeric text converts to its int value, and unconvertible values become 0.
      instance.priority = jsonParser.getValueAsInt();
    } else if ("recordType".equals(fieldName)) {
      instance.recordType = jsonParser.getValueAsInt();
    } else if ("repeate".equals(fieldName)) {
      instance.repeate = jsonParser.getValueAsInt();
    } else if ("reserveTime".equals(fieldName)) {
      // reserveTime, startTime and endTime are read as longs, so values beyond int range are kept.
      instance.reserveTime = jsonParser.getValueAsLong();
    } else if ("seriesKey".equals(fieldName)) {
      instance.seriesKey = jsonParser.getValueAsString(null);
    } else if ("startTime".equals(fieldName)) {
      instance.startTime = jsonParser.getValueAsLong();
    }
  }

  @Override
  public void serialize(ReservedData object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // Primitive fields are always written, so absent input keys come back out as 0 or false.
    jsonGenerator.writeNumberField("ServiceId", object.ServiceId);
    jsonGenerator.writeNumberField("endTime", object.endTime);
    jsonGenerator.writeNumberField("episodeKey", object.episodeKey);
    // Each of the four string fields is written only when non-null, so a parsed object that lacked
    // one omits it again.
    if (object.episodeName != null) {
      jsonGenerator.writeStringField("episodeName", object.episodeName);
    }
    if (object.eventID != null) {
      jsonGenerator.writeStringField("eventID", object.eventID);
    }
    if (object.eventName != null) {
      jsonGenerator.writeStringField("eventName", object.eventName);
    }
    jsonGenerator.writeBooleanField("isLastEpisode", object.isLastEpisode);
    jsonGenerator.writeBooleanField("isSeries", object.isSeries);
    jsonGenerator.writeNumberField("priority", object.priority);
    jsonGenerator.writeNumberField("recordType", object.recordType);
    jsonGenerator.writeNumberField("repeate", object.repeate);
    jsonGenerator.writeNumberField("reserveTime", object.reserveTime);
    if (object.seriesKey != null) {
      jsonGenerator.writeStringField("seriesKey", object.seriesKey);
    }
    jsonGenerator.writeNumberField("startTime", object.startTime);
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
