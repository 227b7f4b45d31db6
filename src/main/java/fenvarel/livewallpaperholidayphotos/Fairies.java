/*
 * Runs a pool of glowing particles for the wallpaper and draws them from bitmap sprites. The
 * constructor loads the sprites into slots 1 to 6 and fills the fixed pool of particles.
 * setCoordenadas should be called before spawning, because spawn position and particle scale come
 * from the stored screen size. Each frame, mueveParticulas advances and expires particles and
 * pintaParticulas draws them. Both drawing methods share one Paint, whose color filter and alpha
 * are changed per particle and restored at the end.
 */
package fenvarel.livewallpaperholidayphotos;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.DisplayMetrics;

public class Fairies 
{
	public static final int POS_UP_LEFT=0;
	public static final int POS_UP_RIGHT=1;
	public static final int POS_DOWN_LEFT=2;
	public static final int POS_DOWN_RIGHT=3;
	public static final int POS_CENTER=4;
	public static final int POS_UP_CENTER=5;
	public static final int POS_DOWN_CENTER=6;
	
	/**
	 * Target density passed to the bitmap decoder, so every sprite is scaled as if for a
	 * high-density screen.
	 */
	private int EngineInDensity=DisplayMetrics.DENSITY_HIGH;
	/**
	 * MaxSprites can be used here before its declaration because it is a compile-time constant.
	 */
	private Bitmap[] Sprites=new Bitmap[MaxSprites];
	private static final int MaxSprites=10;
	private Resources resources=null;

	private int AnchoDevice=100;
	private int AltoDevice=100;
	
	private Paint MiColor;
	private Paint FiltroSprite;
	
	/**
	 * Shared by both draw methods. draw3DSpriteTr saves and restores the camera, so
	 * draw3DSpriteFast always reads an unrotated matrix.
	 */
	Camera mCamera = new Camera();
    Matrix mMatrix = new Matrix();
    
	Fairies(Resources res)
	{
		resources=res;
		
		MiColor=new Paint();
 		MiColor.setAntiAlias(true);
 		MiColor.setTextSize(10f);
 		MiColor.setARGB(255, 255, 255, 255);
 		
 		FiltroSprite=new Paint();
 		FiltroSprite.setAntiAlias(true);
 		FiltroSprite.setARGB(255, 255, 255, 255);
 		
 		loadSprite(1,R.drawable.particula2_100);
 		loadSprite(2,R.drawable.corazon1);
 		loadSprite(3,R.drawable.corazon2);
 		loadSprite(4,R.drawable.corazon3);
 		loadSprite(5,R.drawable.corazon4);
 		loadSprite(6,R.drawable.corazon5);
 		
 		// The particula field initializer has already run before this body, so the array exists
 		// here.
 		for(int aux=0;aux<MAXIMO_PARTICULAS;aux++)
 			particula[aux]=new Particula();
	}
	
	// SETEA LAS COORDENADAS DEL DISPOSITIVO
	public void setCoordenadas(int ancho, int alto, int min, int max)
	{
		AnchoDevice=ancho;
		AltoDevice=alto;
		MinDevice=min;
		MaxDevice=max;
	}
	
	public int getRandomColor256()
	{
		// Math.random()*255 truncates to 0..254, so a channel never reaches 255.
		int a = 0xff << 24, // desired ALPHA << 24
        r = ((int)(Math.random() * 255)) << 16, // desired red << 16
        g = ((int)(Math.random() * 255)) << 8, // desired green << 8
        b = ((int)(Math.random() * 255)); // desired blue

		int color = a | r | g | b;
		return color;
	}
	
	public int getRandomColorHigh128()
	{
		// Each channel falls in 128..254.
		int a = 0xff << 24, // desired ALPHA << 24
        r = (128+((int)(Math.random() * 127))) << 16, // desired red << 16
        g = (128+((int)(Math.random() * 127))) << 8, // desired green << 8
        b = (128+((int)(Math.random() * 127))); // desired blue

		int color = a | r | g | b;
		return color;
	}
	
	public int getRandomColorHigh64()
	{
		// Each channel falls in 192..254, giving near-white tints.
		int a = 0xff << 24, // desired ALPHA << 24
        r = (192+((int)(Math.random() * 63))) << 16, // desired red << 16
        g = (192+((int)(Math.random() * 63))) << 8, // desired green << 8
        b = (192+((int)(Math.random() * 63))); // desired blue

		int color = a | r | g | b;
		return color;
	}
	
