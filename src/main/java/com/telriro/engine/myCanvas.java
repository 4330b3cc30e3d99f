/*
 * Runs a side-scrolling plane game: drawFrame dispatches on gameState to draw and handle the
 * splash, stepwise loading, menu, world map, upgrade shop, help, credits and pause screens, while
 * updateIdle moves the player, spawns obstacles and pickups ahead of the camera, draws the level
 * and HUD and handles crashes. Sprites and effects live in two static pools filled by spawnSprite
 * and spawnEffect and updated, rewarded and freed by drawLayer and drawGameSprites. Screen changes
 * go through a fade and pendingScreen, which updateIdle acts on once the fade ends. fadeDone
 * creates the pools, sheets and player; the constructor loads settings, sounds and the splash.
 */
package com.telriro.engine;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

import com.openfeint.api.a.Achievement;
import com.openfeint.api.a.Leaderboard;
import com.openfeint.api.a.Score;
import com.openfeint.api.ui.Dashboard;
import com.openfeint.internal.LocalState;
import com.galsaria.game.ArcadeCanvas;
import com.galsaria.panel.BouncingPanel;
import com.galsaria.audio.SoundPlayer;
import com.galsaria.trial.TrialLimit;

public class myCanvas extends ArcadeCanvas implements SurfaceHolder.Callback {

	/**
	 * Bitmap sheets addressed by slot number. fadeDone allocates 32 slots, the loading screen
	 * fills slots 3 and 6 to 16, loadLevel fills 0, 1, 2, 4, 5 and sometimes 13, and showMap swaps
	 * slot 6 between the status art and the map spots. Sprites and effects pick their sheet
	 * through bitmapIndex.
	 */
	static Bitmap[] sheets;
	/**
	 * Pool of obstacles and pickups, created with 129 entries in fadeDone; spawnSprite only ever
	 * hands out slots 0 to 127.
	 */
	static Sprite[] sprites;
	/**
	 * One past the highest slot handed out since the last resetGame; draw loops stop here, and
	 * slots below it may be free and get reused.
	 */
	static int spriteCount;
	/**
	 * True while world 0 is loaded (set by loadLevel); then drawLayer retires every sprite not
	 * flagged bonusItem, fuel drains with time, and a crash returns to the previous world instead
	 * of ending the game.
	 */
	static boolean bonusWorld;

	/**
	 * Created in fadeDone and cleared once loading ends; the loading screen itself calls the
	 * static getCount and checkLimit.
	 */
	private static TrialLimit trial;
	private static Bitmap logo;
	private static Bitmap splash;
	private static Bitmap panelSheet;
	private static Bitmap iconSheet;
	private static Bitmap uiDigits;
	private static Bitmap skyTile;
	private static Bitmap crashedImage;

	/**
	 * Vertical position and speed of the bouncing crashed banner, reset to -150 and 1 when a level
	 * starts.
	 */
	private static int crashY;
	private static int crashVelY;

	/**
	 * Horizontal gap between the two splash halves drawn by updateFrame; it starts at 640 and
	 * loses a quarter each call.
	 */
	private static int splashX;

	/**
	 * Seven panel slots reused by every screen; each show method and the map's shop button rebuild
	 * the slots their screen draws, so an index means different buttons on different screens.
	 */
	private static BouncingPanel[] buttons;

	/**
	 * Back parallax clouds: x positions in quarter-scroll space and the 110-pixel row of sheet 5
	 * each one shows.
	 */
	private static int[] cloudX;
	private static int[] cloudRow;

	private static PlayerPlane player;
	private static int score;
	private static int finalScore;

	/**
	 * Digit buffers filled by setDigits, most significant digit first: nine for the score and
	 * three for the pickup streak.
	 */
	private static int[] scoreDigits;
	private static int[] pickupDigits;

	/**
	 * Current world: 0 is the bonus world and 1 to 4 are normal worlds; world - 1 indexes
	 * worldDone and worldBest, so those reads expect a normal world.
	 */
	private static int world;
	private static boolean noBalloon;
	/**
	 * World whose obstacle mix the generator uses; loadLevel copies world into it for normal
	 * worlds, so during the bonus world it still names the world the warp came from.
	 */
	private static int nextWorld;
	/**
	 * World loaded when a pendingScreen 52 fade ends; -1 when nothing is queued.
	 */
	private static int pendingWorld;
	private static boolean[] worldDone;
	/**
	 * Set to 1 when a game starts; super stars spawn, and the HUD shows their slots, only while it
	 * is below 2.
	 */
	private static int planeTier;
	/**
	 * Screen to switch to when the current fade ends (1 for the menu, 52 for a level swap), or -1
	 * for none; while paused it holds the gameState to resume.
	 */
	private static int pendingScreen;
	private static int mapTimer;

	private static GameSprite[] gameSprites;
	private static int gameSpriteCount;

	/**
	 * Front parallax clouds: x positions in half-scroll space and the 64-pixel row of sheet 4 each
	 * one shows.
	 */
	private static int[] farCloudX;
	private static int[] farCloudRow;

	/**
	 * World x thresholds: a checkpoint is placed every 1200 pixels and a type 8 sprite at most
	 * every 2000.
	 */
	private static int nextCheckpointX;
	private static int nextBeeX;

	private static SoundPlayer sound;
	private static SoundPool soundPool;

	/**
	 * Lets drawing code post dialog and toast runnables to the looper of the thread that
	 * initialized this class.
	 */
	private static Handler handler = new Handler();

	/**
	 * Plane names, parallel to planeCosts and indexed by settings.airplane; each plane's art sits
	 * in a 33-pixel column of the upgrade plane sheet.
	 */
	private static StringBuffer[] planeNames = { new StringBuffer("Example Studio"), new StringBuffer("Metal spitfire"),
		new StringBuffer("Cow-a-bunga"), new StringBuffer("Black shadow"), new StringBuffer("Dare devil") };
	private static int[] planeCosts = { 0, 100, 250, 500, 750 };

	/**
	 * Labels and star prices for the fuel tank and engine rows; refreshEngineLabel rewrites entry
	 * 1 of both, with a price of -1 marking the engine as fully upgraded.
	 */
	private static StringBuffer[] upgradeLabels = { new StringBuffer("Extra fuel tank small"), new StringBuffer("Engine upgrade") };
	private static int[] engineCosts = { 1000, 2500 };

	/**
	 * Names and prices of worlds 2 to 4; entry q unlocks settings.worldUnlocked[q + 1].
	 */
	private static StringBuffer[] worldLabels = { new StringBuffer("Canyon"), new StringBuffer("Electric"), new StringBuffer("Volcano") };
	private static int[] worldCosts = { 4000, 5000, 6000 };

	/**
	 * Sound ids from soundPool.load, filled in by the constructor; playSound passes them straight
	 * to soundPool.play.
	 */
	private static int sndCrash = -1;
	private static int sndClick = -1;
	private static int sndFuel = -1;
	private static int sndBonus = -1;
	private static int sndStar = -1;
	private static int sndPeeps = -1;
	private static int sndSuperStar = -1;
	private static int sndCanon = -1;
	private static int sndSplash = -1;
	private static int sndCash = -1;
	private static int sndWarp = -1;
	private static int sndBee = -1;
	private static int sndHeli = -1;
	private static int sndPop = -1;
	private static int sndFuelEmpty = -1;
	private static int sndVulcano = -1;

	public String title;

	/**
	 * toastText is set just before delayedRunnable is posted, toastRes and updateText just before
	 * toastRunnable.
	 */
	String toastText;
	int toastRes;
	String updateText;

	/**
	 * Ten animation slots; each screen restarts the ones it uses, and drawFrame takes button
	 * positions from their value fields.
	 */
	private Tweener[] tweeners;

	/**
	 * Pickup-streak counter slide: targetY is where the counter should rest and displayY where it
	 * is drawn this frame.
	 */
	private int targetY;
	private int displayY;

	/**
	 * While true, sprites and effects stop updating and updateIdle skips player physics; a level
	 * swap in updateIdle clears it.
	 */
	private boolean paused;

	/**
	 * Upgrade shop state: tabIndex 0 lists planes, 1 the tank and engine, 2 locked worlds;
	 * itemOffset and selected pick the row, and slideX, slideTarget and slideVel animate swipes
	 * between tabs.
	 */
	private int tabIndex;
	private int itemOffset;
	private int selected;
	private int slideX;
	private int slideTarget;
	private int slideVel;

	/**
	 * Scratch value for the percentages sent by updateProgress.
	 */
	private float bonusPct;

	/**
	 * Full-screen fade overlay: fadeAlpha moves by fadeStep every game tick and stops at 0 or 255,
	 * which also sets fadeStep to 0; fadeWhite picks white or black.
	 */
	private int fadeAlpha;
	private int fadeStep;
	private boolean fadeWhite;

	/**
	 * Flash on the fuel bar, started with flashAlpha 0 and flashStep 64 when fuel is picked up.
	 */
	private int flashAlpha;
	private int flashStep;

	/**
	 * World x of the left screen edge; every world object is drawn at its posX minus this.
	 */
	private int scrollX;
	/**
	 * World x thresholds for spawning; updateIdle spawns when scrollX or the screen's right edge
	 * passes one and then moves it further ahead.
	 */
	private int nextColX;
	private int nextPlaneX;
	private int nextBirdX;
	private int nextSpeedUpX;
	private int nextStarX;
	private int nextSpecialX;
	private int nextRockX;
	private int nextBalloonX;
	private int lastKind;
	/**
	 * Offset of the world 3 strip along the top, moving 5 pixels a tick and wrapping every 64.
	 */
	private int skyOffset;

	private float scaleX;
	private float scaleY;

	private Typeface font;

	/**
	 * Scratch rectangles shared by all drawing; every draw sets both before using them.
	 */
	private Rect dstRect = new Rect();
	private Rect srcRect = new Rect();
	/**
	 * Pop-up size and delay of each map spot, rebuilt by showMap.
	 */
	private Counters[] counters = new Counters[10];
	/**
	 * Achievement ids requested this session; entries of 0 or less are free.
	 */
	private int[] achievements = new int[48];
	private Runnable delayedRunnable = new DelayedRunnable(this);
	private Runnable toastRunnable = new ToastRunnable(this);

	/**
	 * Built with the view's context when the view is constructed; each button's listener receives
	 * this view.
	 */
	final AlertDialog okDialog = new AlertDialog.Builder(getContext())
		.setIcon(R.drawable.icon)
		.setPositiveButton("Okay!", new OkayClickListener(this))
		.create();

	private boolean dialogEnabled = true;
	private Runnable dialogRunnable = new DialogRunnable(this);

	final AlertDialog unlockDialog = new AlertDialog.Builder(getContext())
		.setIcon(R.drawable.icon)
		.setPositiveButton("unlock!", new UnlockClickListener(this))
		.setNegativeButton("close", new CloseClickListener(this))
		.create();

	private AlertDialog playDialog = new AlertDialog.Builder(getContext())
		.setIcon(R.drawable.icon)
		.setPositiveButton("Play!", new PlayClickListener(this))
		.setNegativeButton("back", new BackClickListener(this))
		.create();

	private Matrix matrix = new Matrix();

	/**
	 * Persisted profile, loaded and saved under the key "TELRIRO"; fadeDone also reads three older
	 * profile keys through this same object.
	 */
	private GameSettings settings;


	/**
	 * Loads the profile, the music player, the splash image and every sound effect; the pools and
	 * sheets stay null until fadeDone.
	 */
	public myCanvas(Context context, AttributeSet attrs) {
		super(context, attrs);

		// splashX 640 puts the two splash halves far apart so updateFrame can slide them together.
		splash = BitmapFactory.decodeResource(resources, R.drawable.spl);
		splashX = 640;

		settings = new GameSettings();
		settings.load(getContext(), "TELRIRO");

		sound = new SoundPlayer(getContext());

		// a recreated view releases the sounds of the one before
		if (soundPool != null) soundPool.release();
		// Up to 32 streams at once on the music stream; each load returns the id later passed to
		// play.
		soundPool = new SoundPool(32, AudioManager.STREAM_MUSIC, 0);
		sndCrash = soundPool.load(getContext(), R.raw.fxcrash, 1);
		sndClick = soundPool.load(getContext(), R.raw.fxclosefly, 1);
		sndFuel = soundPool.load(getContext(), R.raw.fxfuelup, 1);
		sndBonus = soundPool.load(getContext(), R.raw.fxbonus, 1);
		sndStar = soundPool.load(getContext(), R.raw.fxstar, 1);
		sndPeeps = soundPool.load(getContext(), R.raw.fxpeeps, 1);
		sndSuperStar = soundPool.load(getContext(), R.raw.fxsuperstar, 1);
		sndCanon = soundPool.load(getContext(), R.raw.fxcanon, 1);
		sndSplash = soundPool.load(getContext(), R.raw.fxsplash, 1);
		sndCash = soundPool.load(getContext(), R.raw.fxcash, 1);
		sndWarp = soundPool.load(getContext(), R.raw.fxwarp, 1);
		sndBee = soundPool.load(getContext(), R.raw.fxbee, 1);
		sndHeli = soundPool.load(getContext(), R.raw.fxheli, 1);
		sndPop = soundPool.load(getContext(), R.raw.fxpop, 1);
		sndFuelEmpty = soundPool.load(getContext(), R.raw.fxfuelempty, 1);
		sndVulcano = soundPool.load(getContext(), R.raw.fxvulcano, 1);

		// Nine digits hold scores up to 999,999,999; setDigits drops any higher digits.
		scoreDigits = new int[9];
		pickupDigits = new int[3];
	}


	/**
	 * Loads the achievement by its numeric id as a string and passes it, with the percentage, to
	 * an AchievementProgressUpdater as the load callback.
	 */
	private void updateProgress(int id, float percentage) {
		Achievement achievement = new Achievement(Integer.toString(id));
		achievement.load(new AchievementProgressUpdater(this, achievement, percentage));
	}


