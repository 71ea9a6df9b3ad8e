/*
 * Ties a camera handed in by the caller to this view's surface. The holder callbacks start the
 * preview when the surface appears, restart it on changes, and stop it when the surface goes. The
 * view never opens or releases the camera.
 */
package talvofen.alarmsystem.clases;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/** Muestra la vista previa de la camara mientras exista su superficie. */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

	private Camera mCamera;

	public CameraPreview(Context context, Camera camera) {
		super(context);
		mCamera = camera;
		getHolder().addCallback(this);
	}

	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// The preview needs a display before it can start. Errors only reach the debug log,
			// which leaves the view blank.
			mCamera.setPreviewDisplay(holder);
			mCamera.startPreview();
		} catch (Exception e) {
			Log.d("CameraPreview", "Error starting camera preview: " + e.getMessage());
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// Without a surface there is nothing to draw on, so no restart is tried.
		if (holder.getSurface() == null) {
			return;
		}
		try {
			// The preview is stopped before its display changes, then started again on the new
			// surface.
			mCamera.stopPreview();
			mCamera.setPreviewDisplay(holder);
			mCamera.startPreview();
		} catch (Exception e) {
			Log.d("CameraPreview", "Error restarting camera preview: " + e.getMessage());
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		try {
			mCamera.stopPreview();
		} catch (Exception e) {
			// la camara ya se libero en MainActivity.onPause
		}
	}
}
