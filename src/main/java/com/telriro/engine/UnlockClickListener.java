package com.telriro.engine;

/**
 * unlockDialog's unlock! button: closes its dialog.
 */
final class UnlockClickListener extends CloseClickListener {

	UnlockClickListener(myCanvas canvas) {
		super(canvas);
	}
}
