/*
 * Stand-in for a resource type of the online game service's SDK, which cannot be had: the
 * serialization package registers its descriptor, and nothing else of it is used.
 */
package com.openfeint.api.a;

import com.openfeint.internal.LocalState;
import com.openfeint.internal.serialization.Resource;
import com.openfeint.internal.serialization.ResourceInfo;

public class n extends Resource {
	public static ResourceInfo createDescriptor() {
		return LocalState.descriptor(n.class, null);
	}
}
