/*
 * Reads and writes a NotificationResponse by walking Jackson tokens. parse requires an object,
 * feeds each key and value to parseField, and parseField hands the response value to the
 * NotificationListData mapper in the static field. serialize writes the response key through that
 * same mapper when the field is non-null, and wraps the output in braces only on request.
 */
package com.fenrotix.smartrculibrary.smartrcu.server.response;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fenrotix.smartrculibrary.smartrcu.server.struct.NotificationListData;

import java.io.IOException;

/**
 * Reads the single "response" key through the NotificationListData mapper. Other keys are skipped.
 */
public final class NotificationResponse$$JsonObjectMapper extends JsonMapper<NotificationResponse> {
  /**
   * Looked up once when the class is loaded; parse and serialize both delegate to it.
   */
  private static final JsonMapper<NotificationListData> COM_FENROTIX_SMARTRCULIBRARY_SMARTRCU_SERVER_STRUCT_NOTIFICATIONLISTDATA__JSONOBJECTMAPPER = LoganSquare.mapperFor(NotificationListData.class);

  @Override
  public NotificationResponse parse(JsonParser jsonParser) throws IOException {
    NotificationResponse instance = new NotificationResponse();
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
      // For the response key, the nested mapper has already read up to its closing brace, and this
      // call does nothing there.
      jsonParser.skipChildren();
    }
    // An object with no response key, such as {}, still gives an instance here with response left
    // null.
    return instance;
  }

  @Override
  public void parseField(NotificationResponse instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("response".equals(fieldName)) {
      // A value that is not an object, including JSON null, leaves response null.
      instance.response = COM_FENROTIX_SMARTRCULIBRARY_SMARTRCU_SERVER_STRUCT_NOTIFICATIONLISTDATA__JSONOBJECTMAPPER.parse(jsonParser);
    }
  }

  @Override
  public void serialize(NotificationResponse object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.response != null) {
      jsonGenerator.writeFieldName("response");
      COM_FENROTIX_SMARTRCULIBRARY_SMARTRCU_SERVER_STRUCT_NOTIFICATIONLISTDATA__JSONOBJECTMAPPER.serialize(object.response, jsonGenerator, true);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
