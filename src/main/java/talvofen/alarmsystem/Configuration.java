/*
 * Settings screen for the alarm: onCreate reads stored preferences into seek bars, spinners, check
 * boxes and phone fields, then attaches listeners. The seek bar listeners copy values into static
 * fields of MainActivity as the user drags, and onBackPressed writes those static fields, the
 * sound position and the phone fields back to preferences. Check boxes save their own preference
 * on each toggle; the camera box does so only through a confirmation dialog. When no camera is
 * open and one was picked, onBackPressed stores the choice and opens it through getCameraInstance,
 * which replaces MainActivity.mCamera.
 */
package talvofen.alarmsystem;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.hardware.Camera;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import talvofen.alarmsystem.clases.Actividad;
import talvofen.alarmsystem.clases.SoundAlarm;

/**ACTIVIDADES DE CONFIGURACION
 */
public class Configuration extends Activity {


    /**
     * Volume (0..100), motion sensitivity (0..1000) and camera interval in minutes (0..120); each
     * listener raises too-low values on release.
     */
    private SeekBar sk_volume,sk_sensibility,sk_cam_time;
    private TextView tv_volume,tv_sensibility,tv_sound,tv_cam_time;
    /**
     * Initial checked states are set from preferences before any listener is attached, so loading
     * them writes nothing and opens no dialog.
     */
    private CheckBox checkBox_call,checkBox_silentAlarm,checkBox_send_sms,checkBox_send_cam;
    private Spinner spinner_sound,spinner_camera;
    private LinearLayout linear_call,linear_listacall,linear_silentAlarm;
    private ArrayAdapter<String> adapter_cam;
    private ArrayAdapter<SoundAlarm> adapter_sound;
    /**
     * Package-private; the four phone fields are read back as text in onBackPressed and saved
     * under KEY_CALLPHONE_1..4.
     */
    TextView tv_phone1,tv_phone2,tv_phone3,tv_phone4,
             tv_user,
             tvpass,
             tv_deviceinfo_id,tv_deviceinfo_pass;

    // default values /////
    private int save_vol=1;
    /**
     * These defaults are overwritten in onCreate by stored preferences, whose own defaults differ
     * (for example 15 for sensitivity, 3 for camera time).
     */
    private int save_sensi=1;
    private int save_cam_time=1;
    private String save_defsound = "Alarm1.mp3";
    /**
     * Spinner position of the chosen sound, updated by the sound spinner listener and saved as
     * KEY_SOUND_CODE on back.
     */
    private int save_defsound_item = 1;

    //margenes:
    final int left_margin   = 10;
    /**
     * Margins passed to LayoutParams.setMargins, which takes pixels, not dp.
     */
    final int top_margin    = 5;
    final int right_margin  = 10;
    final int bottom_margin = 5;

