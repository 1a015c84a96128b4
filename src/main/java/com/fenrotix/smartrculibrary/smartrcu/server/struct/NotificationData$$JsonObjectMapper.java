/*
 * Converts NotificationData to and from JSON. parse steps through one object's keys, and
 * parseField stores content, msgid and msgref as strings while ignoring other keys. serialize
 * writes those three keys only when they are non-null. Input that is not an object parses to null.
 */
package com.fenrotix.smartrculibrary.smartrcu.server.struct;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class NotificationData$$JsonObjectMapper extends JsonMapper<NotificationData> {
  @Override
  public NotificationData parse(JsonParser jsonParser) throws IOException {
    NotificationData instance = new NotificationData();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Skips any object or array value that parseField left unread, such as an unknown nested
      // key, so the loop stays on this object's keys.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(NotificationData instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("content".equals(fieldName)) {
      // A JSON null or a nested value leaves the field null, and a numeric value is kept as its
      // text.
      instance.content = jsonParser.getValueAsString(null);
    } else if ("msgid".equals(fieldName)) {
      instance.msgid = jsonParser.getValueAsString(null);
    } else if ("msgref".equals(fieldName)) {
      instance.msgref = jsonParser.getValueAsString(null);
    }
  }

  @Override
  public void serialize(NotificationData object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.content != null) {
      jsonGenerator.writeStringField("content", object.content);
    }
    if (object.msgid != null) {
      jsonGenerator.writeStringField("msgid", object.msgid);
    }
    if (object.msgref != null) {
      jsonGenerator.writeStringField("msgref", object.msgref);
    }
    // With writeStartAndEnd false, the caller owns both braces.
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
