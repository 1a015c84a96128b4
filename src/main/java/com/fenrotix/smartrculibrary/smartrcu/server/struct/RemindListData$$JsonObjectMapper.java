/*
 * Converts RemindListData to and from JSON: an items array of RemindData, an uploadTime number,
 * plus whatever the Response mapper handles for inherited fields. parse loops over keys and
 * parseField routes each one. Array elements go to the RemindData mapper, uploadTime is read here,
 * and remaining keys go to the parent mapper. serialize mirrors this, writing items, then
 * uploadTime, then the parent's fields without a separate object wrapper.
 */
package com.fenrotix.smartrculibrary.smartrcu.server.struct;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;

public final class RemindListData$$JsonObjectMapper extends JsonMapper<RemindListData> {
  /**
   * Shared static mappers, resolved once at class load: one for the Response parent and one for
   * the element type.
   */
  private static final JsonMapper<Response> parentObjectMapper = LoganSquare.mapperFor(Response.class);
  private static final JsonMapper<RemindData> COM_FENROTIX_SMARTRCULIBRARY_SMARTRCU_SERVER_STRUCT_REMINDDATA__JSONOBJECTMAPPER = LoganSquare.mapperFor(RemindData.class);

  @Override
  public RemindListData parse(JsonParser jsonParser) throws IOException {
    RemindListData instance = new RemindListData();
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
  public void parseField(RemindListData instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("items".equals(fieldName)) {
      // Only a JSON array fills the list. Any other value, including null, sets items to null.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<RemindData> collection1 = new ArrayList<RemindData>();
        // Stops at the array's closing bracket. A null element parses to null and is kept in the
        // list, so [null] yields a list of size one.
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          RemindData value1 = COM_FENROTIX_SMARTRCULIBRARY_SMARTRCU_SERVER_STRUCT_REMINDDATA__JSONOBJECTMAPPER.parse(jsonParser);
          collection1.add(value1);
        }
        instance.items = collection1;
      }
      else {
        instance.items = null;
      }
    } else if ("uploadTime".equals(fieldName)) {
      instance.uploadTime = jsonParser.getValueAsLong();
    } else {
      // Keys not handled here are passed to the Response mapper with this same instance.
      parentObjectMapper.parseField(instance, fieldName, jsonParser);
    }
  }

  @Override
  public void serialize(RemindListData object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    java.util.List<RemindData> lslocalitems = object.items;
    // items is written only when non-null. An empty list still produces "items":[].
    if (lslocalitems != null) {
      jsonGenerator.writeFieldName("items");
      jsonGenerator.writeStartArray();

      for (RemindData element1 : lslocalitems) {
        // Null entries are skipped, so a parsed list containing nulls serializes shorter than it
        // was read.
        if (element1 != null) {
          COM_FENROTIX_SMARTRCULIBRARY_SMARTRCU_SERVER_STRUCT_REMINDDATA__JSONOBJECTMAPPER.serialize(element1, jsonGenerator, true);
        }
      }

      jsonGenerator.writeEndArray();
    }
    jsonGenerator.writeNumberField("uploadTime", object.uploadTime);
    // false means the parent mapper writes its fields into the object opened above rather than
    // starting a nested one.
    parentObjectMapper.serialize(object, jsonGenerator, false);
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
