package com.telriro.engine;

/**
 * okDialog's Okay! button: closes its dialog.
 */
final class OkayClickListener extends CloseClickListener {

	OkayClickListener(myCanvas canvas) {
		super(canvas);
	}
}
