/*
 * Reads unlockDialog from the canvas on each run and shows it.
 */
package com.telriro.engine;

/**
 * Shows unlockDialog.
 */
final class DialogRunnable implements Runnable {

	private final myCanvas canvas;

	DialogRunnable(myCanvas canvas) {
		this.canvas = canvas;
	}

	@Override
	public void run() {
		canvas.unlockDialog.show();
	}
}
