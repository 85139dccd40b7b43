package com.telrovik.automaticrecordercall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RecordingTest {

	Application app = RuntimeEnvironment.getApplication();
	ShadowTelephonyManager phone = shadowOf(app.getSystemService(TelephonyManager.class));
	ComponentName service = new ComponentName(app, RecordService.class);

	/** The phone's contacts, which know one number. */
	public static class Contacts extends ContentProvider {
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(projection);
			if(uri.getLastPathSegment().equals("555")){
				cursor.addRow(new Object[]{"Alice"});
			}
			return cursor;
		}
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	@Before
	public void setUp() {
		// These static fields outlive a test. Clearing them makes the listeners register again and
		// drops an earlier outgoing mark.
		IncomingCallContactsDetails.phoneStateListener = null;
		CallBroadcastReceiver.phoneListener = null;
		CallBroadcastReceiver.isOutgoing = false;
		// Registered under the contacts authority, so contactName's lookup reaches this provider.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
	}

	@Test
	public void incomingCallIsRecordedAndListed() {
		// The state is set before the broadcast, so the listener registered by it starts out
		// seeing a ringing call from 555.
		phone.setCallState(TelephonyManager.CALL_STATE_RINGING, "555");
		phoneState(TelephonyManager.EXTRA_STATE_RINGING);
		ServiceController<RecordService> recording = record();
		// Idle ends the call: the incoming listener shows its toast and stops the service.
		phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertEquals("Incoming Destroy", ShadowToast.getTextOfLatestToast());
		assertEquals(service, shadowOf(app).getNextStoppedService().getComponent());
		// Runs onDestroy, which stops and releases the recorder.
		recording.destroy();

		ListView list = (ListView) Robolectric.buildActivity(IncomingFragment.class).setup().get().findViewById(R.id.listView1);
		// Two start commands still give one row.
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Alice", ((TextView) row.findViewById(R.id.studentnametextview)).getText().toString());
		assertEquals("555", ((TextView) row.findViewById(R.id.rollnumbertextView)).getText().toString());
	}

	@Test
	public void outgoingCallIsRecorded() {
		// The second number replaces the first, so the stored call is 999.
		broadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "111")); // dialed, then cancelled
		broadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "999"));
		// Drains the stop sent at registration, so the next stop read is the one from the end of
		// the call.
		shadowOf(app).getNextStoppedService(); // the listener's first call, at the idle state
		phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK);
		record();
		phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertEquals(service, shadowOf(app).getNextStoppedService().getComponent());
		// The outgoing path shows no toast.
		assertEquals(0, ShadowToast.shownToastCount());

		Cursor call = new Mydatabase(app, "AutoRecorder", null, 1).getReadableDatabase().rawQuery("select * from calls", null);
		assertEquals(1, call.getCount());
		call.moveToFirst();
		assertEquals("999", call.getString(2));
		// Column 4 is type, and "1" means outgoing.
		assertEquals("1", call.getString(4));
	}

	@Test
	public void incomingCallAfterOutgoingIsStoredAsIncoming() {
		// The test expects the ringing broadcast to clear the outgoing mark, so the call is stored
		// as incoming.
		broadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "999"));
		phone.setCallState(TelephonyManager.CALL_STATE_RINGING, "777");
		phoneState(TelephonyManager.EXTRA_STATE_RINGING);
		record();
		phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		// Off hook starts nothing, because PhoneListener returns while the call is not outgoing.
		assertNull(shadowOf(app).getNextStartedService());
		phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertEquals("Incoming Destroy", ShadowToast.getTextOfLatestToast());

		Cursor call = new Mydatabase(app, "AutoRecorder", null, 1).selectIncomingCalls();
		call.moveToFirst();
		// 777 is not in the contacts, so the name is null.
		assertNull(call.getString(1));
		assertEquals("777", call.getString(2));
	}

	void phoneState(String state) {
		broadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state));
	}

	void broadcast(Intent intent) {
		app.sendBroadcast(intent);
		// Runs the receivers before the test goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the service that the listeners started, as the system would, to the end of the call. */
	ServiceController<RecordService> record() {
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(service, start.getComponent());
		// Exactly one start is expected for each call.
		assertNull(shadowOf(app).getNextStartedService());
		// The second start command checks that a repeated start adds no file or row.
		return Robolectric.buildService(RecordService.class, start).create().startCommand(0, 1).startCommand(0, 2);
	}
}
