package fenvarel.livewallpaperholidayphotos;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.OutputStreamWriter;

/**
 * The wallpaper's settings screen. Every preference lives in LiveWallpaper.SHARED_PREFS_NAME, so
 * a running engine applies each change through its listener. The chosen photo's path goes into
 * filePathSeleccionFoto1, which the engine checks on every frame, and into the private file
 * "pathcf1", which a new engine reads when it starts.
 */
public class LiveWallpaperSettings extends PreferenceActivity {

	public static String filePathSeleccionFoto1="";

	private static final int SELECCION_FOTO1=1;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		getPreferenceManager().setSharedPreferencesName(LiveWallpaper.SHARED_PREFS_NAME);
		addPreferencesFromResource(R.xml.livewallpaper_settings);

		findPreference("livewallpaper_foto1").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				Intent galeria=new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(galeria, SELECCION_FOTO1);
				return true;
			}
		});
	}

	/**
	 * Resolves the picked image to its file path through MediaStore's DATA column. A cancelled
	 * pick, or a query that finds no row, changes nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode!=SELECCION_FOTO1 || resultCode!=RESULT_OK || data==null || data.getData()==null) return;

		String path=null;
		Cursor cursor=getContentResolver().query(data.getData(), new String[] {MediaStore.Images.Media.DATA}, null, null, null);
		if (cursor!=null) {
			if (cursor.moveToFirst()) path=cursor.getString(0);
			cursor.close();
		}
		if (path==null) return;

		filePathSeleccionFoto1=path;
		try {
			OutputStreamWriter osw=new OutputStreamWriter(openFileOutput("pathcf1", MODE_PRIVATE));
			osw.write(path);
			osw.close();
		}
		catch (IOException e) { }
	}
}