	public int getRandomColorHighLimitado()
	{
		// Channels start in 150..254. Then with 90% probability one or two of them are forced down
		// to 100. For example, a draw of 0.5 falls in the 0.45..0.60 band and dims only blue.
		int a = 0xff << 24, // desired ALPHA << 24
        r = (150+((int)(Math.random() * 105))) << 16, // desired red << 16
        g = (150+((int)(Math.random() * 105))) << 8, // desired green << 8
        b = (150+((int)(Math.random() * 105))); // desired blue

		double probabilidad=Math.random();
		
		if(probabilidad<0.15)
		{
			r=100<<16;
			b=100;
		}
		else if(probabilidad<0.30)
			r=100<<16;
		else if(probabilidad<0.45)
			g=100<<8;
		else if(probabilidad<0.60)
			b=100;
		else if(probabilidad<0.75)
		{
			r=100<<16;
			g=100<<8;
		}
		else if(probabilidad<0.90)
		{
			g=100<<8;
			b=100;
		}
		
		int color = a | r | g | b;
		return color;
	}
	
	// MODELO PARTICULAS
	public static final int MAXIMO_PARTICULAS=100;
	public static final int Grafico_particula=1;
	
	private class Particula
	{
		boolean creada=false;
		int tipo;
		int tiempo;
		int maxtiempo;
		int rgb;
		float x;
		float y;
		float vx;
		float vy;
		float size;
	}
	
	/**
	 * Fixed pool: particles are reused by toggling creada, never reallocated.
	 */
	Particula[] particula=new Particula[MAXIMO_PARTICULAS];
	/**
	 * Round-robin cursor, so a search for a free slot starts just after the last one used.
	 */
	private int lastParticulaCreada=0;
	public int graficoParticula=Grafico_particula-1;
	private int MinDevice=100;
	private int MaxDevice=100;
	
	/**
	 * Scans at most one full lap of the pool. If every slot is busy, the request is dropped
	 * silently. The cursor still moves on.
	 */
	void creaParticula(int tipo, int maxtiempo, int rgb, float x, float y, float vx, float vy, float size)
	{
		for(int nn=0;nn<MAXIMO_PARTICULAS;nn++)
		{
			lastParticulaCreada=(lastParticulaCreada+1)%MAXIMO_PARTICULAS;
			
			Particula p = particula[lastParticulaCreada];
			
			if(!p.creada)
			{
				p.tipo=tipo;
				p.tiempo=0;
				p.maxtiempo=maxtiempo;
				p.rgb=rgb;
				
				p.x=x;
				p.y=y;
				p.vx=vx;
				p.vy=vy;
				p.size=size;
				
				p.creada=true;
				
				break;
			}
		}
	}
	
	void mueveParticulas(long contadorCiclos)
	{
		Particula p;
		
		for(int n=0; n<MAXIMO_PARTICULAS;n++)
		{
			p=particula[n];
			
			if(p.creada)
			{
				p.tiempo++;
				p.x+=p.vx;
				p.y+=p.vy;
				
				// Expiry only frees the slot. It is refilled by a later creaParticula call.
				if(p.tiempo>=p.maxtiempo)
					p.creada=false;
			}
		}
	}
	
	void pintaParticulas(Canvas c, long contadorCiclos)
	{
		Particula p;
		int tipo;
		int xx;
		
		// Starts from full opacity. The fade below lowers alpha on the shared Paint per particle.
		setAlpha(255);
		
		for(int n=0; n<MAXIMO_PARTICULAS;n++)
		{
			p=particula[n];
			
			if(p.creada)
			{
				tipo=p.tipo;
				switch(tipo)
				{
					case Grafico_particula:
						float sizeAux;
						//PERSONALIZA EL COLOR DE LA PARTICULA
						setColorFilterMulAdd(p.rgb, 0x000000);
						xx=255;
						
						//CONSIGUE UN FADE OUT PARA LAS PARTICULAS
						if(p.tiempo>=(p.maxtiempo-10))
							xx=(p.maxtiempo-p.tiempo)*25;
						
						if(xx>255)
							xx=255;
						setAlpha(xx);
						
						//CONSIGUE QUE LA PARTICULA CREZCA Y DECREZCA
						sizeAux=p.size;
						// Size rises linearly to p.size at mid-life, then falls back to zero. With
						// maxtiempo 40 and tiempo 10, size is 10*size/20, half the full size.
						if(p.tiempo<p.maxtiempo/2)
							sizeAux=(p.tiempo*sizeAux)/(p.maxtiempo/2);
						else
							sizeAux=((p.maxtiempo-p.tiempo)*sizeAux)/(p.maxtiempo/2);
						
						//PINTA LA PARTICULA
						draw3DSpriteFast(c,graficoParticula+1, (int)(p.x), (int)(p.y), sizeAux, sizeAux, 0.5f, 0.5f);
						break;						
				}
			}
		}
		// Clears the per-particle tint and alpha so later sprite draws on the same Paint are
		// unaffected.
		resetColorFilterMulAdd();
		setAlpha(255);
	}
	
	void creaParticulaPantalla()
	{
		//CREA PARTICULA EN UNA POSICION ALEATORIA DE LA PANTALLA
		int x=(int)(Math.random()*AnchoDevice);
		int y=(int)(Math.random()*AltoDevice);
		
		creaParticula(x,y);
	}
	
