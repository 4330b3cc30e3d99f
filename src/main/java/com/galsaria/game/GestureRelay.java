/*
 * Turns detected scrolls and flings into ArcadeCanvas's shared movement fields, and sets a flag
 * for each so the frame code can tell them apart.
 */
package com.galsaria.game;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class GestureRelay extends GestureDetector.SimpleOnGestureListener {

	private ArcadeCanvas canvas;

	GestureRelay(ArcadeCanvas canvas) {
		this.canvas = canvas;
	}

	@Override
	public final boolean onFling (MotionEvent e1, MotionEvent e2, float vx, float vy) {
		ArcadeCanvas.flinging = true;
		ArcadeCanvas.moveX = vx;
		ArcadeCanvas.moveY = vy;
		return true;
	}

	@Override
	public final boolean onScroll (MotionEvent e1, MotionEvent e2, float dx, float dy) {
		ArcadeCanvas.scrolling = true;
		// Android reports the scroll distance as old minus new position, so negating it gives
		// movement in the finger's direction.
		ArcadeCanvas.moveX = -dx;
		ArcadeCanvas.moveY = -dy;
		return true;
	}
}