	/**
	 * Takes the first free effect slot, or the slot at gameSpriteCount, resets its common fields,
	 * then sets size, source rectangle, speed and timers by type. value is a variant for types 0,
	 * 8 and 9, a rotation for type 1, the number shown by types 2 and 3, and a string resource id
	 * for type 4.
	 */
	public static void spawnEffect(int x, int y, int type, int value) {
		int idx;

		// Stops at the first free slot or at gameSpriteCount. With slots 0 to 4 busy and
		// gameSpriteCount 5 the scan ends at 5; if slot 2 has been freed it ends at 2 and reuses
		// it.
		for (idx = 0; !gameSprites[idx].free && idx < gameSpriteCount && idx < 128; idx++) {}

		if (idx < 128) {
			GameSprite effect = gameSprites[idx];

			effect.free = false;
			effect.bitmapIndex = 3;
			effect.posX = x;
			effect.posY = y;
			effect.type = type;
			effect.value = value;
			effect.velY = 0;
			effect.velX = 0;
			effect.delayReset = 2;
			effect.delayCounter = 2;
			effect.step = 0;
			effect.alpha = 255;
			effect.front = false;
			effect.rotation = 0;
			effect.expired = false;

			// The defaults above give a two-tick animation delay, full alpha and no motion; the
			// cases below override only what each effect needs.
			switch (effect.type) {
			// Smoke puff from a random one of six 16-pixel columns; value 1 picks one of the next
			// three rows instead. It fades out in drawGameSprites and is drawn in the pass before
			// the plane.
			case 0:
				effect.width = 16;
				effect.height = 16;
				effect.srcY = 0;
				effect.srcX = nextRandom(6) * 16;

				if (effect.value == 1) {
					effect.srcY = nextRandom(3) * 16 + 16;
				}

				effect.alpha = 255;
				effect.delayCounter = 16;
				effect.front = true;
				break;

			// Single frame on sheet 7, rotated by value; it expires at its first two-tick step.
			case 1:
				effect.width = 24;
				effect.height = 24;
				effect.srcX = 0;
				effect.rotation = value;
				effect.delayCounter = 2;
				effect.bitmapIndex = 7;
				break;

			// Rising "+value" text: drawGameSprites slows the climb to one pixel a tick and fades
			// it over 32 ticks.
			case 2:
				effect.velY = -4;
				effect.alpha = 255;
				effect.counter = 32;
				break;

			// Value badge thrown upward at 8 pixels a tick and pulled back down, shown for about
			// 16 ticks.
			case 3:
				effect.velY = -8;
				effect.alpha = 255;
				effect.counter = 16;
				break;

			// Rising message text from a string resource, shown for about 32 ticks.
			case 4:
				effect.velY = -4;
				effect.alpha = 255;
				effect.counter = 32;
				break;

			// 40-pixel animation stepping 40 pixels right along row 64; it ends after the frame at
			// srcX 160.
			case 5:
				effect.width = 40;
				effect.height = 40;
				effect.srcX = 0;
				effect.step = 40;
				effect.srcY = 64;
				effect.alpha = 255;
				break;

			// Animation that steps down a column of 24-pixel frames at a four-tick pace, with a
			// hold in drawGameSprites.
			case 6:
				effect.width = 24;
				effect.height = 24;
				effect.srcX = 128;
				effect.step = 24;
				effect.srcY = 0;
				effect.alpha = 255;
				effect.delayReset = 4;
				effect.delayCounter = 4;
				break;

			// One random 16-pixel frame at row 104 that expires on its first step.
			case 7:
				effect.width = 16;
				effect.height = 16;
				effect.srcX = nextRandom(4) << 4;
				effect.srcY = 104;
				effect.delayReset = 2;
				effect.delayCounter = 2;
				break;

			// Spark flying diagonally at 2 pixels a tick; value 0 to 3 picks up-left, up-right,
			// down-right or down-left, so drawLayer's four calls with 0 to 3 make a burst.
			case 8:
				effect.width = 10;
				effect.height = 10;
				effect.srcX = 0;
				effect.srcY = 37;

				switch (effect.value) {
				case 0:
					effect.velX = -2;
					effect.velY = -2;
					break;

				case 1:
					effect.velX = 2;
					effect.velY = -2;
					break;

				case 2:
					effect.velX = 2;
					effect.velY = 2;
					break;

				case 3:
					effect.velX = -2;
					effect.velY = 2;
					break;

				default:
					break;
				}

				// Sparks animate through counter and frameIndex instead of the shared step:
				// drawGameSprites resets delayCounter to 40 every tick, so it never reaches 0.
				effect.counter = 4;
				effect.frameIndex = 0;
				effect.delayCounter = 40;
				effect.bitmapIndex = 9;
				break;

			// Debris piece 12 by 8 with a random sideways speed of -4 to 3 and vertical speed of
			// -1 to 2; value picks the piece and its fixed rotation.
			case 9:
				effect.width = 12;
				effect.height = 8;
				effect.velX = nextRandom(8) - 4;
				effect.velY = nextRandom(4) - 1;

				switch (effect.value) {
				case 0:
					effect.srcX = 0;
					effect.srcY = 25;
					effect.rotation = 315;
					break;

				case 1:
					effect.srcX = 12;
					effect.srcY = 25;
					effect.rotation = 45;
					break;

				case 2:
					effect.srcX = 12;
					effect.srcY = 32;
					effect.rotation = 125;
					break;

				case 3:
					effect.srcX = 0;
					effect.srcY = 32;
					effect.rotation = 210;
					break;

				default:
					break;
				}

				effect.delayCounter = 12;
				effect.bitmapIndex = 7;
				break;

			// 16-pixel animation from column 80 stepping 16 pixels, drawn before the plane; it
			// ends after the frame at srcX 128.
			case 10:
				effect.width = 16;
				effect.height = 16;
				effect.srcX = 80;
				effect.srcY = 104;
				effect.delayCounter = 2;
				effect.step = 16;
				effect.front = true;
				break;

			default:
				break;
			}
		}

		// Grows the pool only when the taken slot was the first unused one; with all 128 slots
		// busy the request is dropped without growing.
		if (idx == gameSpriteCount && gameSpriteCount < 128) gameSpriteCount++;
	}


	/**
	 * Same pooling as spawnEffect.
	 */
	public static void spawnSprite(int x, int y, int type, int subtype, int value) {
		int idx;

		// Same scan as spawnEffect, over sprites and spriteCount.
		for (idx = 0; !sprites[idx].free && idx < spriteCount && idx < 128; idx++) {}

		if (idx < 128) {
			// Sprite.initialize sets the slot up from position, type, subtype and value; with all
			// 128 slots busy nothing is spawned.
			sprites[idx].initialize(x, y, type, subtype, value);
		}

		if (idx == spriteCount && spriteCount < 128) spriteCount++;
	}


	/**
	 * Draws one shop row: a 32 by 21 icon cut from sheets[sheet], the label 40 pixels right of it,
	 * the equipped text right-aligned 300 pixels after the label when equipped is set, and below
	 * the label a star icon with the price.
	 */
	private void drawUpgradeRow(int sheet, int x, int y, int srcX, int srcY, int amount, StringBuffer label, boolean equipped) {

		paint.setARGB(255, 255, 255, 255);
		paint.setTextSize(12.0f);

		// REPLACE drops the caller's list clip so the row draws in full.
		canvas.clipRect(0.0f, 0.0f, canvasWidth, canvasHeight, Region.Op.REPLACE);

		dstRect.set(x, y, x + 32, y + 21);
		srcRect.set(srcX, srcY, srcX + 32, srcY + 21);

		canvas.drawBitmap(sheets[sheet], srcRect, dstRect, paint);

		x += 40;
		y += 8;

		canvas.drawText(label.toString(), x, y, paint);

		if (equipped) {
			canvas.drawText(getResources().getString(R.string.up_equipped), x + 300 - paint.measureText(getResources().getString(R.string.up_equipped)), y, paint);
		}

		y += 8;

		// star icon
		canvas.clipRect(x, y, x + 16, y + 16, Region.Op.REPLACE);
		// The star sits 21 pixels down in sheets[9]; drawing the sheet 21 pixels up inside a
		// 16-pixel clip shows only that icon. The shop header does the same with y -13 against a
		// clip starting at 8.
		canvas.drawBitmap(sheets[9], x, y - 21, paint);

		y += 8;
		x += 20;

		// A fully upgraded engine has a price of -1, which is shown as 0.
		if (amount < 0) {
			amount = 0;
		}

		canvas.clipRect(0.0f, 0.0f, canvasWidth, canvasHeight, Region.Op.REPLACE);
		canvas.drawText(Integer.toString(amount), x, y, paint);
	}


	/**
	 * Writes the decimal digits of number into ary right-aligned with zeros in front. For 407 and
	 * nine slots the loop writes 7, 0, 4 from the end and stops once number reaches 0, giving
	 * 0,0,0,0,0,0,4,0,7; 0 gives all zeros, and digits beyond ary.length are lost, so 1234 into
	 * three slots gives 2,3,4.
	 */
	private static void setDigits(int number, int[] ary) {

		for (int q = 0; q < ary.length; q++) ary[q] = 0;

		for (int q = ary.length - 1; q >= 0; q--) {
			ary[q] = number % 10;
			number /= 10;
			if (number == 0) q = -1;
		}
	}


	/**
	 * Draws label at x, or centred on the canvas when x is -1: a 100-pixel label on a 480-pixel
	 * canvas starts at 190.
	 */
	private static void drawLabel(String label, int x, int y) {
		int w = (int) paint.measureText(label);

		if (x == -1) {
			int centerX = canvas.getWidth() >> 1;
			x = centerX - (w >> 1);
		}

		clipRows(0, canvas.getWidth(), canvas.getHeight());
		canvas.drawText(label, x, y, paint);
	}


	/**
	 * One pass over the sprite pool for one layer: live sprites whose front flag matches are
	 * updated unless the menu is up or the game paused, finished ones pay their reward and free
	 * their slot, and active ones are drawn. Contact is gathered into three flags that feed streak
	 * bonuses after the loop, bounce on the true pass and flyby and heli on the false pass, since
	 * drawWorld calls this with true and then false each tick.
	 */
	private void drawLayer(boolean front) {
		boolean bounce = false;
		boolean heli = false;
		boolean flyby = false;

		canvas.clipRect(0.0f, 0.0f, canvasWidth, canvasHeight, Region.Op.REPLACE);

		Matrix matrix = new Matrix();

		for (int idx = 0; idx < spriteCount; idx++) {

			if (!sprites[idx].free && sprites[idx].front == front) {

				// if we're not at the menu or paused, update it
				if (!menuKey && !paused) sprites[idx].update(player);

				// In the bonus world every sprite without bonusItem is finished this tick, which
				// clears the obstacles of the world the warp came from.
				if (bonusWorld && !sprites[idx].bonusItem) sprites[idx].finished = true;

				// Finished sprites of a collectable type in state 1 were picked up; the branches
				// below pay out, and then the slot is freed whatever the type.
				if (sprites[idx].finished) {
					// collected bonus
					if (sprites[idx].type == 3 && sprites[idx].state == 1) {

						switch (sprites[idx].subtype) {
						// fuel-up
						case 0:
							if (settings.currentEngine == 2) {
								// The full upgrade, engine 2, refuels 48 units and the others 32,
								// never past maxFuel.
								// alpha 0 with step 64 starts the plane flash; flashAlpha starts
								// the fuel bar flash.
								player.fuel += 48;
							} else {
								player.fuel += 32;
							}
							player.alpha = 0;
							player.alphaStep = 64;

							if (player.fuel > player.maxFuel) {
								player.fuel = player.maxFuel;
							}

							playSound(sndFuel);

							flashAlpha = 0;
							flashStep = 64;

							score += 5;
							// Floats a "+5" just below the pickup.
							spawnEffect(sprites[idx].posX, sprites[idx].posY + 16, 2, 5);
							break;

						default:
							break;
						}
					}

					// Star: pays player.bonusStep, which starts at 5 and grows by 5 per star in
					// the run, so the third star of a run pays 15. pickups counts the run for the
					// HUD counter and the achievements below.
					if (sprites[idx].type == 6 && sprites[idx].state == 1) {
						score += player.bonusStep;
						spawnEffect(sprites[idx].posX, sprites[idx].posY + 16, 2, player.bonusStep);

						player.bonusStep += 5;
						player.pickups++;

						settings.starCount++;
						settings.totalStarCount++;

						spawnEffect(sprites[idx].posX, sprites[idx].posY, 8, 0);
						spawnEffect(sprites[idx].posX, sprites[idx].posY, 8, 1);
						spawnEffect(sprites[idx].posX, sprites[idx].posY, 8, 2);
						spawnEffect(sprites[idx].posX, sprites[idx].posY, 8, 3);
						playSound(sndStar);

						// These thresholds match on every later star too; unlockAchievement skips
						// ids already requested this session.
						if (player.pickups >= 10) {
							unlockAchievement(617332);
						}
						if (player.pickups >= 20) {
							unlockAchievement(617342);
						}
						if (player.pickups >= 50) {
							unlockAchievement(756312);
						}

						if (settings.totalStarCount >= 10000) {
							unlockAchievement(617392);
						}
					}

					// Super star: paid like a star and also counted in superStarCount. The third
					// one shows the extended message, and once the count is above 2 updateIdle
					// turns the next crash into a respawn.
					if (sprites[idx].type == 9 && sprites[idx].state == 1) {
						score += player.bonusStep;
						spawnEffect(sprites[idx].posX, sprites[idx].posY + 16, 2, player.bonusStep);

						player.bonusStep += 5;
						player.pickups++;
						player.superStarCount++;
						settings.starCount++;

						spawnEffect(sprites[idx].posX, sprites[idx].posY, 8, 0);
						spawnEffect(sprites[idx].posX, sprites[idx].posY, 8, 1);
						spawnEffect(sprites[idx].posX, sprites[idx].posY, 8, 2);
						spawnEffect(sprites[idx].posX, sprites[idx].posY, 8, 3);

						if (player.superStarCount == 3 && planeTier < 2) {
							spawnEffect(player.posX, player.posY, 4, R.string.extended);
						}

						playSound(sndSuperStar);
					}

					// Type 8 pickup: a flat 100 points, counted per game for the achievement at
					// 10.
					if (sprites[idx].type == 8 && sprites[idx].state == 1) {
						score += 100;

						settings.peepCount++;
						settings.gamePeeps++;
						playSound(sndPeeps);

						if (settings.gamePeeps == 10) {
							unlockAchievement(617372);
						}
					}

					// warp to the bonus world
					if (sprites[idx].type == 13 && sprites[idx].state == 1) {
						// nextWorld keeps the current world for the return trip and pendingWorld 0
						// queues the bonus world; the white fade of 96 a tick (96, 192, then
						// clamped at 255) ends on the third tick, when updateIdle acts on
						// pendingScreen 52.
						nextWorld = world;
						pendingWorld = 0;
						fadeAlpha = 0;
						fadeStep = 96;
						fadeWhite = true;
						pendingScreen = 52;
						playSound(sndWarp);
					}

					// This drops the sprite's own bitmap; the slot becomes free below.
					if (sprites[idx].type == 1 || sprites[idx].type == 12) sprites[idx].bitmap = null;

					sprites[idx].free = true;

				} else {

					// Contact only counts while the plane isn't crashing: types 1, 12 and 14 set
					// bounce, type 4 sets flyby and type 5 sets heli.
					if (sprites[idx].inContact && player.crashTimer == 0) {
						if (sprites[idx].type != 1 && sprites[idx].type != 12 && sprites[idx].type != 14) {
							if (sprites[idx].type == 4) {
								flyby = true;
							} else if (sprites[idx].type == 5) {
								heli = true;
							}
						} else {
							bounce = true;
						}
					}

					// Saved only for rotated sprites; the restore below tests the same angle.
					if (sprites[idx].angle != 0) canvas.save();

					// Plays once per countdown, on the tick the sprite's delay reads 48.
					if (sprites[idx].type == 10 && sprites[idx].delay == 48) playSound(sndCanon);

					if (sprites[idx].active) {

						int x = sprites[idx].posX - scrollX;
						int y = sprites[idx].posY;

						// Culled once fully left of the view, or above the top while still rising;
						// culling marks it finished, so the next pass frees it.
						if (x < -sprites[idx].width) sprites[idx].finished = true;
						else if (y < -sprites[idx].height && sprites[idx].velY < 0) sprites[idx].finished = true;
						else if (sprites[idx].type == 1) {
							canvas.drawBitmap(sprites[idx].bitmap, x, y, paint);

							// Subtype 2 adds a 32-pixel overlay from sheets[12], 32 pixels right
							// of the sprite and 12 pixels above it.
							if (sprites[idx].subtype == 2) {
								x += 32;
								int top = sprites[idx].posY - 12;
								dstRect.set(x, top, x + 32, top + 32);
								srcRect.set(64, 0, 96, 32);

								canvas.drawBitmap(sheets[12], srcRect, dstRect, paint);
							}

						} else if (sprites[idx].type == 12) {
							canvas.drawBitmap(sprites[idx].bitmap, x, y, paint);
						} else {

							if (sprites[idx].angle != 0) {
								// Rotates about the sprite's centre in screen coordinates; the
								// save above keeps the rotation from reaching later sprites.
								matrix.setRotate(sprites[idx].angle, (sprites[idx].width >> 1) + x, (sprites[idx].height >> 1) + y);
								canvas.concat(matrix);
							}

							dstRect.set(x, y, sprites[idx].width + x, sprites[idx].height + y);
							srcRect.set(sprites[idx].srcX, sprites[idx].srcY,
								sprites[idx].srcX + sprites[idx].width, sprites[idx].srcY + sprites[idx].height);

							canvas.drawBitmap(sheets[sprites[idx].bitmapIndex], srcRect, dstRect, paint);
						}

						// checkpoint line
						if (sprites[idx].type == 7) {
							int lineY = canvasHeight;
							paint.setARGB(255, 255, 255, 255);
							srcRect.set(6, 0, 8, 8);

							// Dashed white line from the bottom up: an 8-pixel dash every 16
							// pixels.
							for (; lineY > 0; lineY -= 16) {
								dstRect.set(x, lineY, x + 2, lineY + 8);
								canvas.drawBitmap(sheets[3], srcRect, dstRect, paint);
							}

							// Moving state 1 to 2 pays the 50 points only once per checkpoint; the
							// bonus world pays nothing.
							if (sprites[idx].state == 1 && !bonusWorld) {
								sprites[idx].state = 2;
								score += 50;
								spawnEffect(player.posX, player.posY + 16, 3, 50);
								spawnEffect(player.posX, player.posY, 4, R.string.checkpoint);

								settings.gameCheckpoints++;

								// The tenth checkpoint of a game in world w sets worldUnlocked[w],
								// the map spot that starts world w + 1, and saves at once.
								if (settings.gameCheckpoints == 10) {
									settings.worldUnlocked[world] = true;

									switch (world) {
									case 1:
										unlockAchievement(619252);
										break;

									case 2:
										unlockAchievement(619262);
										break;

									case 3:
										unlockAchievement(619272);
										break;

									default:
										break;
									}

									settings.save(getContext(), "TELRIRO");
								}
							}
						}
					}

					if (sprites[idx].angle != 0) canvas.restore();
				}
			}
		}


		// The bounce streak counts consecutive ticks of contact on the true pass. Below speedX 80
		// it pays on the 13th tick, above 86 on the 7th, and between 80 and 86 it never pays; a
		// tick without contact resets it.
		if (bounce && front) {

			player.hitCount++;

			if (player.speedX < 80 && player.hitCount > 12 || player.speedX > 86 && player.hitCount > 6) {

				settings.gameHits++;
				if (settings.gameHits == 20) {
					unlockAchievement(617352);
				}

				if (settings.gameHits == 40) {
					unlockAchievement(617362);
				}

				score += 20;
				spawnEffect(player.posX, player.posY + 16, 3, 20);
				playSound(sndBonus);
				player.hitCount = 0;
			}
		} else if (front) player.hitCount = 0;


		// Same streak idea on the false pass: the fifth consecutive tick of flyby contact pays 10
		// points and counts toward the flyby achievements.
		if (flyby && !front) {

			player.flybyCounter++;

			if (player.flybyCounter > 4) {
				playSound(sndClick);

				score += 10;
				spawnEffect(player.posX, player.posY + 16, 3, 10);
				playSound(sndBonus);
				player.flybyCounter = 0;

				settings.flybyCount++;
				settings.gameFlybys++;
				if (settings.gameFlybys >= 20) {
					unlockAchievement(617312);
				}

				if (settings.gameFlybys >= 50) {
					unlockAchievement(617322);
				}

				if (settings.flybyCount >= 10000) {
					unlockAchievement(617382);
				}
			}

		} else if (!front) player.flybyCounter = 0;


		// Same for heli contact, without achievements.
		if (heli && !front) {

			player.heliCounter++;

			if (player.heliCounter > 4) {
				playSound(sndHeli);
				score += 10;
				spawnEffect(player.posX, player.posY + 16, 3, 10);
				playSound(sndBonus);
				player.heliCounter = 0;
			}

		} else if (!front) player.heliCounter = 0;

		paint.setAlpha(255);
	}


