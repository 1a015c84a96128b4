/*
 * Converts SMOD records to and from JSON, including the recommend member, which is a JSON array of
 * further SMOD objects. parse walks one object key by key and passes each to parseField. That
 * method stores most members as strings via getValueAsString, l1id, l2id, length and prices as
 * ints, and score as a double. Each recommend element is parsed by the SMOD mapper obtained from
 * LoganSquare, so nesting can repeat level after level. serialize writes the members in
 * alphabetical order, omitting null strings and a null list but always writing the numeric ones.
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

public final class SMOD$$JsonObjectMapper extends JsonMapper<SMOD> {
  /**
   * Mapper for this same type, used for the recommend array's elements. parse and serialize
   * therefore go through it again for each nesting level.
   */
  private static final JsonMapper<SMOD> COM_FENROTIX_SMARTRCU_STRUCT_SMOD__JSONOBJECTMAPPER = LoganSquare.mapperFor(SMOD.class);

  @Override
  public SMOD parse(JsonParser jsonParser) throws IOException {
    SMOD instance = new SMOD();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // A value that is not an object returns null. For a nested recommend element, that null is
    // what ends up in the list.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Needed after every member, or an unknown key holding an object or array would have its
      // inner keys read as members of this object.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(SMOD instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("actor".equals(fieldName)) {
      instance.actor = jsonParser.getValueAsString(null);
    } else if ("cp1".equals(fieldName)) {
      instance.cp1 = jsonParser.getValueAsString(null);
    } else if ("cp2".equals(fieldName)) {
      instance.cp2 = jsonParser.getValueAsString(null);
    } else if ("description".equals(fieldName)) {
      instance.description = jsonParser.getValueAsString(null);
    } else if ("director".equals(fieldName)) {
      instance.director = jsonParser.getValueAsString(null);
    } else if ("enddate".equals(fieldName)) {
      instance.enddate = jsonParser.getValueAsString(null);
    } else if ("genreChi".equals(fieldName)) {
      instance.genreChi = jsonParser.getValueAsString(null);
    } else if ("group".equals(fieldName)) {
      instance.group = jsonParser.getValueAsString(null);
    } else if ("groupName".equals(fieldName)) {
      instance.groupName = jsonParser.getValueAsString(null);
    } else if ("id".equals(fieldName)) {
      instance.id = jsonParser.getValueAsString(null);
    } else if ("l1id".equals(fieldName)) {
      // getValueAsInt yields 0 when it cannot convert, as for JSON null or a non-numeric string,
      // and truncates a floating number, so 3.9 becomes 3.
      instance.l1id = jsonParser.getValueAsInt();
    } else if ("l2id".equals(fieldName)) {
      instance.l2id = jsonParser.getValueAsInt();
    } else if ("language".equals(fieldName)) {
      instance.language = jsonParser.getValueAsString(null);
    } else if ("languageChi".equals(fieldName)) {
      instance.languageChi = jsonParser.getValueAsString(null);
    } else if ("length".equals(fieldName)) {
      instance.length = jsonParser.getValueAsInt();
    } else if ("msg".equals(fieldName)) {
      instance.msg = jsonParser.getValueAsString(null);
    } else if ("name".equals(fieldName)) {
      instance.name = jsonParser.getValueAsString(null);
    } else if ("nameKey".equals(fieldName)) {
      instance.nameKey = jsonParser.getValueAsString(null);
    } else if ("poster".equals(fieldName)) {
      instance.poster = jsonParser.getValueAsString(null);
    } else if ("prices".equals(fieldName)) {
      instance.prices = jsonParser.getValueAsInt();
    } else if ("recommend".equals(fieldName)) {
      // A non-array value sets recommend to null, replacing its default empty list, while a
      // missing key keeps that empty list.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<SMOD> collection1 = new ArrayList<SMOD>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          // The nested parse starts on the element's START_OBJECT, which the loop condition
          // already read, and returns on its END_OBJECT. The next loop step then reads the
          // following element or the closing bracket.
          SMOD value1 = COM_FENROTIX_SMARTRCU_STRUCT_SMOD__JSONOBJECTMAPPER.parse(jsonParser);
          collection1.add(value1);
        }
        instance.recommend = collection1;
      } else {
        instance.recommend =  null;
      }
    } else if ("result".equals(fieldName)) {
      instance.result = jsonParser.getValueAsString(null);
    } else if ("score".equals(fieldName)) {
      // getValueAsDouble gives 0.0 for values it cannot convert, such as JSON null or a
      // non-numeric string.
      instance.score = jsonParser.getValueAsDouble();
    } else if ("sdhd".equals(fieldName)) {
      instance.sdhd = jsonParser.getValueAsString(null);
    } else if ("serviceLink".equals(fieldName)) {
      instance.serviceLink = jsonParser.getValueAsString(null);
    } else if ("serviceParam".equals(fieldName)) {
      instance.serviceParam = jsonParser.getValueAsString(null);
    } else if ("type".equals(fieldName)) {
      instance.type = jsonParser.getValueAsString(null);
    } else if ("uploaddate".equals(fieldName)) {
      instance.uploaddate = jsonParser.getValueAsString(null);
    } else if ("vtid".equals(fieldName)) {
      instance.vtid = jsonParser.getValueAsString(null);
    }
  }

  @Override
  public void serialize(SMOD object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.actor != null) {
      jsonGenerator.writeStringField("actor", object.actor);
    }
    if (object.cp1 != null) {
      jsonGenerator.writeStringField("cp1", object.cp1);
    }
    if (object.cp2 != null) {
      jsonGenerator.writeStringField("cp2", object.cp2);
    }
    if (object.description != null) {
      jsonGenerator.writeStringField("description", object.description);
    }
    if (object.director != null) {
      jsonGenerator.writeStringField("director", object.director);
    }
    if (object.enddate != null) {
      jsonGenerator.writeStringField("enddate", object.enddate);
    }
    if (object.genreChi != null) {
      jsonGenerator.writeStringField("genreChi", object.genreChi);
    }
    if (object.group != null) {
      jsonGenerator.writeStringField("group", object.group);
    }
    if (object.groupName != null) {
      jsonGenerator.writeStringField("groupName", object.groupName);
    }
    if (object.id != null) {
      jsonGenerator.writeStringField("id", object.id);
    }
    // The int and double members have no null state and are always written. An SMOD parsed from
    // {"name":"a"} is written back with l1id, l2id, length, prices and score as 0 and recommend as
    // [], alongside name.
    jsonGenerator.writeNumberField("l1id", object.l1id);
    jsonGenerator.writeNumberField("l2id", object.l2id);
    if (object.language != null) {
      jsonGenerator.writeStringField("language", object.language);
    }
    if (object.languageChi != null) {
      jsonGenerator.writeStringField("languageChi", object.languageChi);
    }
    jsonGenerator.writeNumberField("length", object.length);
    if (object.msg != null) {
      jsonGenerator.writeStringField("msg", object.msg);
    }
    if (object.name != null) {
      jsonGenerator.writeStringField("name", object.name);
    }
    if (object.nameKey != null) {
      jsonGenerator.writeStringField("nameKey", object.nameKey);
    }
    if (object.poster != null) {
      jsonGenerator.writeStringField("poster", object.poster);
    }
    jsonGenerator.writeNumberField("prices", object.prices);
    List<SMOD> lslocalrecommend = object.recommend;
    if (lslocalrecommend != null) {
      jsonGenerator.writeFieldName("recommend");
      jsonGenerator.writeStartArray();
      // Null entries are dropped, including those produced when a non-object element was parsed,
      // so a parse then serialize round trip can shorten the list.
      for (SMOD element1 : lslocalrecommend) {
        if (element1 != null) {
          COM_FENROTIX_SMARTRCU_STRUCT_SMOD__JSONOBJECTMAPPER.serialize(element1, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (object.result != null) {
      jsonGenerator.writeStringField("result", object.result);
    }
    jsonGenerator.writeNumberField("score", object.score);
    if (object.sdhd != null) {
      jsonGenerator.writeStringField("sdhd", object.sdhd);
    }
    if (object.serviceLink != null) {
      jsonGenerator.writeStringField("serviceLink", object.serviceLink);
    }
    if (object.serviceParam != null) {
      jsonGenerator.writeStringField("serviceParam", object.serviceParam);
    }
    if (object.type != null) {
      jsonGenerator.writeStringField("type", object.type);
    }
    if (object.uploaddate != null) {
      jsonGenerator.writeStringField("uploaddate", object.uploaddate);
    }
    if (object.vtid != null) {
      jsonGenerator.writeStringField("vtid", object.vtid);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
