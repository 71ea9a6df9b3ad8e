/*
 * Record of one saved photo, built by PhotoService after writing the file. Only the path and date
 * have getters.
 */
package talvofen.alarmsystem.clases;

/** Una foto de la camara de seguridad: su ruta, su fecha y el usuario que la envia. */
public class PhotoEnvioVO {

	private int id;
	private String filepath;
	private String date;
	private long user_id;

	public PhotoEnvioVO(int id, String filepath, String date, long user_id) {
		this.id = id;
		this.filepath = filepath;
		this.date = date;
		this.user_id = user_id;
	}

	public String getFilepath() {
		return filepath;
	}

	public String getDate() {
		return date;
	}
}
