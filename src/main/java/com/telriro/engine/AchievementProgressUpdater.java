/*
 * A task that holds an achievement and a percentage, and on each run hands the percentage to the
 * achievement's progress update.
 */
package com.telriro.engine;

import com.openfeint.api.a.Achievement;

/**
 * Sets the achievement's progress, in percent, once the service has readied it.
 */
final class AchievementProgressUpdater implements Runnable {

	private final Achievement achievement;
	private final float percentage;

	AchievementProgressUpdater(myCanvas canvas, Achievement achievement, float percentage) {
		this.achievement = achievement;
		this.percentage = percentage;
	}

	@Override
	public void run() {
		achievement.updateProgression(percentage);
	}
}
