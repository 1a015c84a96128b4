/*
 * Reads and writes RecommendContent as one JSON object holding seven string fields plus the nitid
 * map. parse advances key by key and lets parseField fill the matching field. For nitid,
 * parseField descends into the nested object and calls the RecommendNitid mapper once per entry.
 * serialize mirrors this: it writes each string field only when it is set, and writes the map as a
 * nested object.
 */
package com.fenrotix.smartrcu.struct;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public final class RecommendContent$$JsonObjectMapper extends JsonMapper<RecommendContent> {
  /**
   * Looked up once when the class loads, then shared by parse and serialize for every nitid entry.
   */
  private static final JsonMapper<RecommendNitid> COM_FENROTIX_SMARTRCU_STRUCT_RECOMMENDNITID__JSONOBJECTMAPPER = LoganSquare.mapperFor(RecommendNitid.class);

  @Override
  public RecommendContent parse(JsonParser jsonParser) throws IOException {
    RecommendContent instance = new RecommendContent();
    // At top level the parser has not been advanced, so the first token is read here. When this is
    // called for a nested value, the parser already sits on that value's first token.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      // For an array value this skips to the array's end, so the caller's parser stays aligned; a
      // scalar needs no skip.
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Skips nested objects or arrays under keys that parseField ignores. After a consumed value
      // the parser sits on a scalar or a closing token, where this does nothing; after nitid, for
      // example, it rests on that object's END_OBJECT.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(RecommendContent instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("begintime".equals(fieldName)) {
      instance.begintime = jsonParser.getValueAsString(null);
    } else if ("chname".equals(fieldName)) {
      instance.chname = jsonParser.getValueAsString(null);
    } else if ("id".equals(fieldName)) {
      instance.id = jsonParser.getValueAsString(null);
    } else if ("imageurl".equals(fieldName)) {
      instance.imageurl = jsonParser.getValueAsString(null);
    } else if ("nitid".equals(fieldName)) {
      // A value that is not an object, including JSON null, leaves the map null. An entry whose
      // value is not an object is kept with a null value.
      if (jsonParser.getCurrentToken() == JsonToken.START_OBJECT) {
        HashMap<String, RecommendNitid> map1 = new HashMap<String, RecommendNitid>();
        while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
          String key1 = jsonParser.getCurrentName();
          jsonParser.nextToken();
          // Each entry parse leaves the parser on the entry's last token, so the next nextToken
          // reads the following key or the closing brace. A repeated key overwrites the earlier
          // entry.
          map1.put(key1, COM_FENROTIX_SMARTRCU_STRUCT_RECOMMENDNITID__JSONOBJECTMAPPER.parse(jsonParser));
        }
        instance.nitid = map1;
      } else {
        instance.nitid = null;
      }
    } else if ("programdesc".equals(fieldName)) {
      instance.programdesc = jsonParser.getValueAsString(null);
    } else if ("programname".equals(fieldName)) {
      instance.programname = jsonParser.getValueAsString(null);
    } else if ("programrating".equals(fieldName)) {
      instance.programrating = jsonParser.getValueAsString(null);
    }
  }

  @Override
  public void serialize(RecommendContent object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.begintime != null) {
      jsonGenerator.writeStringField("begintime", object.begintime);
    }
    if (object.chname != null) {
      jsonGenerator.writeStringField("chname", object.chname);
    }
    if (object.id != null) {
      jsonGenerator.writeStringField("id", object.id);
    }
    if (object.imageurl != null) {
      jsonGenerator.writeStringField("imageurl", object.imageurl);
    }
    Map<String, RecommendNitid> lslocalnitid = object.nitid;
    // When the map came from parse it is a HashMap, so entries are written in its iteration order
    // rather than in input order.
    if (lslocalnitid != null) {
      jsonGenerator.writeFieldName("nitid");
      jsonGenerator.writeStartObject();
      for (Map.Entry<String, RecommendNitid> entry1 : lslocalnitid.entrySet()) {
        jsonGenerator.writeFieldName(entry1.getKey());
        if (entry1.getValue() != null) {
          COM_FENROTIX_SMARTRCU_STRUCT_RECOMMENDNITID__JSONOBJECTMAPPER.serialize(entry1.getValue(), jsonGenerator, true);
        } else {
          // A null entry becomes JSON null, which parse reads back as a null entry.
          jsonGenerator.writeNull();
        }
      }
      jsonGenerator.writeEndObject();
    }
    if (object.programdesc != null) {
      jsonGenerator.writeStringField("programdesc", object.programdesc);
    }
    if (object.programname != null) {
      jsonGenerator.writeStringField("programname", object.programname);
    }
    if (object.programrating != null) {
      jsonGenerator.writeStringField("programrating", object.programrating);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
