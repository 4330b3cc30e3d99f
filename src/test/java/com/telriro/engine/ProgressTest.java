/*
 * Checks that player progress lasts. The first test puts an old profile into the preferences and
 * starts at the menu. It checks the settings read at start, turns sound off and saves the instance
 * state. It then starts again to see that the saved settings hold and that a later change to the
 * old profile is not carried over a second time. The second test flies, collects stars and
 * crashes, then reads the unlocks, progress and leaderboard scores held in memory for the run.
 */
package com.telriro.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import com.openfeint.api.a.Leaderboard;
import com.openfeint.internal.LocalState;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

public class ProgressTest extends GameTest {

	@Test
	public void settingsAreSavedWithTheStateAndLoadedAtStartAndOldProfilesCarryOverOnce() {
		Context context = RuntimeEnvironment.getApplication();
		// The old per-profile preferences are written before the game starts, so the carry-over
		// runs during this launch.
		context.getSharedPreferences("telriro_profile1", 0).edit()
			.putInt("starCount", 700).putInt("playTime", 3700).putInt("airplane", 2).putBoolean("fuelTankBig", true).commit();

		game = Game.atMenu();
		GameSettings settings = game.settings();
		assertEquals(700, settings.starCount);
		assertEquals(3700, settings.playTime);
		assertEquals(2, settings.airplane);
		assertTrue(settings.fuelTankBig);
		// an hour of play in an old profile opens the next two spots
		assertTrue(settings.worldUnlocked[1] && settings.worldUnlocked[2]);
		assertFalse(settings.worldUnlocked[3]);

		game.tap(448, 28);
		game.waitFor("sound off", () -> !settings.musicOn);
		Bundle state = new Bundle();
		game.controller.saveInstanceState(state);
		// 1 is the main menu's gameState, the same value the other tests wait for.
		assertEquals(1, state.getInt("GameState"));
		game.close();

		// The old profile is changed after it was carried over; starCount must stay 700, so the
		// carry-over happens only once.
		context.getSharedPreferences("telriro_profile1", 0).edit().putInt("starCount", 900).commit();
		game = Game.atMenu();
		assertFalse(game.settings().musicOn);
		assertEquals(700, game.settings().starCount);
	}

	@Test
	public void achievementsUnlockOnceAndScoresAndProgressAreSubmitted() {
		game = Game.flying();
		PlayerPlane plane = game.get("player");
		GameSettings settings = game.settings();

		for (int q = 0; q < 12; q++) {
			int pickups = plane.pickups;
			// Each pass waits until the pickup count has risen, so all twelve stars are really
			// taken.
			game.collect(6, 9, 0, "a star", () -> plane.pickups > pickups);
		}
		// Across twelve pickups this id is unlocked exactly once, even though stars keep coming
		// after the unlock.
		assertEquals(1, Collections.frequency(LocalState.unlocks, "617332"));

		game.crash();
		game.waitFor("the menu", () -> game.canvas.gameState == 1);
		assertTrue(Leaderboard.submitted.get("506284").contains((long) game.score()));
		assertTrue(Leaderboard.submitted.get("560474").contains((long) settings.totalStarCount));
		// Progress is one percent per star, so 700 stars would give 7.
		assertEquals(0.01f * settings.starCount, LocalState.progress.get("617392"), 0.0001f);
	}
}
