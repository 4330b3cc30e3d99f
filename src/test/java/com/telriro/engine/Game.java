/*
 * A test harness that builds the real GameActivity with Robolectric, finds the game view and
 * creates its surface with a ScreenHolder, which the game then draws into. The helpers drive input
 * by dispatching touch and key events, and waitFor polls a condition while running the tasks
 * posted to the main thread. The screen object is also the lock that betweenFrames, the checks in
 * waitFor and pixel reads take, so all of them run between frames. Fields the game keeps private
 * are read by reflection.
 */
package com.telriro.engine;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.galsaria.game.ArcadeCanvas;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.function.BooleanSupplier;

import display.ScreenHolder;

/**
 * The game started from its Activity, with the display stand-in handed to the view as a phone's
 * display would, and played through touches and keys.
 */
final class Game {

	final ActivityController<GameActivity> controller;
	final GameActivity activity;
	final myCanvas canvas;
	final ScreenHolder screen = new ScreenHolder();

	Game() {
		// the plane's engine sound, which Robolectric plays only once it knows the file
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.telriro.engine/" + R.raw.fxplane),
			new ShadowMediaPlayer.MediaInfo(1000, 0));
		// setup runs create, start and resume, so the view is already the content when the lookup
		// below runs.
		controller = Robolectric.buildActivity(GameActivity.class).setup();
		activity = controller.get();
		// The content frame's first child is the view GameActivity set.
		canvas = (myCanvas) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		// Called by hand because no real display creates the surface; per GameActivity's comment,
		// this starts the game.
		canvas.surfaceCreated(screen);
	}

	/** Starts the game and waits for the main menu with all its buttons and icons in place. */
	static Game atMenu() {
		Game game = new Game();
		game.waitForMenu();
		return game;
	}

	void waitForMenu() {
		// Besides state 1, this waits for tweeners[6] to reach 4, so taps land on buttons that
		// have stopped moving.
		waitFor("the main menu", () -> canvas.gameState == 1 && this.<Tweener[]>get("tweeners")[6].value == 4);
	}

	/** Starts the game and begins world 1 from the map. */
	static Game flying() {
		Game game = atMenu();
		game.beginWorld();
		return game;
	}

	/** From the main menu, opens the map and begins world 1. */
	void beginWorld() {
		tap(240, 142);
		// State 69 is the map. The harness waits for the first spot's pop-up to reach width 60
		// before tapping it.
		waitFor("the map's first spot", () -> canvas.gameState == 69 && this.<Counters[]>get("counters")[0].width == 60);
		tap(180, 77);
		// scrollX past 64 shows the flight is under way.
		waitFor("the flight", () -> canvas.gameState == 2 && this.<Integer>get("scrollX") > 64);
	}

	/** Polls, between frames, until the condition holds, running what the game posted meanwhile. */
	void waitFor(String what, BooleanSupplier condition) {
		// A 30-second deadline. Each round idles the main looper so posted tasks such as dialogs
		// and toasts run, checks the condition under the lock, then sleeps 20 ms.
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			synchronized (screen) {
				if (condition.getAsBoolean()) return;
			}
			sleep(20);
		}
		// The game state in the message shows where the game stopped.
		fail("waited in vain for " + what + "; game state " + canvas.gameState);
	}

	void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		canvas.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		// The touch is held 120 ms, then 80 ms are left for the game to act on the release.
		sleep(120);
		touch(MotionEvent.ACTION_UP, x, y);
		sleep(80);
	}

	/** Drags from fromX to toX in 60 ms, which is a scroll and a fling. */
	void swipe(float fromX, float toX, float y) {
		long t = SystemClock.uptimeMillis();
		canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
		// Events 20 ms apart share one down time, so the quick 60 ms drag reads as a scroll and a
		// fling.
		canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y, 0));
		canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, toX, y, 0));
		canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, toX, y, 0));
	}

	void press(int code) {
		canvas.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		sleep(80);
		canvas.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
	}

	/** Runs between two frames. */
	void betweenFrames(Runnable step) {
		synchronized (screen) {
			step.run();
		}
	}

	/** Holds the plane still at height y and puts a sprite where it is, moved by dx and dy. */
	void place(int y, int dx, int dy, int type, int sheet, int variant) {
		betweenFrames(() -> {
			PlayerPlane plane = get("player");
			// posY, fixedY and speedY are set together so both positions agree and the plane does
			// not drift before the sprite is placed.
			plane.posY = y;
			plane.fixedY = y << 4;
			plane.speedY = 0;
			// The sprite is spawned at the plane's own x and height, moved by dx and dy, so dx =
			// dy = 0 overlaps the plane at once.
			myCanvas.spawnSprite(plane.posX + dx, y + dy, type, sheet, variant);
		});
	}

	/** Waits for the effects of a sprite placed at the plane with place. */
	void collect(int type, int sheet, int variant, String what, BooleanSupplier effect) {
		// Height 60 and no offset put the sprite on the plane, so the next update meets it.
		place(60, 0, 0, type, sheet, variant);
		waitFor(what, effect);
	}

	/** Crashes the plane into a cannon. */
	void crash() {
		PlayerPlane plane = get("player");
		waitFor("the end of the start's blinking", () -> plane.blinkTimer == 0);
		// A cannon is type 10 on sheet 13.
		collect(10, 13, 0, "a crash", () -> plane.crashTimer > 0);
	}

	int pixel(int x, int y) {
		synchronized (screen) {
			// Read under the lock, so the pixel does not come from a half-drawn frame.
			return screen.screen.getPixel(x, y);
		}
	}

	/** Stops the game's threads as the display would on leaving, and closes the activity. */
	void close() {
		// The surface goes first, so the game's threads stop before the activity is torn down.
		canvas.surfaceDestroyed(screen);
		controller.pause().stop().destroy();
	}

	/** A field the game keeps to itself: of the view, or static. */
	<T> T get(String name) {
		return field(canvas, name);
	}

	@SuppressWarnings("unchecked")
	static <T> T field(Object target, String name) {
		// Walks up the class chain because getDeclaredField sees only one class; the match in the
		// most derived class wins.
		for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
			try {
				java.lang.reflect.Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				return (T) field.get(target);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			} catch (IllegalAccessException e) {
				// Turned into a test failure.
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("no field " + name);
	}

	MediaPlayer planeSound() {
		// The engine MediaPlayer sits in the player field of the view's sound object.
		return field(get("sound"), "player");
	}

	boolean played(int sound) {
		// Robolectric's SoundPool shadow records every resource played, so this is true once the
		// sound has played at any point.
		return shadowOf(this.<android.media.SoundPool>get("soundPool")).wasResourcePlayed(sound);
	}

	int score() {
		return get("score");
	}

	GameSettings settings() {
		return get("settings");
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// An interruption fails the test instead of being swallowed.
			throw new AssertionError(e);
		}
	}
}
