/*
 * Converts between JSON objects and RPVRReservedPost. deviceid and h are read and written as
 * strings, while item is passed to the RPVRReservedData mapper, which parses from the same parser
 * and writes into the same generator.
 */
package com.fenrotix.smartrculibrary.smartrcu.server.struct;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class RPVRReservedPost$$JsonObjectMapper extends JsonMapper<RPVRReservedPost> {
  /**
   * Obtained from LoganSquare once when this class initializes and reused for every item.
   */
  private static final JsonMapper<RPVRReservedData> reservedDataMapper = LoganSquare.mapperFor(RPVRReservedData.class);

  @Override
  public RPVRReservedPost parse(JsonParser jsonParser) throws IOException {
    RPVRReservedPost instance = new RPVRReservedPost();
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
      // For item, parseField consumes the whole nested object and leaves the parser on its
      // END_OBJECT, so the skipChildren after it finds nothing left to skip.
      parseField(instance, fieldName, jsonParser);
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(RPVRReservedPost instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("deviceid".equals(fieldName)) {
      instance.deviceid = jsonParser.getValueAsString(null);
    } 
    else if ("h".equals(fieldName)) {
      instance.h = jsonParser.getValueAsString(null);
    } 
    else if ("item".equals(fieldName)) {
      instance.item = reservedDataMapper.parse(jsonParser);
    } 
  }

  @Override
  public void serialize(RPVRReservedPost object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.deviceid != null) {
      jsonGenerator.writeStringField("deviceid", object.deviceid);
    }
    if (object.h != null) {
      jsonGenerator.writeStringField("h", object.h);
    }
    // A null item writes neither the name nor a value, so the output has no item key rather than
    // "item":null.
    if (object.item != null) {
      jsonGenerator.writeFieldName("item");
      reservedDataMapper.serialize(object.item, jsonGenerator, true);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
