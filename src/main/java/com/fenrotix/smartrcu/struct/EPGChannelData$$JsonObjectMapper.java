/*
 * LoganSquare mapper for EPGChannelData, the top-level object holding "APPID", "BATLIST",
 * "CHANNELLIST" and "UPDATETIME". Elements of the two arrays are parsed and written by the EPGBAT
 * and EPGChannel mappers held in static fields, so nested objects go through those classes' own
 * field handling.
 */
package com.fenrotix.smartrcu.struct;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;

public final class EPGChannelData$$JsonObjectMapper extends JsonMapper<EPGChannelData> {
    /**
     * Looked up once when this class loads and shared by all parse and serialize calls.
     */
    private static final JsonMapper<EPGBAT> COM_FENROTIX_SMARTRCU_STRUCT_EPGBAT__JSONOBJECTMAPPER = LoganSquare.mapperFor(EPGBAT.class);
    private static final JsonMapper<EPGChannel> COM_FENROTIX_SMARTRCU_STRUCT_EPGCHANNEL__JSONOBJECTMAPPER = LoganSquare.mapperFor(EPGChannel.class);

    @Override
    public EPGChannelData parse(JsonParser jsonParser) throws IOException {
        EPGChannelData instance = new EPGChannelData();
        if (jsonParser.getCurrentToken() == null) {
            jsonParser.nextToken();
        }
        // A document whose top value isn't an object, such as a JSON array, parses to null.
        if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
            jsonParser.skipChildren();
            return null;
        }
        while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
            String fieldName = jsonParser.getCurrentName();
            jsonParser.nextToken();
            parseField(instance, fieldName, jsonParser);
            // Skips nested values of keys parseField does not handle; after a consumed array the
            // parser sits on END_ARRAY and this is a no-op.
            jsonParser.skipChildren();
        }
        return instance;
    }

    @Override
    public void parseField(EPGChannelData instance, String fieldName, JsonParser jsonParser) throws IOException {
        // Keys are matched case-sensitively, so a lower-case "appid" is ignored.
        if ("APPID".equals(fieldName)) {
            instance.APPID = jsonParser.getValueAsString(null);
        } else if ("BATLIST".equals(fieldName)) {
            if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
                ArrayList<EPGBAT> collection1 = new ArrayList<EPGBAT>();
                // Each nextToken moves to an element's first token, which the EPGBAT mapper
                // expects to be START_OBJECT.
                while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
                    EPGBAT value1 = COM_FENROTIX_SMARTRCU_STRUCT_EPGBAT__JSONOBJECTMAPPER.parse(jsonParser);
                    // A null or non-object element is stored as null, e.g. [{"batid":"1"}, null]
                    // gives a two-entry list whose second entry is null.
                    collection1.add(value1);
                }

                instance.BATLIST = collection1;
            } else {
                // Any non-array value replaces the default empty list with null; an absent key
                // keeps it.
                instance.BATLIST = null;
            }
        } else if ("CHANNELLIST".equals(fieldName)) {
            if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
                ArrayList<EPGChannel> collection1 = new ArrayList<EPGChannel>();
                while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
                    EPGChannel value1 = COM_FENROTIX_SMARTRCU_STRUCT_EPGCHANNEL__JSONOBJECTMAPPER.parse(jsonParser);
                    collection1.add(value1);
                }

                instance.CHANNELLIST = collection1;
            } else {
                instance.CHANNELLIST = null;
            }
        } else if ("UPDATETIME".equals(fieldName)) {
            instance.UPDATETIME = jsonParser.getValueAsString(null);
        }
    }

    @Override
    public void serialize(EPGChannelData object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        if (writeStartAndEnd) {
            jsonGenerator.writeStartObject();
        }

        // Keys are written in a fixed order, APPID, BATLIST, CHANNELLIST, UPDATETIME, whatever the
        // input order was.
        if (object.APPID != null) {
            jsonGenerator.writeStringField("APPID", object.APPID);
        }

        java.util.List<com.fenrotix.smartrcu.struct.EPGBAT> lslocalBATLIST = object.BATLIST;
        if (lslocalBATLIST != null) {
            jsonGenerator.writeFieldName("BATLIST");
            jsonGenerator.writeStartArray();

            for (com.fenrotix.smartrcu.struct.EPGBAT element1 : lslocalBATLIST) {
                // Null entries are skipped, so the two-entry list above is written back with one
                // element.
                if (element1 != null) {
                    COM_FENROTIX_SMARTRCU_STRUCT_EPGBAT__JSONOBJECTMAPPER.serialize(element1, jsonGenerator, true);
                }
            }

            jsonGenerator.writeEndArray();
        }

        java.util.List<com.fenrotix.smartrcu.struct.EPGChannel> lslocalCHANNELLIST = object.CHANNELLIST;
        if (lslocalCHANNELLIST != null) {
            jsonGenerator.writeFieldName("CHANNELLIST");
            jsonGenerator.writeStartArray();

            for (com.fenrotix.smartrcu.struct.EPGChannel element1 : lslocalCHANNELLIST) {
                if (element1 != null) {
                    // Each channel is written as a complete object by passing true for
                    // writeStartAndEnd.
                    COM_FENROTIX_SMARTRCU_STRUCT_EPGCHANNEL__JSONOBJECTMAPPER.serialize(element1, jsonGenerator, true);
                }
            }

            jsonGenerator.writeEndArray();
        }

        if (object.UPDATETIME != null) {
            jsonGenerator.writeStringField("UPDATETIME", object.UPDATETIME);
        }

        if (writeStartAndEnd) {
            jsonGenerator.writeEndObject();
        }
    }
}
