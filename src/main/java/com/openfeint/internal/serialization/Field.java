package com.openfeint.internal.serialization;

/**
 * Base of every kind of field a descriptor holds: FieldAdapter, ListField, ObjectField and
 * MapField. Resource tells them apart by their class.
 */
public abstract class Field {
}
