/*
 * Maps DeviceListData, a Response subclass, to and from JSON. Its own key "device" holds an array
 * that is parsed element by element with the DeviceData mapper. Every other key goes to the mapper
 * LoganSquare supplies for Response, so inherited fields are read by that class's rules. serialize
 * writes the array first and then has the Response mapper add its fields to the same object,
 * passing false so no second pair of braces is opened.
 */
package com.fenrotix.smartrculibrary.smartrcu.server.struct;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;

public final class DeviceListData$$JsonObjectMapper extends JsonMapper<DeviceListData> {
  /**
   * Both mappers are looked up once when the class loads and shared by all calls.
   */
  private static final JsonMapper<Response> parentObjectMapper = LoganSquare.mapperFor(Response.class);
  private static final JsonMapper<DeviceData> COM_FENROTIX_SMARTRCULIBRARY_SMARTRCU_SERVER_STRUCT_DEVICEDATA__JSONOBJECTMAPPER = LoganSquare.mapperFor(DeviceData.class);

  @Override
  public DeviceListData parse(JsonParser jsonParser) throws IOException {
    DeviceListData instance = new DeviceListData();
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
  public void parseField(DeviceListData instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("device".equals(fieldName)) {
      // A non-array value, including JSON null, sets the list to null instead of keeping the
      // default empty list.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<DeviceData> collection1 = new ArrayList<DeviceData>();
        // The element parser starts on each element's first token. An element that is not an
        // object parses to null and is still added, so [null,{}] yields a two-entry list whose
        // first entry is null.
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          DeviceData value1 = COM_FENROTIX_SMARTRCULIBRARY_SMARTRCU_SERVER_STRUCT_DEVICEDATA__JSONOBJECTMAPPER.parse(jsonParser);
          collection1.add(value1);
        }
        instance.device = collection1;
      } else {
        instance.device = null;
      }
    } else {
      parentObjectMapper.parseField(instance, fieldName, jsonParser);
    }
  }

  @Override
  public void serialize(DeviceListData object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    java.util.List<com.fenrotix.smartrculibrary.smartrcu.server.struct.DeviceData> lslocaldevice = object.device;
    // A null list omits the key, while an empty list is written as "device":[].
    if (lslocaldevice != null) {
      jsonGenerator.writeFieldName("device");
      jsonGenerator.writeStartArray();
      for (com.fenrotix.smartrculibrary.smartrcu.server.struct.DeviceData element1 : lslocaldevice) {
        // Null entries are skipped, so the list [null, d] is written as a one-element array.
        if (element1 != null) {
          COM_FENROTIX_SMARTRCULIBRARY_SMARTRCU_SERVER_STRUCT_DEVICEDATA__JSONOBJECTMAPPER.serialize(element1, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }

    // Called last and with false, so Response's fields follow the array inside this same object.
    parentObjectMapper.serialize(object, jsonGenerator, false);
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
