/*
 * Only delay is set at construction; width, height and both steps start at zero until the map code
 * fills them.
 */
package com.telriro.engine;

/**
 * The pop-up of one map spot: it waits delay frames, then the map code grows width and height by
 * their steps.
 */
public final class Counters {

	public int delay;
	public int width;
	public int height;
	public int widthStep;
	public int heightStep;

	public Counters(int delay) {
		this.delay = delay;
	}
}
