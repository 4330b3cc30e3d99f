/*
 * Reads the title resource and the text from the canvas when run, then shows the shared okDialog,
 * whose content each later run replaces.
 */
package com.telriro.engine;

/**
 * Shows the what's-new box: okDialog titled by the string toastRes names, saying updateText.
 */
final class ToastRunnable implements Runnable {

	private final myCanvas canvas;

	ToastRunnable(myCanvas canvas) {
		this.canvas = canvas;
	}

	@Override
	public void run() {
		canvas.okDialog.setTitle(canvas.toastRes);
		canvas.okDialog.setMessage(canvas.updateText);
		canvas.okDialog.show();
	}
}
