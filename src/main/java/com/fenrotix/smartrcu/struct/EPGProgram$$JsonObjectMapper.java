/*
 * Reads and writes EPGProgram as a flat JSON object of string fields, using the streaming Jackson
 * parser and generator. parse positions on the object start, then for each key moves to the value
 * and hands it to parseField, which copies matching keys into the instance. serialize writes the
 * same nine keys in a fixed order and leaves out null fields.
 */
package com.fenrotix.smartrcu.struct;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonToken;

public final class EPGProgram$$JsonObjectMapper extends JsonMapper<EPGProgram>
{

    @Override
    public EPGProgram parse(com.fasterxml.jackson.core.JsonParser jsonParser) throws java.io.IOException
    {
        EPGProgram instance = new EPGProgram();
        // A fresh parser has no current token yet, so it is advanced once. A parser already
        // positioned on a value, as when reading array elements, is used as is.
        if (jsonParser.getCurrentToken() == null)
        {
            jsonParser.nextToken();
        }
        // Any value other than an object (a string, number, array or null) is skipped entirely and
        // yields null instead of an empty program.
        if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT)
        {
            jsonParser.skipChildren();
            instance = null;
        }
        else
        {
            while (jsonParser.nextToken() != JsonToken.END_OBJECT)
            {
                // The current token here is the field name; the next call moves onto its value,
                // which parseField reads.
                String fieldName = jsonParser.getCurrentName();
                jsonParser.nextToken();
                parseField(instance, fieldName, jsonParser);
                // Skips the rest of a nested object or array value, so the loop stays on field
                // boundaries. This matters for keys parseField ignores and for values that are not
                // scalars; on a scalar it does nothing.
                jsonParser.skipChildren();
            }
        }
        return instance;
    }

    @Override
    public void parseField(EPGProgram instance, String fieldName, com.fasterxml.jackson.core.JsonParser jsonParser) throws java.io.IOException
    {
        // Keys are matched exactly and case-sensitively, and unknown keys leave the instance
        // unchanged. getValueAsString(null) returns numbers and booleans as text, and returns null
        // for JSON null, objects and arrays.
        if ("channelid".equals(fieldName))
        {
            instance.channelid = jsonParser.getValueAsString(null);
        }

        else if ("duration".equals(fieldName))
        {
            instance.duration = jsonParser.getValueAsString(null);
        }

        else if ("endtime".equals(fieldName))
        {
            instance.endtime = jsonParser.getValueAsString(null);
        }

        else if ("eventid".equals(fieldName))
        {
            instance.eventid = jsonParser.getValueAsString(null);
        }

        else if ("programdescr".equals(fieldName))
        {
            instance.programdescr = jsonParser.getValueAsString(null);
        }

        else if ("programname".equals(fieldName))
        {
            instance.programname = jsonParser.getValueAsString(null);
        }

        else if ("programrating".equals(fieldName))
        {
            instance.programrating = jsonParser.getValueAsString(null);
        }

        else if ("serviceid".equals(fieldName))
        {
            instance.serviceid = jsonParser.getValueAsString(null);
        }

        else if ("starttime".equals(fieldName))
        {
            instance.starttime = jsonParser.getValueAsString(null);
        }

    }

    @Override
    public void serialize(EPGProgram object, com.fasterxml.jackson.core.JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws java.io.IOException
    {
        // Passing false lets a caller write these fields into an object it has already opened.
        if (writeStartAndEnd)
        {
            jsonGenerator.writeStartObject();
        }

        // Null fields are omitted rather than written as JSON null, so parsing the output again
        // still leaves them null.
        if (object.channelid != null)
        {
            jsonGenerator.writeStringField("channelid", object.channelid);
        }

        if (object.duration != null)
        {
            jsonGenerator.writeStringField("duration", object.duration);
        }

        if (object.endtime != null)
        {
            jsonGenerator.writeStringField("endtime", object.endtime);
        }

        if (object.eventid != null)
        {
            jsonGenerator.writeStringField("eventid", object.eventid);
        }

        if (object.programdescr != null)
        {
            jsonGenerator.writeStringField("programdescr", object.programdescr);
        }

        if (object.programname != null)
        {
            jsonGenerator.writeStringField("programname", object.programname);
        }

        if (object.programrating != null)
        {
            jsonGenerator.writeStringField("programrating", object.programrating);
        }

        if (object.serviceid != null)
        {
            jsonGenerator.writeStringField("serviceid", object.serviceid);
        }

        if (object.starttime != null)
        {
            jsonGenerator.writeStringField("starttime", object.starttime);
        }

        if (writeStartAndEnd)
        {
            jsonGenerator.writeEndObject();
        }
    }
}
