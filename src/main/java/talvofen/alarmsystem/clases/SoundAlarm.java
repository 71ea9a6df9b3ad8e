/*
 * One entry of the alarm sound list. toString returns the name, so spinners and printed lists show
 * it, e.g. two sounds print as [Alarm1, Alarm2].
 */
package talvofen.alarmsystem.clases;

/** Un sonido de alarma de assets: el nombre es el archivo sin ".mp3". */
public class SoundAlarm {

	private int id;
	private String nombre;
	private String file;

	public SoundAlarm(int id, String nombre, String file) {
		this.id = id;
		this.nombre = nombre;
		this.file = file;
	}

	public String getNombre() {
		return nombre;
	}

	@Override
	public String toString() {
		return nombre;
	}
}
