/*
 * Builds the emulated device every test relies on, and supplies the parts Robolectric leaves to
 * the caller: services the app starts or binds, and the main looper. setUp must run first in each
 * test. It restarts the backend, resets MainActivity's statics and registers AlarmService's
 * binder. launch then drives MainActivity to resumed and idles the looper. runStartedPhotoService
 * consumes the PhotoService intent that the activity queued, and idle runs posted main-thread
 * work.
 */
package talvofen.alarmsystem;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import java.util.ArrayList;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import backend.Backend;

/** The device as a phone has it, and the host's part that Robolectric leaves to the caller. */
class Phone {
    /**
     * Fixed, so every run presents the same device id under Settings.Secure.ANDROID_ID.
     */
    static final String ANDROID_ID = "4f2a9c71be03d5e8";
    /**
     * Kept so tests can reach the same service instance whose binder MainActivity receives.
     */
    static AlarmService alarmService;

    /** A phone with an SD card, an ANDROID_ID, a back camera with flash, playable sounds, and the server up. */
    static Application setUp() throws Exception {
        // Stopping first matters: start returns at once while a server is running, and only a
        // fresh start clears the stored devices and photos. So every test begins with an empty
        // backend.
        Backend.stop();
        Backend.start();
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        // Every data source reports a 1000 ms duration and no preparation delay, so the app's
        // sounds can be set, prepared and played without real media.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // background tasks run at once, their results wait for the main looper
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // what the app keeps in statics outlives one test's process here
        MainActivity.isPlaying = false;
        MainActivity.mCamera = null;
        MainActivity.mCameraPreview = null;
        MainActivity.volume = 20;
        MainActivity.sensibility = 1;
        // Android hands the bound AlarmService's binder to MainActivity
        alarmService = Robolectric.buildService(AlarmService.class).create().get();
        // Robolectric hands a binder to bindService only for components registered here. The
        // service goes through create first, so onBind runs on an initialised service; the binding
        // intent is not needed, so null is passed.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AlarmService.class),
                alarmService.onBind(null));
        return app;
    }

    /** Opens the app as the launcher does. */
    static ActivityController<MainActivity> launch() {
        // setup() runs create, start, postCreate, resume and makes the activity visible.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Drains what those callbacks posted. With the executor set in setUp, AsyncTask work has
        // already run by now, but its results reach the UI only here.
        idle();
        return main;
    }

    /** Runs what the app started with startService, as Android would. */
    static PhotoService runStartedPhotoService(Application app) {
        Intent started = shadowOf(app).getNextStartedService();
        // create, then onStartCommand with flags 0 and startId 1, as the first start of the
        // service.
        return Robolectric.buildService(PhotoService.class, started).create().startCommand(0, 1).get();
    }

    /** The button of the activity's screen that shows this text. */
    static View button(Activity activity, int text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(text), View.FIND_VIEWS_WITH_TEXT);
        // findViewsWithText matches text case-insensitively and also within longer labels, and the
        // first match wins. When nothing matches, get(0) throws IndexOutOfBoundsException.
        return found.get(0);
    }

    static void idle() {
        // Runs every task that is due now on the paused main looper; nothing posted runs until
        // this is called.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
