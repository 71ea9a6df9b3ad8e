/*
 * Static helpers shared by screens and services: string preferences, an external-storage check,
 * hiding the keyboard, toasts and date reformatting. Every preference is stored as text, including
 * numbers and flags such as "SI", "NO" or "55". init creates the single instance at most once, and
 * getInstanceUtil returns null until it has run.
 */
package talvofen.util;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.WindowManager;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Locale;

/** Utilidades de la app: preferencias, almacenamiento externo, teclado, avisos y fechas. */
public class Util {

	private static Util instanceUtil;

	public static void init(Context context) {
		if (instanceUtil == null) {
			instanceUtil = new Util();
		}
	}

	public static Util getInstanceUtil() {
		return instanceUtil;
	}

	public static String cargarPreferencia(String key, String valorPorDefecto, Context context) {
		// Returns the default only when the key was never stored. All screens and services share
		// these default preferences.
		return PreferenceManager.getDefaultSharedPreferences(context).getString(key, valorPorDefecto);
	}

	public static void guardarPreferencia(String key, String valor, Context context) {
		// commit writes synchronously, so a read right afterwards, as the tests do, already sees
		// the value.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, valor).commit();
	}

	/** true si el almacenamiento externo esta montado y se puede escribir. */
	public static boolean checkExternalMedia() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static void ocultarTecladoVirtual(Context context, Activity activity) {
		// Only sets the window's input mode, which keeps the keyboard hidden when this window
		// gains focus.
		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	/** duracion -1: la duracion corta por defecto. */
	public static Toast getToast(String texto, int duracion, Context context) {
		// Any other value passes straight through, so callers give Toast.LENGTH_SHORT or
		// Toast.LENGTH_LONG.
		return Toast.makeText(context, texto, duracion == -1 ? Toast.LENGTH_SHORT : duracion);
	}

	/** La fecha del servidor (yyyy-MM-dd HH:mm:ss) como dd/MM/yyyy HH:mm; si no se entiende, tal cual. */
	public static String procesaFecha(String fecha) {
		try {
			// Both formats use Locale.US, so parsing does not depend on the device language, and
			// the seconds are dropped. A null or malformed input makes parse throw, and the catch
			// returns the input itself, null included.
			return new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.US)
					.format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(fecha));
		} catch (Exception e) {
			return fecha;
		}
	}
}
