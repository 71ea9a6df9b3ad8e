/*
 * Runs the periodic security photo. Every start schedules the next start with the AlarmManager. A
 * start that carries the turn flag, finds a camera set through setmCamera and has KEY_CAMERA at
 * "SI" starts the preview and shoots. The JPEG then reaches onPictureTaken, which saves the file,
 * records it in MainActivity.list_photoenvio and starts task_subirFoto to post it. Each step is
 * announced through aviso. The camera, alarm manager and pending intent are static, so setmCamera
 * and cancelAlarm work without a service instance.
 */
package talvofen.alarmsystem;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

import talvofen.alarmsystem.clases.Constantes;
import talvofen.alarmsystem.clases.PhotoEnvioVO;
import talvofen.alarmsystem.clases.RestClient;
import talvofen.util.Util;

/**
 * Security camera: every MainActivity.cam_time minutes the AlarmManager starts this service again
 * for a turn; with the camera option on and a camera handed in, it takes a photo, saves it under
 * Constantes.RUTA_COMPLETA and uploads it, telling MainActivity each step.
 */
public class PhotoService extends Service implements Camera.PictureCallback {

    /**
     * Only the schedule's own intents carry this extra. A start without it only arms the next turn
     * and takes no photo.
     */
    private static final String TURNO = "turno";
    /**
     * Shared by every start and by the picture callback. It stays null until setmCamera is called,
     * and while it is null turns skip the photo.
     */
    private static Camera mCamera;
    /**
     * These two are kept statically so that cancelAlarm, which has no service instance, can cancel
     * the last scheduled turn. Both stay null until the first onStartCommand, and until then
     * cancelAlarm does nothing.
     */
    private static AlarmManager alarmManager;
    private static PendingIntent pendingIntent;

    public static void setmCamera(Camera camera) {
        mCamera = camera;
    }

    /**
     * Cancels only the pending turn. A photo already being taken or uploaded still completes, and
     * the next onStartCommand schedules again.
     */
    public static void cancelAlarm() {
        if (alarmManager != null && pendingIntent != null) {
            alarmManager.cancel(pendingIntent);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound, so binding returns null.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // el siguiente turno, con el tiempo de camara de ahora
        alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // The request code and target are the same every time, and FLAG_UPDATE_CURRENT replaces
        // the existing PendingIntent instead of adding another. So at most one turn is ever
        // pending.
        pendingIntent = PendingIntent.getService(this, 0, new Intent(this, PhotoService.class).putExtra(TURNO, true),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // set is one-shot, so the chain of turns continues only because every start, photo or not,
        // schedules the next one. cam_time is read at each start, so a change applies from the
        // next turn. Example: cam_time 15 gives 15 * 60000 = 900000 ms from now, and RTC_WAKEUP
        // wakes the device for it.
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + MainActivity.cam_time * 60000L, pendingIntent);

        // A null intent comes from the system recreating the sticky service. That case, a start
        // without the turn flag, and a disabled camera option all only reschedule.
        if (intent != null && intent.getBooleanExtra(TURNO, false) && mCamera != null
                && Util.cargarPreferencia("KEY_CAMERA", "NO", getApplicationContext()).equals("SI")) {
            aviso("taking_photo", R.string.taking_picture);
            try {
                // The Camera API needs a running preview for takePicture. Only the JPEG callback
                // is passed, so onPictureTaken receives compressed bytes. If either call throws,
                // the error is only printed and no notice follows "taking_photo".
                mCamera.startPreview();
                mCamera.takePicture(null, null, this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // START_STICKY lets the system recreate the service after it is killed, delivering the
        // null intent handled above.
        return START_STICKY;
    }

    /**
     * Called once the JPEG is ready. The timestamp is taken here, when the photo exists, and
     * Locale.US keeps its digits the same on every device.
     */
    public void onPictureTaken(byte[] data, Camera camera) {
        String fecha = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        // FileOutputStream does not create folders. If the folder is missing it throws, and the
        // error branch below runs.
        File foto = new File(Constantes.RUTA_COMPLETA, "IMG_" + System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream fos = new FileOutputStream(foto);
            fos.write(data);
            fos.close();
            // The preview stops after each picture. Restarting it keeps the camera ready for the
            // next turn.
            camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
            aviso("send_photo_err", R.string.photo_not_sent);
            // Without a saved file there is nothing to list or upload, so the turn ends with only
            // the error notice.
            return;
        }
        if (MainActivity.list_photoenvio != null) {
            // The id is the next position, e.g. 3 entries give id 4. The user id comes from the
            // stored KEY_IDUSUARIO, which is "-1" until one is stored.
            MainActivity.list_photoenvio.add(new PhotoEnvioVO(MainActivity.list_photoenvio.size() + 1, foto.getPath(), fecha,
                    Long.parseLong(Util.cargarPreferencia("KEY_IDUSUARIO", "-1", getApplicationContext()))));
        }
        aviso("send_photo_pend", R.string.sending_photo);
        // The upload runs off the main thread. It sends the same JPEG bytes as one Base64 string,
        // and NO_WRAP leaves out line breaks.
        new task_subirFoto().execute(Base64.encodeToString(data, Base64.NO_WRAP));
    }

    /** Estado de la camara para MainActivity, solo dentro de la app. */
    private void aviso(String estado, int texto) {
        // The extra's key names the step and its value is the localized text, so a listener tells
        // the steps apart by which key is present.
        Intent intent = new Intent("talvofen.alarmsystem");
        intent.setPackage(getApplicationContext().getPackageName());
        intent.putExtra(estado, getString(texto));
        getApplicationContext().sendBroadcast(intent);
    }

    /**
     * Posts one photo and returns the server's status code. Any exception becomes -4, which
     * onPostExecute treats like every other result except 1.
     */
    class task_subirFoto extends AsyncTask<String, Void, Integer> {
        @Override
        protected Integer doInBackground(String... foto) {
            try {
                // The request is one JSON object: the function name, the stored user id,
                // MainActivity.pass and the Base64 photo as the third parameter.
                JSONObject json = new JSONObject();
                json.put("funcion", "subir_foto");
                json.put("param", Util.cargarPreferencia("KEY_IDUSUARIO", "-1", getApplicationContext()));
                json.put("param2", MainActivity.pass);
                json.put("param3", foto[0]);
                HttpParams httpParams = new BasicHttpParams();
                // Allows 30 s to connect and 30 s between reads. A timeout throws into the -4
                // path.
                HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
                HttpConnectionParams.setSoTimeout(httpParams, 30000);
                HttpClient httpclient = new DefaultHttpClient(httpParams);
                HttpPost request = new HttpPost("http://photos.example/ws_funciones_al.php");
                // la foto va solo en el cuerpo: en la cabecera "json" no cabe
                request.setEntity(new ByteArrayEntity(json.toString().getBytes("UTF8")));
                // The reply is read whole as text, and only the part before the first "|" is
                // parsed, so "1|..." gives 1. A reply without "|" is parsed whole, and a
                // non-number throws into the -4 path.
                HttpResponse response = httpclient.execute(request);
                String result = RestClient.convertStreamToString(response.getEntity().getContent());
                return Integer.parseInt(result.split("\\|")[0].trim());
            } catch (Exception e) {
                e.printStackTrace();
                return -4;
            }
        }

        @Override
        protected void onPostExecute(Integer ret) {
            // Runs on the main thread, and only 1 counts as sent.
            if (ret == 1) {
                aviso("send_photo_ok", R.string.photo_sent);
            } else {
                aviso("send_photo_err", R.string.photo_not_sent);
            }
        }
    }
}
