/*
 * Level objects live in a pool of Sprite slots. initialize fills a slot with the size, frame and
 * motion of its type, and update runs once a frame to move the sprite and test it against the
 * plane. update reports what happened only through fields: state and finished for pickups,
 * inContact for clouds, birds and helicopters, and the plane's crashTimer for hazards. Cloud
 * columns of types 1 and 12 build their own bitmap with rebuild, which needs myCanvas.sheets
 * loaded first.
 */
package com.telriro.engine;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.galsaria.game.ArcadeCanvas;

/**
 * One pooled object of the level. update moves it and meets the plane; myCanvas.drawLayer draws it
 * from sheets[bitmapIndex], or from its own bitmap for the clouds of types 1 and 12, and pays for
 * what it collects.
 */
public final class Sprite {

	/** marks a free slot */
	public boolean free = true;
	public boolean active;
	public boolean finished;
	/** true: drawn in the pass before the plane */
	public boolean front;
	/** kept in the bonus world */
	public boolean bonusItem;
	/** the plane is in contact with this sprite this frame */
	public boolean inContact;

	public int type;
	public int subtype;
	/** 0 until collected or passed, then 1; drawLayer moves a paid checkpoint to 2 */
	public int state;

	public int bitmapIndex;
	public Bitmap bitmap;

	public int posX, posY;
	public int velX, velY;
	public int srcX, srcY, width, height;
	public int angle;
	public int delay;


	/**
	 * sheet is the index into myCanvas.sheets; variant picks the look, and a type 3 plane of variant
	 * 0 brings fuel.
	 */
	public void initialize(int x, int y, int type, int sheet, int variant) {
		this.type = type;
		bitmapIndex = sheet;
		subtype = variant;

		// Slots are reused, so every per-use field is reset here. Width and height are set by each
		// case below, and a type with no case keeps the size the slot had before.
		posX = x;
		posY = y;
		velX = 0;
		velY = 0;
		srcX = 0;
		srcY = 0;
		angle = 0;
		delay = 0;
		state = 0;
		bitmap = null;

		free = false;
		active = true;
		finished = false;
		inContact = false;

		// clouds pass behind the plane
		front = type == 1 || type == 12 || type == 14;
		bonusItem = type == 6 || type == 9;

		switch (type) {
		case 1:
			// column of cloud rising from y to the bottom
			width = 64;
			// If canvasHeight is 320 and y = 200, the column is 120 pixels tall.
			height = ArcadeCanvas.canvasHeight - y;
			// Called after width and height are set, because the bitmap is created at that size.
			rebuild();
			break;

		case 12:
			// cloud hanging from the top down to y
			width = 64;
			height = y;
			// height has already taken the old y, so the cloud spans from 0 down to y.
			posY = 0;
			rebuild();
			break;

		case 14:
			// cloud block; variant 0 drifts up and down
			width = 64;
			height = 96;
			srcX = variant * 64;
			// Only variant 0 moves; update turns velY around at the canvas edges.
			if (variant == 0) velY = 1;
			break;

		case 3:
			// fuel plane, sinking in from above the top
			width = 32;
			height = 24;
			srcX = 32;
			velY = 2;
			break;

		case 4:
			// bird
			width = 24;
			height = 16;
			srcX = 56;
			velX = -2;
			break;

		case 5:
			// helicopter
			width = 32;
			height = 24;
			srcX = 80;
			velX = -1;
			break;

		case 6:
			// star
			width = 20;
			height = 20;
			srcX = variant * 20;
			break;

		case 7:
			// checkpoint flag; drawLayer draws the line
			width = 16;
			height = 16;
			srcX = 40;
			break;

		case 8:
			// peep
			width = 16;
			height = 16;
			srcX = variant * 16;
			break;

		case 9:
			// super star
			width = 32;
			height = 32;
			break;

		case 10:
			// cannon standing on a column
			width = 32;
			height = 48;
			srcX = variant * 32;
			break;

		case 13:
			// warp balloon
			width = 32;
			height = 48;
			srcX = 96;
			break;

		case 16:
			// volcano rock, thrown up from the bottom
			width = 16;
			height = 16;
			srcX = 112;
			// The launch speed is -16 minus a random amount. If nextRandom gives 3, velY starts at
			// -19, and since update adds 1 per frame the rock rises for 19 frames before it falls.
			velY = -16 - ArcadeCanvas.nextRandom(8);
			break;

		default:
			break;
		}
	}


