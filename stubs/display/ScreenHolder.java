/*
 * Stand-in for a phone's display: a SurfaceHolder over a 480x320 bitmap, the landscape screen the
 * game is laid out for. A phone's display hands its holder to the view's surfaceCreated; under
 * Robolectric, whose holder hands out no canvas, the start and the tests hand this one instead.
 */
package display;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;

/**
 * Frames land straight in screen: unlockCanvasAndPost posts nothing, getSurface gives null and
 * added callbacks are dropped, unlike Android's holder, which posts to a live Surface.
 */
public final class ScreenHolder implements SurfaceHolder {

	public static final int WIDTH = 480;
	public static final int HEIGHT = 320;

	/** the screen: what the last frame drew */
	public final Bitmap screen = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);

	@Override
	public Canvas lockCanvas() {
		return new Canvas(screen);
	}

	@Override
	public Canvas lockCanvas(Rect dirty) {
		return lockCanvas();
	}

	@Override
	public void unlockCanvasAndPost(Canvas canvas) {
	}

	@Override
	public Rect getSurfaceFrame() {
		return new Rect(0, 0, WIDTH, HEIGHT);
	}

	@Override
	public Surface getSurface() {
		return null;
	}

	@Override
	public boolean isCreating() {
		return false;
	}

	@Override
	public void addCallback(Callback callback) {
	}

	@Override
	public void removeCallback(Callback callback) {
	}

	@Override
	public void setType(int type) {
	}

	@Override
	public void setFixedSize(int width, int height) {
	}

	@Override
	public void setSizeFromLayout() {
	}

	@Override
	public void setFormat(int format) {
	}

	@Override
	public void setKeepScreenOn(boolean screenOn) {
	}
}
