/*
 * Runs a live wallpaper whose engine paints a chosen background image, places a user photo and a
 * caption on it, and animates particles from a Fairies helper. Reading the preferences fills a
 * background index from 1 to 9, a particle graphic and a typeface, and loads bitmaps into slot 0
 * (photo) and slot 1 (background) of the Sprites array. drawFrame locks the surface, paints
 * through pintarWallpaper and pintarFondo1, then reposts itself every 40 ms while visible. In
 * preview, drag and pinch gestures move and zoom the photo, and those adjustments are written back
 * to the preferences when the engine is destroyed. The photo path lives in a static field of
 * LiveWallpaperSettings, and painting reloads the photo whenever that path changes.
 */
package fenvarel.livewallpaperholidayphotos;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Date;

/**
 * The service holds no drawing state of its own; everything lives in the engine returned by
 * onCreateEngine.
 */
public class LiveWallpaper extends WallpaperService {

	/**
	 * Name of the SharedPreferences file that the engine reads in its constructor and writes to in
	 * onDestroy.
	 */
	public static final String SHARED_PREFS_NAME="livewallpapersettings";

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy(); 
	}

	@Override
	public Engine onCreateEngine() {
		// Each call builds a fresh engine, so a preview and the running wallpaper each get their
		// own sprites, adjustments and handler.
		return new TestPatternEngine();
	}

	/**
	 * The engine is its own preference listener and its own pinch listener; mScaleDetector only
	 * receives events because onTouchEvent forwards each one to it.
	 */
	class TestPatternEngine extends Engine implements SharedPreferences.OnSharedPreferenceChangeListener,ScaleGestureDetector.OnScaleGestureListener {
		/**
		 * Slot indices into Sprites: slot 0 holds the user photo and slot 1 the background image.
		 */
		public static final int Grafico_foto=0;   
		public static final int Grafico_fondo=1;   

		/**
		 * Anchor codes for drawSprite(int,int,int,int); POS_UP_LEFT or any unlisted value leaves
		 * the sprite anchored at its top-left corner.
		 */
		public static final int POS_UP_LEFT=0;
		public static final int POS_UP_RIGHT=1;
		public static final int POS_DOWN_LEFT=2;
		public static final int POS_DOWN_RIGHT=3;
		public static final int POS_CENTER=4;
		public static final int POS_UP_CENTER=5;
		public static final int POS_DOWN_CENTER=6;

		GradientDrawable mGradient;

		/**
		 * The handler is bound to the thread that builds the engine; mDrawPattern posted to it is
		 * the only thing that keeps the animation loop running.
		 */
		private final Handler mHandler = new Handler();
		private final Runnable mDrawPattern = new Runnable() {
			public void run() {
				drawFrame();
			}
		};
		/**
		 * drawFrame reposts the next frame only while this is true, so clearing it stops the loop
		 * after the current frame.
		 */
		private boolean mVisible;
		private boolean mHorizontal = false;
		/**
		 * Resource ids indexed 0 to 4, filled by loadMusic and played by playMusic.
		 */
		private int[] Music = new int[5];
		private boolean musicplaying = false;
		private MediaPlayer mPlayer; 
		long nowTiempo=0;
		long lastTiempo=0;
		public long contadorCiclos=0;
		/**
		 * Set each frame to hours*1000 + minutes*17 + seconds/3; for example 13:30:45 gives 13000
		 * + 510 + 15 = 13525.
		 */
		int horaDelDia1000=0;

		/**
		 * Screen size in pixels; these stay at 100 until initFrameParams runs on the first
		 * onSurfaceChanged.
		 */
		public int AnchoDevice=100;
		public int AltoDevice=100;
		public int MaxDevice=100;
		public int MinDevice=100;

		private String tipoBackground="1";
		private String tipoBackground2="1";
		private String shapeType="1";
		private String miTexto1="";
		private int tipoBackgroundInt2=1;
		private int activarMusica=0;
		private Boolean fairies1=true;
		private Boolean fairies2=true;

		private float lastX=0;
		private float lastY=0;

		/**
		 * Used as inTargetDensity for every bitmap this engine decodes.
		 */
		private int EngineInDensity=DisplayMetrics.DENSITY_HIGH;

		private static final int MaxSprites=50;
		/**
		 * Fixed table of bitmaps addressed by slot number. A slot may be null or hold a recycled
		 * bitmap, and the draw helpers then throw, which is why pintarFondo1 wraps its sprite
		 * drawing in try blocks.
		 */
		private Bitmap[] Sprites = new Bitmap[MaxSprites]; 

		public Canvas engineCanvas;
		/**
		 * When false, horizontal drags in onTouchEvent pan the background and launcher offsets are
		 * ignored; when true, onOffsetsChanged copies the launcher xOffset instead. MiXOffset runs
		 * from 0 to 1, and 0.5 centres the image.
		 */
		public volatile boolean usaOldOffset=false;
		public volatile float MiXOffset=0.5f;
		/**
		 * Written by pintarFondo1 each frame: the screen x of the background's horizontal centre,
		 * and the factor from image pixels to screen pixels.
		 */
		int xxGlobal=0;
		double scaleGlobal=1;

		/**
		 * Counters that taps in the outer quarters of the screen step up or down in onTouchEvent.
		 */
		int xTest=0;
		int yTest=0;

		/**
		 * The path last passed to cargaFoto1. It is set even when loading fails, so a failing path
		 * is not retried on every frame.
		 */
		String ultimoPathCargado="";


		/**
		 * User photo adjustments: ajusteX and ajusteY are offsets in background-image pixels
		 * clamped to ±300, and ajusteZoom is clamped to 0.7..2. ajusteUltimoFondo is -1 until
		 * preferences are first read, and ajusteGuardar marks unsaved changes for onDestroy.
		 */
		public volatile float ajusteX=0;
		public volatile float ajusteY=0;
		public volatile float ajusteZoom=1;
		public volatile int ajusteUltimoFondo=-1;
		public volatile boolean ajusteGuardar=false;

		/**
		 * Per-background layout tables, indexed by tipoBackgroundInt2-1 (0..8), so every table
		 * must keep exactly nine entries. The first four place the photo: x and y offsets from the
		 * image centre, Z rotation in degrees, and a size percentage. sizeB, xB, yB, colorB,
		 * alineaB and giroY lay out the caption in image pixels; giroY is how far the text line
		 * rises or falls across 1000 image pixels.
		 */
		final int[]   xPos  =       {0	,  125,  153  ,  9  , -136 ,  -254,   15 , -147,   137};  // POSICION DE LA FOTO
		final int[]   yPos  =       {-2 ,  -70,   45  , 53  ,  -25 ,   -78,   24 , -105,   29};
		final int[]   gPos  =       {0  ,  -11,  -12  , 16  ,   11 ,    23,  -24 ,   30,    3};
		final float[] sPos  =       {72 ,   46,   60  , 72  ,   73 ,    48,   48 ,   62,   62};
		final int[]   sizeB =       {55 ,   55,   40  , 55  ,   50 ,    55,   55 ,   40,   40};
		final int[]   xB    =       {450,   90,   500 , 850 ,   65 ,   621,   621,  535,  240};
		final int[]   yB    =       {730,  276,   98  , 576 ,  153 ,   570,   570,  450,  305};
		final int[]   colorB =      {0xFF2E0707,0xFF4D0707,0xFF4B1B1E,0xFF660707,0xFF723228,0xFF0160B3,0xFF0160B3,0xFF851216,0xFF851216};
		final int[]   alineaB =     {2  ,    1,    1,     3  ,    1,     2,    2  ,    2  ,    2};   // 1 izquierda, 2 centro, 3 derecha
		final int[]   giroY =       {0  ,  -380,   185 ,    0  ,   -175 ,    0,     0 ,  -90,  -520};

		/**
		 * Fill colour per background index, used for the whole canvas before drawing and for the
		 * side and bottom margins.
		 */
		final int[]   colorBordes = {0xFF7C270E,0xFFD9AF7F,0xFFCD9C76,0xFFC6A880,0xFF8F7354,0xFFF7DBA5,0xFFF7DBA5,0xFFFFFFFF,0xFFFFFFFF};

		/**
		 * Created with this engine as its listener, so onScaleBegin and onScale fire from the
		 * events forwarded in onTouchEvent.
		 */
		ScaleGestureDetector mScaleDetector = new ScaleGestureDetector(LiveWallpaper.this.getBaseContext(), this);
		public volatile float distanciaScale=0;

		/**
		 * Shared scratch objects that every 3D draw call overwrites.
		 */
		Camera mCamera=new Camera();
		Matrix mMatrix=new Matrix();

		/**
		 * Receives the screen size from initFrameParams and the particle graphic from
		 * onSharedPreferenceChanged, and is moved and painted each frame in pintarWallpaper.
		 */
		Fairies myFairies = new Fairies(getResources());

		/**
		 * MiColor paints text and fills; FiltroSprite paints bitmaps and carries the colour filter
		 * and alpha set by the setColorFilter* and setAlpha helpers.
		 */
		private Paint MiColor=new Paint();
		private Paint FiltroSprite;

		Typeface fuente1;  // CIRPNOVA
		Typeface fuente2;  // 6860
		Typeface fuente3;  // 6860

		/**
		 * The order matters: paints, placeholder sprites and fonts must exist before preferences
		 * are applied, and leerPathFoto must run before the first onSharedPreferenceChanged so
		 * that call can choose between cargaFoto1 and the placeholder photo.
		 */
		TestPatternEngine() {
			MiColor.setAntiAlias(true);
			MiColor.setTextSize(10.0f);   
			MiColor.setARGB(255,255,255,255);

			FiltroSprite=new Paint();
			FiltroSprite.setAntiAlias(true);
			FiltroSprite.setARGB(255,255,255,255);

			// Placeholders only; onSharedPreferenceChanged, called a few lines below, replaces
			// both slots.
			loadSprite(Grafico_fondo,R.drawable.icon);
			loadSprite(Grafico_foto,R.drawable.fotoejemplo);

			fuente1   = Typeface.createFromAsset(getAssets(), "cirpnova_d.ttf");    // CIRPNOVA
			fuente2 = Typeface.createFromAsset(getAssets(), "6860.ttf");     // 6860
			// Font options 2 and 3 load the same file, so they render the same.
			fuente3 = Typeface.createFromAsset(getAssets(), "6860.ttf");     // 6860

			MiColor.setTypeface(fuente1);

			mPreferences = getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE);
			mPreferences.registerOnSharedPreferenceChangeListener(this);



			leerPathFoto();

			// apply the current settings
			onSharedPreferenceChanged(mPreferences, null);
		}

		/**
		 * Reads the stored photo path from the private file "pathcf1" into a 300-char buffer.
		 * Chars the read does not fill stay as '\0', so the raw string is always 300 long and is
		 * trimmed below. Returns false on IOException or when the text has no '.'; in the no-dot
		 * case the shared field keeps the untrimmed string.
		 */
		public boolean leerPathFoto() {
			try {
				FileInputStream fIn = openFileInput ("pathcf1");
				InputStreamReader isr = new InputStreamReader ( fIn ) ;
				char[] inputBuffer = new char[300] ;						
				// A single read call, so at most 300 chars are taken and any longer path is cut
				// off.
				isr.read(inputBuffer);
				LiveWallpaperSettings.filePathSeleccionFoto1=new String(inputBuffer);
				isr.close();

				// trim drops the '\0' padding, so "/x/a.jpg" and "/x/a.jpeg" plus padding come back
				// whole.
				int li=LiveWallpaperSettings.filePathSeleccionFoto1.lastIndexOf('.');
				if (li!=-1) {
					LiveWallpaperSettings.filePathSeleccionFoto1=LiveWallpaperSettings.filePathSeleccionFoto1.trim();
				}
				else {
					return false;
				}
				return true;
			}
			catch ( IOException e ) { }	
			return false;
		}

		/**
		 * Assigned in the constructor and used again in onDestroy to save adjustments and
		 * unregister the listener.
		 */
		private SharedPreferences mPreferences;

		@Override
		public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {

			// Values outside "1".."9" match no branch, and the previous background index is kept.
			tipoBackground2=prefs.getString("livewallpaper_background2", "1");
			if (tipoBackground2.compareToIgnoreCase("1")==0){
				tipoBackgroundInt2=1;
			}
			else if (tipoBackground2.compareToIgnoreCase("2")==0){
				tipoBackgroundInt2=2;
			}
			else if (tipoBackground2.compareToIgnoreCase("3")==0){
				tipoBackgroundInt2=3;
			}
			else if (tipoBackground2.compareToIgnoreCase("4")==0){
				tipoBackgroundInt2=4;
			}
			else if (tipoBackground2.compareToIgnoreCase("5")==0){
				tipoBackgroundInt2=5;
			}
			else if (tipoBackground2.compareToIgnoreCase("6")==0){
				tipoBackgroundInt2=6;
			}
			else if (tipoBackground2.compareToIgnoreCase("7")==0){
				tipoBackgroundInt2=7;
			}
			else if (tipoBackground2.compareToIgnoreCase("8")==0){
				tipoBackgroundInt2=8;
			}
			else if (tipoBackground2.compareToIgnoreCase("9")==0){
				tipoBackgroundInt2=9;
			}

			ajusteX=prefs.getFloat("ajustex", 0.0f);
			ajusteY=prefs.getFloat("ajustey", 0.0f);
			ajusteZoom=prefs.getFloat("ajustezoom", 1.0f);

			// The first call only records the index. Later, switching from background 1 to 3, for
			// example, resets the photo to offset 0,0 and zoom 1 and marks the reset for saving.
			if ((tipoBackgroundInt2!=ajusteUltimoFondo)&&ajusteUltimoFondo!=-1) {
				ajusteX=0;
				ajusteY=0;
				ajusteZoom=1;
				ajusteGuardar=true;
			}
			ajusteUltimoFondo=tipoBackgroundInt2;

			shapeType=prefs.getString("livewallpaper_shape", "1");

			// Maps shape "1".."6" to particle graphic 0..5; any other value keeps the current
			// graphic.
			if (shapeType.compareToIgnoreCase("1")==0){
				myFairies.graficoParticula=0;
			}
			else if (shapeType.compareToIgnoreCase("2")==0){
				myFairies.graficoParticula=1;
			}
			else if (shapeType.compareToIgnoreCase("3")==0){
				myFairies.graficoParticula=2;
			}
			else if (shapeType.compareToIgnoreCase("4")==0){
				myFairies.graficoParticula=3;
			}
			else if (shapeType.compareToIgnoreCase("5")==0){
				myFairies.graficoParticula=4;
			}
			else if (shapeType.compareToIgnoreCase("6")==0){
				myFairies.graficoParticula=5;
			}

			String fontType=prefs.getString("livewallpaper_font", "1");
			if (fontType.compareToIgnoreCase("1")==0){
				MiColor.setTypeface(fuente1);
			}
			else if (fontType.compareToIgnoreCase("2")==0){
				MiColor.setTypeface(fuente2);
			}
			else if (fontType.compareToIgnoreCase("3")==0){
				MiColor.setTypeface(fuente3);
			}



			fairies1=prefs.getBoolean("livewallpaper_fairies1", true);
			fairies2=prefs.getBoolean("livewallpaper_fairies2", true);

			// Runs on every preference change, including unrelated keys, and recycles and
			// redecodes the background bitmap each time.
			if (tipoBackgroundInt2==1) loadSprite(Grafico_fondo,R.drawable.fon_001);
			if (tipoBackgroundInt2==2) loadSprite(Grafico_fondo,R.drawable.fon_002);
			if (tipoBackgroundInt2==3) loadSprite(Grafico_fondo,R.drawable.fon_003);
			if (tipoBackgroundInt2==4) loadSprite(Grafico_fondo,R.drawable.fon_004);
			if (tipoBackgroundInt2==5) loadSprite(Grafico_fondo,R.drawable.fon_005);
			if (tipoBackgroundInt2==6) loadSprite(Grafico_fondo,R.drawable.fon_006);
			if (tipoBackgroundInt2==7) loadSprite(Grafico_fondo,R.drawable.fon_007);
			if (tipoBackgroundInt2==8) loadSprite(Grafico_fondo,R.drawable.fon_008);
			if (tipoBackgroundInt2==9) loadSprite(Grafico_fondo,R.drawable.fon_009);

			miTexto1=prefs.getString("livewallpaper_texto1", "");

			if (musicplaying) {
				stopMusic();
			}			

			// A length over 5 is taken as a stored photo path; otherwise the placeholder picture
			// fills the photo slot.
			if (LiveWallpaperSettings.filePathSeleccionFoto1.length()>5) cargaFoto1();
			else loadSprite(Grafico_foto,R.drawable.yourpicture);
		}

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			// By default we don't get touch events, so enable them.
			setTouchEventsEnabled(true);
		}

		@Override
		public void onDestroy() {
			// Preferences are written only when a gesture or a background switch changed the
			// adjustments. commit writes synchronously, and any failure is swallowed.
			if (ajusteGuardar==true) {
				ajusteGuardar=false;
				try{
					SharedPreferences.Editor editor1 = mPreferences.edit();
					editor1.putFloat("ajustex", ajusteX);
					editor1.putFloat("ajustey", ajusteY);
					editor1.putFloat("ajustezoom", ajusteZoom);
					editor1.commit();
				}
				catch (Exception e) {} 
			}  // FIN DEL GUARDADO
			// The listener is removed and the pending frame cancelled, so no callback touches the
			// engine after it is destroyed.
			mPreferences.unregisterOnSharedPreferenceChangeListener(this);
			super.onDestroy();
			mHandler.removeCallbacks(mDrawPattern);
		}


		// ******************************************************************************************************************
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			// Pinch zoom only works in preview. The span change in pixels times 0.002 is added to
			// the zoom, so spreading the fingers by 250 px adds 0.5 before clamping to 0.7..2.
			if (isPreview()) {
				float dt=detector.getCurrentSpan();
				ajusteZoom+=(dt-distanciaScale)*.002f;
				if (ajusteZoom>2) ajusteZoom=2;
				if (ajusteZoom<.7f) ajusteZoom=.7f;
				distanciaScale=dt;
				ajusteGuardar=true;
			}
			return true;
		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			// Stores the starting span, so the first onScale sees a change of zero instead of a
			// jump from the previous gesture.
			distanciaScale=detector.getCurrentSpan();
			return true;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
		}




		// ******************************************************************************************************************



		@Override
		public void onVisibilityChanged(boolean visible) {
			// A visible engine draws at once, which also restarts the 40 ms loop, and spawns five
			// particles when fairies1 is on. A hidden one cancels the pending frame.
			mVisible = visible;
			if (musicplaying) {
				stopMusic();
			}

			if (visible) {
				drawFrame();
				if (fairies1 == true) {
					int nn=5;
					for (int n=0;n<nn;n++) {
						myFairies.creaParticulaPantalla();
					}
				}
			} else {
				mHandler.removeCallbacks(mDrawPattern);
			}
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			// The display is measured again before drawing so the layout uses the new size.
			initFrameParams();
			drawFrame();
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			// Clearing mVisible here stops drawFrame from posting another frame onto a surface
			// that is gone.
			mVisible = false;
			mHandler.removeCallbacks(mDrawPattern);
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
			// The launcher offset is used only in the usaOldOffset mode; a redraw happens either
			// way.
			if (usaOldOffset==true) {
				MiXOffset=xOffset;
			}
			drawFrame();
		}


		// ************************************************************************************************************************
		@Override
		public void onTouchEvent(MotionEvent event) {
			float x=event.getX();
			float y=event.getY();

			float tercio1x=0.20f*AnchoDevice;
			float tercio2x=0.80f*AnchoDevice;
			float tercio1y=0.20f*AltoDevice;
			float tercio2y=0.80f*AltoDevice; 

			// Integer thresholds: on a 1080 px wide screen a tap with x > 810 steps xTest up and x
			// < 270 steps it down. lastX and lastY are stored so the move branch can compute
			// deltas.
			if (event.getAction()==MotionEvent.ACTION_DOWN) {
				if (x>AnchoDevice*3/4) { 
					xTest++;
				}
				if (x<AnchoDevice*1/4) {
					xTest--;
				}
				if (y>AltoDevice*3/4) { 
					yTest++;
				}
				if (y<AltoDevice*1/4) {
					yTest--;
				}

				activarMusica=0;
				lastX=x;
				lastY=y;

				// One particle spawns at the touch point when the engine is visible and fairies2
				// is on.
				if (mVisible==true) {
					if (fairies2==true) {
						int nn=1;
						for (int n=0;n<nn;n++) {
							myFairies.creaParticula((int)x, (int)y);
						}
					}
				}
			}


			else if (event.getAction()==MotionEvent.ACTION_MOVE) {
				// In preview a drag moves the photo at a quarter of the finger distance, so 100 px
				// adds 25 to ajusteX, clamped to ±300. It does not pan the background.
				boolean muevePantalla=true;
				if (isPreview()) {
					muevePantalla=false;
					ajusteX+=(x-lastX)*.25f;
					ajusteY+=(y-lastY)*.25f;
					if (ajusteX>300) ajusteX=300;
					if (ajusteX<-300) ajusteX=-300;
					if (ajusteY>300) ajusteY=300;
					if (ajusteY<-300) ajusteY=-300;
					ajusteGuardar=true;
				}
				// Outside preview, dragging across the whole screen width shifts MiXOffset by 0.2,
				// and dragging left moves it toward 1. It stays clamped to 0..1.
				if (muevePantalla==true && usaOldOffset==false) {
					MiXOffset-=0.2f*((x-lastX)/AnchoDevice);
					if (MiXOffset<0) MiXOffset=0;
					if (MiXOffset>1) MiXOffset=1;
				}
				if (mVisible==true) {
					if (fairies2==true) {
						// About half of move events spawn a particle, which keeps the trail
						// thinner than one per event.
						if (Math.random()<0.5) {
							int nn=1;
							for (int n=0;n<nn;n++) {			
								myFairies.creaParticula((int)x, (int)y);
							}
						}
					}
				}
				// Adds the Manhattan distance of each move; a new touch resets it to zero.
				activarMusica+=(int)(Math.abs(x-lastX)+Math.abs(y-lastY));
				lastX=x;
				lastY=y;
			}
			else if (event.getAction()==MotionEvent.ACTION_UP) {
			}    

			// Every event goes to the scale detector after the engine's own handling, so a pinch
			// also runs the drag branch for each move.
			mScaleDetector.onTouchEvent(event);
			super.onTouchEvent(event);
		}



		void drawFrame() {
			final SurfaceHolder holder = getSurfaceHolder();
			engineCanvas = null;     				
			try {
				// lockCanvas can return null when the surface is not ready; painting is then
				// skipped but the next frame is still scheduled.
				engineCanvas = holder.lockCanvas();						    
				if (engineCanvas != null) {
					pintarWallpaper(engineCanvas);
				}
			} 
			finally {
				try{
					if(engineCanvas != null) {
						holder.unlockCanvasAndPost(engineCanvas);
					}
				}
				catch(Exception e){
					e.printStackTrace();
				}
			}

			// Removing the callback before posting keeps at most one frame pending, which limits
			// the loop to about 25 frames a second however often drawFrame is called.
			mHandler.removeCallbacks(mDrawPattern);
			if (mVisible) {
				mHandler.postDelayed(mDrawPattern, 40);
			}
		}


		void pintarWallpaper(Canvas c) {
			lastTiempo=nowTiempo; 
			nowTiempo=System.currentTimeMillis();		 
			// The frame counter drives particle motion and the photo retry every 100 frames in
			// pintarFondo1.
			contadorCiclos++;

			Date tmpDate=new Date(); 
			horaDelDia1000=tmpDate.getHours()*1000;
			horaDelDia1000+=tmpDate.getMinutes()*17;
			horaDelDia1000+=tmpDate.getSeconds()/3;

			// save and restore keep any transform changes from the painting calls from carrying
			// into the next frame.
			c.save();

			pintarFondo1(c);

			myFairies.mueveParticulas(contadorCiclos);
			myFairies.pintaParticulas(c,contadorCiclos);

			c.restore();
		}




		void cargaFoto1() {
			try {
				// The old photo bitmap is recycled before decoding, so the slot must not be drawn
				// until this method finishes.
				removeSprite(Grafico_foto);
				BitmapFactory.Options bfopcion = new BitmapFactory.Options();
				bfopcion.inSampleSize =1;
				bfopcion.inTargetDensity =EngineInDensity;
				// The first decode reads only the dimensions, which are used to pick a subsample
				// size before the real decode.
				bfopcion.inJustDecodeBounds=true;
				BitmapFactory.decodeFile(LiveWallpaperSettings.filePathSeleccionFoto1, bfopcion); 

				// Pixel count picks the sample size: a 4000x3000 photo has 12,000,000 pixels,
				// which is over 10,000,000, so 6 is used. At or below 1,000,000 pixels it stays at
				// 1.
				long size=(bfopcion.outHeight)*(bfopcion.outWidth);
				if (size>1000000) bfopcion.inSampleSize =2;
				if (size>4000000) bfopcion.inSampleSize =4;
				if (size>10000000) bfopcion.inSampleSize =6;
				if (size>16000000) bfopcion.inSampleSize =8;
				bfopcion.inJustDecodeBounds=false;

				Sprites[Grafico_foto]=BitmapFactory.decodeFile(LiveWallpaperSettings.filePathSeleccionFoto1, bfopcion); 

				// ARREGLAR LA ROTACION DE LA FOTO


				Bitmap bitmap1=Sprites[Grafico_foto];


				ExifInterface exif = new ExifInterface(LiveWallpaperSettings.filePathSeleccionFoto1);
				// Standard EXIF orientation values: 3 is turned 180 degrees, 6 by 90 and 8 by 270.
				// Any other value, including the default 1, keeps the decoded bitmap as it is.
				int rotation =exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);

				Log.w("ExifInteface .........", "rotation ="+rotation);

				Log.e("orientation", "" + rotation);

				Matrix m = new Matrix();

				if (rotation == 3) {
					m.postRotate(180);
					Log.w("in orientation", "" + rotation);
					bitmap1 = Bitmap.createBitmap(Sprites[Grafico_foto], 0, 0, Sprites[Grafico_foto].getWidth(), Sprites[Grafico_foto].getHeight(), m, true);

				} else if (rotation == 6) {
					m.postRotate(90);
					Log.e("in orientation", "" + rotation);
					bitmap1 = Bitmap.createBitmap(Sprites[Grafico_foto], 0, 0, Sprites[Grafico_foto].getWidth(), Sprites[Grafico_foto].getHeight(), m, true);

				} else if (rotation == 8) {
					m.postRotate(270);
					Log.e("in orientation", "" + rotation);
					bitmap1 = Bitmap.createBitmap(Sprites[Grafico_foto], 0, 0, Sprites[Grafico_foto].getWidth(), Sprites[Grafico_foto].getHeight(), m, true);

				} 
				Sprites[Grafico_foto]=bitmap1;


				// FIN DE LA ROTACION DE LA FOTO




				Log.w("","Imagen cargada: "+bfopcion.outWidth+" "+bfopcion.outHeight);
			}
			catch (Exception e) {
			}
			// Runs even after an exception, so pintarFondo1 will not call this again for the same
			// path; only its every-100-frames check retries, and only when the slot is null.
			ultimoPathCargado=LiveWallpaperSettings.filePathSeleccionFoto1;
		}




		void pintarFondo1(Canvas c) {

			// tipoBackgroundInt2 only ever holds 1..9, so this index always stays inside the
			// nine-entry tables.
			int indice=tipoBackgroundInt2-1;

			c.drawColor(colorBordes[indice]);

			// This reload picks up a new path that the settings side stored in the shared static
			// field.
			if (ultimoPathCargado.compareTo(LiveWallpaperSettings.filePathSeleccionFoto1)!=0 ) {
				cargaFoto1();
			}

			// At the 40 ms frame delay this is about every 4 seconds.
			if (contadorCiclos%100==0 ) {
				if (LiveWallpaperSettings.filePathSeleccionFoto1.length()>5 && Sprites[Grafico_foto]==null) {
					cargaFoto1();
				}
			}


			int dd=0;

			if (horaDelDia1000<12000) {
				dd+=horaDelDia1000;
			}
			else {
				dd+=24000-horaDelDia1000;
			}


			// Fallback size if the background bitmap is missing, in which case the canvas is
			// filled dark blue.
			double AnchoImagen=1000;
			double AltoImagen=1000;

			try {
				AnchoImagen=Sprites[Grafico_fondo].getWidth();
				AltoImagen=Sprites[Grafico_fondo].getHeight();
			}
			catch (Exception e) {
				c.drawColor(0xFF000088);
			}

			// The background is scaled to fill the screen height. For a 1600x1000 image on a
			// 1080x1920 screen, scaleM is 1.92, the scaled width is 3072 and the slack is 1992.
			// MiXOffset 0 then gives xx = 996 + 540 = 1536, which puts the image's left edge at x
			// = 0.
			double scaleM=AltoDevice/AltoImagen;
			double anchopantalla=AnchoImagen*scaleM;
			double libertadancho=anchopantalla-AnchoDevice;
			float MiXOffsetAux=MiXOffset;


			int xx=0;
			// An image no more than 10 px wider than the screen, or narrower, stays centred and
			// ignores panning.
			if (libertadancho>10) {
				xx=-(int)((MiXOffsetAux-0.5f)*libertadancho);
			}
			else {
				xx=0;
			}
			int xxA=xx;
			xx=AnchoDevice/2+xx;
			xxGlobal=xx;
			scaleGlobal=scaleM;

			// Half the scaled image width minus 2, so the side borders overlap the image by 2 px
			// and leave no gap.
			int corteX=(int)anchopantalla/2-2;

			// PINTAR EL FONDO:            

			MiColor.setColor(colorBordes[indice]);
			c.drawColor(MiColor.getColor());


			// PINTAR LA FOTO:

			try {
				// Photo offsets are in image pixels from the image centre. Because the image spans
				// the full screen height, adding AltoImagen/2 before scaling measures y from the
				// top.
				float fotoX=xPos[indice];
				float fotoY=yPos[indice];
				int rotacionFoto=gPos[indice];

				// The shorter photo side is scaled to 614*sPos/100 image pixels. With sPos 72 that
				// is about 442, so a 3000x2000 photo gets a factor of about 0.221, before
				// scaleGlobal and the user zoom are applied.
				int s1=Sprites[Grafico_foto].getWidth();
				int s2=Sprites[Grafico_foto].getHeight();
				float size=s1;
				if (s1<s2) {
					size=s1;
				}
				else {
					size=s2;
				}
				float sizeFotoF=614f*sPos[indice]/size/100f;


				draw3DSpriteTr(Grafico_foto,(int)((ajusteX+fotoX)*scaleGlobal+xx),(int)((ajusteY+fotoY+AltoImagen/2)*scaleGlobal),0f,0f,rotacionFoto,(float)(sizeFotoF*scaleGlobal)*ajusteZoom,(float)(sizeFotoF*scaleGlobal)*ajusteZoom,0.5f, 0.5f); 
			}
			catch (Exception e) {
			}

			// PINTAR LOS BORDES:

			MiColor.setColor(colorBordes[indice]);

			// These rectangles cover everything left and right of the scaled image and below the
			// screen, hiding any part of the photo that reaches past the background.
			c.drawRect(-3000,0, AnchoDevice/2+xxA-corteX  ,AltoDevice+0, MiColor);     // BORDE IZQUIERDO
			c.drawRect(AnchoDevice/2+xxA+corteX,0,3000   ,AltoDevice+0, MiColor);      // BORDE DERECHO
			c.drawRect(-3000,AltoDevice,3000,AltoDevice+1000, MiColor);                    // BORDE ABAJO            


			// PINTAR LA IMAGEN DE FONDO:          

			try {

				// The background is drawn after the photo, anchored at its bottom centre, so it
				// covers the photo wherever it is opaque.
				draw3DSpriteTr(Grafico_fondo,xx,AltoDevice,0f,0f,0f,(float)scaleM,(float)scaleM,0.5f,1f);
			}
			catch (Exception e) {				
				c.drawColor(0xFF000022);
			}


			// TEXTO -------------------------------------------------------------------------------------------------------

			String texto1=miTexto1;
			String texto2="";

			MiColor.setColor(colorB[indice] );

			int L=texto1.length();
			int mejorpos=-1;
			// For backgrounds 2, 7 and 8, text longer than 10 chars breaks at the space nearest
			// the middle, and ties keep the earlier space. For "Happy new year friends" (L = 22)
			// the spaces at 5, 9 and 14 are 6, 2 and 3 from 11, so it breaks at 9 and the second
			// line keeps its leading space.
			if (L>10 && (indice==7 || indice==8 || indice==2)) {    // SI TIENE DOS LINEAS
				int inicio=0;
				while (true) {
					int lastpos=texto1.indexOf(' ', inicio);
					if (lastpos==-1) break;
					inicio=lastpos+1;

					if ((mejorpos==-1)||Math.abs(lastpos-L/2)<Math.abs(mejorpos-L/2)) mejorpos=lastpos;
				}
				if (mejorpos!=-1) {
					texto2=texto1.substring(mejorpos,L);
					texto1=texto1.substring(0,mejorpos);
				}
			}

			// Text is measured at its unscaled size so the anchor shift is in image pixels.
			// Alignment 1 does not shift, 2 shifts by half the width and 3 by the full width.
			MiColor.setTextSize(sizeB[indice]);
			int anchoT=(int)MiColor.measureText(texto1);
			if (alineaB[indice]==1) anchoT=0;
			else if (alineaB[indice]==2)anchoT=anchoT/2;

			// The start point moves along the slope so shifted text stays on the same sloped line;
			// giroY -380 with a 200 px shift gives -76.
			int altoT=(giroY[indice]*anchoT)/1000;

			Path miPath = new Path();
			// The path runs 1000 image pixels to the right, rising or falling by giroY, and is
			// mapped to the screen with the same scale and centre as the background.
			miPath.moveTo((float) ((xB[indice]-anchoT-AnchoImagen/2)*scaleGlobal+xx), (float) ((yB[indice]-altoT)*scaleGlobal));
			miPath.lineTo((float) ((xB[indice]-anchoT+1000-AnchoImagen/2)*scaleGlobal+xx), (float) ((yB[indice]-altoT+giroY[indice])*scaleGlobal));
			MiColor.setTextSize(sizeB[indice]*(float)scaleGlobal);
			c.drawTextOnPath(texto1,miPath,0,0,MiColor);


			//********************************* SEGUNDA LINEA DE TEXTO: **********************************************************

			   MiColor.setTextSize(sizeB[indice]);
			   anchoT=(int)MiColor.measureText(texto2);
			if (alineaB[indice]==1) anchoT=0;
			else if (alineaB[indice]==2)anchoT=anchoT/2;

			altoT=(giroY[indice]*anchoT)/1000;

			Path miPath1 = new Path();
			// The second line uses the same slope, moved down by the text size plus 7 image
			// pixels.
			miPath1.moveTo((float) ((xB[indice]-anchoT-AnchoImagen/2)*scaleGlobal+xx), (float) ((yB[indice]-altoT+sizeB[indice]+7)*scaleGlobal));
			miPath1.lineTo((float) ((xB[indice]-anchoT+1000-AnchoImagen/2)*scaleGlobal+xx), (float) ((yB[indice]-altoT+giroY[indice]+sizeB[indice]+7)*scaleGlobal));
			MiColor.setTextSize(sizeB[indice]*(float)scaleGlobal);
			c.drawTextOnPath(texto2,miPath1,0,0,MiColor);
			// FIN DE TEXTO2 ************************************************************************************************


			MiColor.setTextSize(40.0f);  // RESTAURAR 
			MiColor.setARGB(255,255,255,255);
		}


		void initFrameParams() {

			DisplayMetrics metrics = new DisplayMetrics();
			// Sizes come from the default display, not from the width and height given to
			// onSurfaceChanged.
			Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
					.getDefaultDisplay();
			display.getMetrics(metrics);

			AnchoDevice = metrics.widthPixels;
			AltoDevice = metrics.heightPixels;

			if (AnchoDevice>=AltoDevice) {
				MinDevice=AltoDevice;
				MaxDevice=AnchoDevice;
			} else {
				MinDevice=AnchoDevice;
				MaxDevice=AltoDevice;
			}					

			int rotation = display.getOrientation();
			if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) {
				mHorizontal = false;
			} else {
				mHorizontal = true;
			}

			// The particle helper gets the same screen size used for layout here.
			myFairies.setCoordenadas(AnchoDevice, AltoDevice,MinDevice,MaxDevice);
		}





		// ************************************* DRAW SPRITES **********************************************

		public boolean createSprite(int numerosprite,int ancho,int alto) {
			try {
				removeSprite(numerosprite);
				// Any bitmap already in the slot is recycled first; on failure the method returns
				// false.
				Sprites[numerosprite]=Bitmap.createBitmap(ancho,alto,Bitmap.Config.ARGB_8888);
				return true;
			}
			catch (Exception e) {
				return false;
			}
		}

		public boolean createSprites(int numerosprite, int spritesacrear, int ancho,int alto) {
			int aux;

			// Fills consecutive slots and stops at the first failure, leaving the slots already
			// created in place.
			for (aux=0;aux<spritesacrear;aux++) {
				if (createSprite(numerosprite+aux,ancho,alto)==false) {
					return false;
				}				
			}
			return true;
		}

		public boolean removeSprite(int numerosprite) {   
			try {
				// An empty slot throws inside the try, so this returns false. The recycled
				// bitmap's reference stays in the slot.
				if (Sprites[numerosprite].isRecycled()==false) Sprites[numerosprite].recycle();
				return true;
			}
			catch (Exception e) {
				return false;
			}
		}

		/**
		 * Throws if the slot is empty.
		 */
		public int getSpriteWidth(int numerosprite) {
			return Sprites[numerosprite].getWidth();
		}

		public int getSpriteHeight(int numerosprite) {
			return Sprites[numerosprite].getHeight();
		}


		/**
		 * Decodes a resource at EngineInDensity into the slot after recycling the old bitmap
		 * there; exceptions give false.
		 */
		public boolean loadSprite(int numerosprite,int recurso) {
			try {
				removeSprite(numerosprite);
				BitmapFactory.Options bfopcion = new BitmapFactory.Options(); 
				bfopcion.inTargetDensity =EngineInDensity;
				Sprites[numerosprite]=BitmapFactory.decodeResource(LiveWallpaper.this.getResources(),recurso,bfopcion); 
				return true;
			}
			catch (Exception e) {
				return false;
			}
		}


		public boolean loadScaledSprite(int numerosprite,int recurso, int factorReduccion) {
			try {
				removeSprite(numerosprite);
				BitmapFactory.Options bfopcion = new BitmapFactory.Options();
				// factorReduccion is the subsample step, so 2 decodes half the width and half the
				// height.
				bfopcion.inSampleSize =factorReduccion;
				bfopcion.inTargetDensity =EngineInDensity;
				Sprites[numerosprite]=BitmapFactory.decodeResource(LiveWallpaper.this.getResources(),recurso,bfopcion); 
				return true;				}
			catch (Exception e) {
				return false;
			}
		}	

		public void drawSprite(int numero,int x,int y) {
			// engineCanvas is valid only while drawFrame holds the lock, so this must be called
			// from within painting.
			engineCanvas.drawBitmap(Sprites[numero], x, y, FiltroSprite);
		}


		/**
		 * Dibuja un sprite creado previamente
		 * @param numero   indice del grafico
		 * @param x    coordenada X del sprite
		 * @param y      coordenada Y del sprite
		 * @param position   punto de anclaje del grafico: 0 arriba-izquierda, 1 arriba-derecha,
		 * 2 abajo-izquierda, 3 abajo-derecha, 4 al centro, 5 arriba al centro, 6 abajo al centro.
		 */
		public void drawSprite(int numero,int x,int y,int position) {
			// Moves the anchor point back to the top-left corner: a 100x60 sprite drawn with
			// POS_CENTER at (500,300) lands at (450,270).
			switch (position) {
			case POS_UP_RIGHT:
				x-=Sprites[numero].getWidth();
				break;
			case POS_DOWN_LEFT:

				y-=Sprites[numero].getHeight();
				break;
			case POS_DOWN_RIGHT:
				x-=Sprites[numero].getWidth();
				y-=Sprites[numero].getHeight();
				break;
			case POS_CENTER:
				x-=Sprites[numero].getWidth()/2;
				y-=Sprites[numero].getHeight()/2;
				break;	
			case POS_UP_CENTER:
				x-=Sprites[numero].getWidth()/2;
				break;	
			case POS_DOWN_CENTER:
				x-=Sprites[numero].getWidth()/2; 
				y-=Sprites[numero].getHeight(); 
				break;	
			default:
				break;
			}
			drawSprite(numero, x, y);
		}




		/**	
		 * Dibuja un sprite en 3D con su textura ya cargada
		 * @param numero   numero del sprite
		 * @param x              coordenada X de la coordenada del sprite
		 * @param y              coordenada Y de la coordenada del sprite
		 * @param rotaX    rotacion del grafico en X. Puede ser negativa
		 * @param rotaY  rotacion del grafico en Y. Puede ser negativa
		 * @param rotaZ  rotacion del grafico en Z. Puede ser negativa
		 * @param sX    escalado en el eje X, donde 0 es no dibujado y 1 tamano normal
		 * @param sY      escalado en el eje Y, donde 0 es no dibujado y 1 tamano normal
		 * @param desX  desviacion del sprite en X para centrarlo
		 * @param desY         desviacion del sprite en Y para centrarlo
		 */
		public void draw3DSpriteTr(int numero, int x, int y, float rotaX,float rotaY,float rotaZ, float sX, float sY, float desX,float desY) { 
			int bitmapWidth=Sprites[numero].getWidth();
			int bitmapHeight=Sprites[numero].getHeight();
			// desX and desY are fractions of the bitmap size; 0.5,1 puts the anchor at the bottom
			// centre, as the background draw uses.
			int preCenterX=(int)(bitmapWidth*desX);
			int preCenterY=(int)(bitmapHeight*desY);    

			// save and restore keep rotations from building up in the shared camera. The matrix
			// applies in this order: move the anchor to the origin, rotate, scale, then move to
			// x,y.
			mCamera.save();
			mCamera.rotateX(rotaX);
			mCamera.rotateY(rotaY);
			mCamera.rotateZ(rotaZ);
			mCamera.getMatrix(mMatrix);
			mCamera.restore();
			mMatrix.preTranslate(-preCenterX,-preCenterY);
			mMatrix.postScale(sX,sY);
			mMatrix.postTranslate(x,y);

			engineCanvas.drawBitmap(Sprites[numero], mMatrix, FiltroSprite); 
		}



		/**
		 * Dibuja un sprite escalado con la matriz actual de la camara, sin rotarlo
		 * @param numero   numero del sprite
		 * @param x              coordenada X de la coordenada del sprite
		 * @param y              coordenada Y de la coordenada del sprite
		 * @param sX    escalado en el eje X, donde 0 es no dibujado y 1 tamano normal
		 * @param sY      escalado en el eje Y, donde 0 es no dibujado y 1 tamano normal
		 * @param desX  desviacion del sprite en X para centrarlo
		 * @param desY         desviacion del sprite en Y para centrarlo
		 */
		public void draw3DSpriteFast(int numero, int x, int y, float sX, float sY, float desX,float desY) { 
			int bitmapWidth=Sprites[numero].getWidth();
			int bitmapHeight=Sprites[numero].getHeight();
			int preCenterX=(int)(bitmapWidth*desX);
			int preCenterY=(int)(bitmapHeight*desY);    

			// Uses the camera's current state without save or restore, so any rotation a caller
			// left on mCamera carries into this sprite.
			mCamera.getMatrix(mMatrix);
			mMatrix.preTranslate(-preCenterX,-preCenterY);
			mMatrix.postScale(sX,sY);
			mMatrix.postTranslate(x,y);
			engineCanvas.drawBitmap(Sprites[numero], mMatrix, FiltroSprite); 
		}	




		/**
		 * Se especifica un color para texto o dibujos vectoriales (Canvas) en formato ARGB (cada uno de los 4 x 255)
		 * @param alpha  Transparencia
		 * @param r              Cantidad de rojo
		 * @param g              Cantidad de verde
		 * @param b Cantidad de azul
		 */
		public void setColor(int alpha, int r, int g,int b) {
			MiColor.setARGB(alpha,r,g,b);  
		}

		/**
		 * Se especifica un color para texto o dibujos vectoriales (Canvas) en formato ARGB (cada uno de los 4 x 255)
		 * @param argb ColorInt
		 */	
		public void setColor(int argb) {
			// Unpacks a packed colour; 0x80FF0000 gives a = 128, r = 255, g = 0 and b = 0.
			final int a = (argb >> 24) & 0xFF;
			final int r = (argb >> 16) & 0xFF;
			final int g = (argb >>  8) & 0xFF;
			final int b = (argb      ) & 0xFF;
			MiColor.setARGB(a,r,g,b);  
		}

		/**
		 * Establecer el filtro para los gráficos usando multiplicación y adición,
		 * con cada componente de color por separado (0-255)
		 */
		public void setColorFilterMulAdd(int rmul,int gmul, int bmul, int rad,int gad, int bad) {
			// Packs the components as 0xRRGGBB. Values above 255 spill into the next channel,
			// because the shifted parts are added, not masked.
			int mul = (rmul<<16)+(gmul<<8)+bmul;
			int add = (rad<<16)+(gad<<8)+bad;
			LightingColorFilter filtro=new LightingColorFilter(mul, add);
			FiltroSprite.setColorFilter(filtro);
		}

		/**
		 *Establece el filtro para los gráficos a usar multiplicado y adición.
		 * Un ejemplo para añadirle un poco de azul y oscurecerlo un poco sería:
		 *setColorFilterMulAdd(0xF0F0FF,0x001020)
		 */
		public void setColorFilterMulAdd(int mul,int add) {
			LightingColorFilter filtro=new LightingColorFilter(mul, add);
			FiltroSprite.setColorFilter(filtro);
		}

		/**
		 * establece un filtro de multiplicación para los colores de los sprites
		 * @param fondo  Colores a multiplicar para los píxeles
		 */
		public void setColorFilterMul(int fondo) {
			// An add term of zero makes this a pure multiply: each channel is scaled by the
			// matching byte of fondo over 255.
			LightingColorFilter filtro=new LightingColorFilter(fondo, 0x00000000);
			FiltroSprite.setColorFilter(filtro);
		}

		/**
		* Establece un nuevo valor Alfa
		* @param alpha valor de transparencia 0-255
		*      
		*/
		public void setAlpha(int alpha) {
			FiltroSprite.setAlpha(alpha);
		}

		/**
		 * resetea el filtro de color para los gráficos. lo deja vacio.
		 */
		public void resetColorFilterMulAdd() {
			// A null filter draws sprites with their own colours again.
			FiltroSprite.setColorFilter(null);
		}

		/**
		 * Establece si los gráficos que se dibujarán serán antialias o no. esto es, que paintase con suavizado o no
		 * @param antialias true si es con el suavizado o false para no utilizarlo
		 */
		public void setAntialias(boolean antialias) {
			MiColor.setAntiAlias(antialias);
		}




		// ************************************* Routines DE MUSICA **********************************************

		/**
		 * Carga una determinada música.
		 */
		public boolean loadMusic(int numeromusica,int recurso) {  
			try {
				// Only stores the resource id; an index outside 0..4 throws and returns false.
				Music[numeromusica]=recurso;
				return true;
			}
			catch (Exception e) {
				return false;
			}
		}


		public void playMusic(int numeromusica,boolean loop,int volumen) { 
			// Any playing track is stopped first; the new player is created from the stored id and
			// starts at once.
			if (musicplaying==true) {
				mPlayer.stop();
			}
			mPlayer=MediaPlayer.create(LiveWallpaper.this.getBaseContext(),Music[numeromusica]);

			mPlayer.setVolume(volumen, volumen);	
			mPlayer.setLooping(loop); // Set looping 
			mPlayer.start(); 
			musicplaying=true;
		}	

		public void stopMusic() { 
			// The flag is cleared even when nothing was playing, so calling this repeatedly does
			// nothing more.
			if (musicplaying==true) {
				mPlayer.stop();
			}
			musicplaying=false;
		}

	}
}
