/*
 * Runs a full start from nothing stored. It records each new gameState in order until the main
 * menu settles, and expects splash 0, then 50, then 3, then the menu at 1. It checks the loading
 * count and two menu pixels, and saves the menu picture. It then checks that the what's-new dialog
 * shows on this first start and is not shown again on the next.
 */
package com.telriro.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Looper;

import com.galsaria.trial.TrialLimit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

	/** Also the README's start command: the main menu's picture goes to target/menu.png. */
	@Test
	public void theStartRunsSplashAndLoadingIntoTheMenuAndShowsWhatsNewOncePerUpdate() throws IOException {
		Game game = new Game();
		List<Integer> states = new ArrayList<>();
		game.waitFor("the main menu", () -> {
			// A state is added only when it differs from the last one recorded, so each screen
			// appears once however many frames it lasts.
			if (states.isEmpty() || states.get(states.size() - 1) != game.canvas.gameState) states.add(game.canvas.gameState);
			// The menu counts as settled once tweeners[6] rests at 4.
			return game.canvas.gameState == 1 && game.<Tweener[]>get("tweeners")[6].value == 4;
		});
		assertEquals(List.of(0, 50, 3, 1), states);
		assertEquals(8, TrialLimit.getCount());

		// the Play button's panel and the sound icon
		assertEquals(0xffe8e8e8, game.pixel(100, 130));
		assertEquals(0xff7fd67f, game.pixel(430, 10));
		try (FileOutputStream out = new FileOutputStream("target/menu.png")) {
			game.betweenFrames(() -> game.screen.screen.compress(Bitmap.CompressFormat.PNG, 100, out));
		}

		AlertDialog whatsNew = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(whatsNew.isShowing());
		assertEquals("What's new", shadowOf(whatsNew).getTitle().toString());
		assertEquals("Three super stars now save you from one crash.", shadowOf(whatsNew).getMessage().toString());
		whatsNew.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the queued main-thread work so the click's dismissal takes effect.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(whatsNew.isShowing());
		game.close();

		// Clears the recorded dialogs, so the null below shows that the second start opened none.
		ShadowAlertDialog.reset();
		Game again = Game.atMenu();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		again.close();
	}
}
