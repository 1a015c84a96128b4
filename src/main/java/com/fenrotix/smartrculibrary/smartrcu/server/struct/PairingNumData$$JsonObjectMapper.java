/*
 * Maps the JSON object of a pairing-number reply onto a PairingNumData and back, with ip, name and
 * single_sn kept as strings and result handled by the shared Response mapper. parse reads one
 * object key by key, lets parseField fill the instance, and then skips the rest of whatever value
 * the key held. serialize writes the non-null strings, then result, and adds the braces only when
 * asked to.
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
public final class PairingNumData$$JsonObjectMapper extends JsonMapper<PairingNumData> {
  /**
   * Looked up once when the class loads and reused by parseField and serialize, so result lands in
   * the same instance and the same object as the subclass keys.
   */
  private static final JsonMapper<Response> parentObjectMapper = LoganSquare.mapperFor(Response.class);

  @Override
  public PairingNumData parse(JsonParser jsonParser) throws IOException {
    PairingNumData instance = new PairingNumData();
    // A freshly created parser has no current token, so it is advanced once; a parser already
    // placed on START_OBJECT is left where it is.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // An array or any other non-object top-level value gives null, and skipChildren steps over it
    // so the caller's parser stays in step.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // This does nothing after a scalar; after an unread object or array it jumps to the matching
      // end, so the next nextToken is on the following key.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(PairingNumData instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("ip".equals(fieldName)) {
      // A JSON null gives null, and a number or boolean gives its text, so "ip": 5 is stored as
      // "5".
      instance.ip = jsonParser.getValueAsString(null);
    } else if ("name".equals(fieldName)) {
      instance.name = jsonParser.getValueAsString(null);
    } else if ("single_sn".equals(fieldName)) {
      instance.single_sn = jsonParser.getValueAsString(null);
    } else {
      // The Response mapper only acts on result, so any other unknown key is dropped without an
      // error.
      parentObjectMapper.parseField(instance, fieldName, jsonParser);
    }
  }

  @Override
  public void serialize(PairingNumData object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.ip != null) {
      jsonGenerator.writeStringField("ip", object.ip);
    }
    if (object.name != null) {
      jsonGenerator.writeStringField("name", object.name);
    }
    if (object.single_sn != null) {
      jsonGenerator.writeStringField("single_sn", object.single_sn);
    }
    parentObjectMapper.serialize(object, jsonGenerator, false);
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
