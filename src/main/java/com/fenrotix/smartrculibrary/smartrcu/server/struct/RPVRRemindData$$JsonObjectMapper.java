/*
 * Converts between JSON objects and RPVRRemindData, whose eight fields are all strings. parse
 * hands each field name to parseField, which fills the matching field and ignores other names.
 * serialize writes the fields in a fixed order and omits nulls, so unknown input fields do not
 * survive a round trip.
 */
package com.fenrotix.smartrculibrary.smartrcu.server.struct;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class RPVRRemindData$$JsonObjectMapper extends JsonMapper<RPVRRemindData> {

  @Override
  public RPVRRemindData parse(JsonParser jsonParser) throws IOException {
    RPVRRemindData instance = new RPVRRemindData();
    // A fresh parser has no current token yet, so it is advanced once. One already on
    // START_OBJECT, as when this mapper reads a nested item, is used where it stands.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    // Each pass reads a field name, moves to its value and stores it. skipChildren then steps past
    // any object or array value, so the next read lands on a name or the closing END_OBJECT.
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(RPVRRemindData instance, String fieldName, JsonParser jsonParser) throws IOException {
    // getValueAsString(null) returns text for string, number and boolean values and null for a
    // JSON null, object or array, so "repeat":1 stores "1". A repeated name keeps the last value.
    if ("eventName".equals(fieldName)) {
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
  public void serialize(RPVRRemindData object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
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
