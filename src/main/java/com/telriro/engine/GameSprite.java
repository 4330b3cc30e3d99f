/*
 * A mutable record of one effect in a fixed pool. A slot is reused by setting its fields again,
 * and nothing here resets them, so whoever spawns an effect sets every field that the new effect
 * relies on.
 */
package com.telriro.engine;

/**
 * One pooled effect. myCanvas.spawnEffect sets it up and drawGameSprites moves, animates and draws
 * it; free marks an unused slot.
 */
public final class GameSprite {

	public boolean free = true;
	public boolean expired;
	public boolean front;

	public int type;
	public int value;
	public int bitmapIndex;

	public int posX, posY;
	public int velX, velY;

	/** frame rectangle on sheets[bitmapIndex] */
	public int srcX, srcY, width, height;
	/** srcX moves by step whenever delayCounter runs out, and delayCounter reloads delayReset */
	public int step;
	public int delayCounter, delayReset;
	public int counter;
	public int frameIndex;

	public int alpha;
	public int rotation;
}
