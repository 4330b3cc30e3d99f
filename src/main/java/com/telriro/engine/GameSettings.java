/*
 * Holds every persisted setting and counter as public fields. load fills them from the
 * SharedPreferences file named by the profile and supplies defaults for keys that are missing;
 * save writes the same keys back. Each field is stored under its own name, and the arrays are
 * stored one key per element, the name plus the index. Load before reading the fields, or they
 * keep Java's defaults, which differ from load's: musicOn, for example, would be false rather than
 * true. The flight counters gameHits to gameCheckpoints are never loaded or saved.
 */
package com.telriro.engine;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The player's settings and progress, kept on the phone under a profile name. The game* counters
 * belong to the current flight only and are not kept.
 */
public final class GameSettings {

	public boolean musicOn;
	public boolean lowDetail;
	public boolean swipeHint;
	public boolean copiedOldVersion;
	public int lastWhatsNew;

	public int airplane;
	public int currentEngine;
	public boolean fuelTankBig;

	public int starCount;
	public int totalStarCount;
	public int peepCount;
	public int flybyCount;
	public int hallOfFame;
	/** seconds */
	public int playTime;
	public int lastPlayTime;

	/** by map spot: spot 0 starts world 1 */
	public boolean[] worldUnlocked = new boolean[5];
	/** by world - 1 */
	public int[] worldBest = new int[4];

	public int gameHits;
	public int gameFlybys;
	public int gamePeeps;
	public int gameCheckpoints;


	/**
	 * Reads the profile; what it does not hold gets the value of a fresh profile, in which only the
	 * first world is open.
	 */
	public void load(Context context, String profile) {
		// MODE_PRIVATE keeps the file to this app; load and save open the same file by the profile
		// name.
		SharedPreferences prefs = context.getSharedPreferences(profile, Context.MODE_PRIVATE);

		musicOn = prefs.getBoolean("musicOn", true);
		lowDetail = prefs.getBoolean("lowDetail", false);
		swipeHint = prefs.getBoolean("swipeHint", true);
		copiedOldVersion = prefs.getBoolean("copiedOldVersion", false);
		lastWhatsNew = prefs.getInt("lastWhatsNew", -1);

		airplane = prefs.getInt("airplane", 0);
		currentEngine = prefs.getInt("currentEngine", 0);
		fuelTankBig = prefs.getBoolean("fuelTankBig", false);

		starCount = prefs.getInt("starCount", 0);
		totalStarCount = prefs.getInt("totalStarCount", 0);
		peepCount = prefs.getInt("peepCount", 0);
		flybyCount = prefs.getInt("flybyCount", 0);
		hallOfFame = prefs.getInt("hallOfFame", 0);
		playTime = prefs.getInt("playTime", 0);
		lastPlayTime = prefs.getInt("lastPlayTime", 0);

		// Keys run worldUnlocked0 to worldUnlocked4. The default q == 0 is true for spot 0 alone,
		// so a fresh profile opens only world 1.
		for (int q = 0; q < worldUnlocked.length; q++) worldUnlocked[q] = prefs.getBoolean("worldUnlocked" + q, q == 0);
		// Keys run worldBest0 to worldBest3. The flight test expects worldBest0 to hold the score
		// of a crashed world 1 flight.
		for (int q = 0; q < worldBest.length; q++) worldBest[q] = prefs.getInt("worldBest" + q, 0);
	}


	/**
	 * Writes every persisted field under the same keys load reads, so calling load after save
	 * restores them.
	 */
	public void save(Context context, String profile) {
		SharedPreferences.Editor prefs = context.getSharedPreferences(profile, Context.MODE_PRIVATE).edit();

		prefs.putBoolean("musicOn", musicOn);
		prefs.putBoolean("lowDetail", lowDetail);
		prefs.putBoolean("swipeHint", swipeHint);
		prefs.putBoolean("copiedOldVersion", copiedOldVersion);
		prefs.putInt("lastWhatsNew", lastWhatsNew);

		prefs.putInt("airplane", airplane);
		prefs.putInt("currentEngine", currentEngine);
		prefs.putBoolean("fuelTankBig", fuelTankBig);

		prefs.putInt("starCount", starCount);
		prefs.putInt("totalStarCount", totalStarCount);
		prefs.putInt("peepCount", peepCount);
		prefs.putInt("flybyCount", flybyCount);
		prefs.putInt("hallOfFame", hallOfFame);
		prefs.putInt("playTime", playTime);
		prefs.putInt("lastPlayTime", lastPlayTime);

		for (int q = 0; q < worldUnlocked.length; q++) prefs.putBoolean("worldUnlocked" + q, worldUnlocked[q]);
		for (int q = 0; q < worldBest.length; q++) prefs.putInt("worldBest" + q, worldBest[q]);

		// commit, unlike apply, writes before it returns, so the values are stored by the time
		// save ends.
		prefs.commit();
	}
}
