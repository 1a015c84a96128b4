/*
 * Maps a registration reply onto a RegisterData and back. Its own key, version, is read as a
 * string, and result goes through the Response mapper. Keys can arrive in any order, because each
 * one is dispatched by name inside the parse loop.
 */
package com.fenrotix.smartrculibrary.smartrcu.server.struct;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

/**
 * Handles this class's own keys and hands every other key to the Response mapper.
 */
public final class RegisterData$$JsonObjectMapper extends JsonMapper<RegisterData> {
  private static final JsonMapper<Response> parentObjectMapper = LoganSquare.mapperFor(Response.class);

  @Override
  public RegisterData parse(JsonParser jsonParser) throws IOException {
    RegisterData instance = new RegisterData();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // A top-level value that is not an object makes parse return null.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Moves past an unread nested object or array, so the next key is read correctly.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(RegisterData instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("version".equals(fieldName)) {
      // A JSON null or a missing key leaves version null. An empty string is kept as "".
      instance.version = jsonParser.getValueAsString(null);
    } else {
      parentObjectMapper.parseField(instance, fieldName, jsonParser);
    }
  }

  @Override
  public void serialize(RegisterData object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // A null version is not written. An empty one is written as "version": "".
    if (object.version != null) {
      jsonGenerator.writeStringField("version", object.version);
    }
    // Passing false makes the parent write only its result field into the object already opened
    // here, without braces of its own.
    parentObjectMapper.serialize(object, jsonGenerator, false);
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
