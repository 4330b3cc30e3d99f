/*
 * Mutable state of the player's plane, shared between the game loop and the sprites that bounce or
 * crash it. posX and posY describe the same position as fixedX and fixedY, so they must be changed
 * together, as Sprite.update does after a bounce.
 */
package com.telriro.engine;

import android.graphics.Bitmap;

/**
 * The player's plane. Positions are in pixels, with fixedX and fixedY the same in 4-bit fixed point;
 * speeds are in 1/16 pixel per frame.
 */
public final class PlayerPlane {

	public Bitmap[] images = new Bitmap[1];
	public int imageIndex;
	/** where the plane's frame starts in images[imageIndex] */
	public int offsetX, offsetY;

	public int posX, posY;
	public int fixedX, fixedY;
	public int speedX, speedY;
	public int tilt;
	public int spin;
	public int propellerFrame;

	public int fuel, maxFuel;
	/** frames until the next unit of fuel burns */
	public int fuelTick;
	public int smokeRate;

	/** 80 when the plane is hit, then counts down while it dives */
	public int crashTimer;
	/**
	 * While this is nonzero, Sprite.hit leaves the plane unharmed.
	 */
	public int blinkTimer;
	public int flashTimer;
	public int bonusTimer;
	public int alpha, alphaStep;

	/** points the next star pays */
	public int bonusStep;
	public int pickups;
	/** super stars collected */
	public int superStarCount;
	public int hitCount;
	public int flybyCounter;
	public int heliCounter;

	public boolean thrusting;
	public boolean stalled;
	public boolean launching;
	public boolean achieved;

	public long startTime, endTime;

	public int airplane;
	public int engine;


	public PlayerPlane(int x, int y) {
		posX = x;
		posY = y;
		// A shift by 4 multiplies by 16, so x = 100 gives fixedX = 1600.
		fixedX = x << 4;
		fixedY = y << 4;
	}
}
