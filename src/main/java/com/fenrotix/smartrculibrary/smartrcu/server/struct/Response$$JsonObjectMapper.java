package com.fenrotix.smartrculibrary.smartrcu.server.struct;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

/**
 * Maps the result key. The list mappers call parseField and serialize(object, generator, false)
 * for the keys they do not handle themselves.
 */
public final class Response$$JsonObjectMapper extends JsonMapper<Response> {
  @Override
  public Response parse(JsonParser jsonParser) throws IOException {
    Response instance = new Response();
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
  public void parseField(Response instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("result".equals(fieldName)) {
      // A numeric string converts, so "-6" becomes -6. Text that is not a number reads as 0.
      instance.result = jsonParser.getValueAsInt();
    }
  }

  @Override
  public void serialize(Response object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    jsonGenerator.writeNumberField("result", object.result);
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
