/*
 * Holds the object-walking loop for BaseResponse. It enters the top-level object, passes each key
 * to parseField and skips whatever parseField leaves unconsumed. The nested mapper leaves the
 * parser on the inner object's closing brace, so the loop continues at the next outer key.
 */
package com.fenrotix.smartrculibrary.smartrcu.server.response;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fenrotix.smartrculibrary.smartrcu.server.struct.Response;

import java.io.IOException;

/**
 * Reads the single "response" key through the Response mapper. Other keys are skipped.
 */
public final class BaseResponse$$JsonObjectMapper extends JsonMapper<BaseResponse> {
  /**
   * Resolved once and reused for every reply, in both directions.
   */
  private static final JsonMapper<Response> COM_FENROTIX_SMARTRCULIBRARY_SMARTRCU_SERVER_STRUCT_RESPONSE__JSONOBJECTMAPPER = LoganSquare.mapperFor(Response.class);

  @Override
  public BaseResponse parse(JsonParser jsonParser) throws IOException {
    BaseResponse instance = new BaseResponse();
    // A parser that has not been advanced has no current token yet, so the first token is read
    // here.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      // A top-level array or scalar yields null, and BaseResponse.parse treats that null as a
      // failure too.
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
  public void parseField(BaseResponse instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("response".equals(fieldName)) {
      // A value that is not an object, including JSON null, leaves response null.
      instance.response = COM_FENROTIX_SMARTRCULIBRARY_SMARTRCU_SERVER_STRUCT_RESPONSE__JSONOBJECTMAPPER.parse(jsonParser);
    }
  }

  @Override
  public void serialize(BaseResponse object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // Without a response the output is {}, which BaseResponse.parse would turn into null.
    if (object.response != null) {
      jsonGenerator.writeFieldName("response");
      COM_FENROTIX_SMARTRCULIBRARY_SMARTRCU_SERVER_STRUCT_RESPONSE__JSONOBJECTMAPPER.serialize(object.response, jsonGenerator, true);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
