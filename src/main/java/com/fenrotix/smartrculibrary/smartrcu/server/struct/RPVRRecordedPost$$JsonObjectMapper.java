/*
 * Converts between JSON objects and RPVRRecordedPost, reading and writing the strings deviceid and
 * h and handing the nested item object to the RPVRRecordedData mapper. parse walks one object's
 * tokens and passes each field name to parseField, while serialize writes the non-null fields
 * back.
 */
package com.fenrotix.smartrculibrary.smartrcu.server.struct;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class RPVRRecordedPost$$JsonObjectMapper extends JsonMapper<RPVRRecordedPost> {
  /**
   * Looked up once at class load and shared by every call that parses or writes item.
   */
  private static final JsonMapper<RPVRRecordedData> recordedDataMapper = LoganSquare.mapperFor(RPVRRecordedData.class);

  @Override
  public RPVRRecordedPost parse(JsonParser jsonParser) throws IOException {
    RPVRRecordedPost instance = new RPVRRecordedPost();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // An array or scalar in place of an object is skipped whole and yields null, not an empty
    // instance.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Steps over any object or array value that parseField left unread, so
      // {"deviceid":"a","x":{"y":1}} ends with only deviceid set. After item the parser already
      // sits on that object's END_OBJECT, so nothing is skipped.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(RPVRRecordedPost instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("deviceid".equals(fieldName)) {
      instance.deviceid = jsonParser.getValueAsString(null);
    } 
    else if ("h".equals(fieldName)) {
      instance.h = jsonParser.getValueAsString(null);
    } 
    else if ("item".equals(fieldName)) {
      instance.item = recordedDataMapper.parse(jsonParser);
    } 
  }

  @Override
  public void serialize(RPVRRecordedPost object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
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
      recordedDataMapper.serialize(object.item, jsonGenerator, true);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