	/**
	 * Draws a bar of val out of max at height y with an icon left of it. The fill is width * val /
	 * max pixels: fuel 64 of 128 on the 64-pixel bar fills 32. It also advances the pickup flash
	 * and checks the 10000-point achievement.
	 */
	private void drawEnergyBar(int val, int max, int y, int icon) {
		int width;
		int barY;

		// The big tank widens the fuel bars (icons below 3) to 96 pixels and uses the bar art 25
		// pixels lower.
		if (settings.fuelTankBig && icon < 3) {
			width = 96;
			barY = 25;
		} else {
			width = 64;
			barY = 0;
		}

		dstRect.set(10, y, width + 10, y + 10);
		srcRect.set(0, barY, width, barY + 10);
		canvas.drawBitmap(sheets[6], srcRect, dstRect, paint);

		dstRect.set(10, y, width * val / max + 10, y + 10);
		srcRect.set(0, barY + 10, width * val / max, barY + 20);
		canvas.drawBitmap(sheets[6], srcRect, dstRect, paint);

		// The flash climbs 64 a call (64, 128, 192, then 255) and falls back to 0, where flashStep
		// 0 stops it until the next pickup.
		flashAlpha += flashStep;

		if (flashAlpha > 255) {
			flashAlpha = 255;
			flashStep = -64;
		} else if (flashAlpha < 0) {
			flashAlpha = 0;
			flashStep = 0;
		}

		if (flashAlpha != 0) {
			paint.setAlpha(flashAlpha);
			dstRect.set(10, y, width + 10, y + 10);
			if (settings.fuelTankBig) srcRect.set(0, 48, width, 58);
			else srcRect.set(96, 48, width + 96, 58);
			canvas.drawBitmap(sheets[6], srcRect, dstRect, paint);
			paint.setAlpha(255);
		}

		y -= 3;

		dstRect.set(7, y, 23, y + 15);

		// Icons 0 to 2 come from 16-pixel columns starting at x 48, so icon 1, used for fuel, is
		// at 64 and icon 2, used in the bonus world, at 80; icon 3 uses x 144.
		if (icon < 3) srcRect.set((icon << 4) + 48, 0, (icon << 4) + 48 + 16, 15);
		else srcRect.set(144, 0, 159, 15);

		canvas.drawBitmap(sheets[6], srcRect, dstRect, paint);

		// Runs each HUD frame, so it fires on the first frame the score passes 10000; achieved
		// blocks repeats for the rest of the game, and a respawn sets it too.
		if (score > 10000 && !player.achieved) {
			unlockAchievement(747892);
			settings.hallOfFame++;
			player.achieved = true;

			new Score(settings.hallOfFame).submitTo(new Leaderboard(Integer.toString(590914)));
		}
	}


	/**
	 * Draws text centred horizontally on x.
	 */
	private static void drawTextCenteredAt(String text, int x, int y) {
		int posx = x - ((int) paint.measureText(text) >> 1);
		canvas.drawText(text, posx, y, paint);
	}


	/**
	 * One pass over the effect pool for one layer. Unless the menu is up or the game paused, each
	 * effect counts delayCounter down and at 0 reloads it from delayReset and advances srcX by
	 * step to the next frame, then moves by its per-tick rules and velocity. Expired effects free
	 * their slot; the rest draw as "+value" text, a value badge, a string resource, or a sheet
	 * frame with optional rotation.
	 */
	private void drawGameSprites(boolean front) {
		Matrix matrix = new Matrix();

		canvas.clipRect(0.0f, 0.0f, canvasWidth, canvasHeight, Region.Op.REPLACE);

		for (int idx = 0; idx < gameSpriteCount; idx++) {

			if (!gameSprites[idx].free && gameSprites[idx].front == front) {

				if (!menuKey && !paused) {
					GameSprite effect = gameSprites[idx];

					effect.delayCounter--;

					if (effect.delayCounter == 0) {
						effect.delayCounter = effect.delayReset;
						effect.srcX += effect.step;

						switch (effect.type) {
						case 1:
							effect.expired = true;
							break;

						case 5:
							if (effect.srcX > 160) {
								effect.expired = true;
							}
							break;

						// Moves down the column instead of across: the step is undone on srcX and
						// added to srcY. From srcY 0 it reaches 24, holds for 48 ticks, and
						// expires on the next step at 48.
						case 6:
							effect.srcX -= effect.step;
							effect.srcY += effect.step;

							if (effect.srcY == 24) {
								effect.delayCounter = 48;
							}

							if (effect.srcY > 24) {
								effect.expired = true;
							}
							break;

						case 7:
							effect.expired = true;
							break;

						case 9:
							effect.expired = true;
							break;

						case 10:
							if (effect.srcX > 128) {
								effect.expired = true;
							}
							break;

						default:
							break;
						}
					}

					switch (effect.type) {
					case 0:
						// Loses 8 alpha a tick; from 255 it drops below 0 on the 32nd tick and
						// expires.
						effect.alpha -= 8;
						if (effect.alpha < 0) {
							effect.alpha = 0;
							effect.expired = true;
						}
						break;

					case 2:
						effect.alpha -= 8;
						if (effect.alpha < 0) {
							effect.alpha = 0;
							effect.expired = true;
						}

						// The rise slows from 4 to 1 pixel a tick and stays at 1.
						if (effect.velY < -1) effect.velY++;
						break;

					case 3:
						// Lives 16 ticks then expires; velocity rises from -8 to 2, so it jumps
						// and then falls.
						if (effect.counter > 0) effect.counter--;
						else effect.expired = true;

						if (effect.velY < 2) effect.velY++;
						break;

					case 4:
						if (effect.counter > 0) effect.counter--;
						else effect.expired = true;

						if (effect.velY < 0) effect.velY++;
						break;

					// counter runs 4 down to 0 per frame; the first rollover shrinks the spark to
					// a 4-pixel frame at x 10 and the second expires it, about 10 ticks in all.
					case 8:
						if (effect.counter > 0) {
							effect.counter--;
						} else {
							effect.counter = 4;
							effect.frameIndex++;

							if (effect.frameIndex == 2) {
								effect.expired = true;
							} else {
								effect.width = 4;
								effect.height = 4;
								effect.srcX = 10;
							}
						}

						// Keeps the shared step above from ever firing for sparks.
						effect.delayCounter = 40;
						break;

					case 9:
						// gravity
						if (effect.velY < 8) effect.velY++;
						break;

					default:
						break;
					}

					// Velocity applies after the type rules, in world pixels.
					effect.posX += effect.velX;
					effect.posY += effect.velY;
				}


				// Freed slots stay under gameSpriteCount, where spawnEffect's scan finds them
				// again.
				if (gameSprites[idx].expired) {
					gameSprites[idx].free = true;

				} else if (gameSprites[idx].type == 2) {
					int x = gameSprites[idx].posX - scrollX;
					int y = gameSprites[idx].posY;
					paint.setARGB(gameSprites[idx].alpha, 255, 255, 255);
					paint.setTextSize(16.0f);
					canvas.drawText("+" + Integer.toString(gameSprites[idx].value), x, y, paint);

				} else if (gameSprites[idx].type == 3) {
					int x = gameSprites[idx].posX - scrollX;
					int y = gameSprites[idx].posY;
					paint.setARGB(gameSprites[idx].alpha, 255, 194, 49);
					dstRect.set(x, y, x + 32, y + 32);
					srcRect.set(96, 0, 128, 32);
					canvas.drawBitmap(sheets[gameSprites[idx].bitmapIndex], srcRect, dstRect, paint);

					paint.setTextSize(16.0f);
					canvas.drawText(Integer.toString(gameSprites[idx].value), x + 8, y + 24, paint);

				} else if (gameSprites[idx].type == 4) {
					int x = gameSprites[idx].posX - scrollX;
					int y = gameSprites[idx].posY;
					paint.setARGB(gameSprites[idx].alpha, 255, 255, 255);
					paint.setTextSize(16.0f);
					canvas.drawText(getResources().getString(gameSprites[idx].value), x, y, paint);

				} else {

					if (gameSprites[idx].rotation != 0) canvas.save();

					int x = gameSprites[idx].posX - scrollX;
					int y = gameSprites[idx].posY;

					if (gameSprites[idx].rotation != 0) {
						matrix.setRotate(gameSprites[idx].rotation, (gameSprites[idx].width >> 1) + x, (gameSprites[idx].height >> 1) + y);
						canvas.concat(matrix);
					}

					// Frames more than 24 pixels off the view are not drawn, but still move and
					// animate above.
					if (y >= -24 && y < canvasHeight && x > -24 && x < canvasWidth) {
						paint.setAlpha(gameSprites[idx].alpha);
						dstRect.set(x, y, gameSprites[idx].width + x, gameSprites[idx].height + y);
						srcRect.set(gameSprites[idx].srcX, gameSprites[idx].srcY,
							gameSprites[idx].srcX + gameSprites[idx].width, gameSprites[idx].srcY + gameSprites[idx].height);

						canvas.drawBitmap(sheets[gameSprites[idx].bitmapIndex], srcRect, dstRect, paint);
					}

					if (gameSprites[idx].rotation != 0) canvas.restore();
				}
			}
		}

		paint.setAlpha(255);
	}


	/**
	 * Plays at full volume on both channels, priority 1, no loop and normal rate.
	 */
	private void playSound(int soundId) {
		// the splash jingle always plays, everything else only when sound is on
		if (soundId == sndSplash || settings.musicOn) soundPool.play(soundId, 1.0f, 1.0f, 1, 0, 1.0f);
	}


	/**
	 * Asks for an achievement at most once per session: ids LocalState already reports as unlocked
	 * are skipped, and others are recorded in achievements before an AchievementUnlocker is given
	 * the load.
	 */
	private void unlockAchievement(final int ofID) {

		if (!LocalState.isUnlocked(Integer.toString(ofID))) {

			int foundID = 0;
			int freeIndex = -1;

			// remember unlocks requested this session
			for (int q = 0; q < achievements.length; q++) {
				// A match ends the scan by pushing q past the array; otherwise freeIndex ends on
				// the last empty entry seen.
				if (achievements[q] == ofID) {
					q = 999;
					foundID = 1;
				} else if (achievements[q] <= 0) {
					freeIndex = q;
				}
			}

			if (foundID == 0) {
				achievements[freeIndex] = ofID;

				Achievement achievement = new Achievement(Integer.toString(ofID));
				achievement.load(new AchievementUnlocker(this, achievement));
			}
		}
	}


	/**
	 * Frees every slot of both pools and drops per-sprite bitmaps, the cloud sheets 1 and 2 and
	 * the crash banner, then calls System.gc so their memory can be collected before new bitmaps
	 * are decoded.
	 */
	private static void resetGame() {

		gameSpriteCount = 0;

		for (int idx = gameSprites.length - 1; idx >= 0; idx--) gameSprites[idx].free = true;

		spriteCount = 0;

		for (int idx = sprites.length - 1; idx >= 0; idx--) {
			sprites[idx].free = true;
			sprites[idx].bitmap = null;
		}

		sheets[1] = null;
		sheets[2] = null;
		crashedImage = null;

		System.gc();
	}


	/**
	 * Builds the main menu: six panels with their text drawn into their own canvases and the
	 * tweeners that slide them in, then saves the profile and sets gameState 1. Coming from a game
	 * or the pause screen, it first submits total stars and achievement progress.
	 */
	private void showMenu() {
		setFrame(300);

		menuKey = false;

		setFrame(0);

		logo = BitmapFactory.decodeResource(resources, R.drawable.logo);

		paint.setTextSize(20.0f);
		paint.setARGB(255, 48, 48, 48);

		// main menu buttons
		int margin;

		// The play panel slides in from the right edge to 150 pixels left of centre.
		tweeners[0] = new Tweener();
		tweeners[0].start(canvasWidth, (canvasWidth >> 1) - 150);

		buttons[0] = new BouncingPanel(57, 126, 300);
		buttons[0].loadPanel(resources);
		buttons[0].getCanvas().drawText(getResources().getString(R.string.menu_play), 150 - (int) paint.measureText(getResources().getString(R.string.menu_play)) / 2, 24.0f, paint);
		buttons[0].getCanvas().clipRect(32.0f, 0.0f, 64.0f, 32.0f, Region.Op.REPLACE);
		buttons[0].getCanvas().drawBitmap(iconSheet, 32.0f, 0.0f, paint);

		// Three 93-pixel panels 95 pixels apart, starting 148 left of centre: on a 480-pixel
		// canvas they sit at 92, 187 and 282.
		margin = (canvasWidth >> 1) - 148;

		tweeners[1] = new Tweener();
		tweeners[1].start(canvasHeight, 176);

		buttons[1] = new BouncingPanel(margin, 176, 93);
		buttons[1].loadPanelShifted(resources, 0);
		buttons[1].getCanvas().drawText(getResources().getString(R.string.menu_blog), 46 - (int) paint.measureText(getResources().getString(R.string.menu_blog)) / 2, 24.0f, paint);

		margin += 95;

		tweeners[2] = new Tweener();
		tweeners[2].start(canvasHeight, 176);

		buttons[2] = new BouncingPanel(margin, 176, 93);
		buttons[2].loadPanelShifted(resources, 0);
		buttons[2].getCanvas().drawText(getResources().getString(R.string.menu_howto), 46 - (int) paint.measureText(getResources().getString(R.string.menu_howto)) / 2, 24.0f, paint);

		margin += 95;

		tweeners[3] = new Tweener();
		tweeners[3].start(canvasWidth, 176);

		buttons[3] = new BouncingPanel(margin, 176, 93);
		buttons[3].loadPanelShifted(resources, 0);
		buttons[3].getCanvas().drawText(getResources().getString(R.string.menu_feint), 46 - (int) paint.measureText(getResources().getString(R.string.menu_feint)) / 2, 24.0f, paint);

		margin = 8;

		tweeners[4] = new Tweener();
		tweeners[4].start(canvasHeight, canvasHeight - 40);

		// The bottom corner panels start just below the screen and rise to 40 pixels above the
		// bottom edge.
		buttons[4] = new BouncingPanel(margin, canvasHeight, 93);
		buttons[4].loadPanelShifted(resources, 0);
		buttons[4].getCanvas().drawText(getResources().getString(R.string.menu_about), 46 - (int) paint.measureText(getResources().getString(R.string.menu_about)) / 2, 24.0f, paint);

		margin = canvasWidth - 92;

		tweeners[5] = new Tweener();
		tweeners[5].start(canvasHeight, canvasHeight - 40);

		buttons[5] = new BouncingPanel(margin, canvasHeight, 93);
		buttons[5].loadPanelShifted(resources, 93);

		tweeners[6] = new Tweener();
		// The option icons drop from 64 pixels above the screen to y 4.
		tweeners[6].start(-64, 4);

		// coming back from a game: submit totals and progress
		if (gameState == 2 || gameState == 60) {

			// Total stars go to a leaderboard; unfinished achievements get progress in percent.
			new Score(settings.totalStarCount).submitTo(new Leaderboard(Integer.toString(560474)));

			if (settings.flybyCount < 10000) {
				bonusPct = 0.01f * settings.flybyCount;
				updateProgress(617382, bonusPct);
			}

			if ((settings.playTime / 60) < 30) {
				// playTime is in seconds and divided into whole minutes: 900 seconds is 15
				// minutes, and 15 * 3.3333 gives 50 percent of 30 minutes. The next two use 60 and
				// 120 minutes the same way.
				bonusPct = 3.3333333f * (settings.playTime / 60);
				updateProgress(617282, bonusPct);
			}

			if ((settings.playTime / 60) < 60) {
				bonusPct = 1.6666666f * (settings.playTime / 60);
				updateProgress(617292, bonusPct);
			}

			if ((settings.playTime / 60) < 120) {
				bonusPct = 0.8333333f * (settings.playTime / 60);
				updateProgress(617302, bonusPct);
			}

			if (settings.totalStarCount < 10000) {
				bonusPct = 0.01f * settings.totalStarCount;
				updateProgress(617392, bonusPct);
			}
		}

		settings.save(getContext(), "TELRIRO");

		scrollX = 800;
		gameState = 1;

		menuKey = false;
		System.gc();
	}


