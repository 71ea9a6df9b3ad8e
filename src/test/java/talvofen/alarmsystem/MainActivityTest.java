/*
 * Robolectric tests of the main screen and its services, each on a fresh app from Phone.setUp.
 * They cover start-up registration, the missing-storage exit, the arm and disarm tones, and shake
 * detection against the sensitivity. They also cover SMS on alarm, disarming by a call from a
 * saved number, the flashlight, hiding, the exit that stops services and the photo schedule, and
 * the md5 and contact helpers. Phone drives the app: launch starts the main screen, idle runs
 * queued main-thread work, and alarmService rings the alarm directly.
 */
package talvofen.alarmsystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import backend.Backend;
import talvofen.util.Util;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = Phone.setUp();
    }

    @Test
    public void startShowsMainScreenRegistersAndStartsServices() {
        MainActivity main = Phone.launch().get();

        // Nothing is stored, so the camera shows as off.
        assertEquals(main.getString(R.string.camera_off),
                ((TextView) main.findViewById(R.id.textView_status_camera_takepicture)).getText().toString());
        assertEquals("[Alarm1, Alarm2]", MainActivity.listSoundAlarms.toString());
        // PhotoService is started and a service connection is bound.
        assertEquals(PhotoService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertFalse(shadowOf(app).getBoundServiceConnections().isEmpty());
        // Registration with the running Backend stores the flag and user id "1". The password is
        // the first six characters of the device's ANDROID_ID.
        assertEquals("true", Util.cargarPreferencia("REGISTRADO", "false", app));
        assertEquals("1", Util.cargarPreferencia("KEY_IDUSUARIO", "", app));
        assertEquals(Phone.ANDROID_ID.substring(0, 6), MainActivity.pass);
    }

    @Test
    public void startWithServerDownStaysUnregistered() throws Exception {
        // With the server stopped, registration fails and the flag stays "false". The finally
        // block restarts the server so later tests can register.
        Backend.stop();
        try {
            Phone.launch();
            assertEquals("false", Util.cargarPreferencia("REGISTRADO", "false", app));
        } finally {
            Backend.start();
        }
    }

    @Test
    public void noSdCardTellsSoAndExits() {
        // MEDIA_REMOVED makes Util.checkExternalMedia false, so start-up shows the no-SD dialog.
        // OK then finishes the activity and leaves the exit dialog as the latest one.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        MainActivity main = Phone.launch().get();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getShownDialogs().get(0);
        assertEquals(main.getString(R.string.no_sd_card_available), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Phone.idle();
        assertTrue(main.isFinishing());
        assertEquals(main.getString(R.string.exit_), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void armAndDisarmPlayTonesAndDisarmStopsRinging() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Records every MediaPlayer created, so the tones can be found among them by resource and
        // state.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        MainActivity main = Phone.launch().get();
        ToggleButton toggle = main.findViewById(R.id.togglebutton);

        // Arming plays alarm_on; ringing then sets isPlaying.
        toggle.performClick();
        assertTrue(played(players, R.raw.alarm_on));
        Phone.alarmService.playAlarm();
        assertTrue(MainActivity.isPlaying);

        // Disarming plays alarm_off, stops the ringing and releases the alarm player, which leaves
        // it in END.
        toggle.performClick();
        assertTrue(played(players, R.raw.alarm_off));
        assertFalse(MainActivity.isPlaying);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(MainActivity.mp).getState());
    }

    @Test
    public void shakeWhileArmedRingsChosenSoundAtVolume() throws Exception {
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset at " + offset);
        MainActivity main = Phone.launch().get();

        // A shake while disarmed rings nothing.
        shake(main);
        assertFalse("disarmed", MainActivity.isPlaying);
        ((ToggleButton) main.findViewById(R.id.togglebutton)).performClick();
        // A huge sensitivity puts the same shake under the threshold, and 1 puts it over.
        MainActivity.sensibility = 1000000;
        shake(main);
        assertFalse("under the sensitivity", MainActivity.isPlaying);

        MainActivity.sensibility = 1;
        shake(main);
        assertTrue(MainActivity.isPlaying);
        // With nothing stored, the ring is expected to loop Alarm1 at player volume 0.2 and set
        // the music stream to 3.
        ShadowMediaPlayer player = shadowOf(MainActivity.mp);
        assertEquals(DataSource.toDataSource("asset at " + app.getAssets().openFd("Alarm1.mp3").getStartOffset()),
                player.getDataSource());
        assertTrue(MainActivity.mp.isLooping());
        assertEquals(0.2f, player.getLeftVolume(), 0.001f);
        assertEquals(3, app.getSystemService(AudioManager.class).getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void alarmSendsSmsToEachSavedNumber() {
        Util.guardarPreferencia("KEY_SEND_SMS", "SI", app);
        // Slots 1 and 3 are filled and 2 is left empty, so exactly two messages are expected.
        Util.guardarPreferencia("KEY_CALLPHONE_1", "600111222", app);
        Util.guardarPreferencia("KEY_CALLPHONE_3", "600333444", app);
        Phone.launch();

        Phone.alarmService.playAlarm();
        Set<String> sent = new LinkedHashSet<>();
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // The SMS shadow keeps only the last message. The looper therefore runs one task at a
        // time, and each message is collected and cleared before the next can overwrite it.
        while (!looper.isIdle()) {
            looper.runOneTask();
            if (sms.getLastSentTextMessageParams() != null) {
                sent.add(sms.getLastSentTextMessageParams().getDestinationAddress() + " " + sms.getLastSentTextMessageParams().getText());
                sms.clearLastSentTextMessageParams();
            }
        }
        assertEquals(Set.of("600111222 ALARM!", "600333444 ALARM!"), sent);
    }

    @Test
    public void callFromSavedNumberDisarms() {
        Util.guardarPreferencia("KEY_CALLPHONE_2", "600222333", app);
        MainActivity main = Phone.launch().get();
        ToggleButton toggle = main.findViewById(R.id.togglebutton);
        toggle.performClick();
        Phone.alarmService.playAlarm();

        // An unknown number leaves the alarm armed and ringing.
        call("699999999");
        assertTrue(toggle.isChecked());
        assertTrue(MainActivity.isPlaying);

        // The saved number with an international prefix in front still matches, so it disarms and
        // stops the ring.
        call("+34600222333");
        assertFalse(toggle.isChecked());
        assertFalse(MainActivity.isPlaying);
    }

    @Test
    public void callBeforeAlarmServiceIsBoundDisarms() {
        Util.guardarPreferencia("KEY_CALLPHONE_2", "600222333", app);
        // The activity is only created, not started, so the alarm service is not bound yet. A call
        // from a saved number must still disarm.
        ToggleButton toggle = Robolectric.buildActivity(MainActivity.class).create().get().findViewById(R.id.togglebutton);
        toggle.performClick();

        call("600222333");
        assertFalse(toggle.isChecked());
    }

    @Test
    public void flashTurnsOnAndOffThroughBinder() {
        // Binds directly to get the service instance, without the main screen.
        AlarmService service = ((AlarmService.LocalBinder) Phone.alarmService.onBind(null)).getService();

        service.turnOnFlashLight();
        // Reads the private camera field to check torch mode and a running preview. Turning the
        // light off must release the camera.
        Camera cam = ReflectionHelpers.getField(service, "cam");
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, cam.getParameters().getFlashMode());
        assertTrue(shadowOf(cam).isPreviewing());

        service.turnOffFlashLight();
        assertTrue(shadowOf(cam).isReleased());
    }

    @Test
    public void hideGoesToHomeScreen() {
        MainActivity main = Phone.launch().get();

        Phone.button(main, R.string.hide).performClick();
        // Hide goes to the home screen without finishing, so the app keeps running.
        assertTrue(shadowOf(main).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertFalse(main.isFinishing());
    }

    @Test
    public void backAsksThenExitStopsServicesAndSchedule() {
        MainActivity main = Phone.launch().get();
        // Runs the PhotoService start that the main screen made, which schedules one turn.
        Phone.runStartedPhotoService(app);
        AlarmManager alarms = app.getSystemService(AlarmManager.class);
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());

        // Back only asks; the activity finishes after the positive button.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(main.isFinishing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Phone.idle();

        assertTrue(main.isFinishing());
        // Exit stops PhotoService and then AlarmService, in that order, and the photo schedule is
        // gone too.
        assertEquals(PhotoService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(AlarmService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
    }

    @Test
    public void md5AndContactIdFromNumber() {
        // Expects the lowercase hex MD5 digest of "abc".
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MainActivity.md5("abc"));
        // A fake contacts provider answers only for that one number, with a row whose second
        // column is the id. Any other number gets an empty cursor.
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                MatrixCursor cursor = new MatrixCursor(projection);
                if (uri.getLastPathSegment().equals("600111222")) {
                    cursor.addRow(new Object[] {"Ana", 42});
                }
                return cursor;
            }
            public String getType(Uri uri) { return null; }
            public Uri insert(Uri uri, ContentValues values) { return null; }
            public int delete(Uri uri, String selection, String[] args) { return 0; }
            public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        });

        assertEquals(42, MainActivity.getContactIDFromNumber("600111222", app));
    }

    /**
     * True when some player was created with that raw resource and is still playing.
     */
    private static boolean played(List<ShadowMediaPlayer> players, int raw) {
        for (ShadowMediaPlayer player : players) {
            if (player.getSourceResId() == raw && player.getState() == ShadowMediaPlayer.State.STARTED) {
                return true;
            }
        }
        return false;
    }

    /** Two accelerometer readings far apart, more than 100 ms from each other. */
    private static void shake(MainActivity main) throws InterruptedException {
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // Readings of 0 and 30 on every axis make one large jump.
        for (float g : new float[] {0, 30}) {
            // Both the real clock and Robolectric's clock move 150 ms per reading, so the gap
            // exceeds 100 ms whichever clock the listener measures.
            Thread.sleep(150);
            ShadowSystemClock.advanceBy(Duration.ofMillis(150));
            main.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] {g, g, g}).build());
        }
    }

    private void call(String number) {
        // Sends the ringing call-state broadcast that CallReceiver reacts to, then idles so the
        // forwarded number is handled.
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
        Phone.idle();
    }
}
