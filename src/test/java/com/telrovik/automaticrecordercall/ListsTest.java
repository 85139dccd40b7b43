package com.telrovik.automaticrecordercall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ListsTest {

	Application app = RuntimeEnvironment.getApplication();
	/**
	 * The same name and version that the app uses, so the rows inserted here appear in the lists.
	 */
	Mydatabase db = new Mydatabase(app, "AutoRecorder", null, 1);
	File file;

	@Before
	public void setUp() throws Exception {
		// Only the first row points at a real file. The delete checks watch this file.
		file = new File(app.getExternalFilesDir(null), "call.3gp");
		file.createNewFile();
		// Ids become 1, 2 and 3. Two of the calls are incoming (type "0") and one is outgoing.
		db.insertValues("alice", "555", "0", file.getPath(), "01-12-2026 10:00 AM");
		db.insertValues(null, "777", "0", "/sdcard/none.3gp", "02-12-2026 11:00 AM");
		db.insertValues("Bob", "999", "1", "/sdcard/out.3gp", "03-12-2026 12:00 PM");
	}

	@Test
	public void incomingListShowsCallsAndPlaysOne() {
		Intent start = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		// The app is expected to offer two launcher activities.
		assertEquals(2, app.getPackageManager().queryIntentActivities(start, 0).size());
		ListView list = launch(IncomingFragment.class);
		assertEquals(2, list.getAdapter().getCount());
		assertRow(list, 0, "A", "alice", "555", "01-12-2026 10:00 AM");
		// A null name shows as "Unknown" with the letter "U".
		assertRow(list, 1, "U", "Unknown", "777", "02-12-2026 11:00 AM");

		shadowOf(list).performItemClick(0);
		Intent play = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals(Uri.fromFile(file), play.getData());
		assertEquals("audio/*", play.getType());

		// From here an intent that no activity resolves makes startActivity fail, so the click
		// shows the toast.
		shadowOf(app).checkActivities(true);
		shadowOf(list).performItemClick(0);
		assertEquals("Unable to play", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void incomingMenuSharesCallsDeletesAndMarksFavourite() {
		ListView list = launch(IncomingFragment.class);
		pick(list, 0, "Share");
		Intent share = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(Uri.fromFile(file), share.getParcelableExtra(Intent.EXTRA_STREAM));
		pick(list, 0, "Call");
		Intent call = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:555", call.getDataString());

		// Row 1 is the call from 777. After this, the important list holds exactly that one call.
		pick(list, 1, "Add to favourites");
		assertEquals("Contact added to Favourites.", ShadowToast.getTextOfLatestToast());
		assertEquals(1, launch(ImportantcallFragment.class).getAdapter().getCount());

		pick(list, 0, "Delete");
		// Cancelling keeps both the row and the file.
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(2, list.getAdapter().getCount());
		assertTrue(file.exists());
		pick(list, 0, "Delete");
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Record deleted.", ShadowToast.getTextOfLatestToast());
		assertEquals(1, list.getAdapter().getCount());
		assertFalse(file.exists());
	}

	@Test
	public void importantListShowsMarkedCallsAndSavedNumbers() {
		// Id "1" is alice's row, because it was inserted first.
		db.updateCallrecord("1");
		// Saving 999 brings in Bob's outgoing call. It sorts after alice by id, so it sits at
		// position 1.
		db.impinsertValues("Bob", "999");
		ListView list = launch(ImportantcallFragment.class);
		assertEquals(2, list.getAdapter().getCount());
		assertRow(list, 1, "B", "Bob", "999", "03-12-2026 12:00 PM");

		shadowOf(list).performItemClick(0);
		assertEquals(Uri.fromFile(file), shadowOf(app).getNextStartedActivity().getData());
		pick(list, 1, "Share");
		assertEquals(Uri.fromFile(new File("/sdcard/out.3gp")), shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_STREAM));
		pick(list, 1, "Call");
		assertEquals("tel:999", shadowOf(app).getNextStartedActivity().getDataString());
		// Deleting from the important list also removes the recording file.
		pick(list, 0, "Delete");
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, list.getAdapter().getCount());
		assertFalse(file.exists());
	}

	@Test
	public void databaseSelectsIncomingAndImportantCalls() {
		assertEquals(2, db.selectIncomingCalls().getCount());
		assertEquals(0, db.selectImportantCalls().getCount());
		db.updateCallrecord("2");
		db.impinsertValues("Bob", "999");
		// A later call from a saved number joins the important list without being marked.
		db.insertValues("Bob", "999", "0", "/sdcard/again.3gp", "04-12-2026 09:00 AM");
		Cursor important = db.selectImportantCalls();
		// The marked 777 call plus the two calls from 999. The 777 row comes first by id.
		assertEquals(3, important.getCount());
		important.moveToFirst();
		assertEquals("777", important.getString(2));
		assertEquals("1", important.getString(3));

		db.deleteoneRecord("2");
		assertEquals(2, db.selectIncomingCalls().getCount());
		// Incoming is now 555 plus the new 999 call. Important is now the two 999 calls.
		assertEquals(2, db.selectImportantCalls().getCount());
	}

	ListView launch(Class<? extends Activity> activity) {
		return (ListView) Robolectric.buildActivity(activity).setup().get().findViewById(R.id.listView1);
	}

	void assertRow(ListView list, int position, String letter, String name, String number, String date) {
		View row = list.getAdapter().getView(position, null, list);
		assertEquals(letter, text(row, R.id.idicon));
		assertEquals(name, text(row, R.id.studentnametextview));
		assertEquals(number, text(row, R.id.rollnumbertextView));
		assertEquals(date, text(row, R.id.date));
	}

	String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	void pick(ListView list, int position, String title) {
		// Running the main looper lays out the list, so getChildAt has rows to return.
		shadowOf(Looper.getMainLooper()).idle();
		list.getChildAt(position).performLongClick();
		ShadowAlertDialog menu = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		for(int i=0; i<menu.getAdapter().getCount(); i++){
			if(((MenuItem) menu.getAdapter().getItem(i)).getTitle().equals(title)){
				menu.clickOnItem(i);
			}
		}
		// Runs the queued click handlers, so their toasts and intents exist before the asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	void answer(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
