/*
 * Robolectric tests of the wallpaper engine as StartWallpaper.startEngine brings it up: on a
 * BitmapSurfaceHolder of the display's size, either in preview or not. Tests drive the engine's
 * preferences through prefs(), drive time through idle() on the paused main looper, and drive
 * touch through single-pointer and two-pointer MotionEvents. They then check posted frames and
 * pixels, captions recorded by CaptionCanvas, live particle slots read by reflection, and the
 * drag, zoom and pan fields. The static helpers are shared with LiveWallpaperSettingsTest.
 */
package fenvarel.livewallpaperholidayphotos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Looper;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The wallpaper engine as the system runs it, on the default 320x470 display. */
@RunWith(RobolectricTestRunner.class)
public class LiveWallpaperTest {

	/**
	 * Pixel colours compared exactly: the placeholder photo and the fill colours of frames 1, 3
	 * and 4.
	 */
	static final int PHOTO_PLACEHOLDER=0xFF3F6FB0;
	static final int FRAME1=0xFFF4D9C6;
	static final int FRAME3=0xFFDCEFD8;
	static final int FRAME4=0xFFD6E6F5;

	@Before
	public void noPhotoChosen() {
		LiveWallpaperSettings.filePathSeleccionFoto1="";
	}

	static SharedPreferences prefs() {
		// This is the same preferences file the engine and the settings screen use; the helpers
		// write with commit() so the value is stored before the next line runs.
		return RuntimeEnvironment.getApplication().getSharedPreferences(LiveWallpaper.SHARED_PREFS_NAME, Context.MODE_PRIVATE);
	}

	static LiveWallpaper.TestPatternEngine startEngine(boolean preview) {
		// The cast means onCreateEngine must return a TestPatternEngine.
		return (LiveWallpaper.TestPatternEngine) StartWallpaper.startEngine(Robolectric.setupService(LiveWallpaper.class), preview);
	}

	/** Keeps random particles off the pixels that a test reads. */
	static void noParticles() {
		prefs().edit().putBoolean("livewallpaper_fairies1", false).putBoolean("livewallpaper_fairies2", false).commit();
	}

	static BitmapSurfaceHolder surfaceOf(LiveWallpaper.TestPatternEngine engine) {
		return (BitmapSurfaceHolder) engine.getSurfaceHolder();
	}

