package com.galsaria.audio;

import android.content.Context;
import android.media.MediaPlayer;

import com.telriro.engine.R;

public final class SoundPlayer {

	// static, so that a new SoundPlayer releases the player of the one before
	private static MediaPlayer player;
	private float volume;

	
	
	
	public SoundPlayer(Context context) {
		if (player != null) {
			try {
				if (player != null) {
					player.stop();
					player.release();
					player = null;
				}
			} catch (Exception e) {
			}
		}
		
		// create returns null if the sound cannot be loaded, so play and stop check for null.
		player = MediaPlayer.create(context, R.raw.fxplane);
		volume = 1.0f;
	}



	public final void play () {
		if (player != null) {
			// Skipping start while it is already playing keeps repeated calls from restarting the
			// loop.
			if (!player.isPlaying()) {
				player.setVolume(volume, volume);
				player.setLooping(true);
				player.start();
			}
		}
	}



	public final void stop () {
		if (player != null) {
			if (player.isPlaying()) {
				player.seekTo(0);
				player.stop();
				// A stopped player must be prepared again before it can start, so a later play
				// works; preparing before returning keeps a play right after from starting it
				// while it is still preparing.
				try {
					player.prepare();
				} catch (Exception e) {
				}
			}
		}
	}


}
