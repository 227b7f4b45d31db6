/*
 * Stand-in for the system's part of a wallpaper engine: the system gives WallpaperService.Engine
 * its surface and tells it whether it runs in the picker's preview. This shadow hands the engine
 * the surface and the preview flag that the start or a test sets.
 */
package fenvarel.livewallpaperholidayphotos;

import android.view.SurfaceHolder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className="android.service.wallpaper.WallpaperService$Engine", isInAndroidSdk=false)
public class ShadowWallpaperEngine {

	private SurfaceHolder surfaceHolder;
	private boolean preview=false;

	public void setSurfaceHolder(SurfaceHolder holder) {
		surfaceHolder=holder;
	}

	public void setPreview(boolean isPreview) {
		preview=isPreview;
	}

	@Implementation
	protected SurfaceHolder getSurfaceHolder() {
		return surfaceHolder;
	}

	@Implementation
	protected boolean isPreview() {
		return preview;
	}
}
