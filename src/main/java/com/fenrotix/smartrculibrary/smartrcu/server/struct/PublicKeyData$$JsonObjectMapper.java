/*
 * Maps a public-key reply onto a PublicKeyData and back, with key_string as its only own key and
 * result read and written by the Response mapper. parse walks the keys of one object and skips the
 * rest of each value after parseField, so nested data under an unknown key is passed over whole.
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
public final class PublicKeyData$$JsonObjectMapper extends JsonMapper<PublicKeyData> {
  private static final JsonMapper<Response> parentObjectMapper = LoganSquare.mapperFor(Response.class);

  @Override
  public PublicKeyData parse(JsonParser jsonParser) throws IOException {
    PublicKeyData instance = new PublicKeyData();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Anything other than an object, for example a bare string, gives null instead of an instance.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      // Steps from the key onto its value, which parseField reads.
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(PublicKeyData instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("key_string".equals(fieldName)) {
      // A JSON null leaves key_string null. A numeric value is stored as its text.
      instance.key_string = jsonParser.getValueAsString(null);
    } else {
      parentObjectMapper.parseField(instance, fieldName, jsonParser);
    }
  }

  @Override
  public void serialize(PublicKeyData object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // A null key_string is left out of the output, so parsing that output leaves it null again.
    if (object.key_string != null) {
      jsonGenerator.writeStringField("key_string", object.key_string);
    }
    // result is always written, 0 included, after key_string and inside the same object.
    parentObjectMapper.serialize(object, jsonGenerator, false);
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
