/*
 * Whichever button is wired to this listener dismisses the dialog it belongs to, and the button
 * index is ignored.
 */
package com.telriro.engine;

import android.content.DialogInterface;

/**
 * A dialog button that closes its dialog. The other buttons of the game's dialogs do the same.
 */
class CloseClickListener implements DialogInterface.OnClickListener {

	CloseClickListener(myCanvas canvas) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
