/*
 * Runs a game's surface view: the constructor sets the starting state and attaches the touch, key
 * and gesture relays, and surfaceCreated starts a render thread and an input thread. Each frame,
 * the render thread locks the surface, puts the locked canvas in the static canvas field, and
 * calls updateFrame, updateIdle or drawFrame according to gameState; these empty hooks are meant
 * to be overridden. The relays write touch, gesture and key state into fields that those hooks
 * read. surfaceDestroyed stops both threads and waits for them to end. Most drawing and touch
 * fields are static, so all instances share them.
 */
package com.galsaria.game;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Region;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.Random;

public class ArcadeCanvas extends SurfaceView implements SurfaceHolder.Callback {



	private RenderThread renderThread;
	private Activity activity;
	private static Random random;



	/**
	 * Set by the render loop only while the surface is locked, so it and clipRows are usable only
	 * from inside the frame hooks.
	 */
	public static Canvas canvas = null;
	public static Paint paint;
	public InputThread inputThread;
	public static boolean touchDown;
	public static boolean fpsReady;
	public static boolean touchIdle;
	/**
	 * Holds -1 whenever no finger is down; resetTouch and a touch-up both set this.
	 */
	public static float touchX;
	public static float touchY;
	/**
	 * The gesture relay sets these, and only resetTouch clears them; moveX and moveY then hold
	 * either the scroll step or the fling velocity.
	 */
	public static boolean scrolling;
	public static boolean flinging;
	public static float moveX;
	public static float moveY;
	public static int frame;
	/**
	 * Starts at 1 and grows by 16 on each state-0 frame, so it passes 255 on the 16th such frame
	 * (1 + 16·16 = 257).
	 */
	static int fadeLevel;
	public static int canvasWidth;
	public static int canvasHeight;
	public GestureDetector gestureDetector;

	public Resources resources = getResources();
	
	public boolean backKey;
	public boolean upKey, downKey, leftKey, rightKey, menuKey;
	public boolean backHeld;

	/**
	 * 0 runs updateFrame with the fade, 2 runs updateIdle, and any other value runs drawFrame.
	 */
	public int gameState;

	public int framesCount, fps;
	public long lastFpsTime;
	long frameStart, frameEnd;
	
	SurfaceHolder holder;




	public ArcadeCanvas(Context context, AttributeSet attributes) {
		super(context, attributes);
		getHolder().addCallback(this);

		backHeld = false;
		backKey = false;

		paint = new Paint();
		paint.setAlpha(255);
		paint.setAntiAlias(false);
		fadeLevel = 1;
		gameState = 0;

		lastFpsTime = System.currentTimeMillis();
		
		random = new Random();

		setOnTouchListener(new TouchRelay(this));
		setOnKeyListener(new KeyRelay(this));

		// Fed every touch event by InputThread.handleTouch, which sends the resulting scroll and
		// fling calls to GestureRelay.
		gestureDetector = new GestureDetector(new GestureRelay(this));

		resetTouch();

		setFocusable(true);
		setFocusableInTouchMode(true);
	}





	public final static int getFadeLevel () {
		return fadeLevel;
	}

	public final static void setFrame (int d) {
		frame = d;
	}
	
	public final static void clipRows (int y, int width, int height) {
	
		// REPLACE drops any earlier clip, leaving a band from y to y + height, starting at x 0 and
		// width wide.
		canvas.clipRect(0, y, width, y + height, Region.Op.REPLACE);
	}


	public Bundle saveState (Bundle map) {

		return map;
	}



	public final void setActivity (Activity activity) {
		this.activity = activity;
	}
	
	
	
	public final static int getFrame (){
		return frame;
	}
	
	


	/**
	 * limit must be positive, or Random.nextInt throws.
	 */
	public final static int nextRandom (int limit) {
		return random.nextInt(limit);
	}
	
	
	/**
	 * Called on every state-0 frame once fadeLevel is above 255, because the render loop never
	 * lowers it.
	 */
	public void fadeDone () {
	}



	public final static void resetTouch () {
		touchX = -1;
		touchY = -1;
		touchDown = false;
		touchIdle = true;
		scrolling = false;
		flinging = false;
		moveX = 0;
		moveY = 0;
	}

	public final Activity getActivity () {
		return activity;
	}

	public final AssetManager getAssets () {
		// setActivity must be called first; otherwise activity is null here.
		return activity.getAssets();
	}


	public void updateFrame () {

	}
	
	public void updateIdle () {
		
	}
	

	public void drawFrame () {

	}

	public final void finishActivity () {
		activity.setResult(Activity.RESULT_OK);
		activity.finish();
	}
	
	
	

	@Override
	public void surfaceChanged (SurfaceHolder holder, int format, int width, int height) {
	}



	@Override
	public void surfaceCreated (SurfaceHolder holder) {
		// New threads are made on each surface creation, since a Java thread can be started only
		// once.
		renderThread = new RenderThread(this, holder);
		inputThread = new InputThread(this);

		lastFpsTime = System.currentTimeMillis();
		renderThread.running = true;
		
		if (!renderThread.isAlive()) {
			renderThread.start();
		}
		inputThread.running = true;
		if (!inputThread.isAlive()) {
			inputThread.start();
		}
	}



	@Override
	public void surfaceDestroyed (SurfaceHolder holder) {
		boolean retry = true;
		if (inputThread != null) {
			inputThread.running = false;
		}
		// Clearing running lets each loop leave at its next check; the joins below then wait for
		// that.
		renderThread.running = false;
		
		// Keeps retrying the joins until they return without being interrupted, so no frame is
		// drawn after the surface is gone.
		while (retry) {
			try {
				if (inputThread != null) {
					inputThread.join();
				}
				renderThread.join();
				retry = false;
			} catch (InterruptedException e) {
			}
		}
		inputThread = null;
		renderThread = null;
	}
}
