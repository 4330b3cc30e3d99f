package com.openfeint.internal.serialization;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;

import java.io.IOException;

public abstract class LongAdapter extends FieldAdapter {
    /**
     * Implement this to get the long at resource that represents this field
     * @param resource the instance of the resource to get the field from
     */
    public abstract long getLong(Resource resource);

    /**
     * Set the field to the parameter n
     * @param resource the instance of the resource to set the field on
     * @param n the new value of the field on a resource
     */
    public abstract void setLong(Resource resource, long n);

    @Override
    public final void writeField(Resource resource, JsonGenerator jgen, String name) throws IOException {
        // Always written: a long has no null, so unlike strings and dates the field is never left
        // out.
        jgen.writeFieldName(name);
        jgen.writeNumber(getLong(resource));
    }

    @Override
    public final void readField(Resource resource, JsonParser jp) throws IOException {
        // If the parser call throws, setLong is not reached and the field keeps its previous
        // value.
        setLong(resource, jp.getLongValue());
    }

    @Override
    public final void copyField(Resource dst, Resource src) {
        setLong(dst, getLong(src));
    }
}
