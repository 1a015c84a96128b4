/*
 * Converts RemindData to and from JSON objects using a Jackson streaming parser and generator.
 * parse reads the keys of one object and passes each value to parseField, which sets the field of
 * the same name and ignores unknown keys. serialize writes the six fields back under those names,
 * either as a whole object or into one the caller has opened.
 */
package com.fenrotix.smartrculibrary.smartrcu.server.struct;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class RemindData$$JsonObjectMapper extends JsonMapper<RemindData> {
  @Override
  public RemindData parse(JsonParser jsonParser) throws IOException {
    RemindData instance = new RemindData();
    // Advances only a parser that has not started yet, so a caller already on an array element
    // keeps its position.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // A value that is not an object is skipped and returns null, not an empty RemindData.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Skips the rest of any object or array that parseField left unread, such as one under an
      // unknown key.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(RemindData instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("ServiceId".equals(fieldName)) {
      instance.ServiceId = jsonParser.getValueAsInt();
    } else if ("endTime".equals(fieldName)) {
      // Times are read as longs. Numeric text converts, and unconvertible values become 0.
      instance.endTime = jsonParser.getValueAsLong();
    } else if ("eventID".equals(fieldName)) {
      instance.eventID = jsonParser.getValueAsInt();
    } else if ("eventName".equals(fieldName)) {
      instance.eventName = jsonParser.getValueAsString(null);
    } else if ("repeate".equals(fieldName)) {
      instance.repeate = jsonParser.getValueAsInt();
    } else if ("startTime".equals(fieldName)) {
      instance.startTime = jsonParser.getValueAsLong();
    }
  }

  @Override
  public void serialize(RemindData object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    jsonGenerator.writeNumberField("ServiceId", object.ServiceId);
    jsonGenerator.writeNumberField("endTime", object.endTime);
    jsonGenerator.writeNumberField("eventID", object.eventID);
    // eventName is the only field that is left out, and only when it is null. The five primitive
    // fields are always written.
    if (object.eventName != null) {
      jsonGenerator.writeStringField("eventName", object.eventName);
    }
    jsonGenerator.writeNumberField("repeate", object.repeate);
    jsonGenerator.writeNumberField("startTime", object.startTime);
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
