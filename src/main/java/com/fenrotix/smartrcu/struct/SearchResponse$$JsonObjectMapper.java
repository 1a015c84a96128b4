/*
 * Maps SearchResponse to and from JSON. Its one recognised key, "list", holds an array of
 * SearchProgram objects. parse hands each key's value to parseField, which builds a fresh
 * ArrayList by calling the SearchProgram mapper once per element. serialize writes the list back
 * as an array.
 */
package com.fenrotix.smartrcu.struct;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class SearchResponse$$JsonObjectMapper extends JsonMapper<SearchResponse> {
  private static final JsonMapper<SearchProgram> COM_FENROTIX_SMARTRCU_STRUCT_SEARCHPROGRAM__JSONOBJECTMAPPER = LoganSquare.mapperFor(SearchProgram.class);

  @Override
  public SearchResponse parse(JsonParser jsonParser) throws IOException {
    SearchResponse instance = new SearchResponse();
    // A top-level parse starts with no current token, so the first token is read here.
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
      // Skips any nested value under a key other than "list"; after the list the parser sits on
      // END_ARRAY, where this does nothing.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(SearchResponse instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("list".equals(fieldName)) {
      // A non-array value, including JSON null, sets the list to null. Elements that are not
      // objects become null entries.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<SearchProgram> collection1 = new ArrayList<SearchProgram>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          // An element that is itself an array is skipped to its end inside the element mapper, so
          // the loop resumes at the next element.
          SearchProgram value1 = COM_FENROTIX_SMARTRCU_STRUCT_SEARCHPROGRAM__JSONOBJECTMAPPER.parse(jsonParser);
          collection1.add(value1);
        }
        instance.list = collection1;
      } else {
        instance.list = null;
      }
    }
  }

  @Override
  public void serialize(SearchResponse object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    List<SearchProgram> lslocallist = object.list;
    if (lslocallist != null) {
      jsonGenerator.writeFieldName("list");
      jsonGenerator.writeStartArray();
      for (SearchProgram element1 : lslocallist) {
        // Null entries are not written, so a parsed [{}, 3], which has two entries, is written
        // back with only the first.
        if (element1 != null) {
          COM_FENROTIX_SMARTRCU_STRUCT_SEARCHPROGRAM__JSONOBJECTMAPPER.serialize(element1, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
