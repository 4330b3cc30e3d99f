package com.galsaria.panel;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Region;

import com.telriro.engine.R;

// accessible panel with delayed pop back into location

public final class BouncingPanel
{
	/**
	 * True until an inside touch starts a drop, and true again once any later frame's touch falls
	 * outside. isActive needs it together with a nonzero state.
	 */
	private boolean released;
	private Bitmap buffer;
	private Canvas canvas;
	private int x;
	private int y;
	private int restY;
	private int width;
	private int height;
	/**
	 * 0 waits for a touch, 1 moves the panel, 2 rests for stateTimer frames and then returns to 0.
	 */
	private int state;
	private int stateTimer;
	private int velocity;
	private int startVelocity;
	
	public BouncingPanel(int px, int py, int w) {
		x = px;
		y = py;
		restY = y;
		width = w;
		height = 32;
		state = 0;
		stateTimer = 0;
		released = true;
	}

	public final Canvas getCanvas() {
		return canvas;
	}
	
	public final void setX(int x)
	{
		this.x = x;
	}
	
	/*
	 * Creates the bitmap and the canvas and draws the panel image into it.
	 */
	public final void loadPanel(Resources res) {
		buffer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		canvas = new Canvas(buffer);
		canvas.drawBitmap(BitmapFactory.decodeResource(res, R.drawable.panel), 0f, 0f, null);
	}
	
	public final void loadPanelShifted(Resources res, int shiftX) {
		buffer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		canvas = new Canvas(buffer);
		// Shifts the image left by shiftX and up 32, so the buffer shows the strip starting at
		// column shiftX, row 32.
		canvas.drawBitmap(BitmapFactory.decodeResource(res, R.drawable.panel), -shiftX, -32f, null);
	}
	
	/*
	 * called from the main canvas 
	 */
	public final void drawAndBounce(Canvas c, float touchX, float touchY, Paint p)
	{
		// The hit box is the panel grown by 4 pixels on each side, e.g. x=10 and width=100 accept
		// touchX from 6 to 114.
		if (state == 0)
		{
			// if clicked in panel area
			if (touchX>=x-4 && touchX <= x + width+4 ) {	// keep 4 pixels extra
				if (touchY>=y-4 && touchY<=y+height+4) {
					// start animating dropping down
					released = false;
					state = 1;
					// The state 1 block also runs in this call, so y moves -4, -2, 0, 2, 4: it
					// rises 6 pixels and lands exactly on restY after five frames.
					startVelocity = -6;
					velocity = startVelocity;
				}
			}
		}
		// animate dropping
		if (state == 1)
		{
			if (velocity < 6) velocity += 2;
			y += velocity;
			// Clamps to restY in case a step overshoots it.
			if (y>=restY) {
				// reset to ground zero
				y = restY;
				state = 2;
				// The state 2 block runs in this same call, so there are 14 decrements plus one
				// more call before state returns to 0.
				stateTimer = 14;
			}
			// touched outside of panel? - initiate bounce back	
			if (touchX>=x-4 && touchX <= x + width+4 ) {	// keep 4 pixels extra
				// y is moving here, so the hit box follows the panel. An outside touch sets
				// released, and only a new drop clears it.
				if (touchY>=y-4 && touchY<=y+height+4) {
				} else {
					// if hit outside of panel
					released = true;
				}
			} else {
				// if hit outside of panel
				released = true;
			}
		}
		
		if (state == 2) {	// wait a moment before popping
			if (stateTimer>0) {
				stateTimer--;
			} else {
				// pop back into position
				state = 0;
			}
			
			// touched outside of panel? - initiate bounce back
			if (touchX>=x-4 && touchX <= x + width+4 ) {	// keep 4 pixels extra
				if (touchY>=y-4 && touchY<=y+height+4) {
				} else {
					// if hit outside of panel
					released = true;
				}
			} else {
				// if hit outside of panel
				released = true;
			}
		}
		
		// draw panel on top of everything else.
		c.clipRect(x, y, x+width, y+height, Region.Op.REPLACE);
		// The clip set just above replaces any clip the caller had, and it stays on c after this
		// returns.
		c.drawBitmap(buffer, x, y, p);
	}
	
	public final void setY(int y) {
		this.y = y;
		// The rest position moves too, so a drop in progress lands at the new y.
		restY = y;
	}
	
	public final boolean isActive() {
		// True only after a drop has started and a later touch landed outside the hit box.
		return ((state>0) && (released==true));
	}

	/**
	 * Leaves released and stateTimer as they are.
	 */
	public final void reset() {
		state = 0;
		y = restY;
	}

}
