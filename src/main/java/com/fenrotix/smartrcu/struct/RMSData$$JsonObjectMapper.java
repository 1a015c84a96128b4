/*
 * Reads and writes RMSData, which has seven string fields and a log array of RMSLog entries
 * handled by a mapper held in a static field. parse positions on the top-level object and passes
 * each key with its value to parseField. serialize writes the keys in a fixed order, omitting null
 * fields and null log entries.
 */
package com.fenrotix.smartrcu.struct;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonToken;

import java.util.ArrayList;

public final class RMSData$$JsonObjectMapper extends JsonMapper<RMSData>
{
    private static final JsonMapper<RMSLog> RMS_LOG_MAPPER = LoganSquare.mapperFor(RMSLog.class);

    @Override
    public RMSData parse(com.fasterxml.jackson.core.JsonParser jsonParser) throws java.io.IOException
    {
        RMSData instance = new RMSData();
        // Advances only when no token has been read yet. The element loop for log relies on this,
        // since it passes a parser that is already on each element.
        if (jsonParser.getCurrentToken() == null)
        {
            jsonParser.nextToken();
        }
        // Anything but an object, including JSON null or an array, makes parse return null after
        // skipping the value.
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
                // Skips nested content that parseField did not consume, such as an object under an
                // unknown key or under "MAC". This keeps the next nextToken on a field name or on
                // the closing brace.
                jsonParser.skipChildren();
            }
        }
        return instance;
    }

    @Override
    public void parseField(RMSData instance, String fieldName, com.fasterxml.jackson.core.JsonParser jsonParser) throws java.io.IOException
    {
        // Matching is exact and case-sensitive, so "mac" is ignored. Scalar values become text: a
        // numeric id 42 is stored as "42", while JSON null, objects and arrays give null.
        if ("MAC".equals(fieldName))
        {
            instance.MAC = jsonParser.getValueAsString(null);
        }

        else if ("deviceid".equals(fieldName))
        {
            instance.deviceid = jsonParser.getValueAsString(null);
        }

        else if ("func".equals(fieldName))
        {
            instance.func = jsonParser.getValueAsString(null);
        }

        else if ("id".equals(fieldName))
        {
            instance.id = jsonParser.getValueAsString(null);
        }

        else if ("log".equals(fieldName))
        {
            // A missing log key leaves the field null, since it has no initializer. A present
            // value that is not an array also sets it to null.
            if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY)
            {
                ArrayList<RMSLog> collection1 = new ArrayList<RMSLog>();
                while (jsonParser.nextToken() != JsonToken.END_ARRAY)
                {
                    RMSLog item1;
                    // Each element is parsed by the RMSLog mapper, and a non-object element
                    // becomes a null list entry.
                    item1 = RMS_LOG_MAPPER.parse(jsonParser);

                    collection1.add(item1);
                }
                instance.log = collection1;
            }
            else
            {
                instance.log = null;
            }
        }

        else if ("modeltype".equals(fieldName))
        {
            instance.modeltype = jsonParser.getValueAsString(null);
        }

        else if ("scid".equals(fieldName))
        {
            instance.scid = jsonParser.getValueAsString(null);
        }

        else if ("stamp".equals(fieldName))
        {
            instance.stamp = jsonParser.getValueAsString(null);
        }

    }

    @Override
    public void serialize(RMSData object, com.fasterxml.jackson.core.JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws java.io.IOException
    {
        // With false, the caller has already opened the enclosing object and closes it itself.
        if (writeStartAndEnd)
        {
            jsonGenerator.writeStartObject();
        }

        if (object.MAC != null)
        {
            jsonGenerator.writeStringField("MAC", object.MAC);
        }

        if (object.deviceid != null)
        {
            jsonGenerator.writeStringField("deviceid", object.deviceid);
        }

        if (object.func != null)
        {
            jsonGenerator.writeStringField("func", object.func);
        }

        if (object.id != null)
        {
            jsonGenerator.writeStringField("id", object.id);
        }

        java.util.List<RMSLog> lista = object.log;
        if (lista != null)
        {
            jsonGenerator.writeFieldName("log");
            jsonGenerator.writeStartArray();

            for (RMSLog object1 : lista)
            {
                // Null entries are skipped, so they do not survive a write and a second parse. A
                // null list leaves out the log key entirely.
                if(object1 != null) 
                {
                    RMS_LOG_MAPPER.serialize(object1, jsonGenerator, true);
                }
            }

            jsonGenerator.writeEndArray();
        }

        if (object.modeltype != null)
        {
            jsonGenerator.writeStringField("modeltype", object.modeltype);
        }

        if (object.scid != null)
        {
            jsonGenerator.writeStringField("scid", object.scid);
        }

        if (object.stamp != null)
        {
            jsonGenerator.writeStringField("stamp", object.stamp);
        }

        if (writeStartAndEnd)
        {
            jsonGenerator.writeEndObject();
        }
    }
}
