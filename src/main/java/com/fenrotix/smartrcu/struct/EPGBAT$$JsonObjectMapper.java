/*
 * LoganSquare mapper that reads and writes EPGBAT as a JSON object with a "batid" string and a
 * "serviceid_list" string array. parse walks the object's fields and hands each value to
 * parseField; serialize writes only non-null fields.
 */
package com.fenrotix.smartrcu.struct;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;

public final class EPGBAT$$JsonObjectMapper extends JsonMapper<EPGBAT> {

    @Override
    public EPGBAT parse(JsonParser jsonParser) throws IOException {
        EPGBAT instance = new EPGBAT();
        if (jsonParser.getCurrentToken() == null) {
            jsonParser.nextToken();
        }
        // Any non-object value, such as JSON null or a string, is skipped and yields null instead
        // of an EPGBAT.
        if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
            jsonParser.skipChildren();
            return null;
        }
        while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
            String fieldName = jsonParser.getCurrentName();
            jsonParser.nextToken();
            parseField(instance, fieldName, jsonParser);
            // Steps over an object or array value that parseField left unread, such as an unknown
            // key holding an object; after a scalar or a fully read array it does nothing.
            jsonParser.skipChildren();
        }
        return instance;
    }

    @Override
    public void parseField(EPGBAT instance, String fieldName, JsonParser jsonParser) throws IOException {
        if ("batid".equals(fieldName)) {
            // getValueAsString turns numbers and booleans into text and gives null for JSON null,
            // e.g. "batid": 12 becomes "12".
            instance.batid = jsonParser.getValueAsString(null);
        } else if ("serviceid_list".equals(fieldName)) {
            if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
                ArrayList<String> collection1 = new ArrayList<String>();
                while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
                    String value1 = jsonParser.getValueAsString(null);
                    collection1.add(value1);
                }

                instance.serviceid_list = collection1;
            } else {
                // A non-array value, including null, replaces the default empty list with null; an
                // absent key keeps the empty list.
                instance.serviceid_list = null;
            }
        }
    }

    @Override
    public void serialize(EPGBAT object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        if (writeStartAndEnd) {
            jsonGenerator.writeStartObject();
        }

        if (object.batid != null) {
            jsonGenerator.writeStringField("batid", object.batid);
        }

        java.util.List<java.lang.String> lslocalserviceid_list = object.serviceid_list;
        if (lslocalserviceid_list != null) {
            jsonGenerator.writeFieldName("serviceid_list");
            jsonGenerator.writeStartArray();

            for (java.lang.String element1 : lslocalserviceid_list) {
                // Null elements are dropped, so ["1", null] is written as ["1"].
                if (element1 != null) {
                    jsonGenerator.writeString(element1);
                }
            }

            jsonGenerator.writeEndArray();
        }

        if (writeStartAndEnd) {
            jsonGenerator.writeEndObject();
        }
    }
}
