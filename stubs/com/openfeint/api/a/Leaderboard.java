/*
 * Stand-in for the online game service's SDK, which cannot be had: a leaderboard. It keeps the
 * scores submitted to each leaderboard for as long as the game runs; nothing goes over the network.
 */
package com.openfeint.api.a;

import com.openfeint.internal.LocalState;
import com.openfeint.internal.serialization.Resource;
import com.openfeint.internal.serialization.ResourceInfo;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Leaderboard extends Resource {

	/** scores in the order they were submitted, by leaderboard id */
	public static final Map<String, List<Long>> submitted = new ConcurrentHashMap<String, List<Long>>();

	public Leaderboard(String id) {
		setResourceId(id);
	}

	public static ResourceInfo createDescriptor() {
		return LocalState.descriptor(Leaderboard.class, "leaderboard");
	}
}
