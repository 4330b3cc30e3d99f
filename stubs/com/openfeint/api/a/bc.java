/*
 * Stand-in for the online game service's SDK, which cannot be had: an achievement. Its state lives
 * in com.openfeint.internal.k for as long as the game runs.
 */
package com.openfeint.api.a;

import com.openfeint.internal.k;
import com.openfeint.internal.serialization.BooleanAdapter;
import com.openfeint.internal.serialization.FloatAdapter;
import com.openfeint.internal.serialization.Resource;
import com.openfeint.internal.serialization.ResourceInfo;

public final class bc extends Resource {

	float progress;
	boolean unlocked;

	public bc(String id) {
		setResourceId(id);
	}

	public static ResourceInfo a() {
		ResourceInfo info = k.descriptor(bc.class, "achievement");
		info.fields.put("progress", new FloatAdapter() {
			@Override
			public float getFloat(Resource resource) {
				return ((bc) resource).progress;
			}

			@Override
			public void setFloat(Resource resource, float f) {
				((bc) resource).progress = f;
			}
		});
		info.fields.put("unlocked", new BooleanAdapter() {
			@Override
			public boolean getBoolean(Resource resource) {
				return ((bc) resource).unlocked;
			}

			@Override
			public void setBoolean(Resource resource, boolean b) {
				((bc) resource).unlocked = b;
			}
		});
		return info;
	}

	/** Readies this achievement with what the service holds for its id, then runs the callback. */
	public void a(Runnable callback) {
		unlocked = k.a(getResourceId());
		Float held = k.progress.get(getResourceId());
		progress = held == null ? 0 : held;
		callback.run();
	}

	public void unlock() {
		unlocked = true;
		k.unlocks.add(getResourceId());
		updateProgression(100);
	}

	public void updateProgression(float percentage) {
		progress = percentage;
		k.progress.put(getResourceId(), percentage);
	}
}
