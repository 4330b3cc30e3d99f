package com.openfeint.internal.serialization;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;

import java.io.IOException;

public abstract class IntAdapter extends FieldAdapter {
    /**
     * Implement this to get the int at resource that represents this field
     * @param resource the instance of the resource to get the field from
     */
    public abstract int getInt(Resource resource);

    /**
     * Set the field to the parameter n
     * @param resource the instance of the resource to set the field on
     * @param n the new value of the field on a resource
     */
    public abstract void setInt(Resource resource, int n);

    @Override
    public final void writeField(Resource resource, JsonGenerator jgen, String name) throws IOException {
        jgen.writeFieldName(name);
        // Always written; an int has no null.
        jgen.writeNumber(getInt(resource));
    }

    @Override
    public final void readField(Resource resource, JsonParser jp) {
    	// Any exception from the parser call leaves n at 0, so an unreadable value stores 0 rather
    	// than keeping the old one.
    	int n = 0;
    	try {
    		n = jp.getIntValue();
    	} catch (Exception e) {
    		//do nothing
    	}
        setInt(resource, n);
    }

    @Override
    public final void copyField(Resource dst, Resource src) {
        setInt(dst, getInt(src));
    }
}