	/**
	 * Copies the canvas-sized top-left part of the logo image onto the whole screen.
	 */
	private void drawSplash() {
		paint.setARGB(255, 0, 0, 0);

		canvas.clipRect(0.0f, 0.0f, canvasWidth, canvasHeight, Region.Op.REPLACE);
		dstRect.set(0, 0, canvasWidth, canvasHeight);
		srcRect.set(0, 0, canvasWidth, canvasHeight);

		canvas.drawBitmap(logo, srcRect, dstRect, paint);
	}


	/**
	 * Draws one frame of the level: sky tiles, then in high detail the moon and two parallax cloud
	 * layers, then the true sprite and effect passes, the plane, the false passes and, in world 3,
	 * a strip along the top. The passes also update their sprites, so each call advances them
	 * unless menuKey or paused is set.
	 */
	private void drawWorld() {
		int x, y, idx;

		paint.setAlpha(255);

		canvas.clipRect(0.0f, 0.0f, canvasWidth, canvasHeight, Region.Op.REPLACE);

		// background
		if (settings.lowDetail) {
			// In low detail the 256-pixel tile already holds the clouds baked in by loadLevel.
			srcRect.set(0, 0, 256, 320);

			for (int q = 0; q < canvasWidth; q += 256) {
				dstRect.set(q, 0, q + 256, 320);
				canvas.drawBitmap(skyTile, srcRect, dstRect, paint);
			}
		} else {
			// High detail repeats only the first 240 pixels of the tile.
			srcRect.set(0, 0, 240, 320);

			for (int q = 0; q < canvasWidth; q += 240) {
				dstRect.set(q, 0, q + 240, 320);
				canvas.drawBitmap(skyTile, srcRect, dstRect, paint);
			}

			if (world > 0 && world < 4) {
				// moon
				x = canvasWidth - 120 - (scrollX >> 8);

				// The moon moves at 1/256 of scroll speed: at scrollX 25600 on a 480-pixel canvas
				// it sits at x 260.
				dstRect.set(x, 24, x + 80, 104);

				if (world == 1) srcRect.set(0, 0, 80, 80);
				else srcRect.set(80, 0, 160, 80);

				canvas.drawBitmap(sheets[10], srcRect, dstRect, paint);
			}

			// back parallax layer
			idx = 5;

			while (--idx >= 0) {
				x = cloudX[idx] - (scrollX >> 2);

				// A cloud more than 128 pixels past the left edge is moved to just off the right
				// edge with a new random row.
				if (x < -128) {
					cloudX[idx] = (scrollX >> 2) + canvasWidth;
					cloudRow[idx] = nextRandom(2);
				} else if (x < canvasWidth) {
					dstRect.set(x, 100, x + 128, 210);
					srcRect.set(0, cloudRow[idx] * 110, 128, (cloudRow[idx] * 110) + 110);
					canvas.drawBitmap(sheets[5], srcRect, dstRect, paint);
				}
			}

			// front parallax layer
			idx = 5;

			while (--idx >= 0) {
				// Same recycling at half scroll speed.
				x = farCloudX[idx] - (scrollX >> 1);
				y = 146;

				if (x < -128) {
					farCloudX[idx] = (scrollX >> 1) + canvasWidth;
					farCloudRow[idx] = nextRandom(2);
				} else if (x < canvasWidth) {
					dstRect.set(x, y, x + 128, y + 64);
					srcRect.set(0, farCloudRow[idx] << 6, 128, (farCloudRow[idx] << 6) + 64);
					canvas.drawBitmap(sheets[4], srcRect, dstRect, paint);
				}
			}
		}

		// behind the player
		drawLayer(true);
		// Passes with true run before the plane is drawn, so those sprites and effects appear
		// behind it.
		drawGameSprites(true);

		// player aeroplane
		PlayerPlane plane = player;
		// While blinkTimer counts down, each tick where it is 3 modulo 4 is skipped, so the plane
		// blinks; it is also skipped once more than 24 pixels below the screen.
		if (plane.blinkTimer % 4 <= 2 && plane.posY <= canvas.getHeight() + 24) {
			canvas.save();

			// Drawn 4 pixels up and left of its position; the tilt rotates about a point 12 pixels
			// in.
			int px = plane.posX - 4 - scrollX;
			int py = plane.posY - 4;

			if (plane.tilt != 0) {
				Matrix rotation = new Matrix();
				rotation.setRotate(plane.tilt, px + 12, py + 12);
				canvas.concat(rotation);
			}

			paint.setAntiAlias(true);

			// propellerFrame cycles 4, 3, 2, 1, 0, so for two of every five ticks the clip is one
			// pixel wider and shows an extra column.
			if (plane.propellerFrame > 0) {
				plane.propellerFrame--;
			} else {
				plane.propellerFrame = 4;
			}

			if (plane.propellerFrame > 2) {
				canvas.clipRect(px, py, px + 33, py + 21, Region.Op.REPLACE);
				// offsetX picks the plane's 33-pixel column of the image and offsetY its row.
				canvas.drawBitmap(plane.images[plane.imageIndex], px - plane.offsetX, py - plane.offsetY, paint);
			} else {
				canvas.clipRect(px, py, px + 32, py + 21, Region.Op.REPLACE);
				canvas.drawBitmap(plane.images[plane.imageIndex], px - plane.offsetX, py - plane.offsetY, paint);
			}

			// The pulse started by a fuel pickup draws the part of the plane image 21 pixels lower
			// over the plane at plane.alpha.
			if (plane.alpha != 0) {
				paint.setAlpha(plane.alpha);
				canvas.clipRect(px, py, px + 32, py + 24, Region.Op.REPLACE);
				canvas.drawBitmap(plane.images[plane.imageIndex], px - plane.offsetX, py - 21, paint);
				paint.setAlpha(255);
			}

			canvas.restore();
		}

		// in front of the player
		drawLayer(false);
		drawGameSprites(false);

		if (world == 3) {
			for (x = skyOffset; x < canvasWidth; x += 64) {
				dstRect.set(x, 0, x + 64, 24);
				srcRect.set(0, 0, 64, 24);
				canvas.drawBitmap(sheets[8], srcRect, dstRect, paint);
			}
		}
	}


	/**
	 * Builds the pause screen's resume and give-up panels entering from the right, stops the music
	 * and stores the current gameState in pendingScreen so resume can return to it.
	 */
	private void showPauseMenu() {

		int posy = (canvasHeight >> 1) - 16;

		tweeners[0] = new Tweener();
		tweeners[0].start(canvasWidth, (canvasWidth >> 1) - 150);

		tweeners[1] = new Tweener();
		tweeners[1].start(canvasWidth, (canvasWidth >> 1) - 150);

		paint.setTextSize(16.0f);
		paint.setARGB(255, 48, 48, 48);

		buttons[0] = new BouncingPanel(canvasWidth, posy, 300);
		buttons[0].loadPanel(resources);
		buttons[0].getCanvas().drawText(getResources().getString(R.string.menu_play), 150 - (int) paint.measureText(getResources().getString(R.string.menu_play)) / 2, 24.0f, paint);
		buttons[0].getCanvas().clipRect(32.0f, 0.0f, 64.0f, 32.0f, Region.Op.REPLACE);
		buttons[0].getCanvas().drawBitmap(iconSheet, 32.0f, 0.0f, paint);

		buttons[1] = new BouncingPanel(canvasWidth, posy + 64, 300);
		buttons[1].loadPanel(resources);
		buttons[1].getCanvas().drawText(getResources().getString(R.string.menu_giveup), 150 - (int) paint.measureText(getResources().getString(R.string.menu_giveup)) / 2, 24.0f, paint);
		buttons[1].getCanvas().clipRect(32.0f, 0.0f, 64.0f, 32.0f, Region.Op.REPLACE);
		buttons[1].getCanvas().drawBitmap(iconSheet, -192.0f, 0.0f, paint);

		tweeners[2] = new Tweener();
		tweeners[2].start(-64, 4);

		stopMusic();

		// menuKey stays set until a pause panel is pressed, so the world drawn behind the pause
		// overlay doesn't advance.
		pendingScreen = gameState;
		gameState = 60;
	}


	/**
	 * Shows the world map: loads the map into splash and the spot art into sheets[6], replacing
	 * the status art that state 52 and the shop reload, then builds the shop button and the spot
	 * counters, clears touch and sets gameState 69.
	 */
	private void showMap() {

		paint.setTextSize(20.0f);
		paint.setARGB(255, 48, 48, 48);

		splash = BitmapFactory.decodeResource(resources, R.drawable.map);
		sheets[6] = BitmapFactory.decodeResource(resources, R.drawable.mapspots);

		tweeners[0] = new Tweener();
		tweeners[0].start(canvasHeight, canvasHeight - 48);

		buttons[0] = new BouncingPanel((canvasWidth >> 1) - 150, canvasHeight, 300);
		buttons[0].loadPanel(resources);
		buttons[0].getCanvas().drawText(getResources().getString(R.string.menu_upgrades), 150 - (int) paint.measureText(getResources().getString(R.string.menu_upgrades)) / 2, 24.0f, paint);
		buttons[0].getCanvas().clipRect(32.0f, 0.0f, 64.0f, 32.0f, Region.Op.REPLACE);
		buttons[0].getCanvas().drawBitmap(iconSheet, -288.0f, 0.0f, paint);

		// Counters for slots 0 to 5 get idx << 2 (0, 4, ... 20); the map draws slots 0 to 3.
		for (int idx = 6; --idx >= 0;) {
			counters[idx] = new Counters(idx << 2);
		}

		mapTimer = 0;
		resetTouch();
		gameState = 69;
	}


	/**
	 * Loads the art for the current world and builds skyTile, a 256 by 320 RGB_565 background. For
	 * normal worlds it copies world into nextWorld; world 0 sets bonusWorld and fills the tank.
	 */
	private void loadLevel() {

		bonusWorld = false;

		if (world != 0) {
			nextWorld = world;
		}

		sheets[1] = BitmapFactory.decodeResource(resources, R.drawable.cloud1);
		sheets[2] = BitmapFactory.decodeResource(resources, R.drawable.cloud2);

		// The background image is drawn at x 0 and again at 240 so the whole 256-pixel tile is
		// covered.
		skyTile = Bitmap.createBitmap(256, 320, Bitmap.Config.RGB_565);

		Canvas tileCanvas = new Canvas(skyTile);

		switch (world) {
		case 0:
			// intro / bonus level
			sheets[0] = BitmapFactory.decodeResource(resources, R.drawable.sky00);
			sheets[4] = BitmapFactory.decodeResource(resources, R.drawable.p00);
			sheets[5] = BitmapFactory.decodeResource(resources, R.drawable.p00b);

			tileCanvas.drawBitmap(BitmapFactory.decodeResource(resources, R.drawable.p00c), 0.0f, 0.0f, paint);
			tileCanvas.drawBitmap(BitmapFactory.decodeResource(resources, R.drawable.p00c), 240.0f, 0.0f, paint);

			bonusWorld = true;
			player.fuel = player.maxFuel;
			break;

		case 1:
			sheets[0] = BitmapFactory.decodeResource(resources, R.drawable.sky01);
			sheets[4] = BitmapFactory.decodeResource(resources, R.drawable.p01);
			sheets[5] = BitmapFactory.decodeResource(resources, R.drawable.p01b);

			tileCanvas.drawBitmap(BitmapFactory.decodeResource(resources, R.drawable.p01c), 0.0f, 0.0f, paint);
			tileCanvas.drawBitmap(BitmapFactory.decodeResource(resources, R.drawable.p01c), 240.0f, 0.0f, paint);
			break;

		case 2:
			sheets[0] = BitmapFactory.decodeResource(resources, R.drawable.sky02);
			sheets[4] = BitmapFactory.decodeResource(resources, R.drawable.p02);
			sheets[5] = BitmapFactory.decodeResource(resources, R.drawable.p02b);

			tileCanvas.drawBitmap(BitmapFactory.decodeResource(resources, R.drawable.p02c), 0.0f, 0.0f, paint);
			tileCanvas.drawBitmap(BitmapFactory.decodeResource(resources, R.drawable.p02c), 240.0f, 0.0f, paint);

			sheets[13] = BitmapFactory.decodeResource(resources, R.drawable.a03);
			break;

		case 3:
			sheets[0] = BitmapFactory.decodeResource(resources, R.drawable.sky03);
			sheets[4] = BitmapFactory.decodeResource(resources, R.drawable.p03);
			sheets[5] = BitmapFactory.decodeResource(resources, R.drawable.p03b);

			tileCanvas.drawBitmap(BitmapFactory.decodeResource(resources, R.drawable.p03c), 0.0f, 0.0f, paint);
			tileCanvas.drawBitmap(BitmapFactory.decodeResource(resources, R.drawable.p03c), 240.0f, 0.0f, paint);

			sheets[13] = BitmapFactory.decodeResource(resources, R.drawable.a04);
			break;

		case 4:
			sheets[0] = BitmapFactory.decodeResource(resources, R.drawable.sky04);
			sheets[4] = BitmapFactory.decodeResource(resources, R.drawable.p04);
			sheets[5] = BitmapFactory.decodeResource(resources, R.drawable.p04b);

			tileCanvas.drawBitmap(BitmapFactory.decodeResource(resources, R.drawable.p04c), 0.0f, 0.0f, paint);
			tileCanvas.drawBitmap(BitmapFactory.decodeResource(resources, R.drawable.p04c), 240.0f, 0.0f, paint);
			break;

		default:
			break;
		}

		// low detail: bake the parallax layers into the background tile
		if (settings.lowDetail) {

			// Two 128-pixel pieces per layer at random rows, at the heights drawWorld uses for the
			// moving clouds, 100 and 146.
			for (int x = 0; x < 256; x += 128) {
				int row = nextRandom(2);
				dstRect.set(x, 100, x + 128, 210);
				srcRect.set(0, row * 110, 128, (row * 110) + 110);
				tileCanvas.drawBitmap(sheets[5], srcRect, dstRect, paint);
			}

			for (int x = 0; x < 256; x += 128) {
				int row = nextRandom(2);
				dstRect.set(x, 146, x + 128, 210);
				srcRect.set(0, row << 6, 128, (row << 6) + 64);
				tileCanvas.drawBitmap(sheets[4], srcRect, dstRect, paint);
			}
		}
	}


