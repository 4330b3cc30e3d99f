package com.openfeint.internal.serialization;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

/**
 * Subclasses supply the string; null means the field is absent, and the read, write and copy steps
 * here keep that rule.
 */
public abstract class StringAdapter extends FieldAdapter {
    /**
     * Implement this to get the string at resource that represents this field
     * On resources where the field should not be serialized, return null
     * @param resource the instance of the resource to get the field from
     */
    public abstract String getString(Resource resource);

    /**
     * Set the field to the parameter s
     * @param resource the instance of the resource to set the field on
     * @param s the new value of the field on a resource, can be null representing resource not having this field
     */
    public abstract void setString(Resource resource, String s);

    @Override
    public final void writeField(Resource resource, JsonGenerator jgen, String name) throws IOException {
    	String value = getString(resource);
        // A null value writes nothing under this name, so the field is left out rather than
        // written as null.
        if (value != null) {
            jgen.writeFieldName(name);
            jgen.writeString(value);
        }
    }

    @Override
    public final void readField(Resource resource, JsonParser jp) throws IOException {
        // A null token stores null instead of reading the token's text.
        if (jp.currentToken() == JsonToken.VALUE_NULL) {
            setString(resource, null);
        } else {
            setString(resource, jp.getText());
        }
    }

    @Override
    public final void copyField(Resource dst, Resource src) {
        // Null passes through, so a source without this field clears it on dst.
        setString(dst, getString(src));
    }
}