	/**
	 * Builds the own bitmap of a type 1 or 12 cloud from the level's sheets: the body tile of
	 * sheets[0] with the cap of the cloud sheet its variant picks on the side facing the open sky.
	 */
	public void rebuild() {
		// A new bitmap is made on every call, at the sprite's current width and height.
		bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(bitmap);
		Rect tile = new Rect(0, 96, 64, 128);
		Rect dst = new Rect();

		// Stacks the 64 x 32 body tile from the top in 32-pixel steps. A height that is not a
		// multiple of 32 clips the last tile: height 120 draws tiles at 0, 32, 64 and 96, and only
		// 24 rows of the last one show.
		for (int y = 0; y < height; y += 32) {
			dst.set(0, y, 64, y + 32);
			canvas.drawBitmap(myCanvas.sheets[0], tile, dst, null);
		}

		// The cap goes on the top rows of a rising column (type 1) and on the bottom 32 rows of a
		// hanging one (type 12). Sheet 1 + subtype picks the cloud sheet, so variant 0 uses
		// sheets[1].
		canvas.drawBitmap(myCanvas.sheets[1 + subtype], 0, type == 1 ? 0 : height - 32, null);
	}


	public void update(PlayerPlane player) {
		// Cleared every frame, so inContact reports only the overlap of the current frame.
		inContact = false;

		switch (type) {
		case 14:
			// Reverses only when the block is at or past an edge and still moving outward, so a
			// block that overshoots does not flip back and forth.
			if (posY <= 0 && velY < 0 || posY + height >= ArcadeCanvas.canvasHeight && velY > 0) velY = -velY;
			break;

		case 10:
			// A firing cycle is 64 frames; the shot shows from 48 to 55.
			delay = (delay + 1) & 63;
			srcY = (delay >= 48 && delay < 56) ? 48 : 0;
			break;

		case 16:
			// gravity
			velY++;
			// Turning 15 degrees a frame, the rock makes a full turn every 24 frames.
			angle = (angle + 15) % 360;
			break;

		default:
			break;
		}

		// The sprite moves before the contact test, so contact is judged at its new position.
		posX += velX;
		posY += velY;

		// a falling plane meets nothing
		if (player.crashTimer > 0) return;

		if (type == 7) {
			// A checkpoint is passed rather than touched: state becomes 1 once the plane's x goes
			// beyond the flag's, and update never sets it back to 0.
			if (state == 0 && player.posX > posX) state = 1;
			return;
		}

		// The plane is drawn as 32 x 21 pixels from (posX - 4, posY - 4).
		int x = player.posX - 4;
		int y = player.posY - 4;

		// A rectangle test with exclusive edges, where touching edges do not overlap. For a sprite
		// at posX 100 with width 20, a plane at x = 120 gives x >= posX + width, so there is no
		// contact.
		if (x >= posX + width || x + 32 <= posX || y >= posY + height || y + 21 <= posY) return;

		switch (type) {
		case 3:
		case 6:
		case 8:
		case 9:
		case 13:
			// Pickups only mark themselves here; paying for them is left to the code that reads
			// state and finished.
			state = 1;
			finished = true;
			break;

		case 1:
		case 12:
		case 14:
			inContact = true;

			// The plane stays on the side it came from, 1 pixel in, so skimming along keeps it in
			// contact. Coming in deeper than 20 pixels, it flew into the side and crashes.
			boolean above = type == 1 || type == 14 && y + 10 < posY + (height >> 1);
			// For a type 1 column at posY 200: a plane frame top of y = 190 gives depth 190 + 21 -
			// 200 = 11, which is a skim, while y = 200 gives 21, which is a crash.
			int depth = above ? y + 21 - posY : posY + height - y;

			if (depth > 20) {
				hit(player);
			} else {
				// From above, the frame bottom lands at posY - 16 - 4 + 21 = posY + 1. From below,
				// the frame top lands at posY + height + 3 - 4 = posY + height - 1. Either way the
				// plane is one pixel in, so it stays in contact.
				player.posY = above ? posY - 16 : posY + height + 3;
				// Keeps the fixed-point copy equal to the new posY.
				player.fixedY = player.posY << 4;
				// Halves the vertical speed and points it away from the cloud: a speed of 10
				// becomes -5 above the cloud and 5 below it.
				player.speedY = above ? -(Math.abs(player.speedY) >> 1) : Math.abs(player.speedY) >> 1;
			}
			break;

		case 4:
		case 5:
			// Birds and helicopters only report contact. The flight test expects a flyby to count
			// after more than four frames of contact.
			inContact = true;
			break;

		case 10:
		case 16:
			hit(player);
			break;

		default:
			break;
		}
	}


	/**
	 * Destroys the plane, unless it is still blinking after its start.
	 */
	private static void hit(PlayerPlane player) {
		// The 80-frame dive starts here. update returns early while crashTimer is above 0, so a
		// second hit during the dive is never reached.
		if (player.blinkTimer == 0) player.crashTimer = 80;
	}
}
