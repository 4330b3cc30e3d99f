package com.telriro.engine;

/**
 * playDialog's Play! button: closes its dialog.
 */
final class PlayClickListener extends CloseClickListener {

	PlayClickListener(myCanvas canvas) {
		super(canvas);
	}
}
