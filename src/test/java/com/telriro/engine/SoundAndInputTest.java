/*
 * Checks sound and input on a running game. The first test starts with sound turned off in the
 * preferences, turns it on, then flies and pauses. It checks when the looping plane sound and the
 * effect sounds play. The second test feeds touches, keys and a swipe to the canvas and reads the
 * input flags they set. It then checks the frame rate, and that losing the drawing surface ends
 * the render thread while a new surface starts frames again.
 */
package com.telriro.engine;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.media.SoundPool;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.galsaria.game.ArcadeCanvas;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SoundAndInputTest extends GameTest {

	@Test
	public void thePlaneSoundLoopsInFlightWithSoundOnAndEffectsNeedSoundButTheJingle() {
		// Sound is off before the start, so the splash jingle playing below shows it plays
		// whatever the sound setting.
		RuntimeEnvironment.getApplication().getSharedPreferences("TELRIRO", 0).edit().putBoolean("musicOn", false).commit();
		game = Game.atMenu();
		GameSettings settings = game.settings();
		PlayerPlane plane = game.get("player");
		assertTrue(game.played(R.raw.fxsplash));

		game.tap(448, 28);
		game.waitFor("sound on", () -> settings.musicOn);
		game.beginWorld();
		MediaPlayer engine = game.planeSound();
		// In flight with sound on, the plane sound loops.
		assertTrue(engine.isPlaying() && engine.isLooping());
		int[] pickups = { plane.pickups };
		game.collect(6, 9, 0, "a star", () -> plane.pickups > pickups[0]);
		assertTrue(game.played(R.raw.fxstar));

		game.press(KeyEvent.KEYCODE_MENU);
		game.waitFor("the pause menu", () -> game.canvas.gameState == 60 && game.<Tweener[]>get("tweeners")[2].value == 4);
		// Opening the pause menu stops the plane sound.
		assertFalse(engine.isPlaying());
		game.tap(448, 28);
		game.waitFor("sound off", () -> !settings.musicOn);
		game.tap(240, 160);
		game.waitFor("the flight", () -> game.canvas.gameState == 2);
		// Sound was turned off in the pause menu, so going back to flight leaves the plane sound
		// stopped.
		assertFalse(engine.isPlaying());

		// Clears the record of played sounds, so the next check sees only the coming pickup.
		shadowOf(game.<SoundPool>get("soundPool")).clearPlayed();
		pickups[0] = plane.pickups;
		game.collect(6, 9, 0, "a star", () -> plane.pickups > pickups[0]);
		assertFalse(game.played(R.raw.fxstar));
	}

	@Test
	public void touchesKeysAndGesturesReachTheFlagsAndFramesRunAt25PerSecondWhileTheSurfaceLasts() throws InterruptedException {
		game = Game.atMenu();

		game.touch(MotionEvent.ACTION_DOWN, 100, 250);
		assertTrue(ArcadeCanvas.touchDown && ArcadeCanvas.touchX == 100 && ArcadeCanvas.touchY == 250);
		game.touch(MotionEvent.ACTION_UP, 100, 250);
		// Letting go sets touchIdle and puts touchX back to -1, the no-touch value.
		assertTrue(!ArcadeCanvas.touchDown && ArcadeCanvas.touchIdle && ArcadeCanvas.touchX == -1);

		int[] keys = { KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_DOWN };
		for (int key : keys) game.canvas.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
		assertTrue(game.canvas.leftKey && game.canvas.rightKey && game.canvas.upKey && game.canvas.downKey);
		for (int key : keys) game.canvas.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
		assertFalse(game.canvas.leftKey || game.canvas.rightKey || game.canvas.upKey || game.canvas.downKey);
		// The menu key is flagged on its key-up event.
		game.canvas.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		assertTrue(game.canvas.menuKey);

		game.swipe(300, 150, 250);
		assertTrue(ArcadeCanvas.scrolling && ArcadeCanvas.flinging && ArcadeCanvas.moveX < 0);

		// fps counts frames over a second; 15 to 27 gives room around 25 for a slow test machine.
		game.waitFor("a second's frames", () -> game.canvas.fps >= 15 && game.canvas.fps <= 27);

		// losing the surface waits for the frame under way; a new surface starts the frames again
		Thread render = game.get("renderThread");
		Thread leaving = new Thread(() -> game.canvas.surfaceDestroyed(game.screen));
		// Inside betweenFrames the test waits until the render thread is BLOCKED on a monitor,
		// then starts surfaceDestroyed. That call must still be running 200 ms later, since it
		// cannot end while the frame is held up.
		game.betweenFrames(() -> {
			while (render.getState() != Thread.State.BLOCKED) Game.sleep(1);
			leaving.start();
			Game.sleep(200);
			assertTrue(leaving.isAlive());
		});
		// Once betweenFrames lets go, surfaceDestroyed returns only after the render thread has
		// ended.
		leaving.join();
		assertFalse(render.isAlive());
		game.canvas.surfaceCreated(game.screen);
		int frame = ArcadeCanvas.getFrame();
		game.waitFor("a new frame", () -> ArcadeCanvas.getFrame() != frame);
	}
}
