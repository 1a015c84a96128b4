/*
 * Maps SearchSuggestion to and from JSON with a "keyword" string and a "list" array of strings.
 * parse feeds each key's value to parseField and skips nested values under any other key.
 * serialize writes keyword when it is set and writes the list as a string array.
 */
package com.fenrotix.smartrcu.struct;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class SearchSuggestion$$JsonObjectMapper extends JsonMapper<SearchSuggestion> {

  @Override
  public SearchSuggestion parse(JsonParser jsonParser) throws IOException {
    SearchSuggestion instance = new SearchSuggestion();
    // On a parser that has not been advanced, the first token is read so that the START_OBJECT
    // check can see it.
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
  public void parseField(SearchSuggestion instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("keyword".equals(fieldName)) {
      // Numbers and booleans arrive as their text, so 5 becomes "5"; JSON null leaves keyword
      // null.
      instance.keyword = jsonParser.getValueAsString(null);
    } else if ("list".equals(fieldName)) {
      // A non-array value, including JSON null, sets the list to null. An absent key keeps the
      // empty default list.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<String> collection1 = new ArrayList<String>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          String token1;

          // Each element gets the same conversion: ["ne", 2, null] yields "ne", "2" and a null
          // entry.
          token1 = jsonParser.getValueAsString(null);
          collection1.add(token1);
        }
        instance.list = collection1;
      } else {
        instance.list = null;
      }
    }
  }

  @Override
  public void serialize(SearchSuggestion object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.keyword != null) {
      jsonGenerator.writeStringField("keyword", object.keyword);
    }
    List<String> lcollection1 = object.list;
    if (lcollection1 != null) {
      jsonGenerator.writeFieldName("list");
      jsonGenerator.writeStartArray();
      for (String lobject1 : lcollection1) {
        // Null entries are dropped, so the example above is written back as ["ne","2"].
        if (lobject1 != null) {
          jsonGenerator.writeString(lobject1);
        }
      }
      jsonGenerator.writeEndArray();
    }
    // With writeStartAndEnd false only the fields are written, and an enclosing writer supplies
    // the braces.
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
