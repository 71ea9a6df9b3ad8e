/*
 * Shows a banner ad and, once the user enters a device id and password, fetches a list of camera
 * photos from a web service and plays them as a looping fade slideshow. The update button opens
 * dialogGenerico_vercamara. Its accept handler saves the credentials and runs task_getFondos. That
 * task posts a JSON request off the UI thread, parses the delimited reply into the shared
 * arraylist_link field and, on result code 1, onPostExecute hands the list to animate. animate
 * loads one image with Picasso, shows its date in tv and chains itself from the animation end
 * listener to the next index.
 */
package talvofen.alarmsystem;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoTools;

import java.util.ArrayList;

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
import talvofen.alarmsystem.clases.PhotoEnvioVO;
import talvofen.alarmsystem.clases.RestClient;
import talvofen.util.Util;

public class ViewCam extends Actividad {
	
	/**
	 * Target view of the slideshow; onPostExecute passes it into animate.
	 */
	private ImageView photoImage;
	/**
	 * Written in doInBackground and read in onPostExecute after the task ends; replaced by a fresh
	 * list each time the reply code is 1.
	 */
	private ArrayList<PhotoEnvioVO> arraylist_link;
	/**
	 * Values last entered in the dialog; task_getFondos works on its own copies passed through its
	 * constructor.
	 */
	private String device_id;
	private String device_pass;
	private ImageButton button_update;
	 /**
	  * Reassigned on every animate call; the error callback uses it to cancel the pending request
	  * on imageView.
	  */
	 Picasso picasso;
	    /**
	     * Shows the date of the photo currently displayed, formatted by Util.procesaFecha.
	     */
	    TextView tv;
	    
	    protected AdView adView;
	    
