/*
 * Converts RPVRRecordedData to and from JSON as a LoganSquare JsonMapper, using Jackson streaming
 * calls. parse checks that the input is an object, then feeds each key and value to parseField.
 * parseField stores the ten known keys as strings and ignores the rest. serialize writes those
 * keys in alphabetical order and omits every null field, so an instance with all fields null
 * becomes {}. The writeStartAndEnd flag decides whether this call writes the enclosing braces.
 */
package com.fenrotix.smartrculibrary.smartrcu.server.struct;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class RPVRRecordedData$$JsonObjectMapper extends JsonMapper<RPVRRecordedData> {
  @Override
  public RPVRRecordedData parse(JsonParser jsonParser) throws IOException {
    RPVRRecordedData instance = new RPVRRecordedData();
    // Advances once when the parser has not read anything yet, as with a fresh stream.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // A non-object value such as null or an array is skipped, and null is returned in place of an
    // instance.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Moves past any object or array value that parseField left unread, keeping the loop aligned
      // on this object's keys.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(RPVRRecordedData instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("eventId".equals(fieldName)) {
      // Every field is read as a string, so a JSON number such as 42 becomes the text "42", while
      // null or a nested value leaves the field null.
      instance.eventId = jsonParser.getValueAsString(null);
    } else if ("eventName".equals(fieldName)) {
      instance.eventName = jsonParser.getValueAsString(null);
    } else if ("recEndDate".equals(fieldName)) {
      instance.recEndDate = jsonParser.getValueAsString(null);
    } else if ("recId".equals(fieldName)) {
      instance.recId = jsonParser.getValueAsString(null);
    } else if ("recStartDate".equals(fieldName)) {
      instance.recStartDate = jsonParser.getValueAsString(null);
    } else if ("recType".equals(fieldName)) {
      instance.recType = jsonParser.getValueAsString(null);
    } else if ("repeat".equals(fieldName)) {
      instance.repeat = jsonParser.getValueAsString(null);
    } else if ("serviceId".equals(fieldName)) {
      instance.serviceId = jsonParser.getValueAsString(null);
    } else if ("smcId".equals(fieldName)) {
      instance.smcId = jsonParser.getValueAsString(null);
    } else if ("status".equals(fieldName)) {
      instance.status = jsonParser.getValueAsString(null);
    }
  }

  @Override
  public void serialize(RPVRRecordedData object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // Null fields are left out rather than written as JSON null.
    if (object.eventId != null) {
      jsonGenerator.writeStringField("eventId", object.eventId);
    }
    if (object.eventName != null) {
      jsonGenerator.writeStringField("eventName", object.eventName);
    }
    if (object.recEndDate != null) {
      jsonGenerator.writeStringField("recEndDate", object.recEndDate);
    }
    if (object.recId != null) {
      jsonGenerator.writeStringField("recId", object.recId);
    }
    if (object.recStartDate != null) {
      jsonGenerator.writeStringField("recStartDate", object.recStartDate);
    }
    if (object.recType != null) {
      jsonGenerator.writeStringField("recType", object.recType);
    }
    if (object.repeat != null) {
      jsonGenerator.writeStringField("repeat", object.repeat);
    }
    if (object.serviceId != null) {
      jsonGenerator.writeStringField("serviceId", object.serviceId);
    }
    if (object.smcId != null) {
      jsonGenerator.writeStringField("smcId", object.smcId);
    }
    if (object.status != null) {
      jsonGenerator.writeStringField("status", object.status);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
