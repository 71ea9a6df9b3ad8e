// Stand-in for the app's backend, which can't be had here: ws_funciones_al.php (registro, subir_foto,
// obtener_cam) and the photo files, served by the JDK's own HTTP server on 127.0.0.1 port 80. It keeps
// the devices, their passwords and their photos in memory while it runs. stubs/hosts points
// registro.example and photos.example at this machine.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

import org.json.JSONException;
import org.json.JSONObject;

public class Backend {

    static class Device {
        final int id;
        final String androidId;
        String paquete, password;
        final List<String> rutas = new ArrayList<>();
        final List<String> fechas = new ArrayList<>();

        Device(int id, String androidId) {
            this.id = id;
            this.androidId = androidId;
        }
    }

    private static HttpServer server;
    private static final Map<Integer, Device> devices = new HashMap<>();
    private static final Map<String, byte[]> photos = new HashMap<>();

    /** Starts the server with nothing stored; does nothing when it is already running. */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        devices.clear();
        photos.clear();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/", Backend::handle);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = exchange.getRequestBody().readAllBytes();
        byte[] answer;
        String type = "text/plain; charset=utf-8";
        synchronized (Backend.class) {
            if (path.equals("/ws_funciones_al.php")) {
                try {
                    answer = funcion(new JSONObject(new String(body, StandardCharsets.UTF_8))).getBytes(StandardCharsets.UTF_8);
                } catch (JSONException e) {
                    throw new IOException(e);
                }
            } else {
                answer = photos.get(path.substring(1));
                type = "image/jpeg";
            }
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(answer == null ? 404 : 200, answer == null ? -1 : answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (answer != null) {
                out.write(answer);
            }
        }
    }

    private static String funcion(JSONObject p) {
        String funcion = p.optString("funcion");
        if (funcion.equals("registro")) {
            Device device = null;
            for (Device d : devices.values()) {
                if (d.androidId.equals(p.optString("param"))) {
                    device = d;
                }
            }
            if (device == null) {
                device = new Device(devices.size() + 1, p.optString("param"));
                devices.put(device.id, device);
            }
            device.paquete = p.optString("param2");
            device.password = p.optString("param3");
            return "1|Device registered|" + device.id;
        }
        Device device = find(funcion.equals("subir_foto") ? p.optString("param") : p.optString("param2"),
                funcion.equals("subir_foto") ? p.optString("param2") : p.optString("param3"));
        if (device == null) {
            return "-1|Invalid device id or password";
        }
        if (funcion.equals("subir_foto")) {
            String ruta = "fotos/" + device.id + "/" + (device.rutas.size() + 1) + ".jpg";
            photos.put(ruta, Base64.getDecoder().decode(p.optString("param3")));
            device.rutas.add(ruta);
            device.fechas.add(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            return "1|" + ruta;
        }
        if (funcion.equals("obtener_cam")) {
            StringJoiner fotos = new StringJoiner("|", "1|", "");
            for (int i = 0; i < device.rutas.size(); i++) {
                fotos.add(String.join("=#=", String.valueOf(i + 1), device.rutas.get(i), String.valueOf(device.id),
                        device.fechas.get(i), device.androidId, device.paquete, String.valueOf(device.id)));
            }
            return fotos.toString();
        }
        return "-1|Unknown function";
    }

    private static Device find(String id, String password) {
        try {
            Device device = devices.get(Integer.parseInt(id.trim()));
            return device != null && device.password.equals(password) ? device : null;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
