/*
 * Forwards touch events to the input thread while one exists, and otherwise leaves the event
 * unconsumed.
 */
package com.galsaria.game;

import android.view.MotionEvent;
import android.view.View;

final class TouchRelay implements View.OnTouchListener {

	private ArcadeCanvas canvas;

	TouchRelay(ArcadeCanvas canvas) {
		this.canvas = canvas;
	}

	@Override
	public final boolean onTouch (View view, MotionEvent motion) {
		return (canvas.inputThread != null ? canvas.inputThread.handleTouch(motion) : false);
	}
}
