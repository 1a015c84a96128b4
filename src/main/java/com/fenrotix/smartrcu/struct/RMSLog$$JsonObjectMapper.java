/*
 * Converts RMSLog objects to and from JSON as the LoganSquare mapper for that type, using a
 * streaming Jackson parser and generator. parse walks one JSON object token by token and passes
 * each member to parseField, which matches the key against thirteen names and stores the value;
 * unknown keys are ignored. serialize writes the same keys back in a fixed alphabetical order,
 * leaving out null strings but always writing cn. When parse is called, the parser must sit on the
 * object's START_OBJECT or before it.
 */
package com.fenrotix.smartrcu.struct;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class RMSLog$$JsonObjectMapper extends JsonMapper<RMSLog> {

  @Override
  public RMSLog parse(JsonParser jsonParser) throws IOException {
    RMSLog instance = new RMSLog();
    // A fresh parser has no current token yet, so it is advanced once. For a nested value, the
    // parser already sits on the value's first token and is left alone.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Anything other than an object (a scalar, an array or JSON null) yields null. skipChildren
    // consumes an array's contents so the caller's parser stays aligned, and does nothing for a
    // scalar.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    // Each pass starts on a FIELD_NAME token, and the loop ends on the object's closing brace,
    // leaving the parser there.
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // If parseField did not consume a nested object or array, for example under an unknown key,
      // this skips past its end so the next nextToken lands on the following key.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(RMSLog instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("actid".equals(fieldName)) {
      // getValueAsString(null) gives null for a JSON null, an object or an array, and gives the
      // text of a number or boolean, so "actid": 5 becomes "5".
      instance.actid = jsonParser.getValueAsString(null);
    } else if ("ap".equals(fieldName)) {
      instance.ap = jsonParser.getValueAsString(null);
    } else if ("cn".equals(fieldName)) {
      // getValueAsInt returns 0 when the value cannot be read as a number, so a malformed cn and a
      // real 0 look the same.
      instance.cn = jsonParser.getValueAsInt();
    } else if ("code".equals(fieldName)) {
      instance.code = jsonParser.getValueAsString(null);
    } else if ("cur".equals(fieldName)) {
      instance.cur = jsonParser.getValueAsString(null);
    } else if ("et".equals(fieldName)) {
      instance.et = jsonParser.getValueAsString(null);
    } else if ("id".equals(fieldName)) {
      instance.id = jsonParser.getValueAsString(null);
    } else if ("li".equals(fieldName)) {
      instance.li = jsonParser.getValueAsString(null);
    } else if ("pg".equals(fieldName)) {
      instance.pg = jsonParser.getValueAsString(null);
    } else if ("pt".equals(fieldName)) {
      instance.pt = jsonParser.getValueAsString(null);
    } else if ("st".equals(fieldName)) {
      instance.st = jsonParser.getValueAsString(null);
    } else if ("ti".equals(fieldName)) {
      instance.ti = jsonParser.getValueAsString(null);
    } else if ("ty".equals(fieldName)) {
      instance.ty = jsonParser.getValueAsString(null);
    }
  }

  @Override
  public void serialize(RMSLog object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    // With writeStartAndEnd false, only the members are written, so the caller must already have
    // opened an object.
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.actid != null) {
      jsonGenerator.writeStringField("actid", object.actid);
    }
    if (object.ap != null) {
      jsonGenerator.writeStringField("ap", object.ap);
    }
    // cn has no null state and is always written, so an RMSLog parsed from {"id":"x"} serializes
    // back as {"cn":0,"id":"x"}.
    jsonGenerator.writeNumberField("cn", object.cn);
    if (object.code != null) {
      jsonGenerator.writeStringField("code", object.code);
    }
    if (object.cur != null) {
      jsonGenerator.writeStringField("cur", object.cur);
    }
    if (object.et != null) {
      jsonGenerator.writeStringField("et", object.et);
    }
    if (object.id != null) {
      jsonGenerator.writeStringField("id", object.id);
    }
    if (object.li != null) {
      jsonGenerator.writeStringField("li", object.li);
    }
    if (object.pg != null) {
      jsonGenerator.writeStringField("pg", object.pg);
    }
    if (object.pt != null) {
      jsonGenerator.writeStringField("pt", object.pt);
    }
    if (object.st != null) {
      jsonGenerator.writeStringField("st", object.st);
    }
    if (object.ti != null) {
      jsonGenerator.writeStringField("ti", object.ti);
    }
    if (object.ty != null) {
      jsonGenerator.writeStringField("ty", object.ty);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
