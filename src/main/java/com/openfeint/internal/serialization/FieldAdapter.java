package com.openfeint.internal.serialization;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;

import java.io.IOException;

/**
 * Fields that read, write and copy their own value. Resource handles these first and skips the
 * list, object and map checks for them.
 */
public abstract class FieldAdapter extends Field {
	/**
	 * Write this field's value to jgen
	 * @param resource the instance of the resource to get the field from
	 */
    public abstract void writeField (Resource resource, final JsonGenerator jgen, final String fieldName) throws IOException;
    
    /**
     * Read a value, and save it in the resource
     * @param resource the instance of the resource to get the field from
     */
    public abstract void readField(Resource resource, JsonParser jp) throws IOException;
    
    /**
     * Copy field to dst from src
     */
    public abstract void copyField(Resource dst, Resource src);
}
