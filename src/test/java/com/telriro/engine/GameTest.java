/*
 * Base for the tests that drive a running game: the field holds the game a test started, and the
 * after-hook closes it whenever one was started.
 */
package com.telriro.engine;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Tests that play the game; each closes the game it started. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class GameTest {

	Game game;

	@After
	public void close() {
		if (game != null) game.close();
	}
}