	static void idle(long millis) {
		// Advances the paused main looper's clock and runs every posted callback that falls due,
		// which is how frames get drawn in these tests.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	static void touch(LiveWallpaper.TestPatternEngine engine, int action, float x, float y) {
		// A one-pointer event at (x, y), with down time and event time both 0.
		engine.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	/** A two-finger event on a horizontal line; pointer 0 at x0, pointer 1 at x1. */
	static MotionEvent pinch(int action, float x0, float x1) {
		MotionEvent.PointerProperties[] props=new MotionEvent.PointerProperties[2];
		MotionEvent.PointerCoords[] coords=new MotionEvent.PointerCoords[2];
		for (int i=0; i<2; i++) {
			props[i]=new MotionEvent.PointerProperties();
			props[i].id=i;
			coords[i]=new MotionEvent.PointerCoords();
			coords[i].x=i==0 ? x0 : x1;
			// Both pointers share y 200, so the distance between the fingers is |x1-x0|.
			coords[i].y=200;
		}
		// The arguments after the coords are meta state, button state, x/y precision 1, device id,
		// edge flags, source and flags.
		return MotionEvent.obtain(0, 0, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	static int liveParticles(LiveWallpaper.TestPatternEngine engine) throws Exception {
		int live=0;
		// Each slot's private boolean "creada" is read by reflection; a slot counts as live only
		// while it is true.
		for (Object particula : engine.myFairies.particula) {
			Field creada=particula.getClass().getDeclaredField("creada");
			creada.setAccessible(true);
			if (creada.getBoolean(particula)) live++;
		}
		return live;
	}

	@Test
	public void drawsTheChosenFrameWithThePlaceholderPhotoEvery40msWhileVisible() {
		noParticles();
		prefs().edit().putString("livewallpaper_background2", "4").commit();
		LiveWallpaper.TestPatternEngine engine=startEngine(false);
		BitmapSurfaceHolder surface=surfaceOf(engine);

		int before=surface.framesPosted;
		idle(400);
		// 400 ms at one frame per 40 ms gives 10 posted frames.
		assertEquals(10, surface.framesPosted-before);
		// Frame 4's window is centred at (509, 553) of its 1000 units, drawn at 0.47 from x 160.
		assertEquals(PHOTO_PLACEHOLDER, surface.bitmap.getPixel(164, 260));
		assertEquals(FRAME4, surface.bitmap.getPixel(5, 5));

		// While hidden, no frames are posted.
		engine.onVisibilityChanged(false);
		before=surface.framesPosted;
		idle(400);
		assertEquals(before, surface.framesPosted);

		engine.onVisibilityChanged(true);
		// Visible again but with the surface destroyed, the engine still posts nothing.
		engine.onSurfaceDestroyed(surface);
		before=surface.framesPosted;
		idle(400);
		assertEquals(before, surface.framesPosted);
	}

	@Test
	@Config(qualifiers="land")
	public void bordersInTheFrameEdgeColourFillAScreenWiderThanTheFrame() {
		noParticles();
		BitmapSurfaceHolder surface=surfaceOf(startEngine(false));
		assertEquals(0xFF7C270E, surface.bitmap.getPixel(10, 100));
		assertEquals(0xFF7C270E, surface.bitmap.getPixel(surface.bitmap.getWidth()-10, 100));
		assertEquals(FRAME1, surface.bitmap.getPixel(surface.bitmap.getWidth()/2, 10));
	}

	/** Records what the engine writes on its caption lines. */
	static class CaptionCanvas extends Canvas {
		final List<String> lines=new ArrayList<>();
		Paint paint;
		/**
		 * Only the first caption line's paint and path bounds are kept; the Paint is copied so
		 * that later changes the engine makes to it don't alter what was recorded.
		 */
		RectF firstLine;

		CaptionCanvas() {
			super(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));
		}

		@Override
		public void drawTextOnPath(String text, Path path, float hOffset, float vOffset, Paint paint) {
			if (lines.isEmpty()) {
				this.paint=new Paint(paint);
				firstLine=new RectF();
				path.computeBounds(firstLine, true);
			}
			lines.add(text);
			// Still draws, so the caption is rendered as well as recorded.
			super.drawTextOnPath(text, path, hOffset, vOffset, paint);
		}
	}

	static CaptionCanvas drawCaption(LiveWallpaper.TestPatternEngine engine) {
		CaptionCanvas canvas=new CaptionCanvas();
		// Calls the drawing routine directly on the recording canvas, bypassing the surface and
		// its frame counter.
		engine.pintarWallpaper(canvas);
		return canvas;
	}

	@Test
	public void captionIsDrawnOnTheFramesSlantedLineInItsColourSizeAndFont() {
		prefs().edit().putString("livewallpaper_background2", "2").putString("livewallpaper_texto1", "Noel")
				.putString("livewallpaper_font", "2").commit();
		LiveWallpaper.TestPatternEngine engine=startEngine(false);

		CaptionCanvas canvas=drawCaption(engine);
		assertEquals("Noel", canvas.lines.get(0));
		assertEquals(0xFF4D0707, canvas.paint.getColor());
		// 0.47 is the scale at which the 1000-unit frame is drawn on this 470 px display, so a
		// size of 55 units becomes 25.85 px.
		assertEquals(55*0.47f, canvas.paint.getTextSize(), 0.01f);
		assertSame(engine.fuente2, canvas.paint.getTypeface());
		// Frame 2's line falls 380 units over its 1000.
		assertEquals(0.38f, canvas.firstLine.height()/canvas.firstLine.width(), 0.01f);

		// A font change after start takes effect on the next draw, with no restart.
		prefs().edit().putString("livewallpaper_font", "3").commit();
		assertSame(engine.fuente3, drawCaption(engine).paint.getTypeface());
	}

	@Test
	public void framesThreeEightAndNineSplitALongCaptionAtTheSpaceNearestTheMiddle() {
		// 19 characters with spaces at indexes 5, 9 and 14; the middle is 9.5, so the split falls
		// at index 9 and the second line keeps the space.
		prefs().edit().putString("livewallpaper_texto1", "Happy new year 2027").commit();
		LiveWallpaper.TestPatternEngine engine=startEngine(false);
		for (int frame=1; frame<=9; frame++) {
			prefs().edit().putString("livewallpaper_background2", ""+frame).commit();
			List<String> lines=drawCaption(engine).lines;
			if (frame==3 || frame==8 || frame==9) {
				assertEquals("frame "+frame, List.of("Happy new", " year 2027"), lines);
			}
			else {
				// The frames that don't split still draw two lines, the second one empty.
				assertEquals("frame "+frame, List.of("Happy new year 2027", ""), lines);
			}
		}
		prefs().edit().putString("livewallpaper_texto1", "Feliz dias").commit();
		// Frame 9 is still chosen from the loop, so a 10-character caption is not split even on a
		// frame that splits.
		assertEquals(List.of("Feliz dias", ""), drawCaption(engine).lines);
	}

	@Test
	public void particlesComeWhenVisibleAndOnTouchInTheChosenShape() throws Exception {
		prefs().edit().putString("livewallpaper_shape", "6").commit();
		LiveWallpaper.TestPatternEngine engine=startEngine(false);
		// With particles on by default, five appear as soon as the engine is visible, and shape
		// preference "6" gives graphic 5.
		assertEquals(5, liveParticles(engine));
		assertEquals(5, engine.myFairies.graficoParticula);

		touch(engine, MotionEvent.ACTION_DOWN, 100, 100);
		// A tap adds one particle.
		assertEquals(6, liveParticles(engine));

		noParticles();
		// Started after noParticles(), so this engine has none, and a tap adds none either.
		LiveWallpaper.TestPatternEngine quiet=startEngine(false);
		touch(quiet, MotionEvent.ACTION_DOWN, 100, 100);
		assertEquals(0, liveParticles(quiet));
	}

	@Test
	public void aParticleFreesItsSlotAfterItsLifetimeAndNoMoreThan100Live() throws Exception {
		LiveWallpaper.TestPatternEngine engine=startEngine(false);
		// Hidden so that no frame moves the particles while the test steps them itself.
		engine.onVisibilityChanged(false);
		for (int n=0; n<120; n++) {
			engine.myFairies.creaParticula(100, 100);
		}
		// Of 120 creations, only 100 slots fill.
		assertEquals(100, liveParticles(engine));
		for (int tick=1; tick<100; tick++) {
			engine.myFairies.mueveParticulas(tick);
		}
		// Every live particle, including those created at start, is gone by tick 99.
		assertEquals(0, liveParticles(engine));
	}

	@Test
	public void previewDragAndPinchAdjustThePhotoAndTheNextEngineStartsFromThem() {
		LiveWallpaper.TestPatternEngine preview=startEngine(true);
		touch(preview, MotionEvent.ACTION_DOWN, 100, 100);
		// A drag of (40, 20) in the preview moves the photo by a quarter of that, (10, 5), and
		// leaves the pan offset at 0.5.
		touch(preview, MotionEvent.ACTION_MOVE, 140, 120);
		assertEquals(10f, preview.ajusteX, 0.001f);
		assertEquals(5f, preview.ajusteY, 0.001f);
		assertEquals(0.5f, preview.MiXOffset, 0.001f);

		// The second finger goes down as pointer index 1, 200 px from the first.
		preview.onTouchEvent(pinch(MotionEvent.ACTION_POINTER_DOWN | (1<<MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 200));
		preview.onTouchEvent(pinch(MotionEvent.ACTION_MOVE, -100, 300));
		preview.onTouchEvent(pinch(MotionEvent.ACTION_MOVE, -150, 350));
		assertEquals(1.2f, preview.ajusteZoom, 0.001f);

		// Closing the preview stores the adjustments in the preferences ("ajustex", "ajustezoom"
		// and so on), and the next engine starts from them.
		preview.onDestroy();
		LiveWallpaper.TestPatternEngine next=startEngine(false);
		assertEquals(preview.ajusteX, next.ajusteX, 0.001f);
		assertEquals(preview.ajusteY, next.ajusteY, 0.001f);
		assertEquals(1.2f, next.ajusteZoom, 0.001f);

		// The closed preview no longer hears the settings: a change of frame leaves it alone.
		prefs().edit().putString("livewallpaper_background2", "3").commit();
		assertEquals(1.2f, preview.ajusteZoom, 0.001f);
	}

	@Test
	public void dragAndPinchStopAtTheirBoundsAndAChangeOfFrameResetsThem() {
		LiveWallpaper.TestPatternEngine preview=startEngine(true);
		touch(preview, MotionEvent.ACTION_DOWN, 0, 0);
		touch(preview, MotionEvent.ACTION_MOVE, 2000, -2000);
		// A drag of (2000, -2000) would move the photo by (500, -500); it stops at plus or minus
		// 300.
		assertEquals(300f, preview.ajusteX, 0.001f);
		assertEquals(-300f, preview.ajusteY, 0.001f);

		preview.onTouchEvent(pinch(MotionEvent.ACTION_POINTER_DOWN | (1<<MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 200));
		preview.onTouchEvent(pinch(MotionEvent.ACTION_MOVE, -100, 300));
		preview.onTouchEvent(pinch(MotionEvent.ACTION_MOVE, -1000, 1200));
		// Spreading the fingers to 2200 px stops the zoom at 2; narrowing them to 300 px then
		// stops it at 0.7.
		assertEquals(2f, preview.ajusteZoom, 0.001f);
		preview.onTouchEvent(pinch(MotionEvent.ACTION_MOVE, 0, 300));
		assertEquals(0.7f, preview.ajusteZoom, 0.001f);

		prefs().edit().putString("livewallpaper_background2", "3").commit();
		assertEquals(0f, preview.ajusteX, 0.001f);
		assertEquals(1f, preview.ajusteZoom, 0.001f);
		preview.onDestroy();
		// The default of -1 makes a missing key fail the test rather than pass as 0.
		assertEquals(0f, prefs().getFloat("ajustex", -1), 0.001f);
		assertEquals(1f, prefs().getFloat("ajustezoom", -1), 0.001f);
	}

	@Test
	public void aHorizontalDragOnTheHomeScreenPansTheFrameWithinItsEdges() {
		LiveWallpaper.TestPatternEngine engine=startEngine(false);
		// Starts with the frame centred on the 320 px wide screen.
		assertEquals(160, engine.xxGlobal);
		touch(engine, MotionEvent.ACTION_DOWN, 300, 100);
		// On the home screen, a drag of 160 px to the left moves the pan offset from 0.5 to 0.6
		// and leaves the photo's drag untouched.
		touch(engine, MotionEvent.ACTION_MOVE, 140, 100);
		assertEquals(0.6f, engine.MiXOffset, 0.001f);
		assertEquals(0f, engine.ajusteX, 0.001f);
		idle(40);
		// The 470 px wide frame has 150 px of slack: offset 0.6 moves its centre 15 px left.
		assertEquals(145, engine.xxGlobal);

		touch(engine, MotionEvent.ACTION_MOVE, 3000, 100);
		// The offset stops at 0 and 1, however far the drag goes.
		assertEquals(0f, engine.MiXOffset, 0.001f);
		touch(engine, MotionEvent.ACTION_MOVE, -3000, 100);
		assertEquals(1f, engine.MiXOffset, 0.001f);
	}
}
