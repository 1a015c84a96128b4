/*
 * Converts between JSON objects and RPVRRemindPost, reading and writing deviceid and h directly
 * and delegating the item object to the RPVRRemindData mapper held in a static field. parse and
 * serialize mirror each other: parse fills fields by name through parseField, and serialize writes
 * them in the order deviceid, h, item.
 */
package com.fenrotix.smartrculibrary.smartrcu.server.struct;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class RPVRRemindPost$$JsonObjectMapper extends JsonMapper<RPVRRemindPost> {
  private static final JsonMapper<RPVRRemindData> remindDataMapper = LoganSquare.mapperFor(RPVRRemindData.class);

  @Override
  public RPVRRemindPost parse(JsonParser jsonParser) throws IOException {
    RPVRRemindPost instance = new RPVRRemindPost();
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
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(RPVRRemindPost instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("deviceid".equals(fieldName)) {
      instance.deviceid = jsonParser.getValueAsString(null);
    } 
    else if ("h".equals(fieldName)) {
      instance.h = jsonParser.getValueAsString(null);
    } 
    else if ("item".equals(fieldName)) {
      // If item holds anything but an object, such as "item":null or "item":"x", the nested parse
      // returns null and item is set to null.
      instance.item = remindDataMapper.parse(jsonParser);
    } 
  }

  @Override
  public void serialize(RPVRRemindPost object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    // Callers pass false when they have already opened the enclosing object and will close it
    // themselves.
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.deviceid != null) {
      jsonGenerator.writeStringField("deviceid", object.deviceid);
    }
    if (object.h != null) {
      jsonGenerator.writeStringField("h", object.h);
    }
    if (object.item != null) {
      jsonGenerator.writeFieldName("item");
      // Passing true makes the nested mapper write item's own braces, giving
      // {"deviceid":"d","item":{...}}.
      remindDataMapper.serialize(object.item, jsonGenerator, true);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