	private void startMusic() {
		if (settings.musicOn) sound.play();
	}


	private void stopMusic() {
		if (settings.musicOn) sound.stop();
	}


	/**
	 * Rewrites the engine row's label in place and sets its price from currentEngine: 0 gives V1
	 * at 2500, 1 gives V2 at 5000, and anything higher marks it maxed.
	 */
	private void refreshEngineLabel() {
		upgradeLabels[1].delete(0, upgradeLabels[1].length());

		switch (settings.currentEngine) {

		case 0:
			upgradeLabels[1].append("Engine upgrade V1");
			engineCosts[1] = 2500;
			break;

		case 1:
			upgradeLabels[1].append("Engine upgrade V2");
			engineCosts[1] = 5000;
			break;

		default:
			upgradeLabels[1].append("Engine upgrades");
			// The shop reads -1 as owned and hides the buy button; drawUpgradeRow shows it as 0.
			engineCosts[1] = -1;
			break;
		}
	}


	/**
	 * Stores gameState, the profile key and the touch flag in the bundle, stops the music and
	 * saves the profile.
	 */
	@Override
	public final Bundle saveState(Bundle icicle) {
		icicle.putInt("GameState", gameState);
		icicle.putString("PROFILEID", "TELRIRO");
		icicle.putBoolean("touchreleased", touchIdle);

		sound.stop();
		if (settings != null) settings.save(getContext(), "TELRIRO");

		return icicle;
	}


	/**
	 * Allocates the game's shared state, shows the splash through gameState 50 and, once per
	 * profile, merges three older profiles into it. The merge loads each old profile into settings
	 * and keeps the best stars, play time and plane and any big tank, then reloads the main
	 * profile and writes those values over it, so that reload must come after the loop.
	 */
	@Override
	public final void fadeDone() {
		int bestTime = 0;

		font = Typeface.createFromAsset(getAssets(), "fonts/font.ttf");
		sheets = new Bitmap[32];

		trial = new TrialLimit();

		buttons = new BouncingPanel[7];
		tweeners = new Tweener[10];

		// 129 sprites and 128 effects are created up front and reused through their free flags.
		sprites = new Sprite[129];
		for (int q = sprites.length - 1; q >= 0; q--) sprites[q] = new Sprite();
		spriteCount = 0;

		gameSprites = new GameSprite[128];
		for (int q = gameSprites.length - 1; q >= 0; q--) gameSprites[q] = new GameSprite();
		gameSpriteCount = 0;

		// The plane starts 12 pixels left of centre and 32 pixels above the bottom.
		player = new PlayerPlane(canvasWidth / 2 - 12, canvasHeight - 32);
		player.images[0] = BitmapFactory.decodeResource(resources, R.drawable.plane);

		farCloudX = new int[5];
		farCloudRow = new int[5];

		cloudX = new int[5];
		cloudRow = new int[5];

		worldDone = new boolean[5];

		logo = BitmapFactory.decodeResource(resources, R.drawable.logo);

		panelSheet = BitmapFactory.decodeResource(resources, R.drawable.panel);
		iconSheet = BitmapFactory.decodeResource(resources, R.drawable.icons);

		// show splash
		setFrame(0);
		playSound(sndSplash);
		gameState = 50;

		// carry the best values of the old profiles over to the new save
		if (!settings.copiedOldVersion) {

			boolean bigTank = false;
			int bestAirplane = 0;
			int bestStars = 0;

			for (int q = 0; q < 3; q++) {
				String savestring = "telriro_profile" + Integer.toString(q);

				settings.load(getContext(), savestring);

				if (settings.starCount > bestStars) {
					bestStars = settings.starCount;
				}

				if (settings.playTime > bestTime) {
					bestTime = settings.playTime;
				}

				if (settings.airplane > bestAirplane) {
					bestAirplane = settings.airplane;
				}

				if (settings.fuelTankBig) {
					bigTank = true;
				}
			}

			settings.load(getContext(), "TELRIRO");
			settings.copiedOldVersion = true;

			// lastWhatsNew -1 makes the loading screen show the update box to players who have old
			// play time.
			if (bestTime > 0) {
				settings.lastWhatsNew = -1;
			}

			if (bestStars > 0)
				settings.starCount = bestStars;

			if (bestTime > 0)
				settings.playTime = bestTime;

			if (bestAirplane > 0)
				settings.airplane = bestAirplane;

			if (bigTank)
				settings.fuelTankBig = bigTank;

			// unlock levels
			if ((bestTime / 60) >= 30) settings.worldUnlocked[1] = true;
			// bestTime is in seconds: 1800 seconds unlocks map spot 1 (line above) and 3600 seconds
			// unlocks spot 2.
			if ((bestTime / 60) >= 60) settings.worldUnlocked[2] = true;

			settings.save(getContext(), "TELRIRO");
		}
	}


