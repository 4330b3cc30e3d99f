/*
 * Plays world 1 through the Game harness and checks climbing and diving, pickups, crash handling,
 * respawn and the bonus world. The checks watch the view's own fields, drawn pixels and played
 * sounds. Each test starts with Game.flying, and it reads or changes moving state only inside
 * betweenFrames or waitFor, so the game does not change that state during the read. The game field
 * comes from GameTest.
 */
package com.telriro.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.Test;

public class FlightTest extends GameTest {

	@Test
	public void holdingClimbsAndBurnsFuelLettingGoDivesAndLowFuelWarns() {
		game = Game.flying();
		PlayerPlane plane = game.get("player");
		int scrollX = game.get("scrollX");

		game.touch(MotionEvent.ACTION_DOWN, 240, 160);
		int[] start = new int[2];
		// The start values are taken together between frames, so they belong to one frame. The
		// climb must then rise more than 20 pixels and burn fuel.
		game.betweenFrames(() -> { start[0] = plane.posY; start[1] = plane.fuel; });
		game.waitFor("a climb", () -> plane.posY < start[0] - 20 && plane.fuel < start[1]);

		game.touch(MotionEvent.ACTION_UP, 240, 160);
		game.betweenFrames(() -> start[0] = plane.posY);
		game.waitFor("a dive", () -> plane.posY > start[0] + 20);

		assertTrue(game.<Integer>get("scrollX") > scrollX);
		boolean obstacles = false;
		// Type 1 sprites are the cloud columns; free slots are skipped.
		for (int idx = 0; idx < myCanvas.spriteCount; idx++) obstacles |= !myCanvas.sprites[idx].free && myCanvas.sprites[idx].type == 1;
		assertTrue(obstacles);
		// the fuel bar's filled part and the score's last digit
		assertEquals(0xff2ecc71, game.pixel(40, 14));
		assertEquals(0xfffafafa, game.pixel(455, 12));

		// Fuel 20 is expected to be low enough for the empty-fuel sound to play.
		game.betweenFrames(() -> plane.fuel = 20);
		game.waitFor("the low fuel warning", () -> game.played(R.raw.fxfuelempty));
	}

	@Test
	public void pickupsAndBonusesPayWithTheirEffects() {
		game = Game.flying();
		PlayerPlane plane = game.get("player");
		GameSettings settings = game.settings();

		// skimming a cloud column; the bonus pays below speedX 80, which holds up to 1000 px
		game.place(100, 8, 16, 1, 0, 0);
		// gameHits counts this bounce bonus, not crashes.
		game.waitFor("the bounce bonus", () -> settings.gameHits == 1);

		// each step counts from what was there, as the flight brings its own stars and planes
		int[] before = { game.score(), settings.totalStarCount, plane.pickups };
		game.collect(6, 9, 0, "a star", () -> settings.totalStarCount > before[1] && plane.pickups > before[2]);
		assertTrue(game.score() >= before[0] + 5);

		game.betweenFrames(() -> plane.fuel = 40);
		// A fuel plane adds 32, so 40 becomes 72.
		game.collect(3, 7, 0, "a fuel plane", () -> plane.fuel == 72);

		before[0] = plane.superStarCount;
		game.collect(9, 12, 0, "a super star", () -> plane.superStarCount > before[0]);

		before[0] = game.score();
		game.collect(8, 11, 0, "a peep", () -> settings.peepCount == 1);
		assertTrue(game.score() >= before[0] + 100);

		before[0] = game.score();
		// dy = -40 puts the flag above the plane. A checkpoint only needs the plane to pass its x,
		// so it need not be touched.
		game.place(60, -40, 0, 7, 9, 0);
		game.waitFor("a checkpoint", () -> settings.gameCheckpoints == 1);
		assertTrue(game.score() >= before[0] + 50);

		// flying by takes more than four frames beside a bird or a helicopter
		game.place(60, 24, 0, 4, 9, 0);
		game.waitFor("a flyby past a bird", () -> settings.gameFlybys == 1);

		game.place(60, 24, 0, 5, 9, 0);
		game.waitFor("a helicopter pass", () -> game.played(R.raw.fxheli));
	}

