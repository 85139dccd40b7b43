/*
 * Lists the calls that selectIncomingCalls returns and lets the user play, share, call back,
 * delete or mark each one as a favourite. A single cursor field feeds both the CallAdapter rows
 * and the click and context-menu handlers, which move it to the chosen row and read columns by
 * index: 0 the record id, 1 the name, 2 the number, 4 the direction flag, 5 the recording path and
 * 6 the date text. updateList replaces that cursor and adapter in onCreate, in onResume and after
 * a delete.
 */
package com.telrovik.automaticrecordercall;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

public class IncomingFragment extends Activity {

	CallAdapter callAdapter;
	Cursor c;
	ListView callList;
	/**
	 * Last row chosen by a tap or long press; the delete confirmation reads it only when Yes is
	 * pressed.
	 */
	int position;
	Mydatabase db;
	ImageView img;
	Uri uri;
	TextView imgtxt;
	Character ca;
	ImageView contactimg;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewhistory);
		db=new Mydatabase(getApplicationContext(), "AutoRecorder",null, 1);
		callList = (ListView) findViewById(R.id.listView1);		
		updateList();
		registerForContextMenu(callList);
		callList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos,long id) {
				try {
					position = pos;
					// Works because getCount returns the cursor's count, so list positions are
					// cursor positions.
					c.moveToPosition(position);
					Intent intent =new Intent();
					intent.setAction(android.content.Intent.ACTION_VIEW);
					// A null path in column 5 throws here and ends in the "Unable to play" toast.
					File f = new File(c.getString(5));
					intent.setDataAndType(Uri.fromFile(f), "audio/*");
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
				}catch (Exception e){
					Toast.makeText(getApplicationContext(), "Unable to play",3000).show();
				}
			}
		});
	}	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) 
	{
		MenuInflater mi = getMenuInflater();
		// Item ids from the activity_main menu are routed through the switch in
		// onContextItemSelected.
		mi.inflate(R.menu.activity_main,menu);
		super.onCreateContextMenu(menu, v, menuInfo);
	} 
	@Override
	public boolean onContextItemSelected(MenuItem item) 
	{
		AdapterView.AdapterContextMenuInfo aci = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		position = aci.position;
		switch (item.getItemId()) 
		{
		case R.id.share:
			try{
	        	c.moveToPosition(position);
	        	String loc=c.getString(5);
	        	// A row without a file path is skipped without any message.
	        	if(loc!=null){
	        		Intent emailIntent = new Intent();
	        		emailIntent.setAction(Intent.ACTION_SEND);
	        		emailIntent.setType("audio/*");
	        		emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(new File(loc)));
	        		startActivity(emailIntent);
	        	}	        	
	        }catch(Exception e){
	        	Toast.makeText(getApplicationContext(), "Unable to share",3000).show();
	        }
			break;
		case R.id.call:
			try{
	        	c.moveToPosition(position);
				Intent callIntent = new Intent(Intent.ACTION_CALL);
				// The number in column 2 is dialled through a tel: URI; exceptions are ignored
				// silently.
				callIntent.setData(Uri.parse("tel:"+c.getString(2)));
				startActivity(callIntent);			
	        }catch(Exception e){}
			break;
		case R.id.delete:
			AlertDialog.Builder alertdialog=new AlertDialog.Builder(this);
			alertdialog.setTitle("Do you want to delete ? ");
			alertdialog.setCancelable(false);
			alertdialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					try{
						c.moveToPosition(position);
						// Removes the database row before the file; a missing file only makes
						// File.delete return false, so the refresh and toast still follow.
						db.deleteoneRecord(c.getString(0));
						File f = new File(c.getString(5));
						f.delete();
						updateList();
						Toast.makeText(getApplicationContext(), "Record deleted.", 5000).show();
					}catch(Exception e){
						Toast.makeText(getApplicationContext(), "Unable to delete",3000).show();
					}
				}
			});
			alertdialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			AlertDialog alert = alertdialog.create();
			alert.show();
			break;
		// updateCallrecord is given the row id and impinsertValues the name and number; any
		// exception is ignored, and the toast shows only when both calls return.
		case R.id.fav:
			try{
				c.moveToPosition(position);
				String pno = c.getString(2);
				String name = c.getString(1);
				String id = c.getString(0);
				db.updateCallrecord(id); 
				db.impinsertValues(name, pno);
				Toast.makeText(getApplicationContext(), "Contact added to Favourites.",3000).show();
			}catch(Exception e){}
			break;
		}
		return super.onContextItemSelected(item);			
	}
	void updateList() {
		// The previous cursor is closed before the requery, and a new adapter replaces the old one
		// on the list.
		if(c!=null){
			c.close();
		}
		c = db.selectIncomingCalls();
		callAdapter = new CallAdapter(getApplicationContext());
		callList.setAdapter(callAdapter);
	}

	class CallAdapter extends BaseAdapter{
		Context context;		
		public CallAdapter(Context c) {
			context=c;
		}
		@Override
		public int getCount() {
			return  c.getCount();
		}
		@Override
		public Object getItem(int position) {
			return null;
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {	
			View v1 = LayoutInflater.from(getApplicationContext()).inflate(R.layout.custom, null);
			img=(ImageView)v1.findViewById(R.id.dailerimage);
			TextView t2=(TextView)v1.findViewById(R.id.studentnametextview);
			TextView t3=(TextView)v1.findViewById(R.id.rollnumbertextView);
			TextView t5=(TextView)v1.findViewById(R.id.date);
			c.moveToPosition(position);
			// A value of "1" in column 4 shows the outgoing icon; anything else shows the incoming
			// icon.
			if(c.getString(4).equals("1")){
				img.setImageResource(R.drawable.outgoingcall);
			}else{
				img.setImageResource(R.drawable.incomingcall);
			}
			t2.setText(c.getString(1));
			t3.setText(c.getString(2));
			t5.setText(c.getString(6));

			// Taken from the activity's layout rather than the row; if it is absent or its
			// background is not the expected layer list, the catch below leaves the colour
			// unchanged.
			View v = findViewById(R.id.circlerel);
			imgtxt=(TextView)v1.findViewById(R.id.idicon);
			try {
				// First letter of the name in upper case, e.g. "echo" gives "E"; a null or empty
				// name throws and falls back to "U" and "Unknown".
				imgtxt.setText(c.getString(1).substring(0, 1).toUpperCase().trim());			
			} catch (Exception e) {
				imgtxt.setText("U");
				t2.setText("Unknown");
			}
			try {
				LayerDrawable bgDrawable = (LayerDrawable)v.getBackground();
				GradientDrawable shape =  (GradientDrawable) bgDrawable.findDrawableByLayerId(R.id.shape_id);
				// Cycles by position, e.g. row 9 uses index 9 % 8 = 1; every entry has the same
				// colour.
				shape.setColor(colors[position%colors.length]);	
			} catch (Exception e) {
			}
			return v1;
		}
		private int[] colors=new int[]{Color.parseColor("#0393ef"),Color.parseColor("#0393ef"),Color.parseColor("#0393ef"),Color.parseColor("#0393ef"),Color.parseColor("#0393ef"),Color.parseColor("#0393ef"),Color.parseColor("#0393ef"),Color.parseColor("#0393ef")};
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshes each time the screen returns; on first launch it repeats the query made in
		// onCreate.
		updateList();
	}



}
