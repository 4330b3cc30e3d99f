package com.telriro.engine;

import com.openfeint.api.a.bc;

/**
 * Unlocks the achievement once the service has readied it.
 */
final class AchievementUnlocker implements Runnable {

	private final bc achievement;

	AchievementUnlocker(myCanvas canvas, bc achievement) {
		this.achievement = achievement;
	}

	@Override
	public void run() {
		achievement.unlock();
	}
}
