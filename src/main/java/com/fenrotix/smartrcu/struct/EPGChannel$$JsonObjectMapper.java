/*
 * LoganSquare mapper for EPGChannel. parse reads a JSON object's fields into the six @JsonField
 * members through parseField, and serialize writes back those that are non-null. The @JsonIgnore
 * members are neither read nor written.
 */
package com.fenrotix.smartrcu.struct;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;

public final class EPGChannel$$JsonObjectMapper extends JsonMapper<EPGChannel> {

    @Override
    public EPGChannel parse(JsonParser jsonParser) throws IOException {
        EPGChannel instance = new EPGChannel();
        if (jsonParser.getCurrentToken() == null) {
            jsonParser.nextToken();
        }
        // A value that is not an object, e.g. null inside a channel array, is skipped and returns
        // null.
        if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
            jsonParser.skipChildren();
            return null;
        }
        while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
            String fieldName = jsonParser.getCurrentName();
            // Moves from the field name to its value, so parseField sees the value token.
            jsonParser.nextToken();
            parseField(instance, fieldName, jsonParser);
            // Steps over an object or array value that parseField did not read, so unknown keys
            // with nested values are ignored; after scalars or a fully read array it is a no-op.
            jsonParser.skipChildren();
        }
        return instance;
    }

    @Override
    public void parseField(EPGChannel instance, String fieldName, JsonParser jsonParser) throws IOException {
        if ("channelid".equals(fieldName)) {
            // Scalar values become text: "channelid": 101 gives "101", and JSON null gives null.
            instance.channelid = jsonParser.getValueAsString(null);
        } else if ("channelname".equals(fieldName)) {
            instance.channelname = jsonParser.getValueAsString(null);
        } else if ("channelnumber".equals(fieldName)) {
            instance.channelnumber = jsonParser.getValueAsString(null);
        } else if ("channeltype".equals(fieldName)) {
            // Only an array fills channeltype; any other value, including null, sets it to null,
            // while an absent key leaves the default empty list.
            if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
                ArrayList<String> collection1 = new ArrayList<String>();
                while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
                    String value1 = jsonParser.getValueAsString(null);
                    collection1.add(value1);
                }

                instance.channeltype = collection1;
            } else {
                instance.channeltype = null;
            }
        } else if ("nitid".equals(fieldName)) {
            instance.nitid = jsonParser.getValueAsString(null);
        } else if ("serviceid".equals(fieldName)) {
            instance.serviceid = jsonParser.getValueAsString(null);
        }
    }

    @Override
    public void serialize(EPGChannel object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        if (writeStartAndEnd) {
            jsonGenerator.writeStartObject();
        }

        // Null fields are omitted rather than written as JSON null, so a parse followed by
        // serialize drops null-valued keys.
        if (object.channelid != null) {
            jsonGenerator.writeStringField("channelid", object.channelid);
        }

        if (object.channelname != null) {
            jsonGenerator.writeStringField("channelname", object.channelname);
        }

        if (object.channelnumber != null) {
            jsonGenerator.writeStringField("channelnumber", object.channelnumber);
        }

        java.util.List<java.lang.String> lslocalchanneltype = object.channeltype;
        if (lslocalchanneltype != null) {
            jsonGenerator.writeFieldName("channeltype");
            jsonGenerator.writeStartArray();

            // Null entries are skipped, so ["a", null] is written as ["a"].
            for (java.lang.String element1 : lslocalchanneltype) {
                if (element1 != null) {
                    jsonGenerator.writeString(element1);
                }
            }

            jsonGenerator.writeEndArray();
        }

        if (object.nitid != null) {
            jsonGenerator.writeStringField("nitid", object.nitid);
        }

        if (object.serviceid != null) {
            jsonGenerator.writeStringField("serviceid", object.serviceid);
        }

        // Passing false for writeStartAndEnd lets a caller write these fields into an object it
        // opened itself.
        if (writeStartAndEnd) {
            jsonGenerator.writeEndObject();
        }
    }
}
