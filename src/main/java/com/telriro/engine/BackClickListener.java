/*
 * Keeps the closing behaviour unchanged; only the class marks which button it serves.
 */
package com.telriro.engine;

/**
 * playDialog's back button: closes its dialog.
 */
final class BackClickListener extends CloseClickListener {

	BackClickListener(myCanvas canvas) {
		super(canvas);
	}
}
