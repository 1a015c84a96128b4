/*
 * Converts between JSON objects and RPVRReservedData, whose nine fields are all strings and
 * include eventId. parse checks that the input starts an object, then loops over its fields,
 * giving each name to parseField and skipping nested values it did not consume. serialize emits
 * each non-null field in declaration order.
 */
package com.fenrotix.smartrculibrary.smartrcu.server.struct;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class RPVRReservedData$$JsonObjectMapper extends JsonMapper<RPVRReservedData> {

  @Override
  public RPVRReservedData parse(JsonParser jsonParser) throws IOException {
    RPVRReservedData instance = new RPVRReservedData();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Any non-object start, such as an array, is skipped to its end and null is returned, so
    // callers must allow a null result.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    // The loop ends on this object's END_OBJECT; an empty object {} exits at once and returns an
    // instance with every field null.
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(RPVRReservedData instance, String fieldName, JsonParser jsonParser) throws IOException {
    // Names are matched exactly and case-sensitively, so "EventId" is ignored. A field whose value
    // is an object gets null, and the object is then skipped by the caller's loop.
    if ("eventId".equals(fieldName)) {
      instance.eventId = jsonParser.getValueAsString(null);
    } 
    else if ("eventName".equals(fieldName)) {
      instance.eventName = jsonParser.getValueAsString(null);
    } 
    else if ("recEndDate".equals(fieldName)) {
      instance.recEndDate = jsonParser.getValueAsString(null);
    } 
    else if ("recStartDate".equals(fieldName)) {
      instance.recStartDate = jsonParser.getValueAsString(null);
    } 
    else if ("recType".equals(fieldName)) {
      instance.recType = jsonParser.getValueAsString(null);
    } 
    else if ("repeat".equals(fieldName)) {
      instance.repeat = jsonParser.getValueAsString(null);
    } 
    else if ("serviceId".equals(fieldName)) {
      instance.serviceId = jsonParser.getValueAsString(null);
    } 
    else if ("smcId".equals(fieldName)) {
      instance.smcId = jsonParser.getValueAsString(null);
    } 
    else if ("status".equals(fieldName)) {
      instance.status = jsonParser.getValueAsString(null);
    } 
  }

  @Override
  public void serialize(RPVRReservedData object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.eventId != null) {
      jsonGenerator.writeStringField("eventId", object.eventId);
    }
    if (object.eventName != null) {
      jsonGenerator.writeStringField("eventName", object.eventName);
    }
    if (object.recEndDate != null) {
      jsonGenerator.writeStringField("recEndDate", object.recEndDate);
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
