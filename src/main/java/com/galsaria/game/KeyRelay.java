/*
 * Records the d-pad, back and menu keys in flags on the canvas, while the surface's threads exist.
 * A direction key is true from its press until its release.
 */
package com.galsaria.game;

import android.view.KeyEvent;
import android.view.View;

final class KeyRelay implements View.OnKeyListener {



	private ArcadeCanvas canvas;


	KeyRelay(ArcadeCanvas canvas) {
		this.canvas = canvas;
	}


	@Override
	public final boolean onKey (View view, int code, KeyEvent event) {
		
		boolean consumed = false;
		
		// inputThread is non-null only between surfaceCreated and surfaceDestroyed, so keys are
		// ignored and not consumed outside that time.
		if (canvas.inputThread != null) {
			
		
		
			int action = event.getAction();
			if (action == KeyEvent.ACTION_DOWN) {

				if (code == KeyEvent.KEYCODE_BACK) {
					// backKey is set only while backHeld is false.
					if (!canvas.backHeld) {
						canvas.backKey = true;
					}
					
					// Consuming back keeps Android's default back handling from running.
					consumed = true;
					
				} else if (code == KeyEvent.KEYCODE_DPAD_LEFT) {
					canvas.leftKey = true;
					consumed = true;

				} else if (code == KeyEvent.KEYCODE_DPAD_RIGHT) {
					canvas.rightKey = true;
					consumed = true;

				} else if (code == KeyEvent.KEYCODE_DPAD_UP) {
					canvas.upKey = true;
					consumed = true;

				} else if (code == KeyEvent.KEYCODE_DPAD_DOWN) {
					canvas.downKey = true;
					consumed = true;
				}
			}


			if (action == KeyEvent.ACTION_UP) {

				
				// Menu is caught only on release, and nothing here clears it again.
				if (code == KeyEvent.KEYCODE_MENU) {
					canvas.menuKey = true;
					consumed = true;
					
				} else if(code == KeyEvent.KEYCODE_BACK) {
					canvas.backKey = false;
					canvas.backHeld = false;
					consumed = true;
					
				} else if (code == KeyEvent.KEYCODE_DPAD_LEFT) {
					canvas.leftKey = false;
					consumed = true;

				} else if (code == KeyEvent.KEYCODE_DPAD_RIGHT) {
					canvas.rightKey = false;
					consumed = true;

				} else if (code == KeyEvent.KEYCODE_DPAD_UP) {
					canvas.upKey = false;
					consumed = true;

				} else if (code == KeyEvent.KEYCODE_DPAD_DOWN) {
					canvas.downKey = false;
					consumed = true;
				} 
			}

		}
		
		return consumed;
	}
}
