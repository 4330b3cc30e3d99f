/*
 * Maps the descriptor's id key onto the resource's own id, so reading and writing go through the
 * resource's id getter and setter.
 */
package com.openfeint.internal.serialization;

/**
 * The resource id, under the key id of every descriptor; left out while the id is null.
 */
public final class IdField extends StringAdapter {
    @Override
    public String getString(Resource resource) {
        return resource.getResourceId();
    }

    @Override
    public void setString(Resource resource, String s) {
        resource.setResourceId(s);
    }
}
