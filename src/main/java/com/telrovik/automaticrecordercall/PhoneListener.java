package com.telrovik.automaticrecordercall;

import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * Call-state listener for outgoing calls: starts RecordService when the dialed call goes off hook
 * and stops it when the call ends. It does nothing while the call is not outgoing.
 */
public class PhoneListener extends PhoneStateListener {

	Context context;

	public PhoneListener(Context context) {
		this.context = context;
	}
	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		// The incoming path has its own listener. Returning here keeps an incoming call from
		// starting a second recording.
		if(!CallBroadcastReceiver.isOutgoing){
			return;
		}
		if(state==TelephonyManager.CALL_STATE_OFFHOOK){
			context.startService(new Intent(context,RecordService.class));
		}else if(state==TelephonyManager.CALL_STATE_IDLE){
			// Idle can also arrive when no call was made, so a stop can reach a service that is
			// not running.
			context.stopService(new Intent(context,RecordService.class));
		}
	}
}
