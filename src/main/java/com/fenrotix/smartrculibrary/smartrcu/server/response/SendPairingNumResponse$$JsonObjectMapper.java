/*
 * Converts JSON to a SendPairingNumResponse and back by hand over Jackson tokens. parse needs an
 * object, walks every key, steps onto its value and lets parseField fill response from the
 * PairingNumData mapper held in the static field. Unread nested values are skipped so the walk
 * stays aligned. serialize writes response when non-null, with braces if asked.
 */
package com.fenrotix.smartrculibrary.smartrcu.server.response;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fenrotix.smartrculibrary.smartrcu.server.struct.PairingNumData;

import java.io.IOException;

/**
 * Reads the single "response" key through the PairingNumData mapper. Other keys are skipped.
 */
public final class SendPairingNumResponse$$JsonObjectMapper extends JsonMapper<SendPairingNumResponse> {
  private static final JsonMapper<PairingNumData> COM_FENROTIX_SMARTRCULIBRARY_SMARTRCU_SERVER_STRUCT_PAIRINGNUMDATA__JSONOBJECTMAPPER = LoganSquare.mapperFor(PairingNumData.class);

  @Override
  public SendPairingNumResponse parse(JsonParser jsonParser) throws IOException {
    SendPairingNumResponse instance = new SendPairingNumResponse();
    // Advances only a parser that has not yet read a token, so one placed mid-stream stays put.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      // Moves from the key to its value, which parseField and the nested mapper read from.
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(SendPairingNumResponse instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("response".equals(fieldName)) {
      // A value that is not an object, including JSON null, leaves response null.
      instance.response = COM_FENROTIX_SMARTRCULIBRARY_SMARTRCU_SERVER_STRUCT_PAIRINGNUMDATA__JSONOBJECTMAPPER.parse(jsonParser);
    }
  }

  @Override
  public void serialize(SendPairingNumResponse object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.response != null) {
      // A null response writes no key at all, not "response":null.
      jsonGenerator.writeFieldName("response");
      COM_FENROTIX_SMARTRCULIBRARY_SMARTRCU_SERVER_STRUCT_PAIRINGNUMDATA__JSONOBJECTMAPPER.serialize(object.response, jsonGenerator, true);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
