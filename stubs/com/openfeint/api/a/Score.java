/*
 * Stand-in for the online game service's SDK, which cannot be had: a score.
 */
package com.openfeint.api.a;

import com.openfeint.internal.LocalState;
import com.openfeint.internal.serialization.LongAdapter;
import com.openfeint.internal.serialization.Resource;
import com.openfeint.internal.serialization.ResourceInfo;

import java.util.concurrent.CopyOnWriteArrayList;

public final class Score extends Resource {

	long score;

	public Score(long score) {
		this.score = score;
	}

	public static ResourceInfo createDescriptor() {
		ResourceInfo info = LocalState.descriptor(Score.class, "score");
		info.fields.put("score", new LongAdapter() {
			@Override
			public long getLong(Resource resource) {
				return ((Score) resource).score;
			}

			@Override
			public void setLong(Resource resource, long n) {
				((Score) resource).score = n;
			}
		});
		return info;
	}

	/** Submits this score to the leaderboard. */
	public void submitTo(Leaderboard leaderboard) {
		// The SDK sends it to the service; here it only joins this leaderboard's in-memory list.
		Leaderboard.submitted.computeIfAbsent(leaderboard.getResourceId(), id -> new CopyOnWriteArrayList<Long>()).add(score);
	}
}
