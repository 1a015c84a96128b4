/*
 * Converts SearchProgram objects to and from JSON with Jackson's streaming parser and generator,
 * as the JsonMapper that LoganSquare calls for this type. parse walks the tokens of one object and
 * hands each key and its value to parseField, which fills the matching public field. serialize
 * writes the same keys back. Keys are compared exactly, so each must keep its case, as with
 * "channelType" beside "channelname".
 */
package com.fenrotix.smartrcu.struct;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class SearchProgram$$JsonObjectMapper extends JsonMapper<SearchProgram> {

  @Override
  public SearchProgram parse(JsonParser jsonParser) throws IOException {
    SearchProgram instance = new SearchProgram();
    // A fresh parser has no current token yet, so it is advanced once; a parser already on the
    // object's start token is used as it is.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Any value that is not an object, such as JSON null or an array, yields null, and
    // skipChildren first moves past an array so the caller's parser stays in step.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    // After each pass the parser sits on the last token of the value just read, so the next token
    // is either another key or the object's end.
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Unknown keys whose values are objects or arrays are skipped whole here; after a known
      // value this does nothing, because the parser is no longer on a start token.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(SearchProgram instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("channelType".equals(fieldName)) {
      // A non-array value, including JSON null, sets the list to null rather than to an empty
      // list.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<String> collection1 = new ArrayList<String>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          String token1;

          // A JSON null element is stored as a null entry in the list.
          token1 = jsonParser.getValueAsString(null);
          collection1.add(token1);
        }
        instance.channelType = collection1;
      } else {
        instance.channelType = null;
      }
    } else if ("channelname".equals(fieldName)) {
      instance.channelname = jsonParser.getValueAsString(null);
    } else if ("channelnumber".equals(fieldName)) {
      // getValueAsInt converts numbers and numeric strings and gives 0 for values it cannot
      // convert, such as null or "abc"; 12.9 becomes 12.
      instance.channelnumber = jsonParser.getValueAsInt();
    } else if ("duration".equals(fieldName)) {
      instance.duration = jsonParser.getValueAsInt();
    } else if ("endtime".equals(fieldName)) {
      instance.endtime = jsonParser.getValueAsString(null);
    } else if ("eventid".equals(fieldName)) {
      instance.eventid = jsonParser.getValueAsString(null);
    } else if ("programname".equals(fieldName)) {
      instance.programname = jsonParser.getValueAsString(null);
    } else if ("programrating".equals(fieldName)) {
      instance.programrating = jsonParser.getValueAsString(null);
    } else if ("serviceid".equals(fieldName)) {
      instance.serviceid = jsonParser.getValueAsInt();
    } else if ("starttime".equals(fieldName)) {
      instance.starttime = jsonParser.getValueAsString(null);
    } else if ("weight".equals(fieldName)) {
      instance.weight = jsonParser.getValueAsInt();
    }
  }

  @Override
  public void serialize(SearchProgram object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    // Passing false writes only the fields, so a caller can place them inside an object it has
    // opened itself.
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }

    List<String> lcollection1 = object.channelType;
    if (lcollection1 != null) {
      jsonGenerator.writeFieldName("channelType");
      jsonGenerator.writeStartArray();

      for (String lobject1 : lcollection1) {
        // Null entries are dropped, so ["a", null] is written as ["a"] and reads back one element
        // shorter.
        if (lobject1 != null) {
          jsonGenerator.writeString(lobject1);
        }
      }

      jsonGenerator.writeEndArray();
    }

    // Null string fields are left out of the output, while every int field is written, as 0 when
    // never set.
    if (object.channelname != null) {
      jsonGenerator.writeStringField("channelname", object.channelname);
    }
    jsonGenerator.writeNumberField("channelnumber", object.channelnumber);
    jsonGenerator.writeNumberField("duration", object.duration);
    if (object.endtime != null) {
      jsonGenerator.writeStringField("endtime", object.endtime);
    }
    if (object.eventid != null) {
      jsonGenerator.writeStringField("eventid", object.eventid);
    }
    if (object.programname != null) {
      jsonGenerator.writeStringField("programname", object.programname);
    }
    if (object.programrating != null) {
      jsonGenerator.writeStringField("programrating", object.programrating);
    }
    jsonGenerator.writeNumberField("serviceid", object.serviceid);
    if (object.starttime != null) {
      jsonGenerator.writeStringField("starttime", object.starttime);
    }
    jsonGenerator.writeNumberField("weight", object.weight);
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
