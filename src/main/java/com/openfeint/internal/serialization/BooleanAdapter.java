package com.openfeint.internal.serialization;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public abstract class BooleanAdapter extends FieldAdapter {

    /**
     * Implement this to get the boolean at resource that represents this field
     * @param resource the instance of the resource to get the field from
     */
    public abstract boolean getBoolean(Resource resource);

    /**
     * Set the field to the parameter b
     * @param resource the instance of the resource to set the field on
     * @param b the new value of the field on a resource
     */
    public abstract void setBoolean(Resource resource, boolean b);

    @Override
    public final void writeField(Resource resource, JsonGenerator jgen, String name) throws IOException {
        jgen.writeFieldName(name);
        // Always written; a boolean has no null, so the field is never left out.
        jgen.writeBoolean(getBoolean(resource));
    }

    @Override
    public final void readField(Resource resource, JsonParser jp) throws IOException {
    	JsonToken token = jp.currentToken();
    	// Only the true token is taken directly; any other token, false included, falls through to
    	// the text check.
    	if (token == JsonToken.VALUE_TRUE) {
    		setBoolean(resource, true);
        } else {
    		String value = jp.getText();
        	// The text true, 1 or yes in any case gives true; anything else, such as 0 or no,
        	// gives false.
        	if(value.equalsIgnoreCase("true") || value.equalsIgnoreCase("1") || value.equalsIgnoreCase("YES")) {
        		setBoolean(resource, true);
    		} else {
    			setBoolean(resource, false);
    		}
        }
    }

    @Override
    public final void copyField(Resource dst, Resource src) {
        setBoolean(dst, getBoolean(src));
    }
}
