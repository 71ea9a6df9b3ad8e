/*
 * Checks the timed photo cycle. With the camera option on, each due alarm starts PhotoService. The
 * service takes a picture, writes it under Constantes.RUTA_COMPLETA, uploads it to the backend and
 * updates the main screen's status texts and arrow icon. setUp saves the option before launch and
 * runs the service start that launch queued; each test then fires the next scheduled alarm through
 * turn. A wrong stored device id forces a refused upload, and switching the option off shows that
 * no photo is taken.
 */
package talvofen.alarmsystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import talvofen.alarmsystem.clases.Constantes;
import talvofen.util.Util;

@RunWith(RobolectricTestRunner.class)
public class PhotoServiceTest {
    private Application app;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        app = Phone.setUp();
        // Set before launch, so the camera preview is already active when the first test checks
        // that it is visible.
        Util.guardarPreferencia("KEY_CAMERA", "SI", app);
        main = Phone.launch().get();
        Phone.runStartedPhotoService(app);
    }

    @Test
    public void turnTakesSavesAndSendsPhoto() {
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_camera_preview).getVisibility());
        assertEquals(main.getString(R.string.security_camera_is_active), text(R.id.textView_status_camera_takepicture));

        turn();
        // The first entry of the app's list of photos to send; its path shows where the picture
        // was written.
        File photo = new File(MainActivity.list_photoenvio.get(0).getFilepath());
        assertTrue(photo.exists());
        assertEquals(new File(Constantes.RUTA_COMPLETA), photo.getParentFile());
        assertEquals(main.getString(R.string.taking_picture), text(R.id.textView_status_camera_takepicture));
        assertEquals(main.getString(R.string.photo_sent), text(R.id.textView_status_camera_sendphoto));
        assertEquals(R.drawable.send_on_ok, shadowOf(((ImageView) main.findViewById(R.id.imageView1_arrow)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void refusedUploadShowsError() {
        // No device with id 999 exists in the backend that setUp emptied, so find returns null and
        // subir_foto answers -1. The screen shows this as not sent, with the error arrow.
        Util.guardarPreferencia("KEY_IDUSUARIO", "999", app);

        turn();
        assertEquals(main.getString(R.string.photo_not_sent), text(R.id.textView_status_camera_sendphoto));
        assertEquals(R.drawable.send_on_err, shadowOf(((ImageView) main.findViewById(R.id.imageView1_arrow)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void cameraOptionOffTakesNoPhoto() {
        // Switched off after launch, while the service is already running, so the next turn has to
        // honour the new value.
        Util.guardarPreferencia("KEY_CAMERA", "NO", app);

        turn();
        assertTrue(MainActivity.list_photoenvio.isEmpty());
        // The status keeps the text it had at startup, because no picture was taken.
        assertEquals(main.getString(R.string.security_camera_is_active), text(R.id.textView_status_camera_takepicture));
    }

    /** The AlarmManager's next turn comes due: Android starts the service with its intent. */
    private void turn() {
        ShadowAlarmManager.ScheduledAlarm next = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        // The alarm must be due cam_time minutes ahead: cam_time 5 gives 300000 ms, allowing 5000
        // ms for time that passed since it was scheduled.
        assertEquals(MainActivity.cam_time * 60000L, next.getTriggerAtMs() - System.currentTimeMillis(), 5000);
        // Replays the PendingIntent's saved intent as a new start, with startId 2 following
        // setUp's first start; idling then delivers the results posted to the main looper.
        Robolectric.buildService(PhotoService.class, shadowOf(next.operation).getSavedIntent()).create().startCommand(0, 2);
        Phone.idle();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }
}
