/*
 * A task holding one achievement that unlocks it when run; the tests show that an unlocked
 * achievement then writes progress 100.0 and unlocked true.
 */
package com.telriro.engine;

import com.openfeint.api.a.Achievement;

/**
 * Unlocks the achievement once the service has readied it.
 */
final class AchievementUnlocker implements Runnable {

	private final Achievement achievement;

	AchievementUnlocker(myCanvas canvas, Achievement achievement) {
		this.achievement = achievement;
	}

	@Override
	public void run() {
		achievement.unlock();
	}
}
