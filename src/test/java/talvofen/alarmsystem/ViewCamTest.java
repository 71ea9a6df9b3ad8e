/*
 * Checks the camera viewer. It opens from the menu or the main screen's button, asks for a device
 * id and password in a dialog, fetches that device's photos from the backend and shows the first
 * with its date; tapping the photo opens its URL. The first test encodes a real JPEG and feeds it
 * to PhotoService's picture callback, so the server holds one photo, then enters the registered id
 * and MainActivity.pass. The second test shows that malformed input keeps the dialog open without
 * a toast, while a wrong password gives the invalid toast.
 */
package talvofen.alarmsystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.widget.EditText;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.Duration;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import talvofen.util.Util;

@RunWith(RobolectricTestRunner.class)
public class ViewCamTest {
    private Application app;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        app = Phone.setUp();
        Util.guardarPreferencia("KEY_CAMERA", "SI", app);
        main = Phone.launch().get();
    }

    @Test
    public void fetchesDevicePhotosShowsFirstAndTapOpensIt() throws Exception {
        // the phone's camera delivers a picture; the app saves and uploads it
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A 64x48 black image encoded as real JPEG bytes, so both the upload and the later image
        // decode get a valid picture.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        // Calls the service's picture callback directly, with those bytes and the app's camera.
        Phone.runStartedPhotoService(app).onPictureTaken(jpeg.toByteArray(), MainActivity.mCamera);
        // Delivers the upload's result to the main thread.
        Phone.idle();

        // the viewer's photos fade in and out for ever: frames come only as the clock moves
        ShadowChoreographer.setPaused(true);
        // getNextStartedActivity consumes this intent, so openViewer below picks up the intent
        // from the button click instead.
        shadowOf(main).clickMenuItem(R.id.vercamara);
        assertEquals(ViewCam.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        ViewCam viewCam = openViewer();
        // The id saved at registration together with the app's password is the right pair, so the
        // dialog closes.
        Dialog dialog = credentials(viewCam, Util.cargarPreferencia("KEY_IDUSUARIO", "", app), MainActivity.pass);
        assertFalse(dialog.isShowing());

        ImageView image = viewCam.findViewById(R.id.imageView1);
        // The image loads on other threads, so each round sleeps for real time and moves the
        // paused clock by the same 50 ms to let results and frames through. At most 100 rounds,
        // about 5 seconds.
        for (int i = 0; i < 100 && !isLoaded(image.getDrawable()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(isLoaded(image.getDrawable()));
        // Only the layout of the digits is checked, because the date is the time of the upload.
        assertTrue(((TextView) viewCam.findViewById(R.id.textView1_fecha)).getText().toString().matches("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d"));
        image.performClick();
        Intent open = shadowOf(viewCam).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The backend names a device's first photo fotos/<id>/1.jpg, so device 1 gives
        // fotos/1/1.jpg, opened under photos.example.
        assertEquals("http://photos.example/fotos/1/1.jpg", open.getDataString());
    }

    @Test
    public void badCredentialsSendNothingOrGiveInvalidToast() {
        ViewCam viewCam = openViewer();

        // An empty id, then a password of only 4 characters: both leave the dialog showing, and no
        // toast appears.
        assertTrue(credentials(viewCam, "", "abcdef").isShowing());
        assertTrue(credentials(viewCam, "1", "abcd").isShowing());
        assertEquals(0, ShadowToast.shownToastCount());

        // This input is well formed, but device 1 is either missing or has another password. find
        // returns null, the server answers -1, and the app shows the invalid toast.
        credentials(viewCam, "1", "wrong1");
        assertEquals(viewCam.getString(R.string.device_id_or_password_invalid), ShadowToast.getTextOfLatestToast());
    }

    /** Opens the viewer with the main screen's camera button. */
    private ViewCam openViewer() {
        Phone.button(main, R.string.view_camera).performClick();
        // Builds the viewer from the intent the click started, as Android would.
        ViewCam viewCam = Robolectric.buildActivity(ViewCam.class, shadowOf(main).getNextStartedActivity()).setup().get();
        Phone.idle();
        return viewCam;
    }

    /** Types an id and a password into the viewer's dialog and accepts. */
    private static Dialog credentials(ViewCam viewCam, String id, String password) {
        // This button opens the id-and-password dialog, which ShadowDialog then returns as the
        // latest dialog.
        viewCam.findViewById(R.id.button_update).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editText1_id)).setText(id);
        ((EditText) dialog.findViewById(R.id.editText1_pass)).setText(password);
        dialog.findViewById(R.id.button_accept).performClick();
        Phone.idle();
        return dialog;
    }

    private static boolean isLoaded(Drawable drawable) {
        // Picasso's drawable class is not public, so it is matched by its simple name; any other
        // drawable, or none, counts as not loaded yet.
        return drawable != null && drawable.getClass().getSimpleName().equals("PicassoDrawable");
    }
}