    /**
     * -1 means no camera has been picked in this session; onBackPressed only touches the camera
     * when this differs from -1.
     */
    int seleccion_cam_id=-1;
    /**
     * Position in the camera spinner of the last pick, used on back to tell front from back camera
     * by its label.
     */
    int seleccion_spinner_cam=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configuration);

        //CONFIGURATION PARAMETERS /////////////////////////////////////////////////////////////////
        tv_volume =findViewById(R.id.textView1);
        tv_sensibility =findViewById(R.id.textView2_sensibility);
        tv_sound =findViewById(R.id.textView3_sound);
        tv_cam_time =findViewById(R.id.textView2_time);
        tv_phone1    = findViewById(R.id.editText_phone1);
        tv_phone2    = findViewById(R.id.editText_phone2);
        tv_phone3    = findViewById(R.id.editText_phone3);
        tv_phone4    = findViewById(R.id.editText_phone4);
        checkBox_call       = findViewById(R.id.checkBox_call);
        checkBox_silentAlarm= findViewById(R.id.checkBox_silentAlarm);
        checkBox_send_sms   = findViewById(R.id.checkBox_send_sms);
        checkBox_send_cam   = findViewById(R.id.checkBox_send_cam);
        spinner_sound 		= findViewById(R.id.spinner1);
        spinner_camera 		= findViewById(R.id.spinner1_camera);
        linear_listacall    = findViewById(R.id.linear_listacall);
        linear_call         = findViewById(R.id.linear_call);
        linear_silentAlarm  = findViewById(R.id.linear_silentAlarm);

        //LOAD CONFIGURATION PARAMETERS SETTINGS
        save_vol   		 =Integer.parseInt(talvofen.util.Util.cargarPreferencia("KEY_VOL", "1", getApplicationContext()));
        // Stored values are strings and go through Integer.parseInt, so a non-numeric stored value
        // would throw here and stop onCreate.
        save_sensi 		 =Integer.parseInt(talvofen.util.Util.cargarPreferencia("KEY_SEN", "15", getApplicationContext()));
        save_defsound 	 =talvofen.util.Util.cargarPreferencia("KEY_SOUND", "Alarm1.mp3", getApplicationContext());
        save_cam_time  =Integer.parseInt(talvofen.util.Util.cargarPreferencia("KEY_CAMERA_TIME", "3", getApplicationContext()));
        tv_volume.setText(getResources().getString(R.string.volume)+" "+save_vol);
        tv_sensibility.setText(getResources().getString(R.string.sensibility)+" "+ save_sensi);
        // Label reads like "<text> 3 <minute>/s", built from the loaded camera interval.
        tv_cam_time.setText(getResources().getString(R.string.time_camera_capture_and_send_photo)+" "+ save_cam_time+" "+getString(R.string.minute)+"/s");

        //// DEVICE_INFO ///////////////////
        tv_deviceinfo_id  = findViewById(R.id.tv_deviceinfo_id);
        tv_deviceinfo_pass= findViewById(R.id.tv_deviceinfo_pass);
        // sb and sbe hold bold, italic, coloured HTML labels for the id and password lines;
        // Html.fromHtml turns label plus value into styled text.
        StringBuilder sb = new StringBuilder();
        StringBuilder sbe = new StringBuilder();
        String color="#006E92";
        sb.append(" <br> ");
        sb.append("<strong><em>");
            sb.append("  <font color='" + color + "'>");
        sb.append(getString(R.string.device_id));
        sb.append("</font> ");
        sb.append("</em></strong>");
        sbe.append("<strong><em>");
            sbe.append("  <font color='" + color + "'>");
        sbe.append(getString(R.string.device_password));
        sbe.append("</font> ");
        sbe.append("</em></strong>");
        // Until REGISTRADO is stored as anything other than "false", both lines show the
        // awaiting-registration text instead of values.
        if(talvofen.util.Util.cargarPreferencia("REGISTRADO","false",getApplicationContext()).equals("false")){
            tv_deviceinfo_id.   setText(Html.fromHtml(sb.toString() + getString(R.string.awaiting_registration)));
            tv_deviceinfo_pass. setText(Html.fromHtml(sbe.toString()+getString(R.string.awaiting_registration)));
        }else{
            String pass="";
            // User id shown as stored, "0" if none was saved.
            String iduser=talvofen.util.Util.cargarPreferencia("KEY_IDUSUARIO","0",getApplicationContext());
            try {
                String android_id;
                android_id=   android.provider.Settings.Secure.getString(getContentResolver(),
                        android.provider.Settings.Secure.ANDROID_ID);
                // The shown password is the first six characters of ANDROID_ID; if the lookup or
                // substring throws, the exception is printed and pass stays empty.
                pass=android_id.substring(0,6);
            }catch(Exception e){e.printStackTrace();}

            tv_deviceinfo_id.setText(Html.fromHtml(sb.toString() + ""+iduser));
            tv_deviceinfo_pass.setText(Html.fromHtml(sbe.toString()+""+pass));
        }
        //// DEVICE_INFO ///////////////////

        // set VOL
        sk_volume =findViewById(R.id.seekBar1);
        sk_volume.setMax(100);
        // setProgress here happens before the listener is attached, so it does not update
        // MainActivity.volume.
        sk_volume.setProgress(save_vol);
        sk_volume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Last progress seen by onProgressChanged; starts at 0, so a touch that never changes
            // the value and is released counts as 0 and is raised to 30.
            int p=0;
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Minimum volume is 30: releasing at 12 sets progress to 30, which also fires
                // onProgressChanged again and refreshes the label.
                if(p<30){
                    p=30;
                    sk_volume.setProgress(p);
                    talvofen.alarmsystem.MainActivity.volume = p;
                }
            }
            public void onStartTrackingTouch(SeekBar seekBar) {}
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                p=progress;
                tv_volume.setText(getResources().getString(R.string.volume)+" "+p);
                // Static field shared with MainActivity; onBackPressed saves it as KEY_VOL.
                talvofen.alarmsystem.MainActivity.volume = p;
            }
        });
        // set cam_time
        sk_cam_time =findViewById(R.id.seekBar2_cam_time);
        sk_cam_time.setMax(120);
        sk_cam_time.setProgress(save_cam_time);
        sk_cam_time.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            int p=0;
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Interval cannot be 0 minutes; releasing at 0 snaps back to 1.
                if(p<1){
                    p=1;
                    sk_cam_time.setProgress(p);
                    talvofen.alarmsystem.MainActivity.cam_time = p;
                }
            }
            public void onStartTrackingTouch(SeekBar seekBar) {}
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                p=progress;
                tv_cam_time.setText(getResources().getString(R.string.time_camera_capture_and_send_photo)+" "+p+" "+getString(R.string.minute)+"/s");
                // Saved as KEY_CAMERA_TIME in onBackPressed.
                talvofen.alarmsystem.MainActivity.cam_time = p;
            }
        });
        // set SENSIBILITY
        sk_sensibility =findViewById(R.id.seekBar2_sensibility);
        sk_sensibility.setMax(1000);
        sk_sensibility.setProgress(save_sensi);
        sk_sensibility.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            int p=0;
            public void onStopTrackingTouch(SeekBar seekBar) {
                // A released value of 0 or 1 ends up as 1, the lowest sensitivity kept.
                if(p<2){p=1;sk_sensibility.setProgress(p);talvofen.alarmsystem.MainActivity.sensibility = p;}
            }
            public void onStartTrackingTouch(SeekBar seekBar) {}
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                p=progress;
                tv_sensibility.setText(getResources().getString(R.string.sensibility)+" "+p);
                // Saved as KEY_SEN in onBackPressed.
                talvofen.alarmsystem.MainActivity.sensibility = p;
            }
        });
        // set spinner sounds alarm
        try {
            // The spinner shows MainActivity.listSoundAlarms directly; items display through
            // SoundAlarm.toString, and that string is what onBackPressed stores as the default
            // sound.
            adapter_sound = new ArrayAdapter<SoundAlarm>(this, android.R.layout.simple_spinner_item, talvofen.alarmsystem.MainActivity.listSoundAlarms);
            adapter_sound.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner_sound.setAdapter(adapter_sound);

            // search item prefered
            int i = 0;
            // Stored name keeps the extension while list entries do not: "Alarm1.mp3" becomes
            // "Alarm1" before comparing with getNombre.
            String soundaux = save_defsound.replace(".mp3", "");
            // i counts positions so the first name match selects that index; with no match the
            // spinner keeps its initial item.
            for (SoundAlarm alarm : talvofen.alarmsystem.MainActivity.listSoundAlarms) {
                if (alarm.getNombre().equals(soundaux)) {
                    try {
                        spinner_sound.setSelection(i);
                        break;
                    } catch (Exception e) {
                        e.printStackTrace();
                        break;
                    }
                }
                i++;
            }
        }catch(Exception e){e.printStackTrace();}

        // set spinner CAMERA
        if(talvofen.alarmsystem.MainActivity.listacam_str!=null
                && talvofen.alarmsystem.MainActivity.listacam_str.size()>0){
            spinner_camera.setEnabled(true);
            // Adapter is only attached when the camera list has entries; otherwise the spinner
            // stays disabled and empty.
            adapter_cam = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, talvofen.alarmsystem.MainActivity.listacam_str);
            adapter_cam.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner_camera.setAdapter(adapter_cam);
        }else{
            spinner_camera.setEnabled(false);
        }

        // search item preferred
        try {
            // The stored PREFCAM_ID value is passed straight to setSelection as a spinner
            // position; -1 or a parse failure leaves the selection unchanged.
            int selec = Integer.parseInt(talvofen.util.Util.cargarPreferencia("PREFCAM_ID","-1",getApplicationContext()));
            if(selec!=-1){
                spinner_camera.setSelection(selec);
            }
        }catch(Exception e){e.printStackTrace();}

        // item camera selected
        spinner_camera.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                try {
                    // Both branches take the camera id at the same position from listacam_id,
                    // which is expected to line up index by index with listacam_str.
                    if(talvofen.alarmsystem.MainActivity.listacam_str.get(position).equals(getString(R.string.front_camera))) {
                        seleccion_cam_id = talvofen.alarmsystem.MainActivity.listacam_id.get(position);
                        talvofen.util.Util.guardarPreferencia(getString(R.string.front_camera), "-1", getApplicationContext());
                    }else{
                        seleccion_cam_id = talvofen.alarmsystem.MainActivity.listacam_id.get(position);
                    }
                    // Any exception, such as an index outside either list, is ignored and leaves
                    // the previous selection fields.
                    seleccion_spinner_cam = position;
                } catch (Exception e) {
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
                //Vacio.
            }
        });

        // item alarm selected
        spinner_sound.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Only the position is kept here; the sound name itself is read from the spinner
                // on back.
                save_defsound_item=position;//para guardar en las preferencias
            }
            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
                //Vacio.
            }
        });

        // checkbox: call number/no
        LinearLayout.LayoutParams lp;
        // Stored flags use "SI"/"NO" strings; anything other than "SI", including a missing key,
        // counts as off.
        if(talvofen.util.Util.cargarPreferencia("KEY_CALL","NO",getApplicationContext()).equals("SI")){
            checkBox_call.setChecked(true);
            linear_listacall.setVisibility(View.VISIBLE);
            // Both branches give linear_call the same full-width params with margins; only the
            // phone list visibility depends on the flag.
            lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT ,LinearLayout.LayoutParams.WRAP_CONTENT );
            lp.setMargins(left_margin, top_margin, right_margin, bottom_margin);
            linear_call.setLayoutParams(lp);
        }else{
            checkBox_call.setChecked(false);
            linear_listacall.setVisibility(View.GONE);
            lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT ,LinearLayout.LayoutParams.WRAP_CONTENT );
            lp.setMargins(left_margin, top_margin, right_margin, bottom_margin);
            linear_call.setLayoutParams(lp);
        }

        // checkbox: send sms number/no
        if(talvofen.util.Util.cargarPreferencia("KEY_SEND_SMS","NO",getApplicationContext()).equals("SI")){
            checkBox_send_sms.setChecked(true);
        }else{
            checkBox_send_sms.setChecked(false);
        }
        // checkbox: CAMERA
        if(talvofen.util.Util.cargarPreferencia("KEY_CAMERA","NO",getApplicationContext()).equals("SI")){
            checkBox_send_cam.setChecked(true);
        }else{
            checkBox_send_cam.setChecked(false);
        }

        // checkbox: silent alarm true/false
        lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT ,LinearLayout.LayoutParams.WRAP_CONTENT );
        lp.setMargins(left_margin, top_margin, right_margin, bottom_margin);
        // Silent alarm on hides linear_silentAlarm; off shows it.
        if(talvofen.util.Util.cargarPreferencia("KEY_SILENTCALL","NO",getApplicationContext()).equals("SI")){
            checkBox_silentAlarm.setChecked(true);
            linear_silentAlarm.setVisibility(View.GONE);
            linear_silentAlarm.setLayoutParams(lp);

        }else{
            checkBox_silentAlarm.setChecked(false);
            linear_silentAlarm.setVisibility(View.VISIBLE);
            linear_silentAlarm.setLayoutParams(lp);
        }

        // checkbox send sms
        checkBox_send_sms.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    // Written immediately on each toggle, not deferred to onBackPressed.
                    talvofen.util.Util.guardarPreferencia("KEY_SEND_SMS", "SI", getApplicationContext());
                }else{
                    talvofen.util.Util.guardarPreferencia("KEY_SEND_SMS","NO",getApplicationContext());
                }
            }
        });

        // checkbox send images from camera
        checkBox_send_cam.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking the box only asks; the preference is written by the dialog buttons.
                if(isChecked){
                    // KEY_CAMERA changes only through the two buttons; the dialog can't be
                    // dismissed any other way, so the box always follows it.
                    AlertDialog.Builder dialog = new AlertDialog.Builder(Configuration.this);
                    dialog.setTitle(getString(R.string.camera_options));
                    dialog.setMessage(getString(R.string.are_you_sure_you_want_to_send_captures_through_this_app_your_information_will_be_safe_talvofen_will_not_publish_or_share_your_information_));

                    dialog.setPositiveButton(getString(R.string.accept), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // The accept button clears Actividad.appRunning before storing
                            // KEY_CAMERA as "SI".
                            Actividad.appRunning=false;
                            talvofen.util.Util.guardarPreferencia("KEY_CAMERA", "SI", getApplicationContext());
                            dialog.cancel();
                        }
                    });
                    dialog.setNegativeButton(getString(R.string.cancelar), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Unchecking the box re-enters this listener through its else branch,
                            // which also stores "NO".
                            checkBox_send_cam.setChecked(false);
                            talvofen.util.Util.guardarPreferencia("KEY_CAMERA", "NO", getApplicationContext());
                            dialog.cancel();
                        }
                    }).create();
                    // Without this, a tap outside or the back key would close the dialog leaving
                    // the box checked and KEY_CAMERA not written.
                    dialog.setCancelable(false);
                    dialog.show();
                }else{
                    talvofen.util.Util.guardarPreferencia("KEY_CAMERA","NO",getApplicationContext());
                }
            }
        });

        // checkbox SILENT ALARM true/false
        checkBox_silentAlarm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Fresh params are built on each toggle so the panel keeps full width and the same
                // margins whichever way it switches.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT ,LinearLayout.LayoutParams.WRAP_CONTENT );
                lp.setMargins(left_margin, top_margin, right_margin, bottom_margin);
                if(isChecked){
                    talvofen.util.Util.guardarPreferencia("KEY_SILENTCALL","SI",getApplicationContext());
                    linear_silentAlarm.setVisibility(View.GONE);
                    linear_silentAlarm.setLayoutParams(lp); // params is LayoutParams
                }else{
                    talvofen.util.Util.guardarPreferencia("KEY_SILENTCALL","NO",getApplicationContext());
                    linear_silentAlarm.setVisibility(View.VISIBLE);
                    linear_silentAlarm.setLayoutParams(lp); // params is LayoutParams
                }
            }
        });

        // checkbox call phone true/false
        checkBox_call.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    // Checked shows the phone number list, unchecked removes it from layout with
                    // GONE.
                    talvofen.util.Util.guardarPreferencia("KEY_CALL","SI",getApplicationContext());
                    linear_listacall.setVisibility(View.VISIBLE); // ENCENDER
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT ,LinearLayout.LayoutParams.WRAP_CONTENT );
                    lp.setMargins(left_margin, top_margin, right_margin, bottom_margin);
                    linear_call.setLayoutParams(lp);
                }else{
                    talvofen.util.Util.guardarPreferencia("KEY_CALL","NO",getApplicationContext());
                    linear_listacall.setVisibility(View.GONE); // APAGAR
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT ,LinearLayout.LayoutParams.WRAP_CONTENT );
                    lp.setMargins(left_margin, top_margin, right_margin, bottom_margin);
                    linear_call.setLayoutParams(lp);
                }
            }
        });

        // phone numbers to call in case of alarm
        String tel1,tel2,tel3,tel4;
        // Empty string is the default, so unset numbers show as blank fields and are saved back as
        // blank.
        tel1=talvofen.util.Util.cargarPreferencia("KEY_CALLPHONE_1","",getApplicationContext());
        tel2=talvofen.util.Util.cargarPreferencia("KEY_CALLPHONE_2","",getApplicationContext());
        tel3=talvofen.util.Util.cargarPreferencia("KEY_CALLPHONE_3","",getApplicationContext());
        tel4=talvofen.util.Util.cargarPreferencia("KEY_CALLPHONE_4","",getApplicationContext());
        try {tv_phone1.setText(tel1);} catch (Exception e) {}
        try {tv_phone2.setText(tel2);} catch (Exception e) {}
        try {tv_phone3.setText(tel3);} catch (Exception e) {}
        try {tv_phone4.setText(tel4);} catch (Exception e) {}

        // Hide KEYBOARD
        talvofen.util.Util.ocultarTecladoVirtual(getApplicationContext(),Configuration.this);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed only requests finishing; the code below still runs before the
        // activity is torn down.
        super.onBackPressed();
        // assign new values to the vars.
        try {
            // getSelectedItem is null when the sound list is empty; the resulting exception is
            // ignored and the previous default_sound is kept.
            talvofen.alarmsystem.MainActivity.default_sound = spinner_sound.getSelectedItem().toString(); // DEFAULT SOUND <<<<<
        } catch (Exception e) {}

        // SAVE SETTINGS
        talvofen.util.Util.guardarPreferencia("KEY_VOL", ""+talvofen.alarmsystem.MainActivity.volume,getApplicationContext());
        talvofen.util.Util.guardarPreferencia("KEY_SEN", ""+ talvofen.alarmsystem.MainActivity.sensibility,getApplicationContext());
        talvofen.util.Util.guardarPreferencia("KEY_SOUND", talvofen.alarmsystem.MainActivity.default_sound,getApplicationContext());
        // Position, so it only matches the sound if listSoundAlarms keeps the same order next
        // time.
        talvofen.util.Util.guardarPreferencia("KEY_SOUND_CODE", ""+ save_defsound_item,getApplicationContext());
        talvofen.util.Util.guardarPreferencia("KEY_CAMERA_TIME", ""+ talvofen.alarmsystem.MainActivity.cam_time,getApplicationContext());
        // Concatenating with "" turns the field text into a String; an empty field stores "".
        talvofen.util.Util.guardarPreferencia("KEY_CALLPHONE_1", ""+ tv_phone1.getText(),getApplicationContext());
        talvofen.util.Util.guardarPreferencia("KEY_CALLPHONE_2", ""+tv_phone2.getText(),getApplicationContext());
        talvofen.util.Util.guardarPreferencia("KEY_CALLPHONE_3", ""+tv_phone3.getText(),getApplicationContext());
        talvofen.util.Util.guardarPreferencia("KEY_CALLPHONE_4", ""+tv_phone4.getText(),getApplicationContext());

        //////// UPDATE CAMERA INSTANCE //////////
        try {
            // The camera is only switched when none is open and the spinner produced a camera id;
            // with a camera already open the choice is not stored.
            if (MainActivity.mCamera == null && seleccion_cam_id!=-1) {
                // Front is told from back by comparing the spinner label with the front_camera
                // string; every other label is stored as back_camera.
                if (talvofen.alarmsystem.MainActivity.listacam_str.get(seleccion_spinner_cam).equals(getString(R.string.front_camera))) {
                    talvofen.util.Util.guardarPreferencia("PREFCAM", getString(R.string.front_camera), getApplicationContext());
                    talvofen.util.Util.guardarPreferencia("PREFCAM_ID", "" + seleccion_cam_id, getApplicationContext());
                } else {
                    talvofen.util.Util.guardarPreferencia("PREFCAM",getString(R.string.back_camera),getApplicationContext());
                    talvofen.util.Util.guardarPreferencia("PREFCAM_ID", "" + seleccion_cam_id, getApplicationContext());
                }
                // Returned camera is ignored here; the call's effect is that MainActivity.mCamera
                // now holds the opened camera.
                getCameraInstance(seleccion_cam_id);
            }
        }catch(Exception e){ e.printStackTrace(); }

        Toast.makeText(getApplicationContext(),R.string.configuration_saved ,Toast.LENGTH_LONG).show();
    }

    /**
     * Replaces the shared MainActivity.mCamera with the camera for cameraId and returns it.
     */
    public static Camera getCameraInstance(int cameraId){
        try {
            if (MainActivity.mCamera != null) {
                // An open camera is stopped and released before Camera.open, since the same device
                // cannot be opened while still held.
                MainActivity.mCamera.stopPreview();
                MainActivity.mCamera.release();
                MainActivity.mCamera = Camera.open(cameraId);
            } else {
                MainActivity.mCamera = Camera.open(cameraId);
            }
        } catch (Exception e) {
            // Errors from stop, release or open are only printed; the caller gets whatever mCamera
            // holds at that point.
            e.printStackTrace();
        }
        return MainActivity.mCamera;
    }

}
