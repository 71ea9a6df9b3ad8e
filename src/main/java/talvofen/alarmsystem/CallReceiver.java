/*
 * Turns the phone's call-state broadcasts into an in-app message. When a call is ringing and its
 * number is known, the number is rebroadcast in the "message" extra. It uses the same action that
 * PhotoService uses for its camera notices.
 */
package talvofen.alarmsystem;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

/** Pasa el numero de una llamada entrante a MainActivity, que desarma si es uno de los guardados. */
public class CallReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String numero = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
        // Both checks are needed. The state broadcast also fires for off-hook and idle, and the
        // number extra may be missing, so only a ringing call with a number goes on.
        if (numero != null && TelephonyManager.EXTRA_STATE_RINGING.equals(intent.getStringExtra(TelephonyManager.EXTRA_STATE))) {
            Intent message = new Intent("talvofen.alarmsystem");
            // setPackage keeps the rebroadcast inside this app, so other installed apps never
            // receive the caller's number.
            message.setPackage(context.getPackageName());
            message.putExtra("message", numero);
            context.sendBroadcast(message);
        }
    }
}
