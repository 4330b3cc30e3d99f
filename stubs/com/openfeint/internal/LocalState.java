/*
 * Stand-in for the online game service's SDK (achievements, leaderboards, dashboard), which cannot
 * be had: its local state. It keeps, for as long as the game runs, what was unlocked and each
 * achievement's progress; nothing goes over the network.
 */
package com.openfeint.internal;

import com.openfeint.internal.serialization.Resource;
import com.openfeint.internal.serialization.ResourceInfo;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class LocalState {

	/** achievement ids in the order they were unlocked */
	public static final List<String> unlocks = new CopyOnWriteArrayList<String>();
	/** percentage by achievement id */
	public static final Map<String, Float> progress = new ConcurrentHashMap<String, Float>();

	/** whether the achievement with this id is unlocked */
	public static boolean isUnlocked(String id) {
		return unlocks.contains(id);
	}

	/** The base descriptor, given the stand-in's resource type and the name it is written under. */
	public static ResourceInfo descriptor(Class type, String name) {
		ResourceInfo info = Resource.createBaseDescriptor();
		info.type = type;
		info.name = name;
		return info;
	}
}
