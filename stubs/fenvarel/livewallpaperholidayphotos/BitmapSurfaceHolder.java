/*
 * Stand-in for the system's wallpaper surface: a SurfaceHolder whose canvas draws into a Bitmap
 * of the surface's size, and which counts the frames posted to it.
 */
package fenvarel.livewallpaperholidayphotos;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;

/**
 * Every lockCanvas draws onto the same Bitmap; posting only counts frames instead of showing them.
 */
public class BitmapSurfaceHolder implements SurfaceHolder {

	public final Bitmap bitmap;
	public int framesPosted=0;

	public BitmapSurfaceHolder(int width, int height) {
		bitmap=Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	}

	@Override
	public Canvas lockCanvas() {
		return new Canvas(bitmap);
	}

	@Override
	public Canvas lockCanvas(Rect dirty) {
		Canvas canvas=lockCanvas();
		if (dirty!=null) canvas.clipRect(dirty);
		return canvas;
	}

	@Override
	public void unlockCanvasAndPost(Canvas canvas) {
		framesPosted++;
	}

	@Override
	public Rect getSurfaceFrame() {
		return new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
	}

	@Override
	public void addCallback(Callback callback) { }

	@Override
	public void removeCallback(Callback callback) { }

	@Override
	public boolean isCreating() {
		return false;
	}

	@Override
	public void setType(int type) { }

	@Override
	public void setFixedSize(int width, int height) { }

	@Override
	public void setSizeFromLayout() { }

	@Override
	public void setFormat(int format) { }

	@Override
	public void setKeepScreenOn(boolean screenOn) { }

	/**
	 * Null here, unlike the system's holder, which returns its Surface.
	 */
	@Override
	public Surface getSurface() {
		return null;
	}
}