	void creaParticula(int x, int y)
	{
		// Scales speed and size to the larger screen side. With MaxDevice 1600, scaleM is 2.
		float scaleM=(float)MaxDevice/800;
		
		// Lifetime is 20..99 ticks. Each velocity axis is -5..5 times scaleM and size is 0.2..0.7
		// times scaleM.
		creaParticula(Grafico_particula,						//TIPO
				(int)(20+Math.random()*80),						//MAXTIEMPO
				0xFFFFDD,										//COLOR
				x, y,
				scaleM*(float)(Math.random()*10-5), scaleM*(float)(Math.random()*10-5),		//VELOCIDAD
				scaleM*(float)(Math.random()*0.5+0.2));						//SIZE      
	}
	
	public boolean removeSprite(int numerosprite)
	{
		boolean Salida=false;
		// An empty slot throws on access, and the catch turns that into a false return.
		try
		{
			if(!Sprites[numerosprite].isRecycled())
				Sprites[numerosprite].recycle();
			
			Salida=true;
		}
        catch (Exception e) {Salida=false;}
		
		return Salida;
	}
	
	public int getSpriteWidth(int numerosprite)
	{
		return Sprites[numerosprite].getWidth();
	}
	
	public int getSpriteHeight(int numerosprite)
	{
		 return Sprites[numerosprite].getHeight();
	}
	
	public boolean loadSprite(int numerosprite, int recurso)
	{
		boolean Salida=false;
		try
		{
			//SI EXISTE LO CIERRA
			removeSprite(numerosprite);
			
			//CARGA EN UN OBJETO BITMAPFACTORY
			BitmapFactory.Options bfopcion = new BitmapFactory.Options();
			bfopcion.inTargetDensity= EngineInDensity;
			
			Sprites[numerosprite]=BitmapFactory.decodeResource(resources, recurso, bfopcion);
			Salida=true;
		}
        catch (Exception e) {Salida=false;}
		
		return Salida;
	}
	
	// PINTA LA IMAGEN CON TRANSPARENCIA
	public void draw3DSpriteTr(Canvas c, int numero, int x, int y, float rotaX, float rotaY, float rotaZ, float sX, float sY, float desX, float desY)
	{	      	        
	    //GUARDA EL WIDTH Y EL HEIGH
	    int bitmapWidth=Sprites[numero].getWidth();
	    int bitmapHeight=Sprites[numero].getHeight();
	    
	    // desX and desY are fractions of the bitmap size. With 0.5 the anchor is the bitmap's
	    // center.
	    int preCenterX=(int)(bitmapWidth*desX);
	    int preCenterY=(int)(bitmapHeight*desY);
	        
	    // save and restore leave the camera unrotated after building the matrix.
	    mCamera.save();
	    mCamera.rotateX(rotaX);
	    mCamera.rotateY(rotaY);
	    mCamera.rotateZ(rotaZ);
	    mCamera.getMatrix(mMatrix);
	    mCamera.restore();
	    
	    // Moving the anchor to the origin first makes rotation and scale pivot around it. The
	    // final translate then places the anchor at x,y.
	    mMatrix.preTranslate(-preCenterX,-preCenterY);
	    mMatrix.postScale(sX, sY);
	    mMatrix.postTranslate(x,y);
	    
	    c.drawBitmap(Sprites[numero], mMatrix, FiltroSprite);
	}
	
	// PINTA LA IMAGEN SIN ROTACION
	public void draw3DSpriteFast(Canvas c, int numero, int x, int y, float sX, float sY, float desX, float desY)
	{	      	        
	    //GUARDA EL WIDTH Y EL HEIGH
	    int bitmapWidth=Sprites[numero].getWidth();
	    int bitmapHeight=Sprites[numero].getHeight();
	    
	    int preCenterX=(int)(bitmapWidth*desX);
	    int preCenterY=(int)(bitmapHeight*desY);
	        
	    mCamera.getMatrix(mMatrix);
	    
	    mMatrix.preTranslate(-preCenterX,-preCenterY);
	    mMatrix.postScale(sX, sY);
	    mMatrix.postTranslate(x,y);
	    
	    c.drawBitmap(Sprites[numero], mMatrix, FiltroSprite);
	}
	
	//PERSONALIZA EL COLOR
	public void setColorFilterMulAdd(int rgb, int rgb2)
	{	
		// Multiplies each sprite channel by rgb and adds rgb2. An add of 0 gives a pure tint.
		LightingColorFilter filtro=new LightingColorFilter(rgb, rgb2);
		FiltroSprite.setColorFilter(filtro); 
	}
	
	//PERSONALIZA ALPHA
	public void setAlpha(int alpha)
	{
		FiltroSprite.setAlpha(alpha);
	}
		
	public void resetColorFilterMulAdd()
	{		
		FiltroSprite.setColorFilter(null);
	}
	
	//PERSONALIZA ANTIALIAS
	public void setAntialias(boolean antialias)
	{
		// Affects only MiColor, not FiltroSprite, which draws the sprites.
		MiColor.setAntiAlias(antialias);
	}
}
