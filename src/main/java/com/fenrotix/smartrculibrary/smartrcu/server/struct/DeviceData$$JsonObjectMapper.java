/*
 * Converts DeviceData to and from JSON as a LoganSquare JsonMapper, using Jackson's streaming
 * parser and generator. parse walks one JSON object key by key and hands each value to parseField.
 * parseField matches the key against the nineteen known names and stores the value in the matching
 * public field, ignoring any other key. serialize writes the same names in alphabetical order,
 * leaving out null strings but always writing the numeric fields. The writeStartAndEnd flag lets a
 * caller embed these fields in an object it opened itself.
 */
package com.fenrotix.smartrculibrary.smartrcu.server.struct;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class DeviceData$$JsonObjectMapper extends JsonMapper<DeviceData> {
  @Override
  public DeviceData parse(JsonParser jsonParser) throws IOException {
    DeviceData instance = new DeviceData();
    // A fresh parser has no current token yet, so it is advanced once. When a list mapper calls
    // this, the parser already sits on the element's first token and is not moved.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Anything other than an object, such as a JSON null, a string or an array, is skipped whole
    // and yields null instead of an instance; the input null returns null.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    // Each pass reads a field name, steps onto its value and stores it. skipChildren then jumps
    // past any object or array value that parseField did not consume, so an unknown key such as
    // "extra":{"a":1} cannot throw the loop off this object's keys.
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(DeviceData instance, String fieldName, JsonParser jsonParser) throws IOException {
    // Strings are read with a null default, so a JSON null or a nested object or array leaves the
    // field null, and a number given for a string field is kept as its text.
    if ("address".equals(fieldName)) {
      instance.address = jsonParser.getValueAsString(null);
    } else if ("bat_id".equals(fieldName)) {
      instance.bat_id = jsonParser.getValueAsString(null);
    } else if ("company_no".equals(fieldName)) {
      instance.company_no = jsonParser.getValueAsString(null);
    } else if ("ctrl_perm".equals(fieldName)) {
      // Integer fields use Jackson's coercion with default 0: null, a non-numeric string or a
      // nested value stores 0, while the string "3" stores 3.
      instance.ctrl_perm = jsonParser.getValueAsInt();
    } else if ("ip".equals(fieldName)) {
      instance.ip = jsonParser.getValueAsString(null);
    } else if ("is_paired".equals(fieldName)) {
      instance.is_paired = jsonParser.getValueAsInt();
    } else if ("key_string".equals(fieldName)) {
      instance.key_string = jsonParser.getValueAsString(null);
    } else if ("key_update_timestamp".equals(fieldName)) {
      // Read as a long, so values beyond the int range are kept.
      instance.key_update_timestamp = jsonParser.getValueAsLong();
    } else if ("name".equals(fieldName)) {
      instance.name = jsonParser.getValueAsString(null);
    } else if ("nit_id".equals(fieldName)) {
      instance.nit_id = jsonParser.getValueAsString(null);
    } else if ("order_channel".equals(fieldName)) {
      instance.order_channel = jsonParser.getValueAsString(null);
    } else if ("pushstatus".equals(fieldName)) {
      instance.pushstatus = jsonParser.getValueAsInt();
    } else if ("pvr_perm".equals(fieldName)) {
      instance.pvr_perm = jsonParser.getValueAsInt();
    } else if ("service".equals(fieldName)) {
      instance.service = jsonParser.getValueAsString(null);
    } else if ("single_sn".equals(fieldName)) {
      instance.single_sn = jsonParser.getValueAsString(null);
    } else if ("smartcard".equals(fieldName)) {
      instance.smartcard = jsonParser.getValueAsString(null);
    } else if ("stb_model".equals(fieldName)) {
      instance.stb_model = jsonParser.getValueAsString(null);
    } else if ("subs_id".equals(fieldName)) {
      instance.subs_id = jsonParser.getValueAsString(null);
    } else if ("wifiap_bssid".equals(fieldName)) {
      instance.wifiap_bssid = jsonParser.getValueAsString(null);
    }
  }

  @Override
  public void serialize(DeviceData object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // Null strings are omitted entirely rather than written as JSON null.
    if (object.address != null) {
      jsonGenerator.writeStringField("address", object.address);
    }
    if (object.bat_id != null) {
      jsonGenerator.writeStringField("bat_id", object.bat_id);
    }
    if (object.company_no != null) {
      jsonGenerator.writeStringField("company_no", object.company_no);
    }
    // Primitive fields cannot be null, so they are always written. A new DeviceData serializes to
    // {"ctrl_perm":0,"is_paired":0,"key_update_timestamp":0,"pushstatus":0,"pvr_perm":0}.
    jsonGenerator.writeNumberField("ctrl_perm", object.ctrl_perm);
    if (object.ip != null) {
      jsonGenerator.writeStringField("ip", object.ip);
    }
    jsonGenerator.writeNumberField("is_paired", object.is_paired);
    if (object.key_string != null) {
      jsonGenerator.writeStringField("key_string", object.key_string);
    }
    jsonGenerator.writeNumberField("key_update_timestamp", object.key_update_timestamp);
    if (object.name != null) {
      jsonGenerator.writeStringField("name", object.name);
    }
    if (object.nit_id != null) {
      jsonGenerator.writeStringField("nit_id", object.nit_id);
    }
    if (object.order_channel != null) {
      jsonGenerator.writeStringField("order_channel", object.order_channel);
    }
    jsonGenerator.writeNumberField("pushstatus", object.pushstatus);
    jsonGenerator.writeNumberField("pvr_perm", object.pvr_perm);
    if (object.service != null) {
      jsonGenerator.writeStringField("service", object.service);
    }
    if (object.single_sn != null) {
      jsonGenerator.writeStringField("single_sn", object.single_sn);
    }
    if (object.smartcard != null) {
      jsonGenerator.writeStringField("smartcard", object.smartcard);
    }
    if (object.stb_model != null) {
      jsonGenerator.writeStringField("stb_model", object.stb_model);
    }
    if (object.subs_id != null) {
      jsonGenerator.writeStringField("subs_id", object.subs_id);
    }
    if (object.wifiap_bssid != null) {
      jsonGenerator.writeStringField("wifiap_bssid", object.wifiap_bssid);
    }
    // The object is closed only when this call opened it, so a caller passing false must write
    // both braces itself.
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