	/**
	 * Draws one frame of the current non-game screen chosen by gameState and handles its touches
	 * and back key; screens move on by setting the next gameState.
	 */
	@Override
	public final void drawFrame() {

		paint.setTypeface(font);

		switch (gameState) {

		case 1: {
			// main menu
			paint.setARGB(255, 255, 255, 255);
			paint.setTextSize(20.0f);
			paint.setAntiAlias(true);

			drawSplash();

			paint.setTextSize(12.0f);
			paint.setARGB(164, 255, 255, 255);
			canvas.drawText(title, 0.0f, canvasHeight - 1, paint);

			paint.setTextSize(20.0f);
			paint.setARGB(255, 255, 255, 255);

			// each tweener starts once the previous one is nearly done
			for (int idx = 0; idx < 7; idx++) {
				// Each tweener after the first waits until the previous one is within 32 pixels of
				// its target: on a 480-pixel canvas button 0 moves from 480 to 90, and button 1
				// starts once it is below 122.
				if (idx == 0) {
					tweeners[idx].advance();
				} else if (tweeners[idx - 1].value < tweeners[idx - 1].target + 32) {
					tweeners[idx].advance();
				}
			}

			buttons[0].setX(tweeners[0].value);
			buttons[0].drawAndBounce(canvas, touchX, touchY, paint);

			buttons[1].setY(tweeners[1].value);
			buttons[1].drawAndBounce(canvas, touchX, touchY, paint);

			buttons[2].setY(tweeners[2].value);
			buttons[2].drawAndBounce(canvas, touchX, touchY, paint);

			buttons[3].setY(tweeners[3].value);
			buttons[3].drawAndBounce(canvas, touchX, touchY, paint);

			buttons[4].setY(tweeners[4].value);
			buttons[4].drawAndBounce(canvas, touchX, touchY, paint);

			buttons[5].setY(tweeners[5].value);
			buttons[5].drawAndBounce(canvas, touchX, touchY, paint);

			// option icons
			canvas.clipRect(0.0f, 0.0f, canvasWidth, canvasHeight, Region.Op.REPLACE);

			int x = canvasWidth - 56;
			int y = tweeners[6].value;

			// sound toggle
			dstRect.set(x, y, x + 48, y + 48);

			if (settings.musicOn) srcRect.set(0, 64, 48, 112);
			else srcRect.set(48, 64, 96, 112);

			canvas.drawBitmap(panelSheet, srcRect, dstRect, paint);

			// Clearing touchIdle consumes the tap so a held finger toggles only once.
			if (touchIdle && touchX >= x && touchX <= x + 48 && touchY >= y && touchY <= y + 48) {
				touchIdle = false;
				settings.musicOn = !settings.musicOn;
				playSound(sndClick);
			}

			// twitter
			x -= 64;

			dstRect.set(x, y, x + 48, y + 48);
			srcRect.set(96, 64, 144, 112);

			canvas.drawBitmap(panelSheet, srcRect, dstRect, paint);

			if (touchIdle && touchX >= x && touchX <= x + 48 && touchY >= y && touchY <= y + 48) {
				touchIdle = false;
				playSound(sndClick);

				// Opens the link in whatever app handles ACTION_VIEW.
				Intent browser = new Intent("android.intent.action.VIEW");
				browser.setData(Uri.parse("http://www.twitter.com/examplestudio"));
				getActivity().startActivity(browser);
			}

			// detail toggle
			x -= 64;
			dstRect.set(x, y, x + 48, y + 48);

			if (settings.lowDetail) {
				srcRect.set(192, 64, 240, 112);
			} else {
				srcRect.set(144, 64, 192, 112);
			}

			canvas.drawBitmap(panelSheet, srcRect, dstRect, paint);

			// Same hit test as above, written as nested ifs.
			if (touchIdle && touchX >= x) {
				if (touchX <= x + 48 && touchY >= y) {
					if (touchY <= y + 48) {
						touchIdle = false;
						playSound(sndClick);
						settings.lowDetail = !settings.lowDetail;
					}
				}
			}

			// Play starts a new game: pools and score reset, plane art chosen, worlds marked not
			// done, world 1 and planeTier 1 set, then the map opens. showMap replaces the
			// gameState 52 set here with 69; tapping a map spot sets 52 again.
			if (buttons[0].isActive() && touchIdle) {
				buttons[0].reset();

				resetGame();
				score = 0;
				fadeWhite = false;
				noBalloon = false;
				bonusWorld = false;

				// The default plane uses its own image; bought planes use the shared image at
				// column airplane * 33.
				if (settings.airplane == 0) {
					player.images[0] = BitmapFactory.decodeResource(resources, R.drawable.plane);
					player.offsetX = 0;
				} else {
					player.images[0] = BitmapFactory.decodeResource(resources, R.drawable.planeupgr);
					player.offsetX = settings.airplane * 33;
				}

				gameState = 52;

				for (int w = 5; --w >= 0;) worldDone[w] = false;

				world = 1;
				pendingWorld = -1;
				planeTier = 1;

				showMap();
				player.airplane = settings.airplane;
				player.engine = settings.currentEngine;
			}

			if (buttons[2].isActive() && touchIdle) {
				buttons[2].reset();
				touchIdle = false;

				playSound(sndClick);

				pendingScreen = 1;

				paint.setTextSize(16.0f);
				paint.setARGB(255, 255, 255, 255);

				splash = BitmapFactory.decodeResource(resources, R.drawable.help);
				gameState = 53;
			}

			if (buttons[3].isActive() && touchIdle) {
				buttons[3].reset();
				touchIdle = false;

				playSound(sndClick);

				Dashboard.open();
			}

			if (buttons[4].isActive() && touchIdle) {
				buttons[4].reset();
				touchIdle = false;

				playSound(sndClick);

				paint.setARGB(255, 48, 48, 48);

				splash = BitmapFactory.decodeResource(resources, R.drawable.credits);
				gameState = 61;
			}

			if (buttons[5].isActive() && touchIdle) {
				buttons[5].reset();
				touchIdle = false;

				playSound(sndClick);

				Intent browser = new Intent("android.intent.action.VIEW");
				browser.setData(Uri.parse("market://search?q=pub:ExampleStudio"));
				getActivity().startActivity(browser);
			}

			if (buttons[1].isActive() && touchIdle) {
				buttons[1].reset();
				touchIdle = false;

				playSound(sndClick);

				Intent browser = new Intent("android.intent.action.VIEW");
				browser.setData(Uri.parse("http://examplestudio.example/telriro/"));
				getActivity().startActivity(browser);
			}

			// backHeld keeps a held back key from firing again.
			if (backKey && !backHeld) {
				backHeld = true;
				finishActivity();
			}

			break;
		}

		case 3: {
			// loading, one step per frame
			drawSplash();

			// Progress row: one 16-pixel icon per loading step, cut from the plane image 33 pixels
			// in, 32 pixels apart.
			int x = (canvas.getWidth() >> 1) - 96;
			int y = canvas.getHeight() - 48;

			for (int q = 0; q < TrialLimit.getCount(); q++) {
				canvas.clipRect(x, y, x + 16, y + 16, Region.Op.REPLACE);
				canvas.drawBitmap(player.images[0], x - 33, y, paint);
				x += 32;
			}

			// Each true checkLimit loads the group for the current count, and counts without a
			// case load nothing; a false result ends loading.
			if (TrialLimit.checkLimit()) {

				switch (TrialLimit.getCount()) {

				case 1:
					player.images[0] = BitmapFactory.decodeResource(resources, R.drawable.plane);
					uiDigits = BitmapFactory.decodeResource(resources, R.drawable.uidigits);
					break;

				case 3:
					sheets[3] = BitmapFactory.decodeResource(resources, R.drawable.fx);
					break;

				case 4:
					sheets[6] = BitmapFactory.decodeResource(resources, R.drawable.status);
					sheets[7] = BitmapFactory.decodeResource(resources, R.drawable.bonus01);
					sheets[8] = BitmapFactory.decodeResource(resources, R.drawable.thunder);
					break;

				case 5:
					sheets[9] = BitmapFactory.decodeResource(resources, R.drawable.a01);
					sheets[10] = BitmapFactory.decodeResource(resources, R.drawable.moon);
					break;

				case 6:
					sheets[11] = BitmapFactory.decodeResource(resources, R.drawable.peeps);
					sheets[12] = BitmapFactory.decodeResource(resources, R.drawable.a02);
					sheets[13] = BitmapFactory.decodeResource(resources, R.drawable.a03);
					sheets[14] = BitmapFactory.decodeResource(resources, R.drawable.planeupgr);
					sheets[15] = BitmapFactory.decodeResource(resources, R.drawable.itemupgr);
					sheets[16] = BitmapFactory.decodeResource(resources, R.drawable.planeitm);
					break;

				default:
					break;
				}

			} else {

				trial = null;

				// show what's new once per update
				int updateId = Integer.valueOf(getResources().getString(R.string.update_id));

				// The update box shows once per update_id; saving lastWhatsNew stops it next time.
				if (settings.lastWhatsNew < updateId) {
					toastRes = R.string.update_box;
					updateText = getResources().getString(R.string.update_text);

					handler.post(toastRunnable);

					settings.lastWhatsNew = updateId;
				}

				showMenu();
			}

			break;
		}

		case 50: {
			clipRows(0, canvas.getWidth(), canvas.getHeight());

			paint.setAlpha(255);
			canvas.drawRGB(255, 255, 255);

			clipRows((canvas.getHeight() >> 1) - 100, canvas.getWidth(), 155);
			canvas.drawBitmap(splash, (canvas.getWidth() >> 1) - 126, (canvas.getHeight() >> 1) - 100, paint);

			clipRows((canvas.getHeight() >> 1) + 55, canvas.getWidth(), canvas.getHeight());
			canvas.drawBitmap(splash, (canvas.getWidth() >> 1) - 126, (canvas.getHeight() >> 1) - 100, paint);

			// After 72 frames the splash bitmap is recycled and loading begins.
			if (getFrame() > 72) {
				gameState = 3;
				splash.recycle();
			}

			break;
		}

		case 52: {
			// begin game
			if (!bonusWorld) {
				// Pools and per-game counters reset unless bonusWorld is set, which keeps them.
				resetGame();
				settings.gameHits = 0;
				settings.gameFlybys = 0;
				settings.gamePeeps = 0;
				settings.gameCheckpoints = 0;
			}

			System.gc();
			setFrame(99);

			crashedImage = BitmapFactory.decodeResource(resources, R.drawable.crashed);
			sheets[6] = BitmapFactory.decodeResource(resources, R.drawable.status);

			menuKey = false;

			if (!bonusWorld) {
				PlayerPlane plane = player;
				plane.posX = -64;
				plane.posY = 32;
				// Position is kept in fixed point with 4 fraction bits: posX -64 is fixedX -1024.
				plane.fixedX = plane.posX << 4;
				plane.fixedY = plane.posY << 4;
				plane.blinkTimer = 64;
				plane.speedX = 64;
				plane.speedY = 0;
				plane.crashTimer = 0;
				plane.tilt = 0;
				plane.imageIndex = 0;
				plane.offsetY = 0;
				plane.propellerFrame = 1;
				plane.maxFuel = 128;
				plane.fuel = plane.maxFuel;
				plane.fuelTick = 4;
				plane.alpha = 0;
				plane.alphaStep = 0;
				plane.spin = 0;
				plane.bonusStep = 5;
				plane.pickups = 0;
				plane.hitCount = 0;
				plane.flybyCounter = 0;

				plane.superStarCount = 0;

				// The big tank raises capacity from 128 to 192 units.
				if (settings.fuelTankBig) {
					plane.maxFuel = 192;
					plane.fuel = plane.maxFuel;
				}

				plane.smokeRate = 8;
				plane.bonusTimer = 0;
				plane.stalled = false;
				plane.launching = false;
				plane.achieved = false;

				scrollX = 0;
				// worldDone is indexed from 0, so world 1 marks entry 0.
				worldDone[world - 1] = true;
			}

			loadLevel();

			nextSpeedUpX = 1000;

			if (!bonusWorld) {
				// The first plane appears 450 pixels ahead; later ones come from updateIdle.
				nextPlaneX = scrollX + 450;
				spawnSprite(nextPlaneX, -(nextRandom(32) + 48), 3, 7, 0);
				nextPlaneX += 450;
			}

			nextCheckpointX = scrollX + 1200;
			lastKind = 0;

			// Columns fill the first screen from x -64 with gaps of 160 to 255 pixels.
			nextColX = -64;
			while (nextColX < canvasWidth) {
				spawnSprite(nextColX, canvasHeight - (nextRandom(5) * 32 + 32), 1, 0, nextRandom(2));
				nextColX += nextRandom(96) + 160;
			}

			for (int idx = 5; --idx >= 0;) {
				farCloudX[idx] = idx * 128 + nextRandom(32);
				farCloudRow[idx] = nextRandom(2);
				cloudX[idx] = idx * 128 + nextRandom(32);
				cloudRow[idx] = nextRandom(2);
			}

			nextBirdX = 880;
			nextStarX = 300;
			nextSpecialX = 1024;
			nextRockX = 880;
			// The first balloon comes between 4000 and 4999 pixels in.
			nextBalloonX = nextRandom(1000) + 4000;
			nextBeeX = 1200;

			player.startTime = System.currentTimeMillis();

			startMusic();

			scaleX = 1.0f;
			scaleY = 1.0f;

			fadeAlpha = 255;

			if (world != 0) {
				// Fades in from black by 32 a tick, 8 ticks from 255; world 0 fades from white by
				// 56, with 96 fuel and speedX 24 for planes 2 and 4.
				fadeStep = -32;
			} else {
				fadeStep = -56;
				fadeWhite = true;
				player.fuel = 96;

				if (player.airplane != 2 && player.airplane != 4) {
					player.speedX = 64;
				} else {
					player.speedX = 24;
				}

				nextStarX = 20;
			}

			pendingScreen = -1;
			settings.save(getContext(), "TELRIRO");

			crashY = -150;
			crashVelY = 1;

			targetY = canvasHeight;
			displayY = canvasHeight;

			// From here updateIdle drives the game.
			gameState = 2;
			break;
		}

		case 53: {
			// help screen
			paint.setARGB(255, 255, 255, 255);
			paint.setTextSize(12.0f);

			canvas.clipRect(0.0f, 0.0f, canvasWidth, canvasHeight, Region.Op.REPLACE);

			dstRect.set(0, 0, canvasWidth, canvasHeight);
			srcRect.set(0, 0, canvasWidth, canvasHeight);

			canvas.drawBitmap(splash, srcRect, dstRect, paint);

			drawTextCenteredAt(getResources().getString(R.string.help_01), 80, 26);
			drawTextCenteredAt(getResources().getString(R.string.help_01b), 80, 44);
			drawLabel(getResources().getString(R.string.help_02), 260, 13);
			drawLabel(getResources().getString(R.string.help_02b), 260, 32);
			drawTextCenteredAt(getResources().getString(R.string.help_03), 253, 100);
			drawTextCenteredAt(getResources().getString(R.string.help_03b), 253, 120);
			drawTextCenteredAt(getResources().getString(R.string.help_04), 306, 204);
			drawTextCenteredAt(getResources().getString(R.string.help_05), 80, 150);
			drawTextCenteredAt(getResources().getString(R.string.help_05), 417, 87);

			paint.setAlpha(255);

			if (backKey) {
				backHeld = true;
				playSound(sndClick);

				// Back from a help screen opened in pause returns to pause; otherwise it goes to
				// the main menu.
				if (pendingScreen == 60) {
					gameState = 2;
					showPauseMenu();
					break;
				}

				showMenu();
			}

			break;
		}

		case 60: {
			// pause menu
			drawWorld();
			clipRows(0, canvas.getWidth(), canvas.getHeight());
			canvas.drawARGB(128, 0, 0, 0);

			tweeners[0].advance();

			// The give-up panel starts once resume is within 64 pixels of its place.
			if (tweeners[0].value < tweeners[0].target + 64) {
				tweeners[1].advance();
			}

			buttons[0].setX(tweeners[0].value);
			buttons[0].drawAndBounce(canvas, touchX, touchY, paint);

			buttons[1].setX(tweeners[1].value);
			buttons[1].drawAndBounce(canvas, touchX, touchY, paint);

			canvas.clipRect(0.0f, 0.0f, canvasWidth, canvasHeight, Region.Op.REPLACE);

			tweeners[2].advance();

			int x = canvasWidth - 56;
			int y = tweeners[2].value;

			dstRect.set(x, y, x + 48, y + 48);
			if (settings.musicOn) srcRect.set(0, 64, 48, 112);
			else srcRect.set(48, 64, 96, 112);

			canvas.drawBitmap(panelSheet, srcRect, dstRect, paint);

			if (touchIdle && touchX >= x && touchX <= x + 48) {
				if (touchY >= y && touchY <= y + 48) {
					touchIdle = false;
					settings.musicOn = !settings.musicOn;
					playSound(sndClick);
				}
			}

			if (touchIdle) {

				if (buttons[0].isActive() && touchIdle) {
					buttons[0].reset();
					touchIdle = false;
					menuKey = false;

					startMusic();
					// Resume returns to the gameState saved by showPauseMenu and clears the queue.
					gameState = pendingScreen;
					pendingScreen = -1;
				}

				if (buttons[1].isActive() && touchIdle) {
					buttons[1].reset();
					touchIdle = false;
					menuKey = false;

					// showMenu sees gameState 60 and submits stars and progress on the way out.
					settings.save(getContext(), "TELRIRO");

					resetGame();
					showMenu();
				}
			}

			paint.setARGB(255, 255, 255, 255);
			break;
		}

		case 61: {
			// credits
			paint.setARGB(255, 255, 255, 255);
			paint.setTextSize(12.0f);

			canvas.clipRect(0.0f, 0.0f, canvasWidth, canvasHeight, Region.Op.REPLACE);

			dstRect.set(0, 0, canvasWidth, canvasHeight);
			srcRect.set(0, 0, canvasWidth, canvasHeight);

			canvas.drawBitmap(splash, srcRect, dstRect, paint);

			paint.setTextSize(12.0f);
			paint.setARGB(180, 255, 255, 255);
			canvas.drawText(title, 0.0f, canvasHeight - 1, paint);

			paint.setTextSize(20.0f);

			if (backKey) {
				backHeld = true;
				playSound(sndClick);
				showMenu();
			}

			break;
		}

		case 68: {
			// upgrades shop
			paint.setAntiAlias(true);
			drawSplash();

			paint.setARGB(160, 0, 0, 0);
			canvas.clipRect(0.0f, 0.0f, canvasWidth, canvasHeight, Region.Op.REPLACE);
			canvas.drawPaint(paint);

			paint.setARGB(255, 255, 255, 255);
			paint.setTextSize(24.0f);

			canvas.drawText(getResources().getString(R.string.menu_upgrades), 0.0f, 24.0f, paint);

			// The star total is right-aligned at the top, with the star icon 18 pixels left of it.
			int x = (int) (canvasWidth - paint.measureText("x" + Integer.toString(settings.starCount)));

			canvas.drawText("x" + Integer.toString(settings.starCount), x, 24.0f, paint);

			int starX = x - 18;
			canvas.clipRect(starX, 8.0f, starX + 16, 24.0f, Region.Op.REPLACE);
			canvas.drawBitmap(sheets[9], starX, -13.0f, paint);

			// the world tab only shows while worlds are still locked
			boolean foundLocked = false;

			// The world tab exists only while one of worldUnlocked[1] to [3] is false.
			for (int q = 3; --q >= 0;) {
				if (!settings.worldUnlocked[q + 1]) {
					foundLocked = true;
				}
			}

			// Two or three tab dots 16 pixels apart, centred: three dots start 24 left of centre,
			// two start 16.
			int tabX;
			if (foundLocked) {
				tabX = (canvasWidth >> 1) - 24;
			} else {
				tabX = (canvasWidth >> 1) - 16;
			}

			for (int q = 0; q <= 2; q++) {
				if (foundLocked || q < 2) {
					canvas.clipRect(tabX, 12.0f, tabX + 10, 22.0f, Region.Op.REPLACE);

					// The current tab's dot is cut 10 pixels further left in sheets[6] than the
					// others.
					if (q == tabIndex) {
						canvas.drawBitmap(sheets[6], tabX - 64, -4.0f, paint);
					} else {
						canvas.drawBitmap(sheets[6], tabX - 74, -4.0f, paint);
					}
					tabX += 16;
				}
			}

			paint.setTextSize(12.0f);
			drawLabel(getResources().getString(R.string.up_hint), -1, 40);

			paint.setTextSize(24.0f);

			// Rows slide with slideX during a tab swipe.
			int indX = slideX + (canvasWidth >> 1) - 150;

			int idx = itemOffset;

			// Rows are 42 pixels tall from y 50: selected row 2 is highlighted from y 132.
			int y = itemOffset + selected * 42 + 50;

			// selection highlight
			paint.setARGB(128, 255, 255, 255);
			canvas.clipRect(0.0f, y - 2, canvasWidth, y + 42, Region.Op.REPLACE);
			canvas.drawPaint(paint);

			boolean alreadyOwned;
			int selectedWorld = 0;

			switch (tabIndex) {

			case 0:
				// Five row positions from 50 to 218, clipped to y 50 to 220; five planes fill
				// them.
				for (int rowY = 50; rowY < 245; rowY += 42) {
					canvas.clipRect(0.0f, 50.0f, canvasWidth, 220.0f, Region.Op.REPLACE);

					if (idx >= 0 && idx < planeCosts.length) {
						boolean equipped = idx == settings.airplane;
						drawUpgradeRow(14, indX, rowY, idx * 33, 0, planeCosts[idx], planeNames[idx], equipped);
					}

					idx++;
				}

				// The buy button hides for the equipped plane.
				alreadyOwned = itemOffset + selected == settings.airplane;

				// A tap picks the row under it: touchY 140 gives (140 - 50) / 42 = 2, clamped to
				// the last plane.
				if (touchY >= 50.0f && touchY < 264.0f) {
					selected = (int) ((touchY - 50.0f) / 42.0f);

					if (selected >= planeCosts.length) selected = planeCosts.length - 1;
				}

				break;

			case 1: {
				drawUpgradeRow(15, indX, 50, 0, 0, engineCosts[0], upgradeLabels[0], settings.fuelTankBig);

				// With the engine maxed the second row shows as equipped.
				boolean engineMaxed = engineCosts[1] < 0;
				drawUpgradeRow(15, indX, 92, 33, 0, engineCosts[1], upgradeLabels[1], engineMaxed);

				switch (itemOffset + selected) {
				case 0:
					alreadyOwned = settings.fuelTankBig;
					break;

				case 1:
					alreadyOwned = engineCosts[1] < 0;
					break;

				default:
					alreadyOwned = false;
					break;
				}

				if (touchY >= 50.0f && touchY < 264.0f) {
					selected = (int) ((touchY - 50.0f) / 42.0f);

					if (selected >= engineCosts.length) selected = engineCosts.length - 1;
				}

				break;
			}

			case 2: {
				int rowY = 50;
				// Starts as owned so the buy button stays hidden unless a locked world sits on the
				// selected row.
				alreadyOwned = true;

				for (int q = 0; q < 3; q++) {
					if (!settings.worldUnlocked[q + 1]) {
						drawUpgradeRow(15, indX, rowY, q * 32, 21, worldCosts[q], worldLabels[q], false);

						// selected is the row, as the highlight draws it, and selectedWorld the
						// world on it, which the buy step charges and unlocks. rowY only advances
						// for drawn rows, so the tap areas follow the locked worlds.
						if (touchY >= rowY && touchY <= rowY + 44) selected = (rowY - 50) / 42;

						if (selected == (rowY - 50) / 42) {
							alreadyOwned = false;
							selectedWorld = q;
						}

						rowY += 42;
					}
				}

				break;
			}

			default:
				alreadyOwned = false;
				break;
			}

			// swipe between tabs
			if (scrolling || flinging) {

				// A new swipe is taken only while the slide is idle: left moves to the next tab if
				// there is one (tabs 0 to 2 while a world is locked, else 0 to 1), right to the
				// previous.
				if (slideVel == 0) {
					if (moveX < -16.0f && (foundLocked && tabIndex < 2 || !foundLocked && tabIndex <= 0)) {
						slideTarget = -canvasWidth;
						slideVel = -1;
						settings.swipeHint = false;
					} else if (moveX > 16.0f && tabIndex > 0) {
						slideTarget = canvasWidth;
						slideVel = 1;
						settings.swipeHint = false;
					}
				}

				// The gesture is consumed whether or not it started a slide.
				resetTouch();
			}

			// Leaving, the speed doubles each tick; on a 480-pixel canvas slideX runs -2, -6, -14
			// ... -510 and passes -480 on the ninth tick.
			if (slideTarget > 0) {
				slideVel = slideVel << 1;
			} else if (slideTarget < 0) {
				slideVel = slideVel << 1;
			} else if (slideTarget == 0) {
				// Arriving, each tick covers half the remaining distance: from 480 to 240, 120, 60
				// and so on.
				if (slideX > 0) slideVel = 0 - (slideX >> 1);
				else if (slideX < 0) slideVel = (slideTarget - slideX) >> 1;
			}

			slideX += slideVel;

			// Past the target the page wraps to the far edge, the tab changes and the selection
			// resets.
			if (slideX < slideTarget && slideVel < 0) {
				slideTarget = 0;
				slideX = canvasWidth;
				slideVel = -1;

				tabIndex++;
				itemOffset = 0;
				selected = 0;
			} else if (slideX > slideTarget && slideVel > 0) {
				slideTarget = 0;
				slideX = 0 - canvasWidth;
				slideVel = 1;

				tabIndex--;
				itemOffset = 0;
				selected = 0;
			}

			if (!alreadyOwned) {
				buttons[0].drawAndBounce(canvas, touchX, touchY, paint);
			}

			if (backKey && !backHeld) {
				backHeld = true;
				touchIdle = false;
				showMap();
			}

			// Every purchase branch first compares the price with starCount and posts a toast
			// either way.
			if (buttons[0].isActive() && touchIdle) {
				buttons[0].reset();
				touchIdle = false;

				playSound(sndClick);

				switch (tabIndex) {

				case 0:
					if (planeCosts[itemOffset + selected] > settings.starCount) {
						toastText = getResources().getString(R.string.up_notenough);
						handler.post(delayedRunnable);
					} else {
						// refund the current plane, pay for the new one
						settings.starCount += planeCosts[settings.airplane];

						// The check above compares the full price while the charge is the
						// difference: owning plane 2 (250) and buying plane 4 (750) with 800 stars
						// leaves 800 + 250 - 750 = 300.
						settings.airplane = itemOffset + selected;

						settings.starCount -= planeCosts[settings.airplane];

						settings.save(getContext(), "TELRIRO");

						toastText = getResources().getString(R.string.up_bought);
						handler.post(delayedRunnable);

						playSound(sndCash);
					}

					break;

				case 1:
					if (engineCosts[itemOffset + selected] > settings.starCount) {
						toastText = getResources().getString(R.string.up_notenough);
						handler.post(delayedRunnable);
					} else {

						switch (itemOffset + selected) {

						case 0:
							settings.fuelTankBig = true;

							settings.starCount -= engineCosts[itemOffset + selected];
							settings.save(getContext(), "TELRIRO");

							toastText = getResources().getString(R.string.up_bought);
							handler.post(delayedRunnable);

							playSound(sndCash);
							break;

						case 1:
							// Each engine purchase moves currentEngine on by one, and
							// refreshEngineLabel shows the next price.
							settings.currentEngine++;

							settings.starCount -= engineCosts[itemOffset + selected];
							settings.save(getContext(), "TELRIRO");

							toastText = getResources().getString(R.string.up_bought);
							handler.post(delayedRunnable);

							refreshEngineLabel();
							playSound(sndCash);
							break;

						default:
							break;
						}
					}

					break;

				case 2:
					// selectedWorld is the world found on the selected row while drawing; the
					// unlocked check keeps a second tap from charging again.
					if (worldCosts[itemOffset + selectedWorld] > settings.starCount) {
						toastText = getResources().getString(R.string.up_notenough);
						handler.post(delayedRunnable);
					} else if (!settings.worldUnlocked[itemOffset + selectedWorld + 1]) {
						settings.starCount -= worldCosts[itemOffset + selectedWorld];
						settings.worldUnlocked[itemOffset + selectedWorld + 1] = true;
						settings.save(getContext(), "TELRIRO");

						toastText = getResources().getString(R.string.up_bought);
						handler.post(delayedRunnable);

						playSound(sndCash);
					}

					break;

				default:
					break;
				}
			}

			break;
		}

		case 69: {
			// world map
			paint.setARGB(255, 255, 255, 255);
			paint.setTextSize(12.0f);

			canvas.clipRect(0.0f, 0.0f, canvasWidth, canvasHeight, Region.Op.REPLACE);

			dstRect.set(0, 0, canvasWidth, canvasHeight);
			srcRect.set(0, 0, canvasWidth, canvasHeight);

			canvas.drawBitmap(splash, srcRect, dstRect, paint);

			paint.setAlpha(255);

			int cy = 0;
			int cx = 0;

			// Spots 3 down to 0, each drawn only once unlocked.
			for (int idx = 4; --idx >= 0;) {

				if (settings.worldUnlocked[idx]) {

					switch (idx) {

					case 0:
						srcRect.set(0, 0, 60, 72);
						cx = 150;
						cy = 41;
						break;

					case 1:
						srcRect.set(60, 0, 120, 72);
						cx = 351;
						cy = 69;
						break;

					case 2:
						srcRect.set(120, 0, 180, 72);
						cx = 35;
						cy = 127;
						break;

					case 3:
						srcRect.set(180, 0, 240, 72);
						cx = 197;
						cy = 138;
						break;

					default:
						break;
					}

					// Each spot grows from the bottom centre of its 60 by 72 box as its counter
					// widens and heightens.
					dstRect.set(cx + 30 - (counters[idx].width >> 1), cy + 72 - counters[idx].height, cx + 30 + (counters[idx].width >> 1), cy + 72);
					canvas.drawBitmap(sheets[6], srcRect, dstRect, paint);

					// pop-up animation of the map spot
					Counters thisC = counters[idx];

					if (thisC.delay > 0) {
						thisC.delay--;
					} else {
						// After the delay, width and height grow by a step that rises by 2 a tick
						// up to 16, clamped at 60 by 72.
						thisC.width += thisC.widthStep;
						if (thisC.widthStep < 16) thisC.widthStep += 2;

						if (thisC.width > 60) {
							thisC.width = 60;
						}

						thisC.height += thisC.heightStep;
						if (thisC.heightStep < 16) thisC.heightStep += 2;

						if (thisC.height > 72) {
							thisC.height = 72;
						}
					}

					// The pop sounds on the tick the delay reaches 1.
					if (counters[idx].delay == 1) playSound(sndPop);

					// Spot idx starts world idx + 1 through state 52.
					if (touchX > cx && touchX < cx + 60 && touchY > cy && touchY < cy + 72 && touchIdle) {
						touchIdle = false;
						world = idx + 1;
						pendingWorld = -1;
						gameState = 52;
					}
				}
			}

			tweeners[0].advance();
			buttons[0].setY(tweeners[0].value);
			buttons[0].drawAndBounce(canvas, touchX, touchY, paint);

			if (buttons[0].isActive() && touchIdle) {
				buttons[0].reset();
				touchIdle = false;

				playSound(sndClick);

				paint.setTextSize(20.0f);
				paint.setARGB(255, 48, 48, 48);

				// open upgrades screen
				sheets[6] = BitmapFactory.decodeResource(resources, R.drawable.status);

				// The buy panel, 93 pixels wide, sits at the right end of the 300-pixel list.
				buttons[0] = new BouncingPanel((canvasWidth >> 1) + 150 - 93, canvasHeight - 48, 93);
				buttons[0].loadPanelShifted(resources, 0);
				buttons[0].getCanvas().drawText(getResources().getString(R.string.menu_buy), 45 - (int) (paint.measureText(getResources().getString(R.string.menu_buy)) / 2.0f), 24.0f, paint);

				tabIndex = 0;
				itemOffset = 0;
				selected = 0;
				slideX = 0;
				slideTarget = 0;
				slideVel = 0;

				// Sets the engine row for the profile's current engine.
				refreshEngineLabel();

				gameState = 68;

				menuKey = false;

				System.gc();
			}

			if (backKey && !backHeld) {
				backHeld = true;
				playSound(sndClick);
				showMenu();
			}

			break;
		}

		default:
			break;
		}
	}


