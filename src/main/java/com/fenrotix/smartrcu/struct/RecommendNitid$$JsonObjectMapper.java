/*
 * Maps RecommendNitid to and from a flat JSON object with three string members, n, p and s. parse
 * loops over the object's keys and lets parseField store the recognised ones, and serialize writes
 * whichever of the three are non-null.
 */
package com.fenrotix.smartrcu.struct;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class RecommendNitid$$JsonObjectMapper extends JsonMapper<RecommendNitid> {

  @Override
  public RecommendNitid parse(JsonParser jsonParser) throws IOException {
    RecommendNitid instance = new RecommendNitid();
    // Advances only when the parser has not been started, so parse also works when called
    // mid-stream on an element's opening brace.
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
      // Skips the contents of an object or array value, so an unrecognised nested value does not
      // throw the loop out of step.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(RecommendNitid instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("n".equals(fieldName)) {
      // Numbers and booleans are stored as their text, while JSON null, objects and arrays leave
      // null.
      instance.n = jsonParser.getValueAsString(null);
    } else if ("p".equals(fieldName)) {
      instance.p = jsonParser.getValueAsString(null);
    } else if ("s".equals(fieldName)) {
      instance.s = jsonParser.getValueAsString(null);
    }
  }

  @Override
  public void serialize(RecommendNitid object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // A null member is omitted rather than written as JSON null, so parsing the output restores
    // the same nulls.
    if (object.n != null) {
      jsonGenerator.writeStringField("n", object.n);
    }
    if (object.p != null) {
      jsonGenerator.writeStringField("p", object.p);
    }
    if (object.s != null) {
      jsonGenerator.writeStringField("s", object.s);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
