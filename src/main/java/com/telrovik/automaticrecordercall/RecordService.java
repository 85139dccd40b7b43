package com.telrovik.automaticrecordercall;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.IBinder;
import android.provider.ContactsContract;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Records the current call into a new file and stores it in Mydatabase. A start while it records
 * changes nothing; stopping the service ends the recording.
 */
public class RecordService extends Service {

	MediaRecorder recorder;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A second start during a call returns here, so it creates no second file and no second
		// row.
		if(recorder!=null){
			return START_NOT_STICKY;
		}
		// The number and type are read from static fields when the service starts. The outgoing
		// ones win while isOutgoing is set.
		String number = IncomingCallContactsDetails.incomingnumber;
		String type = "0";
		if(CallBroadcastReceiver.isOutgoing){
			number = CallBroadcastReceiver.outgoingnum;
			type = "1";
		}
		// The millisecond time in the name keeps each call's file distinct.
		File file = new File(getExternalFilesDir(null), "call_"+System.currentTimeMillis()+".3gp");
		try{
			recorder = new MediaRecorder();
			// MediaRecorder needs this order: source, format, encoder, output file, prepare, then
			// start. Any other order throws.
			recorder.setAudioSource(MediaRecorder.AudioSource.VOICE_CALL);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(file.getAbsolutePath());
			recorder.prepare();
			recorder.start();
			// Day-month-year with a 12-hour clock and an AM/PM marker. These strings do not sort
			// in time order.
			String date = new SimpleDateFormat("dd-MM-yyyy hh:mm a").format(new Date());
			// The row is written only after start succeeds. A failure in an earlier step leaves no
			// row in calls.
			new Mydatabase(this, "AutoRecorder", null, 1).insertValues(contactName(number), number, type, file.getAbsolutePath(), date);
		}catch(Exception e){}
		return START_NOT_STICKY;
	}
	/**
	 * Returns null when no contact matches or the lookup fails. The lists then show that call as
	 * "Unknown".
	 */
	String contactName(String number) {
		try{
			// Encoding keeps characters such as '+' and '#' inside one path segment.
			Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
			Cursor cursor = getContentResolver().query(uri, new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
			try{
				if(cursor.moveToFirst()){
					return cursor.getString(0);
				}
			}finally{
				cursor.close();
			}
		}catch(Exception e){}
		return null;
	}
	@Override
	public void onDestroy() {
		if(recorder!=null){
			try{
				// stop throws if nothing usable was recorded. The release below still runs.
				recorder.stop();
			}catch(Exception e){}
			recorder.release();
			// Cleared so that the next start can record a new call.
			recorder = null;
		}
		super.onDestroy();
	}
}
