/*
 * Reads and writes EPGProgramData, which has two string fields and a PROG array. The array
 * elements are handled by the EPGProgram mapper, obtained once and kept in a static field. parse
 * walks the top-level object key by key through parseField, and serialize writes APPID, the PROG
 * array and UPDATETIME, skipping nulls.
 */
package com.fenrotix.smartrcu.struct;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonToken;

import java.util.ArrayList;

public final class EPGProgramData$$JsonObjectMapper extends JsonMapper<EPGProgramData>
{
    private static final JsonMapper<EPGProgram> EPG_PROGRAM_MAPPER = LoganSquare.mapperFor(EPGProgram.class);

    @Override
    public EPGProgramData parse(com.fasterxml.jackson.core.JsonParser jsonParser) throws java.io.IOException
    {
        EPGProgramData instance = new EPGProgramData();
        if (jsonParser.getCurrentToken() == null)
        {
            jsonParser.nextToken();
        }
        // A top-level value that is not an object yields null rather than an empty EPGProgramData.
        if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT)
        {
            jsonParser.skipChildren();
            instance = null;
        }
        else
        {
            while (jsonParser.nextToken() != JsonToken.END_OBJECT)
            {
                String fieldName = jsonParser.getCurrentName();
                jsonParser.nextToken();
                parseField(instance, fieldName, jsonParser);
                jsonParser.skipChildren();
            }
        }
        return instance;
    }

    @Override
    public void parseField(EPGProgramData instance, String fieldName, com.fasterxml.jackson.core.JsonParser jsonParser) throws java.io.IOException
    {
        if ("APPID".equals(fieldName))
        {
            instance.APPID = jsonParser.getValueAsString(null);
        }

        else if ("PROG".equals(fieldName))
        {
            // Any non-array value, including JSON null, replaces the default empty list with null.
            if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY)
            {
                ArrayList<EPGProgram> collection1 = new ArrayList<EPGProgram>();
                // Each nextToken lands on an element's first token, so the element mapper sees it
                // as its current token and does not advance first. An element that is not an
                // object is skipped and added as a null entry: for example, [{}, 5] gives a list
                // of one program followed by null.
                while (jsonParser.nextToken() != JsonToken.END_ARRAY)
                {
                    EPGProgram item1;
                    item1 = EPG_PROGRAM_MAPPER.parse(jsonParser);

                    collection1.add(item1);
                }
                instance.PROG = collection1;
            }
            else
            {
                instance.PROG = null;
            }
        }

        else if ("UPDATETIME".equals(fieldName))
        {
            instance.UPDATETIME = jsonParser.getValueAsString(null);
        }

    }

    @Override
    public void serialize(EPGProgramData object, com.fasterxml.jackson.core.JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws java.io.IOException
    {
        if (writeStartAndEnd)
        {
            jsonGenerator.writeStartObject();
        }

        if (object.APPID != null)
        {
            jsonGenerator.writeStringField("APPID", object.APPID);
        }

        java.util.List<EPGProgram> lista = object.PROG;
        if (lista != null)
        {
            jsonGenerator.writeFieldName("PROG");
            jsonGenerator.writeStartArray();

            for (EPGProgram object1 : lista)
            {
                // Null entries are dropped, so a list read with nulls comes back shorter after it
                // is written and parsed again.
                if(object1 != null) 
                {
                    EPG_PROGRAM_MAPPER.serialize(object1, jsonGenerator, true);
                }
            }

            jsonGenerator.writeEndArray();
        }

        if (object.UPDATETIME != null)
        {
            jsonGenerator.writeStringField("UPDATETIME", object.UPDATETIME);
        }

        if (writeStartAndEnd)
        {
            jsonGenerator.writeEndObject();
        }
    }
}
