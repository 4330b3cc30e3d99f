/*
 * Checks single game rules by hand, with no running game. A test builds the sprite, plane, panel,
 * tweener or sound player itself and calls its update, draw or play step directly, so each call
 * stands for one frame. Plane positions are given by the top left corner of the plane's 32 x 21
 * box. Every sprite sits at 100, 100, so the boxes are placed around that point.
 */
package com.telriro.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.MediaPlayer;

import com.galsaria.audio.SoundPlayer;
import com.galsaria.panel.BouncingPanel;
import com.galsaria.trial.TrialLimit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	/** A plane whose 32 x 21 box has its top left corner at x, y. */
	private static PlayerPlane plane(int x, int y, int speedY) {
		// The constructor takes the point 4 pixels right of and below the box's corner, so
		// plane(110, 84) is built with 114, 88.
		PlayerPlane plane = new PlayerPlane(x + 4, y + 4);
		plane.speedY = speedY;
		return plane;
	}

	private static Sprite sprite(int type, int sheet, int variant) {
		Sprite sprite = new Sprite();
		sprite.initialize(100, 100, type, sheet, variant);
		return sprite;
	}

	@Test
	public void cloudsLetThePlaneSkimFromEitherSideAndCrashItWhenItFliesIn() {
		Sprite block = sprite(14, 0, 1);

		// The plane drops onto the cloud from above at speed 64. It keeps its place, bounces back
		// at half speed (-32) and does not crash.
		PlayerPlane above = plane(110, 84, 64);
		block.update(above);
		assertTrue(block.inContact);
		assertEquals(84, above.posY);
		assertEquals(-32, above.speedY);
		assertEquals(0, above.crashTimer);

		// Rising into the cloud from below at -64, the plane is pushed from 190 to 199 and sent
		// down at 32.
		PlayerPlane below = plane(110, 190, -64);
		block.update(below);
		assertEquals(199, below.posY);
		assertEquals(32, below.speedY);

		// Coming in from the side with no vertical speed counts as flying in, and crashTimer
		// starts at 80.
		PlayerPlane into = plane(70, 140, 0);
		block.update(into);
		assertEquals(80, into.crashTimer);

		// The same side hit does nothing while blinkTimer runs.
		PlayerPlane blinking = plane(70, 140, 0);
		blinking.blinkTimer = 10;
		block.update(blinking);
		assertEquals(0, blinking.crashTimer);

		// A box wholly above the cloud clears inContact again.
		PlayerPlane clear = plane(110, 20, 64);
		block.update(clear);
		assertFalse(block.inContact);
	}

	@Test
	public void collectablesFinishOnTouchButNotForAFallingPlaneAndCheckpointsCountOnce() {
		// Type 6 on sheet 9 is the same star that the flight tests collect.
		Sprite star = sprite(6, 9, 0);
		PlayerPlane falling = plane(95, 95, 0);
		// A nonzero crashTimer marks a falling plane, which takes nothing.
		falling.crashTimer = 40;
		star.update(falling);
		assertFalse(star.finished);
		star.update(plane(95, 95, 0));
		assertTrue(star.finished);
		assertEquals(1, star.state);

		// With the box at x 60 the state stays 0, and at x 120 it becomes 1. A state that is
		// already 2 is left alone.
		Sprite checkpoint = sprite(7, 9, 0);
		checkpoint.update(plane(60, 100, 0));
		assertEquals(0, checkpoint.state);
		checkpoint.update(plane(120, 100, 0));
		assertEquals(1, checkpoint.state);
		checkpoint.state = 2;
		checkpoint.update(plane(130, 100, 0));
		assertEquals(2, checkpoint.state);
	}

	@Test
	public void theCannonReachesItsFiringFrameOncePerCycleAndItsShotIsDeadly() {
		Sprite cannon = sprite(10, 13, 0);
		PlayerPlane far = plane(400, 0, 0);
		int firings = 0;
		// With the plane out of reach, 128 updates must show the firing frame (delay 48) exactly
		// twice.
		for (int q = 0; q < 128; q++) {
			cannon.update(far);
			if (cannon.delay == 48) firings++;
		}
		assertEquals(2, firings);

		// A plane on the cannon's own spot is hit by the shot.
		PlayerPlane near = plane(100, 100, 0);
		cannon.update(near);
		assertEquals(80, near.crashTimer);
	}

	@Test
	public void aPanelActsOnceTouchedInsideItsMarginAndThenLeft() {
		BouncingPanel panel = new BouncingPanel(10, 50, 100);
		panel.loadPanel(RuntimeEnvironment.getApplication().getResources());
		Canvas canvas = new Canvas(Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888));
		Paint paint = new Paint();

		// A touch at 5, 60 lies outside the margin, so letting go there does nothing.
		panel.drawAndBounce(canvas, 5, 60, paint);
		assertFalse(panel.isActive());
		panel.drawAndBounce(canvas, -1, -1, paint);
		assertFalse(panel.isActive());

		// Holding a touch at 113, 66 for two frames keeps the panel idle. Passing -1, -1 means no
		// touch, and only that release makes the panel act.
		panel.drawAndBounce(canvas, 113, 66, paint);
		panel.drawAndBounce(canvas, 113, 66, paint);
		assertFalse(panel.isActive());
		panel.drawAndBounce(canvas, -1, -1, paint);
		assertTrue(panel.isActive());
		panel.reset();
		assertFalse(panel.isActive());
	}

	@Test
	public void loadingTakesSevenSteps() {
		// After a new TrialLimit, seven checks pass and the eighth fails.
		new TrialLimit();
		for (int q = 1; q <= 7; q++) assertTrue(TrialLimit.checkLimit());
		assertFalse(TrialLimit.checkLimit());
	}

	@Test
	public void tweenersLandExactlyOnTheirTarget() {
		Tweener tweener = new Tweener();
		// One run moves down to 90 and one moves up to 4. After 40 advances, each must rest
		// exactly on its target with no rounding left over.
		for (int[] run : new int[][] { { 480, 90 }, { -64, 4 } }) {
			tweener.start(run[0], run[1]);
			for (int q = 0; q < 40; q++) tweener.advance();
			assertEquals(run[1], tweener.value);
		}
	}

	@Test
	public void thePlaneSoundLoopsStopsAndPlaysAgain() {
		Context context = RuntimeEnvironment.getApplication();
		// A one-second clip with no preparation delay is registered for the raw plane sound, so
		// the shadow player can prepare it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.telriro.engine/" + R.raw.fxplane),
			new ShadowMediaPlayer.MediaInfo(1000, 0));
		SoundPlayer sound = new SoundPlayer(context);
		// This is the MediaPlayer that SoundPlayer keeps in its field named player.
		MediaPlayer player = Game.field(sound, "player");
		// a device's player errs when started outside its started states
		shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);

		sound.play();
		assertTrue(player.isPlaying() && player.isLooping());
		sound.stop();
		assertFalse(player.isPlaying());
		// On Android a stopped player must be prepared again before it starts. Under EMULATE a
		// bare start would not play, so passing here shows that play brings it back to a startable
		// state.
		sound.play();
		assertTrue(player.isPlaying());
	}
}
