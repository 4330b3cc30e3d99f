/*
 * Drives the running game through its screens with taps, key presses and swipes, and polls
 * gameState between steps. The states used are 1 for the main menu, 53 for help, 61 for credits,
 * 69 for the map, 68 for the shop, 60 for the pause menu and 2 for flight. Links are checked as
 * the view intents they start, and the dashboard through its call count. Icons are checked through
 * the flags they flip in GameSettings, and drawing through single pixels. The shop is checked
 * through stars spent, toasts and saved preferences.
 */
package com.telriro.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import com.openfeint.api.ui.Dashboard;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class ScreensTest extends GameTest {

	/**
	 * Changing screens takes frames, so the test polls for the state instead of checking it once.
	 */
	private void backTo(int state) {
		game.press(KeyEvent.KEYCODE_BACK);
		game.waitFor("state " + state, () -> game.canvas.gameState == state);
	}

	/**
	 * Links open on a later frame, so this polls for the next started activity; the one-slot array
	 * lets the lambda pass the intent out.
	 */
	private void opens(String address) {
		ShadowActivity activity = shadowOf(game.activity);
		Intent[] started = new Intent[1];
		game.waitFor(address, () -> (started[0] = activity.getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, started[0].getAction());
		assertEquals(address, started[0].getData().toString());
	}

	@Test
	public void theMenuOpensItsScreensLinksAndDashboardTogglesItsIconsAndBackQuits() {
		game = Game.atMenu();
		GameSettings settings = game.settings();

		// the icons act on touching, the buttons on letting go
		game.tap(448, 28);
		game.waitFor("sound off", () -> !settings.musicOn);
		game.tap(320, 28);
		game.waitFor("low detail", () -> settings.lowDetail);
		game.tap(384, 28);
		opens("http://www.twitter.com/examplestudio");

		game.tap(138, 192);
		opens("http://examplestudio.example/telriro/");
		game.tap(434, 296);
		opens("market://search?q=pub:ExampleStudio");
		// The count is read before the tap, so the wait looks for exactly one more opening.
		int openings = Dashboard.openings;
		game.tap(328, 192);
		game.waitFor("the dashboard", () -> Dashboard.openings == openings + 1);

		game.tap(233, 192);
		game.waitFor("the help screen", () -> game.canvas.gameState == 53);
		backTo(1);
		game.waitForMenu();
		game.tap(54, 296);
		game.waitFor("the credits", () -> game.canvas.gameState == 61);
		backTo(1);
		// the press that left a screen does not quit the menu too
		assertFalse(game.activity.isFinishing());

		game.press(KeyEvent.KEYCODE_BACK);
		game.waitFor("the activity's end", () -> game.activity.isFinishing());
	}

	@Test
	public void theMapShowsUnlockedSpotsBeginsAWorldAndLeadsToTheShopAndBack() {
		game = Game.atMenu();
		game.tap(240, 142);
		Counters[] counters = game.get("counters");
		// The map counts as ready once the first counter reaches its full height of 72 and the
		// first tweener comes to 272.
		game.waitFor("the map", () -> game.canvas.gameState == 69 && counters[0].height == 72
			&& game.<Tweener[]>get("tweeners")[0].value == 272);
		assertEquals(0xffe74c3c, game.pixel(155, 50));
		// spot 1 is locked: it neither pops up nor shows
		assertEquals(0, counters[1].width);
		assertEquals(0xff3f7f3f, game.pixel(380, 105));

		game.tap(240, 288);
		game.waitFor("the shop", () -> game.canvas.gameState == 68);
		backTo(69);
		backTo(1);

		game.beginWorld();
		assertEquals(1, (int) game.<Integer>get("world"));
	}

	@Test
	public void thePauseMenuOpensOnLeavingAndOnTheMenuKeyResumesTogglesSoundAndGivesUp() {
		game = Game.flying();
		Tweener[] tweeners = game.get("tweeners");

		// pause() stands for leaving the activity. The pause menu is in place once its first
		// tweener rests on its target.
		game.controller.pause();
		game.waitFor("the pause menu", () -> game.canvas.gameState == 60 && tweeners[0].value == tweeners[0].target);
		// After resume the game stays in the pause menu until the tap at 240, 160 returns it to
		// flight.
		game.controller.resume();
		game.tap(240, 160);
		game.waitFor("the flight", () -> game.canvas.gameState == 2);

		// a touch in flight, then the menu key
		game.tap(240, 160);
		game.press(KeyEvent.KEYCODE_MENU);
		game.waitFor("the pause menu", () -> game.canvas.gameState == 60 && tweeners[1].value == tweeners[1].target
			&& tweeners[2].value == 4);
		boolean music = game.settings().musicOn;
		// The sound icon sits at 448, 28 on the pause menu, the same place as on the main menu.
		game.tap(448, 28);
		game.waitFor("the sound toggled", () -> game.settings().musicOn != music);

		// The button at 240, 224 gives up the flight and goes back to the main menu.
		game.tap(240, 224);
		game.waitFor("the menu", () -> game.canvas.gameState == 1);
	}

	@Test
	public void theShopSwipesBetweenTabsSellsForStarsAndHidesBuyOnceOwned() {
		game = Game.atMenu();
		GameSettings settings = game.settings();
		game.tap(240, 142);
		game.waitFor("the map", () -> game.canvas.gameState == 69 && game.<Tweener[]>get("tweeners")[0].value == 272);
		game.tap(240, 288);
		game.waitFor("the shop", () -> game.canvas.gameState == 68);

		game.tap(100, 112);
		game.waitFor("row 1", () -> game.<Integer>get("selected") == 1);
		// 0xffe8e8e8 is the panel colour also seen under the Play button, so here it shows that
		// the Buy panel is drawn.
		assertEquals(0xffe8e8e8, game.pixel(300, 276));
		game.tap(343, 288);
		// With no stars the buy is refused with a toast, and neither the stars nor the plane
		// change.
		game.waitFor("the refusal", () -> "You don't have enough stars.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, settings.starCount);
		assertEquals(0, settings.airplane);

		// Starting with 300 stars, buying row 1 leaves 200, so it costs 100.
		game.betweenFrames(() -> settings.starCount = 300);
		game.tap(343, 288);
		game.waitFor("the purchase", () -> "Bought!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, settings.airplane);
		assertEquals(200, settings.starCount);
		// The purchase is written to the TELRIRO preferences at once, not only when the state is
		// saved.
		assertEquals(1, game.activity.getSharedPreferences("TELRIRO", 0).getInt("airplane", -1));
		// Waits one more frame so the pixel below comes from a frame drawn after the purchase.
		game.waitFor("a frame", () -> true);
		assertNotEquals(0xffe8e8e8, game.pixel(300, 276));

		game.swipe(300, 150, 150);
		// Waiting for slideVel 0 lets the slide come to rest before the next swipe.
		game.waitFor("the next tab", () -> game.<Integer>get("tabIndex") == 1 && game.<Integer>get("slideVel") == 0);

		// with Volcano owned, Buy without a tap buys the first world still locked
		game.betweenFrames(() -> {
			settings.worldUnlocked[3] = true;
			settings.starCount = 4000;
		});
		game.swipe(300, 150, 150);
		game.waitFor("the world tab", () -> game.<Integer>get("tabIndex") == 2 && game.<Integer>get("slideVel") == 0);
		game.tap(343, 288);
		// 4000 stars buy world 1 and leave 0, so it costs 4000; world 2 stays locked.
		game.waitFor("Canyon bought", () -> settings.worldUnlocked[1]);
		assertFalse(settings.worldUnlocked[2]);
		assertEquals(0, settings.starCount);

		backTo(69);
	}
}