	@Test
	public void aCrashBouncesTheBannerSavesTheResultsOnceAndFadesToTheMenu() {
		game = Game.flying();
		GameSettings settings = game.settings();
		PlayerPlane plane = game.get("player");
		game.collect(6, 9, 0, "a star", () -> game.score() > 0);
		int playTime = settings.playTime;

		// crash waits out the start's blinking first, because a blinking plane ignores hits.
		game.crash();
		// A negative crashVelY shows the banner bounced; the centre pixel must then hold the
		// banner's colour.
		game.waitFor("the banner's bounce", () -> game.<Integer>get("crashVelY") < 0);
		assertEquals(0xffc0392b, game.pixel(240, 160));
		assertFalse(game.planeSound().isPlaying());
		assertTrue(game.played(R.raw.fxcrash));

		game.waitFor("the menu", () -> game.canvas.gameState == 1);
		SharedPreferences saved = game.activity.getSharedPreferences("TELRIRO", 0);
		// Flight seconds come from the plane's timestamps, truncated, so 65400 ms counts as 65.
		int flight = (int) ((plane.endTime - plane.startTime) / 1000);
		// playTime adds this flight; lastPlayTime keeps the total from before it, and worldBest0
		// takes this flight's score.
		assertEquals(playTime + flight, saved.getInt("playTime", -1));
		assertEquals(playTime, saved.getInt("lastPlayTime", -1));
		assertEquals(game.score(), saved.getInt("worldBest0", -1));
	}

	@Test
	public void afterThreeSuperStarsACrashRespawnsThePlaneWithAFreshTank() {
		game = Game.flying();
		PlayerPlane plane = game.get("player");
		// Each super star is placed on the plane, so all three are collected at once.
		for (int q = 0; q < 3; q++) game.place(60, 0, 0, 9, 12, 0);
		game.waitFor("three super stars", () -> plane.superStarCount == 3);
		// With fuel 1 and the touch held down, the tank empties and the plane crashes.
		game.betweenFrames(() -> plane.fuel = 1);

		game.touch(MotionEvent.ACTION_DOWN, 240, 160);
		game.waitFor("the empty tank's crash", () -> plane.crashTimer > 0);
		game.touch(MotionEvent.ACTION_UP, 240, 160);
		// Instead of ending at the menu, the plane relaunches with a full tank and its super star
		// count spent.
		game.waitFor("the respawn", () -> plane.crashTimer == 0);
		assertEquals(2, game.canvas.gameState);
		assertTrue(plane.launching);
		assertEquals(plane.maxFuel, plane.fuel);
		assertEquals(0, plane.superStarCount);
	}

	@Test
	public void theWarpBalloonLeadsIntoTheBonusWorldAndBack() {
		game = Game.flying();
		PlayerPlane plane = game.get("player");
		game.collect(13, 12, 0, "the bonus world", () -> myCanvas.bonusWorld && game.<Integer>get("world") == 0);

		int[] fuel = new int[1];
		game.betweenFrames(() -> fuel[0] = plane.fuel);
		// The bonus world drains fuel by itself; losing more than 2 units during the wait shows
		// the drain.
		game.waitFor("the bonus world's drain", () -> plane.fuel < fuel[0] - 2);
		game.betweenFrames(() -> {
			for (int idx = 0; idx < myCanvas.spriteCount; idx++) {
				// Only bonusItem sprites, meaning stars and super stars, may be in the bonus
				// world.
				assertTrue(myCanvas.sprites[idx].free || myCanvas.sprites[idx].bonusItem);
			}
			// Running the tank dry ends the bonus world and returns to world 1 without a crash.
			plane.fuel = 1;
		});

		game.waitFor("the world left", () -> !myCanvas.bonusWorld && game.<Integer>get("world") == 1);
		assertEquals(0, plane.crashTimer);
		assertEquals(plane.maxFuel, plane.fuel);
		assertEquals(2, game.canvas.gameState);

		// giving up in the bonus world still starts the next game afresh
		game.collect(13, 12, 0, "the bonus world again", () -> myCanvas.bonusWorld);
		// pickups is set to 12 here, so reading 0 in the next game shows it was reset.
		game.betweenFrames(() -> plane.pickups = 12);
		Tweener[] tweeners = game.get("tweeners");
		game.press(KeyEvent.KEYCODE_MENU);
		// Waiting for tweeners[1] to settle lets the tap land on the pause menu's button in its
		// final place.
		game.waitFor("the pause menu", () -> game.canvas.gameState == 60 && tweeners[1].value == tweeners[1].target);
		game.tap(240, 224);
		game.waitForMenu();
		game.beginWorld();
		assertEquals(0, plane.pickups);
	}
}
