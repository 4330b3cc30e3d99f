/*
 * Stand-in for the online game service's SDK, which cannot be had: an achievement. Its state lives
 * in com.openfeint.internal.LocalState for as long as the game runs.
 */
package com.openfeint.api.a;

import com.openfeint.internal.LocalState;
import com.openfeint.internal.serialization.BooleanAdapter;
import com.openfeint.internal.serialization.FloatAdapter;
import com.openfeint.internal.serialization.Resource;
import com.openfeint.internal.serialization.ResourceInfo;

public final class Achievement extends Resource {

	float progress;
	boolean unlocked;

	public Achievement(String id) {
		setResourceId(id);
	}

	public static ResourceInfo createDescriptor() {
		ResourceInfo info = LocalState.descriptor(Achievement.class, "achievement");
		info.fields.put("progress", new FloatAdapter() {
			@Override
			public float getFloat(Resource resource) {
				return ((Achievement) resource).progress;
			}

			@Override
			public void setFloat(Resource resource, float f) {
				((Achievement) resource).progress = f;
			}
		});
		info.fields.put("unlocked", new BooleanAdapter() {
			@Override
			public boolean getBoolean(Resource resource) {
				return ((Achievement) resource).unlocked;
			}

			@Override
			public void setBoolean(Resource resource, boolean b) {
				((Achievement) resource).unlocked = b;
			}
		});
		return info;
	}

	/** Readies this achievement with what the service holds for its id, then runs the callback. */
	public void load(Runnable callback) {
		unlocked = LocalState.isUnlocked(getResourceId());
		Float held = LocalState.progress.get(getResourceId());
		progress = held == null ? 0 : held;
		callback.run();
	}

	public void unlock() {
		// The SDK's unlock reports to the service; here the id only goes into the list kept for
		// the run, with progress set to 100.
		unlocked = true;
		LocalState.unlocks.add(getResourceId());
		updateProgression(100);
	}

	public void updateProgression(float percentage) {
		progress = percentage;
		LocalState.progress.put(getResourceId(), percentage);
	}
}
