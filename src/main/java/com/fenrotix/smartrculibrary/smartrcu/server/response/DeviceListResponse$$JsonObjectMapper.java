/*
 * Turns JSON text into a DeviceListResponse and back by walking Jackson tokens by hand. parse
 * checks for an opening brace, then loops over each key, and parseField fills the one response
 * field through the DeviceListData mapper held in the static field. serialize writes that field
 * back only when it is set, so a null response yields an empty object.
 */
package com.fenrotix.smartrculibrary.smartrcu.server.response;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fenrotix.smartrculibrary.smartrcu.server.struct.DeviceListData;

import java.io.IOException;

/**
 * Reads the single "response" key through the DeviceListData mapper. Other keys are skipped.
 */
public final class DeviceListResponse$$JsonObjectMapper extends JsonMapper<DeviceListResponse> {
  private static final JsonMapper<DeviceListData> COM_FENROTIX_SMARTRCULIBRARY_SMARTRCU_SERVER_STRUCT_DEVICELISTDATA__JSONOBJECTMAPPER = LoganSquare.mapperFor(DeviceListData.class);

  @Override
  public DeviceListResponse parse(JsonParser jsonParser) throws IOException {
    DeviceListResponse instance = new DeviceListResponse();
    // A fresh parser has no current token yet. A parser already placed on a value by an outer
    // mapper is not moved.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      // Steps from the key onto its value, which parseField expects as the current token.
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Skips an object or array left unread under an unknown key, so the next loop pass lands on
      // the following key. For {"x":[1,2],"response":{...}}, the value [1,2] is skipped here and
      // the next pass reaches response.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(DeviceListResponse instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("response".equals(fieldName)) {
      // A value that is not an object, including JSON null, leaves response null.
      instance.response = COM_FENROTIX_SMARTRCULIBRARY_SMARTRCU_SERVER_STRUCT_DEVICELISTDATA__JSONOBJECTMAPPER.parse(jsonParser);
    }
  }

  @Override
  public void serialize(DeviceListResponse object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.response != null) {
      jsonGenerator.writeFieldName("response");
      COM_FENROTIX_SMARTRCULIBRARY_SMARTRCU_SERVER_STRUCT_DEVICELISTDATA__JSONOBJECTMAPPER.serialize(object.response, jsonGenerator, true);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
