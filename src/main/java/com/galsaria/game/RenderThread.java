/*
 * Draws frames in a loop aimed at about 25 per second, until running is cleared. It also counts
 * frames to measure fps once per second. It keeps the canvas field locked only during the frame
 * hook, and always unlocks and posts it afterwards.
 */
package com.galsaria.game;

import android.view.SurfaceHolder;

final class RenderThread extends Thread {
	
	
	public boolean running;
	
	private ArcadeCanvas canvas;
	
	
	
	public RenderThread (ArcadeCanvas canvas, SurfaceHolder holder) {

		running = false;
		
		this.canvas = canvas;
		
		// The holder is stored on the canvas, so the loop and the canvas share it and the loop can
		// lock and synchronize on it.
		this.canvas.holder = holder;
		
	}
	
	
	@Override
	public final void run () {


		
		
		
		canvas.framesCount = 0;
		ArcadeCanvas.fpsReady = true;
		
		
		
		
		while (running) {
			
			canvas.frameStart = System.currentTimeMillis();
			ArcadeCanvas.frame++;
			
			
			if (ArcadeCanvas.frame > 1000) {
				ArcadeCanvas.frame = 0;
			}
			
			

			// Cleared before locking, so that if the lock throws, the finally block does not
			// unlock the previous frame's canvas.
			ArcadeCanvas.canvas = null;
			try {
				
				ArcadeCanvas.canvas = canvas.holder.lockCanvas(null);
				
				ArcadeCanvas.canvasWidth = ArcadeCanvas.canvas.getWidth();
				ArcadeCanvas.canvasHeight = ArcadeCanvas.canvas.getHeight();
				
				
				
				synchronized (canvas.holder) {
					
					switch (canvas.gameState) {
						case 0:
							canvas.updateFrame();
							ArcadeCanvas.fadeLevel += 16;
							
							if (ArcadeCanvas.fadeLevel > 255) {
								canvas.fadeDone();
							}
							break;
							
							
						case 2:
							canvas.updateIdle();
							break;
							
							
						default:
							canvas.drawFrame();
					}
				}
			} finally {
				if (ArcadeCanvas.canvas != null) {
					canvas.holder.unlockCanvasAndPost(ArcadeCanvas.canvas);
				}
			}
			
			
			
			canvas.frameEnd = System.currentTimeMillis();
			
			// Pads each frame to 40 ms: a 15 ms frame sleeps 25 ms, and a frame of 40 ms or more
			// sleeps only 2 ms.
			int sleep = ((canvas.frameEnd - canvas.frameStart) < 40 ? 40 - (int)(canvas.frameEnd - canvas.frameStart) : 2);

			canvas.framesCount++;
			
			
			// once per second
			if (canvas.frameEnd - canvas.lastFpsTime > 1000) {
				// fps holds the number of frames counted since more than 1000 ms ago, and the
				// count then starts again.
				canvas.fps = canvas.framesCount;
				canvas.lastFpsTime = canvas.frameEnd;
				canvas.framesCount = 0;

				ArcadeCanvas.fpsReady = true;
			}
			

			try {
				sleep(sleep);

			} catch (InterruptedException e) {
			}
		}
	}
}
