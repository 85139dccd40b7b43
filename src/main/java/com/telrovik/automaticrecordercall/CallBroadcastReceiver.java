/*
 * Flags each call broadcast as outgoing or not, keeps an outgoing call's dialled number, and
 * attaches one call-state listener per process.
 */
package com.telrovik.automaticrecordercall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * Receives call broadcasts and, on the first one, registers the PhoneListener for call-state changes.
 */
public class CallBroadcastReceiver extends BroadcastReceiver {

	/**
	 * Static so IncomingCallContactsDetails can read it; only a NEW_OUTGOING_CALL broadcast leaves
	 * it true.
	 */
	static Boolean isOutgoing = false;
	static String outgoingnum;
	static PhoneListener phoneListener;
	String callerName;
	String time;
	@Override
	public void onReceive(Context context, Intent intent) {
		isOutgoing = false;
		if(intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")){
			isOutgoing = true;
			outgoingnum = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
		}else{
			isOutgoing = false;
		}
		time = String.valueOf(System.currentTimeMillis());
		// Being static, the listener outlives receiver instances, so later broadcasts skip
		// registration.
		if(phoneListener==null){
			phoneListener = new PhoneListener(context);
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			tm.listen(phoneListener,PhoneStateListener.LISTEN_CALL_STATE);
		}
	}
}
