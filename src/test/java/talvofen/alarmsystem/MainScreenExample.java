/*
 * Starts the app under Robolectric the way a phone would, then prints the main screen's state
 * rather than asserting anything. Phone.setUp prepares the device and the in-process backend.
 * Phone.launch brings MainActivity to resumed and drains the main looper. runStartedPhotoService
 * then runs the service the activity asked for, so the screen is read only after that service has
 * started.
 */
package talvofen.alarmsystem;

import android.app.Application;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import talvofen.util.Util;

/** The start (not a test): opens the app on Robolectric as a phone would and prints its main screen. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenExample {
    @Test
    public void start() throws Exception {
        Application app = Phone.setUp();
        MainActivity main = Phone.launch().get();
        // Must come after launch: it takes the intent the activity passed to startService while
        // starting up.
        Phone.runStartedPhotoService(app);
        ToggleButton toggle = main.findViewById(R.id.togglebutton);
        System.out.println("== " + main.getString(R.string.app_name) + " ==");
        System.out.println("toggle:  " + toggle.getText() + (toggle.isChecked() ? " (armed)" : " (disarmed)"));
        System.out.println("camera:  " + ((TextView) main.findViewById(R.id.textView_status_camera_takepicture)).getText());
        System.out.println("sending: " + ((TextView) main.findViewById(R.id.textView_status_camera_sendphoto)).getText());
        System.out.println("preview: " + (main.findViewById(R.id.ll_camera_preview).getVisibility() == View.VISIBLE ? "shown" : "hidden"));
        System.out.println("sounds:  " + MainActivity.listSoundAlarms);
        // The defaults "false" and "-" are what gets printed when registration never saved these
        // preferences.
        System.out.println("registered: " + Util.cargarPreferencia("REGISTRADO", "false", app)
                + ", device id " + Util.cargarPreferencia("KEY_IDUSUARIO", "-", app) + ", password " + MainActivity.pass);
    }
}
