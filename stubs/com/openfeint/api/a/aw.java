/*
 * Stand-in for the online game service's SDK, which cannot be had: a score.
 */
package com.openfeint.api.a;

import com.openfeint.internal.k;
import com.openfeint.internal.serialization.LongAdapter;
import com.openfeint.internal.serialization.Resource;
import com.openfeint.internal.serialization.ResourceInfo;

import java.util.concurrent.CopyOnWriteArrayList;

public final class aw extends Resource {

	long score;

	public aw(long score) {
		this.score = score;
	}

	public static ResourceInfo a() {
		ResourceInfo info = k.descriptor(aw.class, "score");
		info.fields.put("score", new LongAdapter() {
			@Override
			public long getLong(Resource resource) {
				return ((aw) resource).score;
			}

			@Override
			public void setLong(Resource resource, long n) {
				((aw) resource).score = n;
			}
		});
		return info;
	}

	/** Submits this score to the leaderboard. */
	public void a(m leaderboard) {
		m.submitted.computeIfAbsent(leaderboard.getResourceId(), id -> new CopyOnWriteArrayList<Long>()).add(score);
	}
}
