/*
 * Reads toastText when it runs rather than when it is built, so the toast shows whatever text the
 * canvas holds at that moment.
 */
package com.telriro.engine;

import android.widget.Toast;

/**
 * Shows toastText as a short toast; the render thread posts it to the main thread.
 */
final class DelayedRunnable implements Runnable {

	private final myCanvas canvas;

	DelayedRunnable(myCanvas canvas) {
		this.canvas = canvas;
	}

	@Override
	public void run() {
		Toast.makeText(canvas.getContext(), canvas.toastText, Toast.LENGTH_SHORT).show();
	}
}
