package com.openfeint.internal.serialization;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;

import java.io.IOException;

public abstract class FloatAdapter extends FieldAdapter {
    /**
     * Implement this to get the float at resource that represents this field
     * @param resource the instance of the resource to get the field from
     */
    public abstract float getFloat(Resource resource);

    /**
     * Set the field to the parameter f
     * @param resource the instance of the resource to set the field on
     * @param f the new value of the field on a resource
     */
    public abstract void setFloat(Resource resource, float f);

    @Override
    public final void writeField(Resource resource, JsonGenerator jgen, String name) throws IOException {
        jgen.writeFieldName(name);
        // Always written; a float has no null.
        jgen.writeNumber(getFloat(resource));
    }

    @Override
    public final void readField(Resource resource, JsonParser jp) throws IOException {
        // Only a parse error is caught. Unlike IntAdapter, a failed read keeps the old value
        // instead of storing 0.
        try {
			setFloat(resource, jp.getFloatValue());
		} catch (JsonParseException e) {
			// leave the field unchanged
		}
    }

    @Override
    public final void copyField(Resource dst, Resource src) {
        setFloat(dst, getFloat(src));
    }
}
