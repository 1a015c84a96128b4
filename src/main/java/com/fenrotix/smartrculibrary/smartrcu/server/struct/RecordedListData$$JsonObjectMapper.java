/*
 * Converts RecordedListData to and from JSON, joining its own items array and uploadTime with the
 * keys of its parent type Response. parse walks the object's keys. parseField parses each items
 * element with the RecordedData mapper, reads uploadTime itself and passes every other key to the
 * Response mapper. serialize writes items and uploadTime, then lets the Response mapper add its
 * fields inside the same object.
 */
package com.fenrotix.smartrculibrary.smartrcu.server.struct;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;

public final class RecordedListData$$JsonObjectMapper extends JsonMapper<RecordedListData> {
  /**
   * Looked up once when the class loads and shared by every call; inherited fields are read and
   * written through it.
   */
  private static final JsonMapper<Response> parentObjectMapper = LoganSquare.mapperFor(Response.class);
  private static final JsonMapper<RecordedData> COM_FENROTIX_SMARTRCULIBRARY_SMARTRCU_SERVER_STRUCT_RECORDEDDATA__JSONOBJECTMAPPER = LoganSquare.mapperFor(RecordedData.class);

  @Override
  public RecordedListData parse(JsonParser jsonParser) throws IOException {
    RecordedListData instance = new RecordedListData();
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
  public void parseField(RecordedListData instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("items".equals(fieldName)) {
      // A non-array value such as JSON null sets items to null, replacing the empty list the
      // constructor made. An absent key keeps that empty list.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<RecordedData> collection1 = new ArrayList<RecordedData>();
        // Each element is parsed starting on its first token. An element that is not an object,
        // such as null, comes back as null and is still added, so [{"Id":5},null] gives a list of
        // two.
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          RecordedData value1 = COM_FENROTIX_SMARTRCULIBRARY_SMARTRCU_SERVER_STRUCT_RECORDEDDATA__JSONOBJECTMAPPER.parse(jsonParser);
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
      // Any other key goes to the Response mapper's parseField with this same instance.
      parentObjectMapper.parseField(instance, fieldName, jsonParser);
    }
  }

  @Override
  public void serialize(RecordedListData object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    java.util.List<RecordedData> lslocalitems = object.items;
    // A null list leaves out the items key entirely, while an empty list writes "items":[].
    if (lslocalitems != null) {
      jsonGenerator.writeFieldName("items");
      jsonGenerator.writeStartArray();

      for (RecordedData element1 : lslocalitems) {
        // Null elements are dropped, so the list parsed from [{"Id":5},null] is written back with
        // one element.
        if (element1 != null) {
          COM_FENROTIX_SMARTRCULIBRARY_SMARTRCU_SERVER_STRUCT_RECORDEDDATA__JSONOBJECTMAPPER.serialize(element1, jsonGenerator, true);
        }
      }

      jsonGenerator.writeEndArray();
    }
    jsonGenerator.writeNumberField("uploadTime", object.uploadTime);
    // Passes false so the parent's fields go into the object opened here, after uploadTime and
    // before the closing brace below.
    parentObjectMapper.serialize(object, jsonGenerator, false);
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
