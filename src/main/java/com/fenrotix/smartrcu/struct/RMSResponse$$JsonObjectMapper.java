/*
 * Converts between RMSResponse objects and JSON through the Jackson streaming parser and generator
 * that LoganSquare drives. parse walks the keys of one object and hands each value to parseField,
 * which fills only "message". serialize writes the same key back.
 */
package com.fenrotix.smartrcu.struct;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class RMSResponse$$JsonObjectMapper extends JsonMapper<RMSResponse> {

  @Override
  public RMSResponse parse(JsonParser jsonParser) throws IOException {
    RMSResponse instance = new RMSResponse();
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
  public void parseField(RMSResponse instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("message".equals(fieldName)) {
      // getValueAsString returns text for any scalar, so {"message":200} gives "200"; JSON null,
      // an object or an array yields null.
      instance.message = jsonParser.getValueAsString(null);
    }
  }

  @Override
  public void serialize(RMSResponse object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // A null message is left out, which gives {}.
    if (object.message != null) {
      jsonGenerator.writeStringField("message", object.message);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
