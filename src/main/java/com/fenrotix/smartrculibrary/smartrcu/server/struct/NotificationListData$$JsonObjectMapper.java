/*
 * Maps NotificationListData, a Response subclass, to and from JSON. The key "msg" holds an array
 * that is parsed element by element with the NotificationData mapper. Every other key goes to the
 * mapper LoganSquare supplies for Response. serialize writes the msg array first, then passes
 * false for writeStartAndEnd so the Response mapper adds its fields to the same open object.
 */
package com.fenrotix.smartrculibrary.smartrcu.server.struct;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;

public final class NotificationListData$$JsonObjectMapper extends JsonMapper<NotificationListData> {
  /**
   * Both mappers are fetched once at class load and reused for every call.
   */
  private static final JsonMapper<Response> parentObjectMapper = LoganSquare.mapperFor(Response.class);
  private static final JsonMapper<NotificationData> COM_FENROTIX_SMARTRCULIBRARY_SMARTRCU_SERVER_STRUCT_NOTIFICATIONDATA__JSONOBJECTMAPPER = LoganSquare.mapperFor(NotificationData.class);

  @Override
  public NotificationListData parse(JsonParser jsonParser) throws IOException {
    NotificationListData instance = new NotificationListData();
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
  public void parseField(NotificationListData instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("msg".equals(fieldName)) {
      // Any non-array value, JSON null included, replaces the default empty list with null.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<NotificationData> collection1 = new ArrayList<NotificationData>();
        // Each element is parsed from its first token, and a non-object element becomes a null
        // entry. For example, ["x",{"msgid":"1"}] gives two entries, the first of them null.
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          NotificationData value1 = COM_FENROTIX_SMARTRCULIBRARY_SMARTRCU_SERVER_STRUCT_NOTIFICATIONDATA__JSONOBJECTMAPPER.parse(jsonParser);
          collection1.add(value1);
        }
        instance.msg = collection1;
      } else {
        instance.msg = null;
      }
    } else {
      parentObjectMapper.parseField(instance, fieldName, jsonParser);
    }
  }

  @Override
  public void serialize(NotificationListData object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    java.util.List<com.fenrotix.smartrculibrary.smartrcu.server.struct.NotificationData> lslocalmsg = object.msg;
    // A null list drops the msg key, and an empty list is written as "msg":[].
    if (lslocalmsg != null) {
      jsonGenerator.writeFieldName("msg");
      jsonGenerator.writeStartArray();
      for (com.fenrotix.smartrculibrary.smartrcu.server.struct.NotificationData element1 : lslocalmsg) {
        // Null entries are not written, so the output array can be shorter than the list.
        if (element1 != null) {
          COM_FENROTIX_SMARTRCULIBRARY_SMARTRCU_SERVER_STRUCT_NOTIFICATIONDATA__JSONOBJECTMAPPER.serialize(element1, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }

    // Runs after the array and with false, so Response's fields land in this same object after
    // msg.
    parentObjectMapper.serialize(object, jsonGenerator, false);
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
