/*
 * Call start once, then advance once a frame until value equals target.
 */
package com.telriro.engine;

/**
 * Moves value from a start to target, a quarter of the remaining distance per advance, landing
 * exactly on target.
 */
public final class Tweener {

	public int value;
	public int target;

	public void start(int from, int to) {
		value = from;
		target = to;
	}

	public void advance() {
		// Integer division truncates toward zero. From 0 to 10, value runs 2, 4, 5, 6, 7, and then
		// the step is 0 and value jumps to 10.
		int step = (target - value) / 4;

		if (step == 0) value = target;
		else value += step;
	}
}
