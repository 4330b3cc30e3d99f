/*
 * Applies raw touch events to ArcadeCanvas's static touch fields, and passes each one to its
 * gesture detector first; TouchRelay calls handleTouch on the thread that delivers the event.
 */
package com.galsaria.game;

import android.view.MotionEvent;

final class InputThread extends Thread {


	public boolean running;
	final ArcadeCanvas canvas;

	public InputThread(ArcadeCanvas canvas) {
		running = false;
		this.canvas = canvas;
	}

	final boolean handleTouch (MotionEvent motion) {
		canvas.gestureDetector.onTouchEvent(motion);

			// On release, the position goes back to -1 and idle becomes true, the same as
			// resetTouch leaves them.
			if (motion.getAction() == MotionEvent.ACTION_UP) {

				ArcadeCanvas.touchDown = false;
				ArcadeCanvas.touchIdle = true;
				ArcadeCanvas.touchX = -1;
				ArcadeCanvas.touchY = -1;

				try {
					// Each path waits 40 ms, which slows how often the event thread delivers touch
					// events.
					Thread.sleep(40);
				} catch (InterruptedException e) {
				}
				return true;
				
			} else if (motion.getAction() == MotionEvent.ACTION_DOWN || motion.getAction() == MotionEvent.ACTION_MOVE) {
				ArcadeCanvas.touchX = motion.getX();
				ArcadeCanvas.touchY = motion.getY();
				
				ArcadeCanvas.touchDown = true;

				try {
					Thread.sleep(40);
				} catch (InterruptedException e) {
				}
				return true;
			} 

	
		
		try {
			Thread.sleep(40);
		} catch (InterruptedException e) {
		}
		
		// Any other action, such as cancel, is not consumed and leaves the touch fields as they
		// are.
		return false;
	}


	@Override
	public final void run () {


		// The loop only sleeps until surfaceDestroyed clears running.
		while (running) {
			try {
				sleep(64);

			} catch (InterruptedException e) {
			}
		}
	}
}
