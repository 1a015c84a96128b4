/*
 * Reads and writes RecommendClass as a JSON object with a classname string and a classcontent
 * array of RecommendContent objects. parse steps through the object's keys and passes each to
 * parseField. Array elements go to the RecommendContent mapper that LoganSquare supplies, which
 * reads one object per element from the shared parser. serialize mirrors this, handing each list
 * element back to that mapper.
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

public final class RecommendClass$$JsonObjectMapper extends JsonMapper<RecommendClass> {
  /**
   * Looked up once when this class is initialised, and shared by parseField and serialize for
   * every array element.
   */
  private static final JsonMapper<RecommendContent> COM_FENROTIX_SMARTRCU_STRUCT_RECOMMENDCONTENT__JSONOBJECTMAPPER = LoganSquare.mapperFor(RecommendContent.class);

  @Override
  public RecommendClass parse(JsonParser jsonParser) throws IOException {
    RecommendClass instance = new RecommendClass();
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
  public void parseField(RecommendClass instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("classcontent".equals(fieldName)) {
      // A classcontent value that is not an array, such as null or an object, replaces the field's
      // default empty list with null. An empty array gives an empty list.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<RecommendContent> collection1 = new ArrayList<RecommendContent>();
        // The loop condition reads each element's first token, so the nested parse starts on it. A
        // non-object element such as 3 makes that parse return null, and the null is still added.
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          RecommendContent value1 = COM_FENROTIX_SMARTRCU_STRUCT_RECOMMENDCONTENT__JSONOBJECTMAPPER.parse(jsonParser);
          collection1.add(value1);
        }
        instance.classcontent = collection1;
      } else {
        instance.classcontent =  null;
      }
    } else if ("classname".equals(fieldName)) {
      instance.classname = jsonParser.getValueAsString(null);
    }
  }

  @Override
  public void serialize(RecommendClass object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    List<RecommendContent> lslocalclasscontent = object.classcontent;
    if (lslocalclasscontent != null) {
      jsonGenerator.writeFieldName("classcontent");
      jsonGenerator.writeStartArray();
      // Null elements are skipped, so [a, null, b] is written as a two-element array. An empty
      // list still writes classcontent as [].
      for (RecommendContent element1 : lslocalclasscontent) {
        if (element1 != null) {
          COM_FENROTIX_SMARTRCU_STRUCT_RECOMMENDCONTENT__JSONOBJECTMAPPER.serialize(element1, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (object.classname != null) {
      jsonGenerator.writeStringField("classname", object.classname);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
