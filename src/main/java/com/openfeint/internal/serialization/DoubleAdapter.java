package com.openfeint.internal.serialization;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;

import java.io.IOException;

public abstract class DoubleAdapter extends FieldAdapter {
    /**
     * Implement this to get the double at resource that represents this field
     * @param resource the instance of the resource to get the field from
     */
    public abstract double getDouble(Resource resource);

    /**
     * Set the field to the parameter d
     * @param resource the instance of the resource to set the field on
     * @param d the new value of the field on a resource
     */
    public abstract void setDouble(Resource resource, double d);

    @Override
    public final void writeField(Resource resource, JsonGenerator jgen, String name) throws IOException {
        // Always written; a double has no null to mark the field absent.
        jgen.writeFieldName(name);
        jgen.writeNumber(getDouble(resource));
    }

    @Override
    public final void readField(Resource resource, JsonParser jp) throws IOException {
        // If the parser call throws, setDouble is not reached and the old value stays.
        setDouble(resource, jp.getDoubleValue());
    }

    @Override
    public final void copyField(Resource dst, Resource src) {
        setDouble(dst, getDouble(src));
    }
}
