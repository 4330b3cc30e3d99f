/*
 * Creates the game view, hands it this activity and the activity's title, and makes it the content
 * view. Saving state and pausing are passed on to the view: saveState writes into the state
 * bundle, and a pause asks the view for its menu.
 */
package com.telriro.engine;

import android.app.Activity;
import android.os.Bundle;

/**
 * The start: shows the game's view. The display creates its surface, which starts the game.
 */
public class GameActivity extends Activity {

	private myCanvas canvas;

	@Override
	protected void onCreate(Bundle state) {
		super.onCreate(state);

		canvas = new myCanvas(this, null);
		canvas.setActivity(this);
		canvas.title = getTitle().toString();

		setContentView(canvas);
	}

	@Override
	protected void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);
		canvas.saveState(state);
	}

	@Override
	protected void onPause() {
		super.onPause();
		canvas.requestMenu();
	}
}
