/*
 * Robolectric tests of the settings screen against a running engine, using the engine helpers from
 * LiveWallpaperTest. A preference set on the screen reaches an engine that is already running
 * through the shared preferences, and its next frame shows it. A photo picked from a fake gallery
 * provider lands in two places: the static filePathSeleccionFoto1, which the running engine reads,
 * and the private file "pathcf1", which a freshly started engine reads back. The static path and
 * Gallery.path outlive a single test, so each test sets them first.
 */
package fenvarel.livewallpaperholidayphotos;

import static fenvarel.livewallpaperholidayphotos.LiveWallpaperTest.FRAME3;
import static fenvarel.livewallpaperholidayphotos.LiveWallpaperTest.idle;
import static fenvarel.livewallpaperholidayphotos.LiveWallpaperTest.noParticles;
import static fenvarel.livewallpaperholidayphotos.LiveWallpaperTest.startEngine;
import static fenvarel.livewallpaperholidayphotos.LiveWallpaperTest.surfaceOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.preference.ListPreference;
import android.provider.MediaStore;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class LiveWallpaperSettingsTest {

	/**
	 * Holds the JPEGs written by turnedPhoto; JUnit deletes the folder after each test.
	 */
	@Rule
	public TemporaryFolder folder=new TemporaryFolder();

	/** The gallery's answer: image 7 is the file in path, any other image has no row. */
	public static class Gallery extends ContentProvider {
		/**
		 * Static because Robolectric creates the provider itself; each test sets it before
		 * picking, and both image 7's row and the file it names use it.
		 */
		static String path;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			// Built from the requested projection, so column 0 is the DATA column that
			// onActivityResult reads with getString(0).
			MatrixCursor cursor=new MatrixCursor(projection);
			// Only the last path segment is compared: ".../media/7" gets one row, while
			// ".../media/8" gets an empty cursor, whose moveToFirst() is false, so the activity's
			// path stays null.
			if (uri.getLastPathSegment().equals("7")) cursor.addRow(new Object[] {path});
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	@Before
	public void noPhotoChosen() {
		// Cleared so that a path left over from an earlier test cannot make the assertions on the
		// field pass.
		LiveWallpaperSettings.filePathSeleccionFoto1="";
		noParticles();
		// MediaStore's EXTERNAL_CONTENT_URI has the authority "media", so the activity's query on
		// a picked image reaches Gallery.
		Robolectric.setupContentProvider(Gallery.class, "media");
	}

	LiveWallpaperSettings openSettings() {
		return Robolectric.buildActivity(LiveWallpaperSettings.class).setup().get();
	}

	/** Taps the photo preference and answers the gallery's pick with resultCode and image. */
	static void pickPhoto(LiveWallpaperSettings settings, int resultCode, String image) {
		// Runs the preference's click listener, which starts the ACTION_PICK intent for a result;
		// Robolectric records it instead of launching a gallery.
		settings.findPreference("livewallpaper_foto1").performClick(settings.getPreferenceScreen());
		ShadowActivity.IntentForResult pick=shadowOf(settings).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
		// For image "7" this gives EXTERNAL_CONTENT_URI/7, the one URI for which Gallery returns a
		// row.
		Uri picked=Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
		// Delivers the answer to onActivityResult with the request code of the recorded pick, the
		// same way the system returns a gallery choice.
		shadowOf(settings).receiveResult(pick.intent, resultCode, new Intent().setData(picked));
	}

	/** A 40x20 JPEG, red on the left and green on the right, stored turned: EXIF orientation 6. */
	String turnedPhoto(String name) throws Exception {
		Bitmap photo=Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
		Canvas canvas=new Canvas(photo);
		// The whole 40x20 bitmap is painted green first; the clip then limits red to the left 20
		// columns.
		canvas.drawColor(Color.GREEN);
		canvas.clipRect(0, 0, 20, 20);
		canvas.drawColor(Color.RED);
		File file=new File(folder.getRoot(), name);
		try (FileOutputStream out=new FileOutputStream(file)) {
			photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
		}
		ExifInterface exif=new ExifInterface(file.getPath());
		// Under the EXIF standard, orientation 6 means the stored image must be turned 90 degrees
		// clockwise to display it, which brings the left (red) half to the top.
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
		exif.saveAttributes();
		return file.getPath();
	}

	/** Turned a quarter right, the red half is above the centre of frame 1's window and green below. */
	static void assertPhotoTurnedUpright(Bitmap screen) {
		// The two points lie 100 px apart vertically; the loose thresholds allow for JPEG
		// compression and scaling, and the hex string shows the actual pixel on failure.
		int above=screen.getPixel(170, 184), below=screen.getPixel(150, 284);
		assertTrue(Integer.toHexString(above), Color.red(above)>200 && Color.green(above)<80);
		assertTrue(Integer.toHexString(below), Color.green(below)>200 && Color.red(below)<80);
	}

	@Test
	public void aChoiceOnTheSettingsScreenReachesTheRunningEngine() {
		LiveWallpaper.TestPatternEngine preview=startEngine(true);
		// Set away from their defaults so that the reset caused by a change of frame can be seen.
		preview.ajusteX=10;
		preview.ajusteZoom=1.5f;

		LiveWallpaperSettings settings=openSettings();
		for (String key : new String[] {"livewallpaper_foto1", "livewallpaper_background2", "livewallpaper_shape",
				"livewallpaper_font", "livewallpaper_fairies1", "livewallpaper_fairies2", "livewallpaper_texto1"}) {
			assertNotNull(key, settings.findPreference(key));
		}
		((ListPreference) settings.findPreference("livewallpaper_background2")).setValue("3");

		int before=surfaceOf(preview).framesPosted;
		// 40 ms is one frame period: exactly one more frame is posted, and it already shows frame
		// 3.
		idle(40);
		assertEquals(before+1, surfaceOf(preview).framesPosted);
		assertEquals(FRAME3, surfaceOf(preview).bitmap.getPixel(5, 5));
		// A change of frame puts the drag back to 0 and the zoom back to 1.
		assertEquals(0f, preview.ajusteX, 0.001f);
		assertEquals(1f, preview.ajusteZoom, 0.001f);
	}

	@Test
	public void aPickedPhotoIsDrawnTurnedByTheRunningEngineAndReadBackByANewOne() throws Exception {
		// Started before the pick, so the new path has to reach an engine that is already drawing.
		LiveWallpaper.TestPatternEngine engine=startEngine(false);
		Gallery.path=turnedPhoto("holiday.jpeg");

		LiveWallpaperSettings settings=openSettings();
		pickPhoto(settings, Activity.RESULT_OK, "7");
		assertEquals(Gallery.path, LiveWallpaperSettings.filePathSeleccionFoto1);
		assertEquals(Gallery.path, new String(Files.readAllBytes(settings.getFileStreamPath("pathcf1").toPath())));

		// The next frame picks up the new value of the static path and draws the photo.
		idle(40);
		assertPhotoTurnedUpright(surfaceOf(engine).bitmap);

		// Cleared so that the next engine can only find the path in the "pathcf1" file.
		LiveWallpaperSettings.filePathSeleccionFoto1="";
		LiveWallpaper.TestPatternEngine next=startEngine(false);
		assertEquals(Gallery.path, LiveWallpaperSettings.filePathSeleccionFoto1);
		// Asserted without idling: the drawing done while the engine starts already shows the
		// photo.
		assertPhotoTurnedUpright(surfaceOf(next).bitmap);
	}

	@Test
	public void aCancelledPickOrAnImageWithNoRowChangesNothing() throws Exception {
		Gallery.path=turnedPhoto("holiday.jpg");
		LiveWallpaperSettings settings=openSettings();
		// Covers the two early exits: a cancelled result, and an OK result for image 8, for which
		// Gallery returns no row.
		pickPhoto(settings, Activity.RESULT_CANCELED, "7");
		pickPhoto(settings, Activity.RESULT_OK, "8");
		assertEquals("", LiveWallpaperSettings.filePathSeleccionFoto1);
		// Neither pick creates the file.
		assertFalse(settings.getFileStreamPath("pathcf1").exists());
	}
}