	    @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.viewcam);
	        setTitle(getString(R.string.view_camera));

	     	// Any failure while creating or attaching the banner is swallowed so the rest of the
	     	// screen still initialises.
	     	try {
	            adView = new AdView(this);
	            adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
	            adView.setAdSize(AdSize.BANNER);
	            AdRequest adRequest = new AdRequest.Builder().build();
	            adView.loadAd(adRequest);

	    		// Add the AdView to the view hierarchy. The view will have no size
	    		// until the ad is loaded.
	    		LinearLayout linearAdview = findViewById(R.id.adsHolder);
	    		linearAdview.addView(adView);
	    		
	    	} catch (Exception e) { }
	     	
	      
	        photoImage=findViewById(R.id.imageView1);
			button_update=findViewById(R.id.button_update);
			tv=findViewById(R.id.textView1_fecha);
			// Photos are only requested through the dialog; nothing is fetched when the screen
			// opens.
			button_update.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					dialogGenerico_vercamara();
				}
				
			});
	        
			// Picasso's cache is cleared so images are downloaded again rather than reused; a
			// failure here is only logged.
			try {PicassoTools.clearCache(Picasso.with(this));} catch (Exception e1) {e1.printStackTrace();}
			
	    }
	    
	    
	    
	    
	    @Override
		public void onResume() {
			super.onResume();
			// adView stays null if creating it threw in onCreate, hence the check.
			if (adView != null) {adView.resume();}

		}	
	    
	    public void onPause() {
			super.onPause();
			
		}
	    
		
		public void onDestroy() {
			super.onDestroy();
			if (adView != null) {adView.destroy();}
		}
	    
	    
		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
			// The menu is emptied before delegating to Actividad.
			menu.clear(); 
			return super.onCreateOptionsMenu(menu);
		}
		
		//AnimacionFotos
	    private void animate(final ImageView imageView,final int size, final int imageIndex, final boolean forever,final ArrayList<PhotoEnvioVO> arrayList) {

	        //imageView <-- The View which displays the images
	        //imageIndex <-- index of the image to show in arrayList
	        //forever <-- If equals true then after the last image it starts all over again with the first image resulting in an infinite loop.
	    	
	        int fadeInDuration = 500; // Configure time values here
	        int fadeOutDuration = 500;
	        imageView.setVisibility(View.INVISIBLE);    //Visible or invisible by default - this will apply when the animation ends
	        // The date label switches as soon as a new photo's cycle begins, before the image has
	        // loaded.
	        tv.setText(Util.procesaFecha(arrayList.get(imageIndex).getDate()));
	        
	        // Tapping hands the full image URL to any app handling ACTION_VIEW for images; the
	        // listener captures this call's imageIndex, so it opens the photo being shown.
	        imageView.setOnClickListener(new View.OnClickListener(){

				public void onClick(View v) {
					Intent i = new Intent();
					i.setAction(android.content.Intent.ACTION_VIEW);
					i.setDataAndType(Uri.parse("http://photos.example/"+arrayList.get(imageIndex).getFilepath()), "image/*");
					startActivity(i);
				}
	          
	        
	        });
	        
	        picasso = Picasso.with(mContext);
			// A sync icon shows while downloading and a close icon on failure; fit and centerCrop
			// scale the image to the view's bounds.
			picasso.with(this).load("http://photos.example/"+arrayList.get(imageIndex).getFilepath())
			.placeholder(android.R.drawable.ic_popup_sync)
			.fit()
			.centerCrop()
			.error(android.R.drawable.ic_menu_close_clear_cancel)
			.into(imageView, new Callback(){

			@Override
			public void onSuccess() {
				Log.i(TAG, "PICASSO OK");
			}

			@Override
			public void onError() {
				Log.i(TAG, "PICASSO KO");
				picasso.cancelRequest(imageView);
			}

		});
	        

	        Animation fadeIn = new AlphaAnimation(0, 1);  // Fade in
	        fadeIn.setInterpolator(new DecelerateInterpolator());
	        fadeIn.setDuration(fadeInDuration);

	        Animation fadeOut = new AlphaAnimation(1, 0);  // Fade out
	        fadeOut.setInterpolator(new AccelerateInterpolator());
	        // Timeline: fade-in runs from 0 to 500 ms, the offset holds the image until 2500 ms
	        // and fade-out runs from 2500 to 3000 ms, so each photo is fully visible for about
	        // 2000 ms.
	        fadeOut.setStartOffset(2500);        // How long the image is held before fading out
	        fadeOut.setDuration(fadeOutDuration);

	        // false lets each child animation keep its own interpolator instead of sharing the
	        // set's.
	        AnimationSet animation = new AnimationSet(false);
	        animation.addAnimation(fadeIn);
	        animation.addAnimation(fadeOut);
	        animation.setRepeatCount(1);
	        imageView.setAnimation(animation);

	        animation.setAnimationListener(new Animation.AnimationListener() {
	            public void onAnimationEnd(Animation animation) {
	                // Advances while a later index exists: with size 3, index 1 moves to 2, but
	                // index 2 falls to the else branch.
	                if (size - 1 > imageIndex) {
	                    animate(imageView,size, imageIndex + 1,forever,arrayList);

	                } else{
	                    if (forever == true){
	                        animate(imageView,size, 0, forever,arrayList);  //Calls itself to start the animation all over again in a loop if forever = true

	                    }
	                }
	            }
	            public void onAnimationRepeat(Animation animation) {
	            }
	            public void onAnimationStart(Animation animation) {
	            }
	        });

	    }
	    //Fin Animacion fotos
	    
	    
	    
	    public void dialogGenerico_vercamara() {
			
			final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
			
			View view = getLayoutInflater().inflate(R.layout.dialog_view_camera, null);
			
			final EditText editText1_id = view.findViewById(R.id.editText1_id);
			final EditText editText1_pass = view.findViewById(R.id.editText1_pass);
			Button button_aceptar = view.findViewById(R.id.button_accept);
			Button button_cancelar = view.findViewById(R.id.button_cancel);
			
			// Prefills the last accepted credentials, or empty text if none were saved.
			String user=Util.cargarPreferencia("KEY_VERCAM_USER", "", getApplicationContext());
			String pass=Util.cargarPreferencia("KEY_VERCAM_PASS", "", getApplicationContext());
			
			editText1_id.setText(user);
			editText1_pass.setText(pass);

			button_aceptar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					device_id=editText1_id.getText().toString();
					device_pass=editText1_pass.getText().toString();
					
					// The id needs at least one character and the password at least five; failing
					// either returns silently with the dialog still open, so a four-character
					// password does nothing.
					if (device_id.length()<1 || device_pass.length()<5 ){
						return;
					}else{
						dialog.dismiss();
						// Saved only after validation, so the next dialog opens prefilled with
						// credentials that passed the check.
						Util.guardarPreferencia("KEY_VERCAM_USER", device_id, getApplicationContext());
						Util.guardarPreferencia("KEY_VERCAM_PASS", device_pass, getApplicationContext());
						// Every accepted submit starts a new task.
						new task_getFondos(device_id,device_pass).execute(MainActivity.android_id);
					}
				}

			});

			button_cancelar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			dialog.setCanceledOnTouchOutside(true);
			dialog.setContentView(view);
			dialog.setCancelable(true);
			dialog.setTitle("");
			dialog.show();

		}

	    
	    
	    /************************************************************************************************/
		//TAREAS ASINCRONAS
	  /************************************************************************************************/
	   
	   
	    //Obtener Fotos
	    class task_getFondos extends AsyncTask<String, Void, Integer>{
			
	    	/**
	    	 * Copied at construction, so the request uses exactly the values accepted in the
	    	 * dialog.
	    	 */
	    	String device_id="";
	    	String device_pass="";
	    	
	    	public task_getFondos(String device_id, String device_pass){
	    		this.device_id=device_id;
	    		this.device_pass=device_pass;
	    	}
	    	
	    	@Override
	    	protected void onPreExecute() {
	    		super.onPreExecute();
	    		Util.getToast(getString(R.string.please_wait), -1, ViewCam.this).show();
	    	}

	    	/**
	    	 * Result codes: the reply's first field when it parses, 0 when the reply has no
	    	 * entity, -1 when building or sending the request throws, -2 when the reply cannot be
	    	 * split or parsed.
	    	 */
	    	@Override
	    	protected Integer doInBackground(String... params) {
	    		
	    		int ret=0;

	    		try {
	    	            JSONObject json = new JSONObject();
	    	            json.put("funcion", "obtener_cam");
	    	            json.put("param", "0");  //id imagen
	    	            json.put("param2", device_id);
	    	            json.put("param3", device_pass);
	    	            json.put("param4", device_id); //id_usuario...sera el mismo que device_id
	    	            
	    	            HttpParams httpParameters = new BasicHttpParams();
	    	            // 30-second connect and read timeouts; a timeout is caught below and
	    	            // yields -1.
	    	            HttpConnectionParams.setConnectionTimeout(httpParameters, 30000); 
	    	            HttpConnectionParams.setSoTimeout(httpParameters, 30000);

	                    HttpClient httpclient = new DefaultHttpClient(httpParameters);
	                    String url = "http://photos.example/ws_funciones_al.php";
	                    HttpPost request = new HttpPost(url);
	                    // The same JSON travels both as the UTF-8 body and in a "json" header.
	                    request.setEntity(new ByteArrayEntity(json.toString().getBytes("UTF8")));
	                    request.setHeader("json", json.toString());
	                    HttpResponse response = httpclient.execute(request);
	                    HttpEntity entity = response.getEntity();
	                    String resultRAW = null;
	                    if (entity != null) {
	                        resultRAW = RestClient.convertStreamToString(entity.getContent());
	                        System.out.println("RESULT "+resultRAW);
	                    } else {
	                        return 0;
	                    }

	                    Log.i("Read from server", resultRAW);
	                    // Respuesta: codigo|id=#=ruta=#=...=#=fecha=#=...
	                    try{
	            			// Example: "1|7=#=a.jpg=#=u=#=d" gives code 1 and one record with id
	            			// 7, ruta a.jpg and fecha d. A reply without '|' makes arr_id[1]
	            			// throw, giving -2.
	            			String[] arr_id=resultRAW.split("\\|");
	            			String cad=arr_id[1];
	            			System.out.println("resppuesta:"+arr_id);
	             			// A non-numeric first field also gives -2.
	             			try{ ret=Integer.parseInt(arr_id[0].trim()); }catch(Exception ee){ ret=-2; }
	            			
	            			if (ret==1){
	            				
	            				arraylist_link=new ArrayList<PhotoEnvioVO>();
	            				int i, id=0;
	            				String ruta="",fecha="",user="";
	            				long user_id=0;
	            				
	            				// Starts at 1 to skip the code field; each record splits on "=#=".
	            				for (i=1;i<arr_id.length;i++){
	            					ruta=""; user="";
	            					String[] campo=arr_id[i].split("=#=");
	            					
	            					// id, fecha and user_id are not reset per record, so a missing
	            					// or unparsable field keeps the previous record's value; only
	            					// ruta and user are cleared.
	            					try{ id=Integer.parseInt(campo[0]); }catch(Exception ee){}
	            					try{ ruta=campo[1]; }catch(Exception ee){}
	            					try{ user=campo[2]; }catch(Exception ee){}
	            					try{ fecha=campo[3]; }catch(Exception ee){}
	            					try{ user_id=Long.parseLong(campo[6]); }catch(Exception ee){}
	            					
	            					
	            					arraylist_link.add(new PhotoEnvioVO(id,ruta,fecha,user_id));
	            				}
	            				
	            			}
	             			 
	             			
	            		}catch(Exception e){e.printStackTrace();ret=-2;}
	                    
	            } catch (Exception e) {e.printStackTrace(); ret=-1;}
	            return ret;
	    	}

	    	protected void onPostExecute(Integer ret){
	    		
	    		// Runs on the UI thread; the slideshow starts at index 0 and loops forever, but
	    		// code 1 with no records shows nothing.
	    		if (ret==1){
	    			if (arraylist_link!=null && arraylist_link.size()>0)
	    				animate(photoImage,arraylist_link.size(),0,true,arraylist_link);
	    			
	    		}else if (ret==-1 || ret==-2){
	    			// Network and parse failures alike are reported as invalid credentials; code 0
	    			// or any other value shows nothing.
	    			Util.getToast(getString(R.string.device_id_or_password_invalid), -1, ViewCam.this).show();
	            }
	    		
	    	}
	    }
	    
	    
	    
	    
}
