/*
 * Converts ReservedListData to and from JSON with LoganSquare over Jackson's streaming parser and
 * generator. parse checks that the input starts an object, then for each field reads the name,
 * steps onto its value and passes it to parseField. parseField fills items and uploadTime itself
 * and hands any other name to the Response mapper. serialize writes items and uploadTime, then has
 * the Response mapper write its own fields into the same object.
 */
package com.fenrotix.smartrculibrary.smartrcu.server.struct;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class ReservedListData$$JsonObjectMapper extends JsonMapper<ReservedListData> {
  private static final JsonMapper<Response> parentObjectMapper = LoganSquare.mapperFor(Response.class);
  private static final JsonMapper<ReservedData> reservedDataMapper = LoganSquare.mapperFor(ReservedData.class);

  public ReservedListData parse(JsonParser jsonParser) throws IOException {
    ReservedListData instance = new ReservedListData();
    // A parser that has not been advanced yet has no current token, so it is moved onto the first
    // one before the object check.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Input that is not an object, such as a JSON null or an array, is skipped whole and gives
    // null rather than an empty instance.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Skips any nested value that parseField left unread, such as an object under a name no
      // mapper knows, so the loop resumes at the next field name. After a fully read array the
      // current token is its end, and nothing is skipped.
      jsonParser.skipChildren();
    }
    return instance;
  }

  public void parseField(ReservedListData instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("items".equals(fieldName)) {
      // A non-array value such as null sets items to null, replacing the empty list the instance
      // started with.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<com.fenrotix.smartrculibrary.smartrcu.server.struct.ReservedData> collection1 = new ArrayList<com.fenrotix.smartrculibrary.smartrcu.server.struct.ReservedData>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          // A null element makes the element mapper return null, so the list can hold null
          // entries.
          com.fenrotix.smartrculibrary.smartrcu.server.struct.ReservedData value = reservedDataMapper.parse(jsonParser);
          collection1.add(value);
        }
        instance.items = collection1;
      } else {
        instance.items = null;
      }
    } else if ("uploadTime".equals(fieldName)) {
      // Jackson's getValueAsLong gives 0 when the value cannot be converted to a number.
      instance.uploadTime = jsonParser.getValueAsLong();
    } else {
      parentObjectMapper.parseField(instance, fieldName, jsonParser);
    }
  }

  public void serialize(ReservedListData object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    List<com.fenrotix.smartrculibrary.smartrcu.server.struct.ReservedData> items = object.items;
    if (items != null) {
      jsonGenerator.writeFieldName("items");
      jsonGenerator.writeStartArray();
      for (com.fenrotix.smartrculibrary.smartrcu.server.struct.ReservedData itemsElement : items) {
        // Null elements are left out, so an item list of three with one null is written as an
        // array of two.
        if (itemsElement != null) {
          reservedDataMapper.serialize(itemsElement, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    // uploadTime is always written, including the default 0.
    jsonGenerator.writeNumberField("uploadTime", object.uploadTime);
    // false stops the parent mapper from opening and closing a second object, so its fields land
    // inside this one.
    parentObjectMapper.serialize(object, jsonGenerator, false);
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
