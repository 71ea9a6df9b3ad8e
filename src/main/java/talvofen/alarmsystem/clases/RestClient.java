/*
 * Reads a whole response body into a string, used for PhotoService's upload reply.
 */
package talvofen.alarmsystem.clases;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class RestClient {
	/** La respuesta del servidor como texto, tal como llega. */
	public static String convertStreamToString(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		try {
			// Reads in 4096-byte chunks until end of stream. Decoding once at the end means a
			// UTF-8 character split across two chunks still comes out whole.
			while ((n = is.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		} finally {
			// Closes the stream even when a read throws, and the exception still reaches the
			// caller.
			is.close();
		}
		return out.toString("UTF-8");
	}
}
