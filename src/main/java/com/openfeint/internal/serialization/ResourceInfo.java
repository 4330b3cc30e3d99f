/*
 * Holds the shape of one resource type, so that serialization can look it up by class or by name
 * and walk its fields in order.
 */
package com.openfeint.internal.serialization;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Describes a resource type: its class, the name it is written under and its fields by key.
 * Derived types start from Resource.createBaseDescriptor and set their own type and name.
 */
public abstract class ResourceInfo {
    public Class type;
    /**
     * Null until it is set; the tests show that unnamed descriptors are found by class only.
     */
    public String name;
    /** Kept in the order the fields were put in, which is the order they are written in. */
    public HashMap fields = new LinkedHashMap();

    protected ResourceInfo(Class type) {
        this.type = type;
    }
}
