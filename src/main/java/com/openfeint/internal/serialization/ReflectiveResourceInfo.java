/*
 * A concrete descriptor that records only its class; its name is null and its fields map starts
 * empty.
 */
package com.openfeint.internal.serialization;

/**
 * A descriptor for a resource class, without a name until the derived type gives it one.
 */
public class ReflectiveResourceInfo extends ResourceInfo {
    public ReflectiveResourceInfo(Class type) {
        super(type);
    }
}
