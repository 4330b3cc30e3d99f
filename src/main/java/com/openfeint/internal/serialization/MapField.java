/*
 * Map-valued field kind; writeFields emits its entries as integer JSON values.
 */
package com.openfeint.internal.serialization;

import java.util.HashMap;

public abstract class MapField extends Field {
    public abstract HashMap getValues();
}
