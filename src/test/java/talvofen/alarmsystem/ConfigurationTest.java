/*
 * Robolectric tests of the settings screen, which is always opened from the main screen's button
 * after Phone.setUp. They check that stored preferences fill the controls and that back saves the
 * bars, sound, numbers and camera choice. They also check that bars released below their floor
 * snap to it, that check boxes save at once, that the camera option waits for consent, and that
 * the device id and password appear only after registration. Preferences written before open() are
 * what the screen reads on creation.
 */
package talvofen.alarmsystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import talvofen.util.Util;

@RunWith(RobolectricTestRunner.class)
public class ConfigurationTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Phone.setUp returns the application that holds this test's preferences and services.
        app = Phone.setUp();
    }

    @Test
    public void showsStoredValues() {
        // Stored before the screen is opened so that its creation reads them. Every value is text,
        // as Util stores it.
        Util.guardarPreferencia("KEY_VOL", "55", app);
        Util.guardarPreferencia("KEY_SEN", "300", app);
        Util.guardarPreferencia("KEY_CAMERA_TIME", "10", app);
        Util.guardarPreferencia("KEY_SOUND", "Alarm2", app);
        Util.guardarPreferencia("KEY_CALL", "SI", app);
        Util.guardarPreferencia("KEY_CALLPHONE_4", "600444555", app);
        Util.guardarPreferencia("KEY_SEND_SMS", "SI", app);
        // KEY_SILENTCALL is "SI", yet the silent-alarm panel is still expected hidden, while
        // KEY_CALL "SI" shows the call list.
        Util.guardarPreferencia("KEY_SILENTCALL", "SI", app);
        Configuration settings = open();

        assertEquals(55, ((SeekBar) settings.findViewById(R.id.seekBar1)).getProgress());
        assertEquals(300, ((SeekBar) settings.findViewById(R.id.seekBar2_sensibility)).getProgress());
        // The camera time label joins the caption, the stored minutes and the unit with "/s", e.g.
        // 10 gives "<caption> 10 <minute>/s".
        assertEquals(settings.getString(R.string.time_camera_capture_and_send_photo) + " 10 " + settings.getString(R.string.minute) + "/s",
                text(settings, R.id.textView2_time));
        assertEquals("Alarm2", ((Spinner) settings.findViewById(R.id.spinner1)).getSelectedItem().toString());
        assertEquals("600444555", text(settings, R.id.editText_phone4));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.linear_listacall).getVisibility());
        assertTrue(((CheckBox) settings.findViewById(R.id.checkBox_send_sms)).isChecked());
        assertEquals(View.GONE, settings.findViewById(R.id.linear_silentAlarm).getVisibility());
        // KEY_CAMERA was never stored, so the camera box starts unchecked.
        assertFalse(((CheckBox) settings.findViewById(R.id.checkBox_send_cam)).isChecked());
    }

    @Test
    public void backSavesSettingsAndAlarmPlaysPickedSound() throws Exception {
        // Robolectric records a file-descriptor source through this transform. Mapping it to its
        // start offset lets the test tell which asset file the player loaded.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset at " + offset);
        Configuration settings = open();

        ((SeekBar) settings.findViewById(R.id.seekBar1)).setProgress(70);
        ((SeekBar) settings.findViewById(R.id.seekBar2_sensibility)).setProgress(250);
        ((SeekBar) settings.findViewById(R.id.seekBar2_cam_time)).setProgress(15);
        ((Spinner) settings.findViewById(R.id.spinner1)).setSelection(1);
        ((TextView) settings.findViewById(R.id.editText_phone2)).setText("600222333");
        // Lets the queued change events of the bars, spinner and text field run before back reads
        // them.
        Phone.idle();
        // Pressing back is what saves; the toast and each preference are checked afterwards.
        settings.onBackPressed();

        assertEquals(settings.getString(R.string.configuration_saved), ShadowToast.getTextOfLatestToast());
        assertEquals("70", Util.cargarPreferencia("KEY_VOL", "", app));
        assertEquals("250", Util.cargarPreferencia("KEY_SEN", "", app));
        assertEquals("15", Util.cargarPreferencia("KEY_CAMERA_TIME", "", app));
        // Spinner position 1 is the second sound, "Alarm2".
        assertEquals("Alarm2", Util.cargarPreferencia("KEY_SOUND", "", app));
        assertEquals("600222333", Util.cargarPreferencia("KEY_CALLPHONE_2", "", app));
        // No camera was picked, yet the save is expected to write the back camera's label and id
        // "0".
        assertEquals(settings.getString(R.string.back_camera), Util.cargarPreferencia("PREFCAM", "", app));
        assertEquals("0", Util.cargarPreferencia("PREFCAM_ID", "", app));

        // Ringing uses the saved sound and volume: "Alarm2.mp3" as the source, and a volume of 70
        // becomes 0.7 on the player.
        Phone.alarmService.playAlarm();
        assertEquals(DataSource.toDataSource("asset at " + app.getAssets().openFd("Alarm2.mp3").getStartOffset()),
                shadowOf(MainActivity.mp).getDataSource());
        assertEquals(0.7f, shadowOf(MainActivity.mp).getLeftVolume(), 0.001f);
    }

    @Test
    public void barsLetGoUnderTheirFloorSnapToIt() {
        Configuration settings = open();

        // Each bar has its own floor. Volume 12 is pulled up to 30, camera time and sensitivity 0
        // become 1, and 45 is above the floor so it is kept. MainActivity's statics take the
        // snapped value.
        assertEquals(30, letGo(settings, R.id.seekBar1, 12));
        assertEquals(30, MainActivity.volume);
        assertEquals(1, letGo(settings, R.id.seekBar2_cam_time, 0));
        assertEquals(1, MainActivity.cam_time);
        assertEquals(1, letGo(settings, R.id.seekBar2_sensibility, 0));
        assertEquals(1, MainActivity.sensibility);
        assertEquals(45, letGo(settings, R.id.seekBar1, 45));
    }

    @Test
    public void boxesSaveAtOnce() {
        Configuration settings = open();

        // Each box saves the moment it is clicked, with no back press.
        settings.findViewById(R.id.checkBox_send_sms).performClick();
        assertEquals("SI", Util.cargarPreferencia("KEY_SEND_SMS", "", app));
        settings.findViewById(R.id.checkBox_silentAlarm).performClick();
        assertEquals("SI", Util.cargarPreferencia("KEY_SILENTCALL", "", app));
        // Checking silent alarm stores "SI", but its panel stays hidden.
        assertEquals(View.GONE, settings.findViewById(R.id.linear_silentAlarm).getVisibility());
        settings.findViewById(R.id.checkBox_call).performClick();
        assertEquals("SI", Util.cargarPreferencia("KEY_CALL", "", app));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.linear_listacall).getVisibility());
        // A second click turns the call box off again, which stores "NO" and hides the call list.
        settings.findViewById(R.id.checkBox_call).performClick();
        assertEquals("NO", Util.cargarPreferencia("KEY_CALL", "", app));
        assertEquals(View.GONE, settings.findViewById(R.id.linear_listacall).getVisibility());
    }

    @Test
    public void cameraOptionAsksConsent() {
        Configuration settings = open();
        CheckBox camera = settings.findViewById(R.id.checkBox_send_cam);

        // Clicking the camera box opens a consent dialog before anything is saved. Refusing leaves
        // the box unchecked with "NO"; accepting checks it with "SI".
        camera.performClick();
        AlertDialog consent = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(settings.getString(R.string.camera_options), shadowOf(consent).getTitle().toString());
        consent.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Runs the dialog button's queued work before the box and preference are read.
        Phone.idle();
        assertFalse(camera.isChecked());
        assertEquals("NO", Util.cargarPreferencia("KEY_CAMERA", "", app));

        camera.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Phone.idle();
        assertTrue(camera.isChecked());
        assertEquals("SI", Util.cargarPreferencia("KEY_CAMERA", "", app));
    }

    @Test
    public void deviceIdAndPasswordShowOnceRegistered() {
        // Built directly, without the main screen, so no registration has run and the id line ends
        // with the awaiting text.
        Configuration before = Robolectric.buildActivity(Configuration.class).setup().get();
        assertTrue(text(before, R.id.tv_deviceinfo_id).endsWith(before.getString(R.string.awaiting_registration)));

        // Through open() the main screen registers first, which gives user id 1 and the device
        // password.
        Configuration after = open();
        assertTrue(text(after, R.id.tv_deviceinfo_id).endsWith(" 1"));
        assertTrue(text(after, R.id.tv_deviceinfo_pass).endsWith(" " + MainActivity.pass));
    }

    /** Opens the settings from the main screen's button. */
    private Configuration open() {
        // Launching the main screen also registers the device and starts its services.
        MainActivity main = Phone.launch().get();
        Phone.button(main, R.string.settings).performClick();
        // The settings screen is built from the intent the main screen actually started, so it
        // gets whatever extras that intent carries.
        Configuration settings = Robolectric.buildActivity(Configuration.class, shadowOf(main).getNextStartedActivity()).setup().get();
        Phone.idle();
        return settings;
    }

    /** Drags a bar to a value and lets it go; returns where it ends. */
    private static int letGo(Configuration settings, int bar, int value) {
        SeekBar seekBar = settings.findViewById(bar);
        seekBar.setProgress(value);
        // setProgress alone does not fire the release callback, so onStopTrackingTouch is called
        // by hand, and the snapping happens there.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        return seekBar.getProgress();
    }

    private static String text(Configuration settings, int id) {
        return ((TextView) settings.findViewById(id)).getText().toString();
    }
}
