package com.openfeint.internal.serialization;

import a.a.a.h;
import a.a.a.k;
import a.a.a.m;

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
    public final void writeField(Resource resource, k jgen, String name) throws IOException {
        jgen.a(name);
        // Always written; a float has no null.
        jgen.a(getFloat(resource));
    }

    @Override
    public final void readField(Resource resource, m jp) {
        // Only h is caught. Unlike IntAdapter, a failed read keeps the old value instead of
        // storing 0.
        try {
			setFloat(resource, jp.f());
		} catch (h e) {
			// leave the field unchanged
		}
    }

    @Override
    public final void copyField(Resource dst, Resource src) {
        setFloat(dst, getFloat(src));
    }
}
