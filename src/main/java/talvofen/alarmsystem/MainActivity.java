/*
 * Runs the main screen of a motion alarm: the accelerometer feeds onSensorChanged, which asks a
 * bound AlarmService to ring when the alarm is armed and movement exceeds the sensibility
 * threshold. The toggle button arms and disarms the alarm, and a broadcast receiver listens for
 * status messages about calls, SMS requests and photo capture or sending, then updates the camera
 * and send indicators. The activity opens the chosen camera in onResume, shares it with
 * PhotoService through the static mCamera, and releases it in onPause. Background tasks register
 * the device with a web service and fill listSoundAlarms from the asset folders.
 */
package talvofen.alarmsystem;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.telephony.gsm.SmsManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Random;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

import talvofen.alarmsystem.clases.Actividad;
import talvofen.alarmsystem.clases.CameraPreview;
import talvofen.alarmsystem.clases.Constantes;
import talvofen.alarmsystem.clases.PhotoEnvioVO;
import talvofen.alarmsystem.clases.RestClient;
import talvofen.alarmsystem.clases.SoundAlarm;
import talvofen.util.Util;

/**
 * Receives accelerometer events directly, so registering and unregistering the listener follows
 * the resume/pause cycle below.
 */
public class MainActivity extends Actividad implements SensorEventListener{

	
	
	private static final String DEBUG_TAG = "MakePhotoActivity";
	private SensorManager senSensorManager;
    private Sensor senAccelerometer;
    /**
     * Time of the last processed sample in milliseconds; starting at 0 makes the first event
     * always pass the 100 ms gate.
     */
    private long lastUpdate = 0;
    /**
     * Axis values from the previous processed sample, kept so onSensorChanged can compare the
     * change in their sum between samples.
     */
    private float last_x, last_y, last_z; 
    /**
     * Motion threshold: a computed speed above this value triggers the alarm, so 1 makes almost
     * any movement count.
     */
    public static int sensibility = 1;
    /**
     * Set only by the toggle button and by the disarm branch of the receiver; motion is ignored
     * while false.
     */
    private boolean isArmed;
    public static MediaPlayer mp;
    /**
     * True only between onServiceConnected and onStop or onServiceDisconnected; mService must not
     * be used while this is false.
     */
    private boolean mBound = false;
    /**
     * Broadcasts must carry this action to reach mMessageReceiver.
     */
    private IntentFilter intentFilter = new IntentFilter("talvofen.alarmsystem");
    private ToggleButton togglebutton;
    private ImageView imv_cam, imv_send;
    private TextView tv_cam, tv_send;
    public static int volume = 20;
    public static int cam_time = 3;
    public static String default_sound = "";
    private LinearLayout ll_camera_preview;
    private FrameLayout framelayoutPreview;
    public static int cameraId = 0;
    public static int numberOfCameras = 0;
    //Publicidad
    protected AdView adView;
    public InterstitialAd interstitialAd;
    protected static boolean isPublicidadCargada = false;
    
    /**
     * Replaced in onCreate with the first six characters of the device id when that id can be
     * read, and sent as param3 during registration.
     */
    public static String pass = "alarm";
    public static boolean showAdd = false;
    
    BroadcastReceiver mMessageReceiver;

    
    /**
     * Filled by listAssetFiles and shared statically; each scan appends, so the list is rebuilt
     * only while it is still empty when goConfiguration checks it.
     */
    public static ArrayList<SoundAlarm> listSoundAlarms;
    public static boolean isPlaying = false;
    public static ArrayList<String> listacam_str;
    public static ArrayList<Integer> listacam_id;
    public static ArrayList<PhotoEnvioVO> list_photoenvio;
    
    NotificationCompat.Builder mBuilder;
    
    private Util utilman;
    public static int id_usuarioRegistrado;
    
