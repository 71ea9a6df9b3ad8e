/*
 * Base activity that stores itself in mContext before the platform's onCreate runs, so subclasses
 * have the field from their own onCreate onward.
 */
package talvofen.alarmsystem.clases;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/** Base de las pantallas de la app: guarda el contexto de la actividad. */
public class Actividad extends Activity {

	/**
	 * Static, so every screen reads and writes one shared flag.
	 */
	public static boolean appRunning;
	protected static final String TAG = "talvofen.alarmsystem";
	protected Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mContext = this;
		super.onCreate(savedInstanceState);
	}
}
