/*
 * Bound service that raises and stops the alarm and drives the flashlight, sharing the player,
 * volume, sound name and playing flag kept as statics on MainActivity. playAlarm checks that flag,
 * can queue a background task that broadcasts each of four saved phone numbers to this app's own
 * receivers, and then starts a looping asset sound. stopAlarm stops and releases that same player.
 * Clients reach the instance through LocalBinder. turnOffFlashLight uses the camera opened by
 * turnOnFlashLight, so it must come after it.
 */
package talvofen.alarmsystem;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;
import android.widget.Toast;

import talvofen.util.Util;

public class AlarmService extends Service {
    /**
     * Handed out by onBind, so every bound client gets the same binder and the same service
     * instance.
     */
    private  final IBinder mBinder = new LocalBinder();
    private MediaPlayer player;
    private AssetFileDescriptor afd;
    private static Intent intentBro;
    private Camera cam = null;
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }


    /**
     * Returns 0 only when the shared flag says the alarm is already playing, so repeated calls
     * neither restart the sound nor resend numbers. Otherwise it returns 1, even if the sound then
     * fails to start.
     */
    public int playAlarm(){
        int valueR=1;
        System.out.println("play alarm!");
        if (!MainActivity.isPlaying) {
            String sendSms = Util.cargarPreferencia("KEY_SEND_SMS", "NO", getApplicationContext());
            // Only the send-SMS option "SI" turns on the broadcasts to the four saved numbers;
            // they are queued before the sound starts.
            if(sendSms.equals("SI")){
                String callTo1=Util.cargarPreferencia("KEY_CALLPHONE_1", "", getApplicationContext());
                String callTo2=Util.cargarPreferencia("KEY_CALLPHONE_2", "", getApplicationContext());
                String callTo3=Util.cargarPreferencia("KEY_CALLPHONE_3", "", getApplicationContext());
                String callTo4=Util.cargarPreferencia("KEY_CALLPHONE_4", "", getApplicationContext());
                new task_EnviaSMSWHATS().execute(callTo1,callTo2,callTo3,callTo4);
            }
            Toast.makeText(AlarmService.this, " play alarm ", Toast.LENGTH_SHORT).show();
            playAlarmSound();
        }else{
            valueR=0;
        }

        return valueR;
    }

    class task_EnviaSMSWHATS extends AsyncTask<String,String,String> {
        String resultadoConexion="";

        @Override
        protected void onPreExecute() {
        }


        @Override
        protected String doInBackground(String... strings) {
            // With fewer than four arguments, the index exception is caught and that slot stays
            // null.
            String[] numeros=new String[4];
            try {
                numeros[0] = strings[0];
            }catch (Exception e){}
            try {
                numeros[1] = strings[1];
            }catch (Exception e){}
            try {
                numeros[2] = strings[2];
            }catch (Exception e){}
            try {
                numeros[3] = strings[3];
            }catch (Exception e){}

            // one broadcast per configured number
            for(String numero:numeros) {
                try {
                    intentBro = new Intent("talvofen.alarmsystem");
                    // Limiting the intent to this package means only receivers inside this app get
                    // the numbers.
                    intentBro.setPackage(getApplicationContext().getPackageName());
                    intentBro.putExtra("message_sms", numero);
                    getApplicationContext().sendBroadcast(intentBro);
                } catch (Exception e) {
                    try{
                        e.printStackTrace();
                    }catch (Exception e1){
                        e1.printStackTrace();
                    }
                }
            }

            return resultadoConexion;
        }

        protected void onProgressUpdate(Float... values) {
        }
        @Override
        protected void onPostExecute(String result) {

        }

    }


    /**
     * The flag is cleared before stopping, so a later playAlarm can start again even if stop
     * fails. Returns 0 when stop or release throws.
     */
    public int stopAlarm(){
        int valueR;
        System.out.println("STOP ALARM");
        MainActivity.isPlaying=false;
        Toast.makeText(AlarmService.this, " STOP ALARM ", Toast.LENGTH_SHORT).show();
        try {
            MainActivity.mp.stop();
            MainActivity.mp.release();
            valueR=1;
        }catch (Exception e){
            valueR=0;
        }
        return valueR;
    }


    public void turnOnFlashLight()
    {
        try {
            // The camera is opened only on devices that report a flash, so elsewhere cam stays as
            // it was.
            if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH))
            {
                cam = Camera.open();
                Camera.Parameters p = cam.getParameters();
                p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                cam.setParameters(p);
                cam.startPreview();
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    public void turnOffFlashLight()
    {
        try {
            if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH))
            {
                // After release, cam is set to null, so the next torch needs a fresh
                // turnOnFlashLight.
                cam.stopPreview();
                cam.release();
                cam=null;
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            Toast.makeText(getBaseContext(),
                    "Exception throws in turning off flashlight.",
                    Toast.LENGTH_SHORT).show();
        }
    }

    public class LocalBinder extends Binder {
        /**
         * Package-private, so only code in this package can get the service from the binder.
         */
        AlarmService getService(){
            return AlarmService.this;
        }
    }

    public void playAlarmSound(){
        // The flag is cleared first and later set from the player's real state, so any failure
        // leaves it false and playAlarm may try again.
        MainActivity.isPlaying=false;
        try {
            // The asset name is MainActivity.default_sound plus ".mp3".
            AssetFileDescriptor afd = getAssets().openFd(MainActivity.default_sound+".mp3");
            long start = afd.getStartOffset();
            long length = afd.getLength();
            MainActivity.mp = new MediaPlayer();
            // The start offset and length are needed because an asset descriptor can cover a
            // larger file. The player keeps its own reference, so afd can be closed next.
            MainActivity.mp.setDataSource(afd.getFileDescriptor(), start, length);
            afd.close();
            // The sound loops until stopAlarm stops it.
            MainActivity.mp.setLooping(true);
            int maxVolume = 100;
            int currVolume = MainActivity.volume;
            // For example, volume 50 gives 0.5 for the player. With a stream maximum of 15, the
            // stream gets 50*15/100 = 7, because multiplying before the integer division keeps
            // precision.
            float vol = (float) currVolume / maxVolume;
            try {
                MainActivity.mp.setVolume(vol, vol);
                AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                am.setStreamVolume(AudioManager.STREAM_MUSIC, currVolume * am.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / maxVolume, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            MainActivity.mp.prepare();
            MainActivity.mp.start();
            MainActivity.isPlaying=MainActivity.mp.isPlaying();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
