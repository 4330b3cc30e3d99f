/*
 * Declares how a list-valued field is reached: a subclass supplies the getter, the setter and the
 * item class that serialization uses to write and read the list.
 */
package com.openfeint.internal.serialization;

import java.util.List;

/**
 * A field holding a list of resources. Resource writes each item with its own descriptor.
 */
public abstract class ListField extends Field {
    /**
     * The list at resource, or null where the resource has none.
     */
    public abstract List getList(Resource resource);

    public abstract void setList(Resource resource, List list);

    /**
     * The class of the items; its descriptor names the list.
     */
    public abstract Class getElementType();
}
