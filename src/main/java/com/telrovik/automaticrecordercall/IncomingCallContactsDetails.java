/*
 * Starts RecordService when a call rings and stops it when the line goes idle, through a
 * call-state listener that the first broadcast registers. onReceive only records the latest
 * context and intent and, once per process, hooks MyPhoneStateListener into the telephony service.
 * The stop step depends on the static isOutgoing flag kept by CallBroadcastReceiver, so the two
 * receivers share that state.
 */
package com.telrovik.automaticrecordercall;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;

public class IncomingCallContactsDetails extends BroadcastReceiver {

	String mobile;
	String phNumber;
	String contactName;
	String contactId;
	String callerName;
	String TimeStamep;
	String operatorName;
	String state;
	String stateName;
	String nextstate;
	public Context ctx;
	Context mcontext;
	Uri UriCalls;
	ContentResolver cr;
	SharedPreferences app_Preferences;
	BufferedInputStream buf;
	Boolean isSupportedCountry = true;
	Boolean ispak = false;
	Bitmap my_btmp; 
	Bitmap photo;
	int iconId;
	Toast imageToast;
	RelativeLayout root;
	TextView t1;
	String[] strFields = {android.provider.CallLog.Calls.CACHED_NAME, android.provider.CallLog.Calls.NUMBER };
	RelativeLayout hiddeninfo = null;
	/**
	 * Set from the number passed with the ringing state; public and static, so it stays readable
	 * after this receiver instance is gone.
	 */
	public static String incomingnumber;
	static MyPhoneStateListener phoneStateListener;
	int width;
	private WindowManager wm;
	private ViewGroup mRrootLayout;
	float _xDelta;
	float _yDelta;
	int x_init_cord, y_init_cord;
	int x_cord_Destination, y_cord_Destination;
	LayoutInflater layoutInflater;
	int y_init_margin;
	int x_init_margin;
	int mobilestrts;
	RelativeLayout.LayoutParams layoutParams;
	String result;
	Intent mintent;
	int pos = 0;

	public boolean isOn;
	public boolean outgoingcall;
	public boolean incomingcall;

	public IncomingCallContactsDetails() {
		super();    
	}
	@Override
	public void onReceive(Context context, Intent intent) {

		try
		{
			this.ctx=context;
			this.mintent=intent;
			// Because phoneStateListener is static, registration happens only once per process. ctx
			// is still replaced on every broadcast, and the listener uses the latest one.
			if(phoneStateListener==null) {
				phoneStateListener=new MyPhoneStateListener();
				TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
				telephonyManager.listen(phoneStateListener,PhoneStateListener.LISTEN_CALL_STATE);
			}

		}catch(Exception e) {}

	}


	private class MyPhoneStateListener extends PhoneStateListener {
		@Override
		public void onCallStateChanged(final int state,String incomingNumb) {
			// Ringing clears CallBroadcastReceiver.isOutgoing so that the end-of-call branch below
			// can stop the service. The number is stored statically for use elsewhere.
			if(state==TelephonyManager.CALL_STATE_RINGING){
				try{
					CallBroadcastReceiver.isOutgoing = false;
					incomingnumber=incomingNumb;
					Intent callIntent= new Intent(ctx,RecordService.class);
					ctx.startService(callIntent);
				}catch(Exception e){}
			}
			else if((!CallBroadcastReceiver.isOutgoing)&&((state>TelephonyManager.CALL_STATE_OFFHOOK)||(state==TelephonyManager.CALL_STATE_IDLE))) {
				try{
					Toast.makeText(ctx, "Incoming Destroy", Toast.LENGTH_LONG).show();
					ctx.stopService(new Intent(ctx,RecordService.class));
				}catch(Exception e){}
			}
		}
	}
}