    public static String android_id;
    
	
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mainactivity);
        togglebutton=findViewById(R.id.togglebutton);
        listSoundAlarms = new ArrayList<SoundAlarm>();
        
        /*
         * Crear Inter y definir id
         */
        interstitialAd = new InterstitialAd(this);
        // The interstitial is shown from onAdLoaded, so it appears as soon as loading finishes,
        // without waiting for any user action.
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000"); 
        // Create ad request.
        AdRequest adRequest = new AdRequest.Builder().build();
         
        // Begin loading your interstitial.
        interstitialAd.loadAd(adRequest);
         
        interstitialAd.setAdListener(new AdListener() {
            public void onAdLoaded() {
            //cargado asi que lanzamos la publicidad.
        	if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            }
            }
            public void onAdOpened() {
            }
            public void onAdFailedToLoad(int errorCode) {
            }
                });
        
        // Any exception while attaching the banner is ignored, so the rest of the screen setup
        // still runs.
        try{
            LinearLayout linearAdview = findViewById(R.id.adsHolder);
            linearAdview.addView(adView);	
        }
        catch(Exception e){
            	
        }
        
        imv_cam=findViewById(R.id.imageView1_cam);
        imv_send = findViewById(R.id.imageView1_arrow);
        tv_cam = findViewById(R.id.textView_status_camera_takepicture);
        tv_send = findViewById(R.id.textView_status_camera_sendphoto);
        imv_cam.setImageResource(R.drawable.camera_off);
        imv_send.setVisibility(View.GONE);
        ll_camera_preview=findViewById(R.id.ll_camera_preview);
        framelayoutPreview = findViewById(R.id.camera_preview);
        
        // The listener is registered here and again in onResume; onPause unregisters it, so
        // readings stop while the screen is hidden.
        senSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        senAccelerometer = senSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        senSensorManager.registerListener(this, senAccelerometer , SensorManager.SENSOR_DELAY_NORMAL);
        //password
        try{
            // Reading the id or taking substring(0, 6) can throw if the id is null or shorter than
            // six characters; then pass keeps its default value.
            android_id=Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID); 
            pass = android_id.substring(0, 6);
        }
        catch(Exception e){
        		e.printStackTrace();
        }
        //endPass
        
        //obtengo la instancia a utilman, de tipo util para guaradar preferencias.
        try{
            // Util must be initialised before cargarPreferencia and guardarPreferencia are used
            // below; a failure here is ignored.
            Util.init(this.mContext);
            utilman =  Util.getInstanceUtil();   
        }
        catch(Exception e){
        		
        }
        // Without external storage the dialog's button ends the app, but setup still continues
        // below, because show does not block.
        if(!Util.checkExternalMedia()){
        	String titulo = getResources().getString(R.string.app_name);
        	String mensaje = getResources().getString(R.string.no_sd_card_available);
        	String boton = getResources().getString(R.string.accept);
        	
        	android.app.AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle(titulo);
            dialog.setMessage(mensaje);
            dialog.setPositiveButton(boton, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                	Actividad.appRunning = false;
                	finish();
                	viewExit();
                }
            }).create();
            dialog.show();
        }
        else{
            try{
                    File dir = new File(Constantes.RUTA_COMPLETA);
                    // The first mkdirs call does the work and its result is only logged; the
                    // second returns false if the directory already exists.
                    Log.d("MAKE DIR", dir.mkdirs()+"");
                    dir.mkdirs();
             }
             catch(Exception e){
              Log.d("MAKE DIR", e.getMessage().toString());
              Toast.makeText(mContext, "Error Creating Directory, please check your SD card.", Toast.LENGTH_LONG).show();
              finish();//siempre que no se pueda crear el directorio
              return;
                    }        	
        }
        // Sound name chosen in settings, defaulting to Alarm1 when nothing has been saved.
        default_sound = Util.cargarPreferencia("KEY_SOUND", "Alarm1", getApplicationContext());
        
        // A single intent may carry several of the extras checked below; each one is handled on
        // its own, in the order they appear.
        mMessageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
            	
            	String message = intent.getStringExtra("message");
            	
            	//llamada
                if (message != null) {
                	Log.d("receiver", "Got message: " + message);
                	//revisamos si el mensaje contiene alguno de los telefonos de las llamadas.
                	String tel1 = Util.cargarPreferencia("KEY_CALLPHONE_1", "", getApplicationContext());
                	String tel2 = Util.cargarPreferencia("KEY_CALLPHONE_2", "", getApplicationContext());
                	String tel3 =  Util.cargarPreferencia("KEY_CALLPHONE_3", "", getApplicationContext());
                	String tel4 =  Util.cargarPreferencia("KEY_CALLPHONE_4", "", getApplicationContext());
                	//los telefonos no configurados no cuentan
                	if((!tel1.equals("") && message.contains(tel1)) || (!tel2.equals("") && message.contains(tel2))
                			|| (!tel3.equals("") && message.contains(tel3)) || (!tel4.equals("") && message.contains(tel4))){
                		// Reached only when the message contains one of the configured call
                		// numbers; empty numbers are skipped so they don't match every message.
                		if (mBound) {
                        	//terminamos el ring de la alarma.
                        	mService.stopAlarm();
                        }
                        else{
                        	// Binding is asynchronous, so mService is usually still null right
                        	// after this call and the alarm keeps ringing until a later disarm.
                        	bindService(new Intent(MainActivity.this, AlarmService.class), mConnection,Context.BIND_IMPORTANT);
                        	if (mService != null) mService.stopAlarm();
                        }
                		// The toggle, the disarm sound and isArmed are all reset so the screen
                		// matches the disarmed state.
                		togglebutton.setChecked(false);
                		//Sonido...
                    	try{
                    		MediaPlayer mPlayer=MediaPlayer.create(MainActivity.this, R.raw.alarm_off);
                    		mPlayer.start();
                        }
                        catch(Exception e){
                            e.printStackTrace();   
                        }
                		isArmed = false;
                	}
                }
                //*********+************************
               
               // obtenemos el mensaje de envio de sms
                message = intent.getStringExtra("message_sms");
                // The extra holds the destination phone number; an empty number sends nothing.
                if (message != null) {
                	//recibimos el telefono
                	try{
                		if(!message.equals("")){
                			// Sends a plain text SMS with no sent or delivery callbacks, and
                			// failures are only printed.
                			SmsManager.getDefault().sendTextMessage(message, null,"ALARM!", null, null);
                		}
                	}
                	catch(Exception e){
                		e.printStackTrace();
                	}
                	System.out.println("envia whats a " + message);
                }
                //*********************************
                
                
                // obtenemos el mensaje del estado de la camara
                message = intent.getStringExtra("taking_photo");
                // Only switches the camera indicator on and shows the status text; it is switched
                // off again in onResume when the camera setting is off.
                if (message != null) {
                	imv_cam.setImageResource(R.drawable.camera_on);
                	imv_cam.setVisibility(View.VISIBLE);
                	tv_cam.setText(message);
               }
                //*******************************************
                
                
             // obtenemos el mensaje del estado del envio de la foto
                message = intent.getStringExtra("send_photo_pend");
                // The pending, ok and error extras below share the same icon and text view, so the
                // last one handled decides what is shown.
                if (message != null) {
                	imv_send.setVisibility(View.VISIBLE);
                	imv_send.setImageResource(R.drawable.send_on_pend);
                	tv_send.setText(message);
               }
                // obtenemos el mensaje del estado del envio de la foto ok
                message = intent.getStringExtra("send_photo_ok");
                if (message != null) {
                	imv_send.setVisibility(View.VISIBLE);
                	imv_send.setImageResource(R.drawable.send_on_ok);
                	tv_send.setText(message);
                }
                
              //error envio
                message = intent.getStringExtra("send_photo_err");
                if (message != null) {
                	imv_send.setVisibility(View.VISIBLE);
                	imv_send.setImageResource(R.drawable.send_on_err);
                	tv_send.setText(message);
                }
              //*******************************************
                
            }
        }; //FIN BroadcastReceiver
        try{
            // With a permission string, only senders holding that permission can deliver to this
            // receiver.
            registerReceiver(mMessageReceiver, intentFilter, "talvofen.alarmsystem.permission.MESSAGES", null);
        }
        catch(Exception e){
        		
        }
      //SI NO ESTA REGISTRADO, SE REGISTRA
        if (Util.cargarPreferencia("REGISTRADO","false",getApplicationContext()).equals("false")) {
        	// Registration runs only while REGISTRADO is still false; task_registra sets it to
        	// true after a successful reply.
        	new task_registra().execute(new String[]{android_id});
		}
        // Scans the assets for sound files in the background while a progress dialog is shown.
        new task_revisa_assets().execute(new String[]{""});
        //inicio el servicio
        startService(new Intent(this, PhotoService.class));
    }
    
    
   
    /**
     * Rebuilds the static camera lists on each call and returns the id of the first front or back
     * camera, or -1 if none. For example, with a back camera at 0 and a front camera at 1 the
     * lists are [back, front] and [0, 1], and it returns 0.
     */
    private int findCamera() {
        int cameraId = -1;
        //Search for the front and back facing cameras
        numberOfCameras = Camera.getNumberOfCameras();
        //inicializo las listas
        listacam_str = new ArrayList<String>();
        listacam_id = new ArrayList<Integer>();
        // Cameras facing neither front nor back are not listed.
        for (int i = 0; i < numberOfCameras; i++) {
          Camera.CameraInfo info = new Camera.CameraInfo();
          Camera.getCameraInfo(i, info);
          if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            Log.d(DEBUG_TAG, "Camera found front");
            cameraId = i;
            listacam_str.add(getString(R.string.front_camera));
            listacam_id.add(i);
          }
          if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
              Log.d(DEBUG_TAG, "Camera found back");
              cameraId = i;
              listacam_str.add(getString(R.string.back_camera));
              listacam_id.add(i);
            }
        }
        // The first listed camera wins, so the cameraId set inside the loop only matters when the
        // list is empty, and then it stays -1.
        if(listacam_id.size() > 0){
        	cameraId = listacam_id.get(0).intValue();
        }
        return cameraId;
    }
    
  //Funcion recursiva. Busco los archivos del assets, si se encuentra carpetas en el directorio, se recursivo sobre la carpeta interior. 
    public boolean listAssetFiles(String path) {
    	// Returns true when the path was listed without error; a nested failure makes the caller
    	// stop its loop and return false.
    	boolean result = false;
    	// Counter local to each call, so sound numbers restart at 1 within every folder.
    	int pos_sound=0;
        try {
        	
            // Listing a plain file returns an empty array, so the recursion stops there and
            // reports true.
            String [] list = getAssets().list(path);
            if (list.length > 0) {
              // This is a folder
              for (String file : list) {
                  // Recurses into each entry first, so a folder's contents are added before the
                  // folder's own matching names.
                  if (!listAssetFiles(path + "/" + file))
                	  return result;
                  // Matches any name containing mp3 or flac, and only the .mp3 suffix is removed
                  // to form the display name.
                  if(file.contains("mp3") || file.contains("flac")){
                		
                	  String soundaux = file.replace(".mp3", "");
                	  listSoundAlarms.add(new SoundAlarm(++pos_sound,soundaux,file));
                		
                  }
                }
            } 
            result = true;
        }
        catch (Exception e) {
          e.printStackTrace();
         }
        return result;
      }

    /**
     * Opens the camera viewer screen; the options menu offers the same action.
     */
    public void goCamera(View view) {
    	Intent intent = new Intent(MainActivity.this, ViewCam.class);
        startActivity(intent);
    	
    }
    /**
     * Sends the user to the home screen, leaving this activity and its services running.
     */
    public void gohide(View v){
	    Intent startMain = new Intent(Intent.ACTION_MAIN);
	    startMain.addCategory(Intent.CATEGORY_HOME);
	    startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    startActivity(startMain);
    }
    public void goConfiguration(View view) {
    	// Scans the assets on the UI thread only if the background scan has not yet added
    	// anything.
    	if(listSoundAlarms.size() == 0){
    		listAssetFiles("");
    	}
    	Intent configuration= new Intent(this,Configuration.class);
        startActivity(configuration);
    }
    public void onToggleClicked(View view) {
        // Is the toggle on?
        boolean on = ((ToggleButton) view).isChecked();
        // Arming only sets the flag and plays a sound; onSensorChanged then starts watching for
        // motion.
        if (on) {
         // Armar la alarma
        	isArmed = true;
        	//Sonido...
        	try{
        		MediaPlayer mPlayer=MediaPlayer.create(MainActivity.this, R.raw.alarm_on);
        		mPlayer.start();
            }
            catch(Exception e){
                e.printStackTrace();   
            }
        } 
        else {
        // Desarmar la alarma
        	
        	isArmed = false;
        	//Sonido...
        	try{
        		MediaPlayer mPlayer=MediaPlayer.create(MainActivity.this, R.raw.alarm_off);
        		mPlayer.start();
            }
            catch(Exception e){
                e.printStackTrace();   
            }	
        	// Disarming stops the ringing only when the service is bound; otherwise the sound
        	// state is left untouched.
        	if (mBound) {
            	//terminamos el ring de la alarma.
            	mService.stopAlarm();
            }
        }
    }
    /** Defines callbacks for service binding, passed to bindService() */
    private ServiceConnection mConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className,
                IBinder service) {
            // We've bound to AlarmService, cast the IBinder and get AlarmService instance
            AlarmService.LocalBinder binder = (AlarmService.LocalBinder) service;
            // The cast works only for a binder returned by AlarmService in this process.
            mService = binder.getService();
            mBound = true;
        }

        public void onServiceDisconnected(ComponentName className) {
            // Called when the service process ends unexpectedly, not on a normal unbind; onStop
            // clears mBound itself.
            mBound = false;
        }
    };
    
    private AlarmService mService;
	public void onSensorChanged(SensorEvent event) {
		Sensor mySensor = event.sensor;
		
		if (mySensor.getType() == Sensor.TYPE_ACCELEROMETER) { 
			float x = event.values[0];
			float y = event.values[1];
			float z = event.values[2];
			
			long curTime = System.currentTimeMillis();

			
			// Samples closer than 100 ms to the last processed one are dropped, and the stored
			// axes are not updated for them.
			if ((curTime - lastUpdate) > 100) {
				long diffTime = (curTime - lastUpdate);
				lastUpdate = curTime;
				
				// Change in the sum of the axes per millisecond, scaled by 10000. For example, a
				// sum going from 9.8 to 10.1 over 200 ms gives 0.3 / 200 * 10000 = 15, which is
				// above the default threshold of 1.
				float speed = Math.abs(x+y+z - last_x - last_y - last_z) / diffTime * 10000;
				
				// Ringing needs all of these: speed over the threshold, the alarm armed, the
				// service bound, and KEY_SILENTCALL left at NO.
				if (speed > sensibility  && isArmed && mBound 
						&& Util.cargarPreferencia("KEY_SILENTCALL", "NO", getApplicationContext()).equals("NO")) {      
					mService.playAlarm();
	            }
	
				// Updated even when no alarm is raised, so each comparison is against the last
				// processed sample.
				last_x = x;
				last_y = y;
				last_z = z;
			}
		}
	}
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}
	
	@Override
	protected void onStart() {
	    super.onStart();
	    // Bind to AlarmService
	    Intent intent = new Intent(this, AlarmService.class);
	    // BIND_AUTO_CREATE starts AlarmService if it is not running; mService becomes usable only
	    // after onServiceConnected.
	    bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
	}
	@Override
	protected void onStop() {
	    super.onStop();
	    // Unbind from the service
	    if (mBound) {
	        // Unbinding only when bound avoids an exception for a connection that was never made.
	        unbindService(mConnection);
	        mBound = false;
	    }
	}
    
    @Override
    protected void onResume() {
        super.onResume();
        // Registered again because onPause unregisters this listener.
        senSensorManager.registerListener(this, senAccelerometer , SensorManager.SENSOR_DELAY_NORMAL);
        if (!getPackageManager()
        		.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
        	Toast.makeText(this, "No camera on this device", Toast.LENGTH_LONG)
            .show();
        } 
        else {
          // Also sets the static cameraId and refreshes the camera lists used elsewhere.
          cameraId = findCamera();
          if (cameraId < 0) {
            Toast.makeText(this, "No front facing camera found.",
                Toast.LENGTH_LONG).show();
          } 
          else {
          	//Si la camara esta habilitada.. Camara Habilitada.
          	if(Util.cargarPreferencia("KEY_CAMERA", "NO", getApplicationContext()).equals("SI")){
          		imv_cam.setImageResource(R.drawable.camera_on);
	              	if(tv_cam.getText().equals(getResources().getString(R.string.camera_off))){
	              		tv_cam.setText(getString(R.string.security_camera_is_active));
	              	}
	          		
	              	ll_camera_preview.setVisibility(View.VISIBLE);
	                
	                // A PREFCAM_ID of -1 means no camera has been chosen, so the default from
	                // findCamera is used; otherwise the saved id is parsed and opened.
	                if(Util.cargarPreferencia("PREFCAM_ID", "-1", getApplicationContext()).equals("-1")){
	                	if(mCamera == null){
	                		mCamera = getCameraInstance(cameraId);
	                	}
	                }
	                else{
	                    try{
	                    	if(mCamera == null){
	                    		mCamera = getCameraInstance(Integer.parseInt(Util.cargarPreferencia("PREFCAM_ID", "-1", getApplicationContext())));
	                    	}
	                    }
	                    catch(Exception e){
	                    	e.printStackTrace();
	                    }
	                }

	                try{
	                    // PhotoService reads the same camera object, so it must be updated
	                    // whenever mCamera changes, including to null in onPause.
	                    PhotoService.setmCamera(mCamera);
	                }
	                catch(Exception e){
	                		e.printStackTrace();
	                }
	                
	                // The preview is created once per resume, because onPause removes it and sets
	                // it back to null.
	                if(mCameraPreview == null){
	                	mCameraPreview = new CameraPreview(this, mCamera);
	                    framelayoutPreview.addView(mCameraPreview);
	                }
	                // Replaced with a new empty list on every resume while the camera is enabled.
	                list_photoenvio = new ArrayList<PhotoEnvioVO>();
          	}
          	else{
          		//Cerrar preview si estaba activo
          		ll_camera_preview.setVisibility(View.GONE);
          		//inactivamos la camara.
          		imv_cam.setImageResource(R.drawable.camera_off);
          		tv_cam.setText(getString(R.string.camera_off));
          	}
          }
        }
    }
    
    /**
     * Unregistering may throw if registration failed in onCreate; that exception is printed and
     * ignored.
     */
    protected void onDestroy(){
    	
    	
    	//Unregister the receiver
    	super.onDestroy();
    	
    	try{
    		if(mMessageReceiver != null){
    			unregisterReceiver(mMessageReceiver);	
    		}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		if (adView != null) {
			adView.destroy();
		}
    }
 // Get a contact ID using a phone number, returns a random value if not found
    public static int getContactIDFromNumber(String contactNumber, Context context)
    {
        String UriContactNumber = Uri.encode(contactNumber);
        // The random starting value is returned when no contact matches, so callers cannot tell a
        // miss from a real id.
        int phoneContactID = new Random().nextInt();
        Cursor contactLookupCursor = context.getContentResolver().query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, UriContactNumber), new String[] { ContactsContract.Data.DISPLAY_NAME, ContactsContract.PhoneLookup._ID }, null, null, null);
        // When several contacts match, the id from the last row wins.
        while(contactLookupCursor.moveToNext()){
            phoneContactID = contactLookupCursor.getInt(contactLookupCursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID));
        }
        contactLookupCursor.close();
         
        return phoneContactID;
    }
    protected void onPause() {
    	super.onPause();
    	senSensorManager.unregisterListener(this);
    	// Releasing here lets other apps use the camera; the static reference and PhotoService's
    	// copy are cleared so neither uses a released camera.
    	if (mCamera != null) {
	          mCamera.stopPreview();
	          mCamera.release(); // release the camera for other applications
	          mCamera = null;
	          PhotoService.setmCamera(mCamera);
        }
    	
    	// Removed so onResume adds a fresh preview for the newly opened camera.
    	if (mCameraPreview != null) {
    		framelayoutPreview.removeView(mCameraPreview);
    		mCameraPreview = null;
        }
    	
        
    }
	 
	/**
	 * Shared statically between this activity and PhotoService; opened in onResume and released in
	 * onPause.
	 */
	public static Camera mCamera = null;
	public static CameraPreview mCameraPreview = null;
	 /** A safe way to get an instance of the Camera object. */
    public static Camera getCameraInstance(int cameraId){
    		try{
    			// An open camera is stopped and released before opening the requested id, since a
    			// camera can't be opened twice.
    			if(mCamera != null)
    			{
    				mCamera.stopPreview();
    				mCamera.release(); // release the camera for other applications
    				mCamera = Camera.open(cameraId);
    			}
    			else{
    				mCamera = Camera.open(cameraId); // attempt to get a Camera instance
    			}
    		}
    		catch (Exception e){
    			// Camera is not available (in use or does not exist)
    			e.printStackTrace();
    		}
    		// If opening fails after a release, the old released object stays in mCamera and is
    		// returned.
    		return mCamera; // returns null if camera is unavailable
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
        	//ITEM VER CAMARAS
			case (R.id.vercamara):
				Intent intent = new Intent(MainActivity.this, ViewCam.class);
		        startActivity(intent);
				break;
			
			
		}
        // Every item counts as handled, including ones not matched by the switch.
        return true;
    }
    public void viewExit() {
		// Confirming stops both services before finishing; choosing no just closes the dialog.
		AlertDialog afirmacion = new AlertDialog.Builder(this)
			.setMessage(getString(R.string.exit_))
			.setPositiveButton(getString(R.string.exit), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					cancelAlarm();
					finish();
				}
			})
			.setNegativeButton(getString(R.string.no), null)
			.create();
		afirmacion.show();
		
	}
    public boolean onKeyDown(int keyCode, KeyEvent kEvent) {
		// Back never closes the activity directly; it asks for confirmation, and all other keys
		// also return false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			viewExit();
			return false;
		}
		return false;
	}
    public void cancelAlarm() {
	    // Any failure while stopping the services is ignored so finish still runs afterwards.
	    try {
            PhotoService.cancelAlarm();
            stopService(new Intent(getApplicationContext(), PhotoService.class));
            stopService(new Intent(getApplicationContext(), AlarmService.class));
        } catch (Exception e) {
        }
    	
    }
    /**
     * Returns the MD5 of the string's bytes in the platform default charset as 32 lowercase hex
     * digits, or an empty string if MD5 is not available.
     */
    public static final String md5(final String s) {
        final String MD5 = "MD5";
        try {    
        // Create MD5 Hash
        MessageDigest digest = java.security.MessageDigest
        .getInstance(MD5);
        //Content is string
        digest.update(s.getBytes());
        byte messageDigest[] = digest.digest();

        // Create Hex String
        StringBuffer hexString = new StringBuffer();
        for (int i=0; i<messageDigest.length; i++) {
          // Masking with 0xFF turns the signed byte into 0 to 255; for example, the byte 0x0A
          // gives "a", which the loop pads to "0a".
          String h = Integer.toHexString(0xFF & messageDigest[i]);
          while (h.length() < 2)
              h = "0" + h;
          hexString.append(h);
        }
        return hexString.toString();
    }
        catch(NoSuchAlgorithmException e) {
        }
        return "";
    }
    //***********************************************
    //*************TAREAS*************************
    /*
     * TAREA REGISTRAR EL USUARIO
     */
    class task_registra extends AsyncTask<String, Void, Integer> {
        /**
         * Fields written in the background and read in onPostExecute; id_usuario stays -1 unless
         * the reply includes a numeric third field.
         */
        String nombre = "";
        int ret = -1;
        int id_usuario = -1;
        protected void onPreExecute() { }
        @Override
        protected Integer doInBackground(String... param) {
        	try{
	        	// param[0] is the device id passed from onCreate.
	        	nombre = param[0];
	        	String PACKAGE_NAME = "";
	
	        	try{
	        		PACKAGE_NAME = getApplicationContext().getPackageName();
	        	}
	        	catch(Exception e){
	        		
	        	}
	        	// The request names the registro function and sends the device id, the package
	        	// name and pass as param, param2 and param3.
	        	JSONObject json = new JSONObject();
        		json.put("funcion", "registro"); //Nombre de la funcion para registrar
        		json.put("param", param[0]); //android_id
        		json.put("param2",PACKAGE_NAME);
        		json.put("param3",pass);
        		// Both connect and read time out after 30 seconds; a timeout lands in the catch
        		// below and returns -4.
        		HttpParams httpParams = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
                HttpConnectionParams.setSoTimeout(httpParams, 30000);
                
                
                HttpClient httpclient = new DefaultHttpClient(httpParams);
                String url = "http://registro.example/ws_funciones_al.php";
                
                HttpPost request = new HttpPost(url);

                // The same JSON is sent both as the UTF-8 request body and as a header named json.
                request.setEntity(new ByteArrayEntity(json.toString().getBytes("UTF8")));

                request.setHeader("json", json.toString());

                HttpResponse response_http = httpclient.execute(request);
                HttpEntity entity = response_http.getEntity();
                if (entity != null) {
                	InputStream instream = entity.getContent();
                    String result = RestClient.convertStreamToString(instream);
                    
                    Log.i("Read from server", result);
                    
                    // The reply is a pipe-separated list: the first field is the status and the
                    // third is the user id. For example, "1|x|42" gives ret 1 and id_usuario 42.
                    String [] arr_id = result.split("\\|");
                    ret = Integer.parseInt(arr_id[0].trim());
                    
                    // A missing or non-numeric third field is only printed, which leaves
                    // id_usuario at -1.
                    if(ret != -1){
                    	try{
                    		id_usuario = Integer.parseInt(arr_id[2]);
                    	}
                    	catch(Exception e){
                    		e.printStackTrace();
                    	}
                    	
                    }
                }
        	}
        	catch(Exception e){
        		// Covers network errors, an unparseable status and JSON errors alike; with no
        		// response entity at all, ret stays -1.
        		e.printStackTrace();
        		//ponemos la respuesta en -4, para indicar que no hay respuesta
        		ret = -4;
        	}
            
	        return ret;        
        }
        
        protected void onPostExecute(Integer ret) {
	        // Only a status of 1 marks the device as registered; any other value leaves REGISTRADO
	        // false, so registration is retried on the next onCreate.
	        if(ret == 1){
	        	//aqui va el cargar registrado.
	        	
	        	Util.guardarPreferencia("REGISTRADO", "true", getApplicationContext());
	        	//AQUI GUARDAMOS EL IDUSUARIO.
	        	Util.guardarPreferencia("KEY_IDUSUARIO", String.valueOf(id_usuario), getApplicationContext());
	        	id_usuarioRegistrado = id_usuario;
	        }
	        else if(ret == -1){
	        }
        }
    }
    /*
     * TAREA REVISAR LOS ARCHIVOS DE ASSETS
     */
    class task_revisa_assets extends AsyncTask<String, String, String> {
        
        String resultadoConexion="";
        ProgressDialog pdialog;
        /**
         * The dialog is created on the UI thread before the scan starts.
         */
        protected void onPreExecute() {         
            pdialog = new ProgressDialog(MainActivity.this);
            pdialog.setMessage(getString(R.string.please_wait));
            pdialog.show();
        }
        @Override
        protected String doInBackground(String... url) { 
            // Runs the recursive asset scan off the UI thread; it always returns an empty string.
            listAssetFiles("");
            
            return resultadoConexion;        
        }
        protected void onProgressUpdate(Float... valores) {
        }
        /**
         * Dismiss can throw if the activity's window is already gone, so that exception is
         * ignored.
         */
        protected void onPostExecute(String bytes) { 
        	if(pdialog.isShowing()){
        		try{
        			pdialog.dismiss();
        		}
        		catch(Exception e){

    			}
        	}
        }
    }
   
}
