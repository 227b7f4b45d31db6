/*
 * The start: plays the system's part under Robolectric and no more. It starts the wallpaper
 * service, runs the engine from onCreateEngine() on a surface for two seconds with one tap, and
 * writes the screen to target/wallpaper.png; then it opens the settings activity that the
 * wallpaper's meta-data names, as the picker's Settings button does, and writes that screen to
 * target/settings.png. Run it with: mvn test -Dtest=StartWallpaper
 */
package fenvarel.livewallpaperholidayphotos;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers="w360dp-h640dp-xhdpi")
public class StartWallpaper {

	@Test
	public void start() throws Exception {
		LiveWallpaper service=Robolectric.setupService(LiveWallpaper.class);
		// The caption a user would have set on the settings screen.
		service.getSharedPreferences(LiveWallpaper.SHARED_PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putString("livewallpaper_texto1", "Happy Holidays").commit();

		WallpaperService.Engine engine=startEngine(service, false);
		BitmapSurfaceHolder surface=(BitmapSurfaceHolder) engine.getSurfaceHolder();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
		long now=SystemClock.uptimeMillis();
		float x=surface.bitmap.getWidth()/2f, y=surface.bitmap.getHeight()/2f;
		engine.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		engine.onTouchEvent(MotionEvent.obtain(now, now+50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		write(surface.bitmap, "target/wallpaper.png");
		engine.onVisibilityChanged(false);

		Intent wallpaperIntent=new Intent(WallpaperService.SERVICE_INTERFACE).setPackage(service.getPackageName());
		ResolveInfo resolved=service.getPackageManager().queryIntentServices(wallpaperIntent, PackageManager.GET_META_DATA).get(0);
		String settingsName=new WallpaperInfo(service, resolved).getSettingsActivity();
		Intent settingsIntent=new Intent().setClassName(service.getPackageName(), settingsName);
		Activity settings=Robolectric.buildActivity(Class.forName(settingsName).asSubclass(Activity.class), settingsIntent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		View screen=settings.getWindow().getDecorView();
		Bitmap shot=Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		write(shot, "target/settings.png");
	}

	/**
	 * What the system does to show a wallpaper: the engine from onCreateEngine() gets a surface of
	 * the display's size and the preview flag, is created, sized and made visible.
	 */
	static WallpaperService.Engine startEngine(WallpaperService service, boolean preview) {
		WallpaperService.Engine engine=service.onCreateEngine();
		DisplayMetrics metrics=service.getResources().getDisplayMetrics();
		BitmapSurfaceHolder surface=new BitmapSurfaceHolder(metrics.widthPixels, metrics.heightPixels);
		ShadowWallpaperEngine system=Shadow.extract(engine);
		system.setSurfaceHolder(surface);
		system.setPreview(preview);
		engine.onCreate(surface);
		engine.onSurfaceCreated(surface);
		engine.onSurfaceChanged(surface, PixelFormat.RGBA_8888, metrics.widthPixels, metrics.heightPixels);
		engine.onVisibilityChanged(true);
		return engine;
	}

	private static void write(Bitmap bitmap, String name) throws Exception {
		File file=new File(name).getAbsoluteFile();
		try (FileOutputStream out=new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Wrote "+file);
	}
}
