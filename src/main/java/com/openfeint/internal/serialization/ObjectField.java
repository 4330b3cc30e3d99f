/*
 * Declares access to a field holding a single nested resource, through one getter and one setter.
 */
package com.openfeint.internal.serialization;

/**
 * A field holding one nested resource, or null where there is none.
 */
public abstract class ObjectField extends Field {
    public abstract Resource getValue(Resource resource);

    public abstract void setValue(Resource resource, Resource value);
}
