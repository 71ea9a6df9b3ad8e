/*
 * Holds the external-storage folder where PhotoService writes each photo. The path is built once,
 * when the class loads.
 */
package talvofen.alarmsystem.clases;

import android.os.Environment;

public class Constantes {
	/** Carpeta de la app en el almacenamiento externo, donde se guardan las fotos. */
	public static final String RUTA_COMPLETA = Environment.getExternalStorageDirectory().getAbsolutePath() + "/AlarmSystem/";
}