	/**
	 * Draws the intro: the two halves of the splash, clipped to bands above and below, slide
	 * toward each other as splashX shrinks by a quarter per call: 640, 480, 360, 270 and so on.
	 * The paint alpha follows getFadeLevel.
	 */
	@Override
	public final void updateFrame() {

		clipRows(0, canvas.getWidth(), canvas.getHeight());

		paint.setAlpha(255);
		canvas.drawRGB(255, 255, 255);

		paint.setAlpha(getFadeLevel());

		splashX -= splashX >> 2;

		clipRows((canvas.getHeight() >> 1) - 100, canvas.getWidth(), 155);
		// The upper band sits left of its place by splashX and the lower band right, so they line
		// up as splashX shrinks.
		canvas.drawBitmap(splash, (canvas.getWidth() >> 1) - (splashX + 126), (canvas.getHeight() >> 1) - 100, paint);

		clipRows((canvas.getHeight() >> 1) + 55, canvas.getWidth(), canvas.getHeight());
		canvas.drawBitmap(splash, (canvas.getWidth() >> 1) - 126 + splashX, (canvas.getHeight() >> 1) - 100, paint);
	}


	/**
	 * One game tick: unless the menu is requested or the game paused, it applies player physics
	 * and fuel use, then moves the camera, spawns everything coming into range, draws the world
	 * and HUD, runs the crash sequence and the fade, and switches screens once a fade ends.
	 */
	@Override
	public final void updateIdle() {

		paint.setTypeface(font);

		// Any touch position marks the plane as thrusting for this tick; physics clears it again
		// at the end.
		if (touchX >= 0.0f && touchY >= 0.0f) player.thrusting = true;

		// A menu request opens pause from inside the game tick.
		if (menuKey) {

			showPauseMenu();

		} else if (!paused) {

			// crashTimer is 80 only on the tick after a crash begins, before the countdown below
			// starts.
			if (player.crashTimer == 80) {
				stopMusic();
				playSound(sndCrash);
			}

			PlayerPlane p = player;
			boolean touched = touchDown;

			if (p.blinkTimer > 0) p.blinkTimer--;

			// While crashing the plane dives: planes above 2 gain 6 a tick up to 256, others 8 up
			// to 128, in sixteenths of a pixel.
			if (p.crashTimer > 0) {
				p.crashTimer--;
				// nose-dive

				if (p.airplane > 2) {
					if (p.speedY < 256) {
						p.speedY += 6;
					}
				} else if (p.speedY < 128) {
					p.speedY += 8;
				}

			} else if ((p.thrusting && p.flashTimer % 2 == 0 || p.posY >= canvasHeight - 24) && touched) {
				// climb

				if (p.airplane > 2) {
					// Climbing uses the same split: 6 a tick down to -256, or 7 down to -128.
					if (p.speedY > -256) {
						p.speedY -= 6;
					}
				} else if (p.speedY > -128) {
					p.speedY -= 7;
				}

				if (!bonusWorld) {

					// Fuel burns while climbing: engine 0 reloads fuelTick with 1, burning a unit
					// every second climbing tick, other engines with 3, every fourth. A 128-unit
					// tank lasts 256 climbing ticks with engine 0.
					if (p.fuelTick > 0) {
						p.fuelTick--;
					} else {

						if (p.engine == 0) p.fuelTick = 1;
						else p.fuelTick = 3;

						p.fuel--;

						// An empty tank starts a crash.
						if (p.fuel < 0) {
							p.fuel = 0;
							p.crashTimer = 80;
						}
					}
				}

			} else if (p.speedY < 128 && !touched) {
				// Without a touch the plane falls, gaining 6 a tick up to 128.
				p.speedY += 6;
			}

			if (p.flashTimer > 0) p.flashTimer--;

			// the bonus world drains fuel over time
			if (bonusWorld) {

				// In the bonus world fuel drains a unit every second tick whether climbing or not:
				// 96 units last about 192 ticks.
				if (p.fuelTick > 0) {
					p.fuelTick--;
				} else {
					p.fuelTick = 1;
					p.fuel--;

					if (p.fuel < 0) {
						p.fuel = 0;

						if (p.crashTimer == 0) {
							p.crashTimer = 80;
						}
					}
				}
			}

			// Pulse after a fuel pickup: 0, 64, 128, 192, 255, then back down by 64 to 0.
			p.alpha += p.alphaStep;

			if (p.alpha > 255) {
				p.alpha = 255;
				p.alphaStep = -64;
			} else if (p.alpha < 0) {
				p.alpha = 0;
				p.alphaStep = 0;
			}

			// movement in 4-bit fixed point
			p.fixedY += p.speedY;
			// Speeds are in sixteenths of a pixel per tick: speedX 64 moves 4 pixels.
			p.fixedX += p.speedX;

			// The top edge stops the climb.
			if (p.fixedY < 0) {
				p.fixedY = 0;
				p.speedY = 0;
			}

			p.posY = p.fixedY >> 4;
			p.posX = p.fixedX >> 4;

			// The ground holds the plane 21 pixels above the bottom, except while crashing, when
			// it falls through.
			if (p.posY > canvasHeight - 21 && p.crashTimer == 0) {
				p.posY = canvasHeight - 21;
				p.fixedY = p.posY << 4;
				p.speedY = 0;
			}

			// Every tick leaves a smoke puff 12 pixels behind; a crash outside the bonus world
			// uses the value 1 rows.
			if (p.crashTimer > 0 && !bonusWorld) {
				spawnEffect(p.posX - 12, p.posY, 0, 1);
			} else {
				spawnEffect(p.posX - 12, p.posY, 0, 0);
			}

			// Tilt follows vertical speed at half, clamped to 45 degrees: speedY 128 gives 64,
			// shown as 45.
			p.tilt = p.speedY / 2;

			if (p.tilt > 45) p.tilt = 45;
			else if (p.tilt < -45) p.tilt = -45;

			p.thrusting = false;
		}


		// After a respawn the camera moves at plane speed while the plane gets speedX a second
		// time, so it gains on the camera until 128 pixels ahead: from 64 behind at speedX 64 that
		// takes 48 ticks.
		if (player.launching) {
			scrollX += player.speedX >> 4;
			player.fixedX += player.speedX;

			if (player.posX >= scrollX + 128) player.launching = false;

		} else {
			// Otherwise the camera keeps the plane 128 pixels from the left edge and never scrolls
			// below 0.
			scrollX = player.posX - 128;
			if (scrollX < 0) scrollX = 0;
		}

		// The plane holds its height during the first 64 pixels of scroll and while launching.
		if (scrollX < 64 || player.launching) player.speedY = 0;

		if (scrollX > 0) {
			skyOffset -= 5;
			if (skyOffset < -64) skyOffset += 64;
		}

		// generate obstacles ahead of the screen
		int lastY = 0;

		// Places obstacles until the next lies past the right edge. lastKind and lastY record the
		// last piece for the checkpoint, bee, balloon and star placement below: 0 a column from
		// the bottom, 1 a piece from the top, 2 a type 14 at lastY, 3 a type 14 with lastY at the
		// bottom.
		while (nextColX < scrollX + canvasWidth) {

			// The mix follows nextWorld, which in the bonus world still names the world left
			// behind; world 1 uses plain columns.
			if (world != 1 && nextWorld != 1) {

				if (nextWorld == 2) {
					// World 2: 30 in 40 are bottom columns 32 to 128 pixels high, the rest top
					// pieces.
					if (nextRandom(40) < 30) {
						lastKind = 0;
						lastY = canvasHeight - (nextRandom(4) * 32 + 32);
						spawnSprite(nextColX, lastY, 1, 0, nextRandom(2));
					} else {
						lastKind = 1;
						lastY = nextRandom(2) * 32 + 32;
						spawnSprite(nextColX, lastY, 12, 0, nextRandom(2));
					}

				} else if (nextWorld == 3) {
					// World 3, out of 80: 20 top pieces, 30 bottom columns, 15 type 14 value 1 and
					// 15 type 14 value 0.
					int roll = nextRandom(80);

					if (roll < 20) {
						lastKind = 1;
						lastY = nextRandom(64) + 64;
						spawnSprite(nextColX, lastY, 12, 0, nextRandom(2));
					} else if (roll < 50) {
						lastKind = 0;
						lastY = canvasHeight - 64 - nextRandom(64);
						spawnSprite(nextColX, lastY, 1, 0, nextRandom(2));
					} else if (roll < 65) {
						lastKind = 2;
						lastY = nextRandom(canvasHeight - 96);
						spawnSprite(nextColX, lastY, 14, 0, 1);
					} else {
						lastKind = 3;
						spawnSprite(nextColX, nextRandom(canvasHeight - 96), 14, 0, 0);
						lastY = canvasHeight;
					}

				} else if (nextWorld == 4) {
					// World 4: only type 14 value 2, at y from -64 to canvasHeight + 63.
					lastKind = 2;
					lastY = nextRandom(canvasHeight + 128) - 64;
					spawnSprite(nextColX, lastY, 14, 0, 2);
				}

			} else {
				// World 1: bottom columns 32 to 160 pixels high.
				lastKind = 0;
				lastY = canvasHeight - (nextRandom(5) * 32 + 32);
				spawnSprite(nextColX, lastY, 1, 0, nextRandom(2));
			}

			// Every 1200 pixels a checkpoint goes 32 pixels right of the piece, at the top piece's
			// y or 16 above the column.
			if (nextCheckpointX < scrollX + canvasWidth) {
				nextCheckpointX += 1200;

				if (lastKind == 1) {
					spawnSprite(nextColX + 32, lastY, 7, 9, lastKind);
				} else {
					spawnSprite(nextColX + 32, lastY - 16, 7, 9, 0);
				}
			}

			if (lastKind == 0 || lastKind == 2) {

				// Once scrollX passes nextBeeX a type 8 sprite is placed above the piece, and the
				// threshold jumps by 2000 until it is ahead again.
				if (nextBeeX < scrollX) {
					nextBeeX += 2000;
					spawnSprite(nextColX + 32, lastY - 16, 8, 11, nextRandom(2));

					while (nextBeeX < scrollX) nextBeeX += 2000;

				} else if (world == 2 && nextRockX < scrollX) {

					// In world 2 a type 10 sprite goes 48 pixels above the column when that point
					// is still below y 128; past scroll 800 half of them use value 1.
					if (lastY - 48 > 128) {
						if (scrollX > 800 && nextRandom(40) < 20) {
							spawnSprite(nextColX + 16, lastY - 48, 10, 13, 1);
						} else {
							spawnSprite(nextColX + 16, lastY - 48, 10, 13, 0);
						}
					}

					while (nextRockX < nextColX) nextRockX += 128;
				}
			}

			// Gaps: 32 to 95 pixels after a top piece, 128 to 191 otherwise.
			if (lastKind == 1) {
				nextColX += nextRandom(64) + 32;
			} else {
				nextColX += nextRandom(64) + 128;
			}
		}

		// Balloons come every 3000 pixels, never in the bonus world nor while noBalloon is set.
		if (nextBalloonX < scrollX + canvasWidth && !bonusWorld && !noBalloon) {
			int balloonY;

			// Balloon y keeps off the last piece: under a top piece, above a column.
			if (lastKind == 1) {
				balloonY = nextRandom(128) + lastY;
			} else if (lastY == 0) {
				balloonY = nextRandom(128);
			} else {
				balloonY = nextRandom(lastY - 16);
			}

			if (!bonusWorld) spawnSprite(nextBalloonX, balloonY, 13, 12, 0);
			nextBalloonX += 3000;
		}

		while (nextPlaneX < scrollX + canvasWidth) {
			// Each plane goes 0 to 227 pixels past the right edge, and the next threshold 450 to
			// 513 pixels further.
			nextPlaneX = scrollX + canvasWidth + nextRandom(228);

			spawnSprite(nextPlaneX, -(nextRandom(23) + 48), 3, 7, 0);

			nextPlaneX += nextRandom(64) + 450;
		}

		while (nextBirdX < scrollX) {

			// Worlds 0 and 1: past scroll 6600 half the time a type 5; otherwise world 1 places a
			// type 4 and world 0 nothing. Either way the threshold moves 256 to 335 pixels on.
			if (world < 2) {
				if (scrollX > 6600 && nextRandom(40) < 20) {
					spawnSprite(nextBirdX + canvasWidth, nextRandom(128), 5, 9, 0);
				} else if (world == 1) {
					spawnSprite(nextBirdX + canvasWidth, nextRandom(128), 4, 9, 0);
				}

				nextBirdX += nextRandom(80) + 256;

			} else if (world == 2) {

				if (lastKind == 1) {
					spawnSprite(nextBirdX + canvasWidth, nextRandom(128) + lastY, 5, 9, 0);
				} else {
					spawnSprite(nextBirdX + canvasWidth, nextRandom(128), 5, 9, 0);
				}

				nextBirdX += nextRandom(72) + 280;

			} else if (world == 3) {

				if (lastKind == 1) {
					spawnSprite(nextBirdX + canvasWidth, nextRandom(128) + lastY, 5, 9, 0);
				} else {
					spawnSprite(nextBirdX + canvasWidth, nextRandom(128), 5, 9, 0);
				}

				nextBirdX += nextRandom(72) + 280;

			} else {
				// volcano
				if (lastKind != 0) {
					// World 4: after anything but a bottom column a type 16 rises from the bottom
					// with its sound; spacing shrinks to 96 to 167 pixels.
					spawnSprite(nextBirdX + canvasWidth, canvasHeight, 16, 9, 0);
					playSound(sndVulcano);
				} else {
					spawnSprite(nextBirdX + canvasWidth, nextRandom(128), 5, 9, 0);
				}

				nextBirdX += nextRandom(72) + 96;
			}
		}

		// Stars are placed a screen width ahead of the threshold.
		while (nextStarX < scrollX) {

			if (bonusWorld) {
				int y = nextRandom(canvasHeight - 16);
				int roll = nextRandom(128);

				// Bonus world, every 64 pixels at a random height: 16 in 128 super stars, 48
				// value-1 stars, the rest value-0 stars.
				if (roll < 16) spawnSprite(nextStarX + canvasWidth, y, 9, 12, 0);
				else if (roll < 64) spawnSprite(nextStarX + canvasWidth, y, 6, 9, 1);
				else spawnSprite(nextStarX + canvasWidth, y, 6, 9, 0);

				nextStarX += 64;

			} else {
				int y;

				// keep stars clear of the obstacle just placed
				if (lastKind == 1) {
					// Under a top piece: 0 to 127 pixels below its y.
					y = nextRandom(128) + lastY;
				} else if (lastKind == 2) {

					y = nextRandom(canvasHeight - 16);

					// Near a type 14 piece the star moves off it: with lastY 100, y 130 becomes 84
					// and y 180 becomes 204; a result above the screen goes 96 below a piece in
					// the upper half, or to 0.
					if (y > lastY && y < lastY + 64) y = lastY - 16;
					else if (y >= lastY + 64 && y <= lastY + 96) y = lastY + 104;

					if (y < 0) {
						if (lastY < canvasHeight >> 1) y = lastY + 96;
						else y = 0;
					}

				} else if (lastKind == 3) {
					y = nextRandom(canvasHeight - 16);
				} else if (lastY == 0) {
					y = nextRandom(128);
				} else {
					// Above a column, at least 16 pixels clear: lastY 200 gives 0 to 183.
					y = nextRandom(lastY - 16);
				}

				// A super star replaces the star every 3200 pixels while planeTier is below 2.
				if (nextSpecialX < scrollX && planeTier < 2) {
					spawnSprite(nextStarX + canvasWidth, y, 9, 12, 0);

					nextSpecialX += 3200;
				} else {
					spawnSprite(nextStarX + canvasWidth, y, 6, 9, 0);
				}

				// Stars every 96 pixels in world 3, 160 elsewhere.
				if (world == 3) nextStarX += 96;
				else nextStarX += 160;
			}
		}

		// speed up at doubling distances
		if (nextSpeedUpX < scrollX) {

			// Thresholds 1000, 2000, 4000 and so on each add 16 to speedX, one pixel a tick, or 12
			// for planes 2 and 4.
			if (player.airplane != 2 && player.airplane != 4) {
				player.speedX += 16;
			} else {
				player.speedX += 12;
			}

			nextSpeedUpX <<= 1;
		}

		drawWorld();

		// HUD
		canvas.setMatrix(null);
		// setMatrix(null) above clears any transform before the HUD.
		paint.setARGB(255, 255, 255, 255);
		canvas.clipRect(0.0f, 0.0f, canvasWidth, canvasHeight, Region.Op.REPLACE);

		setDigits(score, scoreDigits);

		// Score drawn without leading zeros in 24-pixel digits 18 pixels apart; the first shown
		// digit q starts (9 - q) * 24 pixels in from the right edge less 4, and the last slot
		// always shows, so a score of 0 reads 0.
		int x = canvasWidth - 4 - 24;
		int startIdx = 0;

		for (int q = 0; q < 9; q++) {
			if (scoreDigits[q] != 0 || startIdx != 0 || q == 8) {
				if (startIdx == 0) x = canvasWidth - 4 - ((9 - q) * 24);

				dstRect.set(x, 8, x + 24, 32);
				srcRect.set(scoreDigits[q] * 24, 0, (scoreDigits[q] * 24) + 24, 24);

				canvas.drawBitmap(uiDigits, srcRect, dstRect, paint);

				x += 18;
				startIdx = 1;
			}
		}

		// The streak counter rises into view at 3 pickups and hides again below that.
		if (player.pickups > 2) {
			targetY = canvasHeight - 32;
		} else {
			targetY = canvasHeight;
		}

		// pickup streak counter slides in from the bottom
		if (displayY != targetY || targetY < canvasHeight) {

			// It rises one pixel a tick and, when hiding, snaps back within two ticks.
			if (displayY > targetY) displayY--;
			else if (displayY < targetY) displayY = targetY + 1;

			if (player.pickups > 2) setDigits(player.pickups, pickupDigits);

			// Drawn relative to mid-screen: displayY from canvasHeight to canvasHeight - 32 puts
			// it from the middle to 32 pixels above.
			int y = displayY - (canvasHeight >> 1);

			dstRect.set(96, y, 136, y + 12);
			srcRect.set(124, 26, 164, 38);
			canvas.drawBitmap(uiDigits, srcRect, dstRect, paint);

			startIdx = 0;
			int digitX = 96;

			for (int q = 0; q < 3; q++) {
				if (pickupDigits[q] != 0 || startIdx != 0 || q == 3) {
					if (startIdx == 0) digitX = 96 - ((3 - q) * 12);

					dstRect.set(digitX, y, digitX + 12, y + 12);
					srcRect.set(pickupDigits[q] * 12, 24, (pickupDigits[q] * 12) + 12, 36);

					canvas.drawBitmap(uiDigits, srcRect, dstRect, paint);

					digitX += 8;
					startIdx = 1;
				}
			}
		}

		// At 24 fuel or less outside the bonus world the bar vanishes for 4 of every 8 frames, and
		// the warning sound plays once per cycle, at frame 5.
		if (bonusWorld) {
			drawEnergyBar(player.fuel, player.maxFuel, 8, 2);
		} else if (player.fuel <= 24 && frame % 8 >= 4) {
			// flash on low fuel
			if (frame % 8 == 5) playSound(sndFuelEmpty);
		} else {
			drawEnergyBar(player.fuel, player.maxFuel, 8, 1);
		}

		// Planes 1 and 4 also show smokeRate out of 8.
		if (player.airplane == 1 || player.airplane == 4) {
			drawEnergyBar(player.smokeRate, 8, 24, 3);
		}

		// Three super star slots 36 pixels apart, collected ones at full alpha and the rest at
		// half.
		if (world > 0 && planeTier < 2) {
			int iconX = 4;

			for (int v = 0; v < 3; v++) {
				dstRect.set(iconX, canvasHeight - 36, iconX + 32, canvasHeight - 2);
				if (v < player.superStarCount) {
					paint.setAlpha(255);
					srcRect.set(0, 0, 32, 32);
					canvas.drawBitmap(sheets[12], srcRect, dstRect, paint);
				} else {
					paint.setAlpha(128);
					srcRect.set(32, 0, 64, 32);
					canvas.drawBitmap(sheets[12], srcRect, dstRect, paint);
				}
				iconX += 36;
			}
		}

		canvas.clipRect(0.0f, 0.0f, canvasWidth, canvasHeight, Region.Op.REPLACE);
		paint.setAlpha(255);

		if (player.crashTimer > 0) {

			// A crash in the bonus world jumps crashTimer to 16 and fades to white back to
			// nextWorld; the test for above 32 makes this fire once.
			if (bonusWorld) {

				if (player.crashTimer > 32) {
					player.crashTimer = 16;

					fadeAlpha = 0;
					fadeStep = 56;
					fadeWhite = true;

					pendingWorld = nextWorld;
					pendingScreen = 52;
				}

			} else if (player.superStarCount > 2) {

				// Three collected super stars (superStarCount above 2) turn this crash into a
				// respawn 64 px left of the view with a fresh tank. achieved is set so the score
				// achievement is not sent again.
				if (player.crashTimer < 3) {
					// respawn at the same spot with a fresh tank
					PlayerPlane plane = player;

					plane.posX = scrollX - 64;
					plane.posY = 32;
					plane.fixedX = plane.posX << 4;
					plane.fixedY = plane.posY << 4;
					plane.blinkTimer = 64;
					plane.crashTimer = 0;
					plane.tilt = 0;
					plane.maxFuel = 128;
					plane.fuel = plane.maxFuel;
					plane.fuelTick = 4;
					plane.alpha = 0;
					plane.alphaStep = 0;
					plane.spin = 0;
					plane.bonusStep = 5;
					plane.pickups = 0;
					plane.hitCount = 0;
					plane.flybyCounter = 0;
					plane.superStarCount = 0;

					if (settings.fuelTankBig) {
						plane.maxFuel = 192;
						plane.fuel = plane.maxFuel;
					}

					plane.smokeRate = 8;
					plane.bonusTimer = 0;
					plane.launching = true;
					plane.achieved = true;

					startMusic();
				}

			} else {

				// crashTimer 48 is reached once, 32 ticks after the crash began, and records the
				// result: play time, world best and leaderboard, play time achievements, then a
				// save.
				if (player.crashTimer == 48) {

					finalScore = score;

					player.endTime = System.currentTimeMillis();

					settings.lastPlayTime = settings.playTime;
					// Adds this game's whole seconds: 95000 ms adds 95.
					settings.playTime = (int) (settings.playTime + (player.endTime - player.startTime) / 1000L);

					// A tie with the best is submitted again; world 1 keeps the first leaderboard
					// id.
					if (finalScore > 0 && finalScore >= settings.worldBest[world - 1]) {
						settings.worldBest[world - 1] = finalScore;

						Score highScore = new Score(finalScore);

						int leaderboardId = 506284;

						switch (world) {
						case 2:
							leaderboardId = 506294;
							break;

						case 3:
							leaderboardId = 506304;
							break;

						case 4:
							leaderboardId = 506634;
							break;

						default:
							break;
						}

						highScore.submitTo(new Leaderboard(Integer.toString(leaderboardId)));
					}

					if ((settings.playTime / 60) >= 120) {
						unlockAchievement(617302);
					}

					if ((settings.playTime / 60) >= 60) {
						unlockAchievement(617292);
					}

					if ((settings.playTime / 60) >= 30) {
						unlockAchievement(617282);
					}

					settings.save(getContext(), "TELRIRO");
				}

				// bouncing "crashed" banner
				if (crashVelY < 16) crashVelY++;

				// The banner falls with gravity up to 16 a tick and bounces off 50 pixels above
				// mid-screen at crashTimer / 8: at crashTimer 40 it leaves at 5 a tick, so bounces
				// shrink as the timer runs down.
				if ((crashY += crashVelY) > (canvasHeight >> 1) - 50) {
					crashY = (canvasHeight >> 1) - 50;
					crashVelY = -(player.crashTimer >> 3);
				}

				int crashX = (canvasWidth >> 1) - 120;

				canvas.drawBitmap(crashedImage, crashX, crashY, paint);

				// Near the end the timer is held at 2 so this branch keeps running; the black fade
				// to the menu starts only once, 16 a tick for 16 ticks.
				if (player.crashTimer < 3) {
					if (pendingScreen == -1) {
						pendingScreen = 1;
						fadeAlpha = 0;
						fadeStep = 16;
						fadeWhite = false;
					}

					player.crashTimer = 2;
				}
			}

		} else {

			// Falling at 128 marks a stall; climbing again after one unlocks the achievement.
			if (player.speedY >= 128) {
				player.stalled = true;
			}

			if (player.stalled && player.speedY < 0) {
				unlockAchievement(617272);
			}
		}

		// Overlay while a fade runs, at the alpha before this tick's step.
		if (fadeStep != 0) {
			if (fadeWhite) paint.setARGB(fadeAlpha, 255, 255, 255);
			else paint.setARGB(fadeAlpha, 0, 0, 0);

			canvas.clipRect(0.0f, 0.0f, canvas.getWidth(), canvas.getHeight(), Region.Op.REPLACE);
			canvas.drawPaint(paint);
		}

		fadeAlpha += fadeStep;

		if (fadeAlpha > 255) {
			fadeAlpha = 255;
			fadeStep = 0;
		} else if (fadeAlpha < 0) {
			fadeAlpha = 0;
			fadeStep = 0;
		}

		// switch screens once the fade is done
		if (fadeStep == 0) {

			// A queued screen switches on the tick fadeStep has become 0, that is once the fade
			// has ended.
			switch (pendingScreen) {

			case 1:
				settings.save(getContext(), "TELRIRO");
				stopMusic();

				showMenu();
				break;

			case 52:
				// noBalloon is set when the world being left is the bonus world, so no balloon
				// comes straight after returning.
				if (world == 0) noBalloon = true;
				else noBalloon = false;

				logo = null;
				world = pendingWorld;
				pendingWorld = -1;

				paused = false;

				// bonusWorld still describes the world being left: returning from the bonus world,
				// or warping into it, the level loads in place at the current scrollX; otherwise
				// the map opens.
				if (!bonusWorld && world != 0) {
					showMap();
				} else {
					loadLevel();

					// bonusWorld is read after loadLevel, so here it names the world just loaded:
					// entering shows the banner, leaving refuels and clears the crash.
					if (bonusWorld) {
						spawnEffect(scrollX + 200, 160, 4, R.string.bonusworld);
					} else {
						player.fuel = player.maxFuel;
						player.crashTimer = 0;
					}

					// A super star is placed within 300 pixels.
					nextSpecialX = scrollX + 300;
				}

				// Type 1 and 12 sprites keep their own bitmaps, which are rebuilt after the sheets
				// change.
				for (int idx = 0; idx < spriteCount; idx++) {
					if (!sprites[idx].free && (sprites[idx].type == 1 || sprites[idx].type == 12)) {
						sprites[idx].rebuild();
					}
				}

				pendingScreen = -1;
				break;

			default:
				break;
			}
		}
	}


	/**
	 * Asks for the pause menu; the next updateIdle opens it.
	 */
	public final void requestMenu() {
		menuKey = true;
	}
}
