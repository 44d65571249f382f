/*
 * Form for creating or editing one connection profile (name, URL and DSN) stored in the local
 * database. An id of 0, whether passed in or set when there are no extras, means a new profile:
 * the fields start empty, delete is hidden and save inserts. Any other id loads that profile into
 * the fields, shows delete and makes save update it. test runs a background check of the entered
 * URL and DSN through WebService, showing a progress bar until a toast reports the result.
 */
package com.evvotix.merlincustomerorderpad;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

public class ProfileNew extends Activity {
	private Database db;
	private Context mContext;
	EditText name;
	TextView url;
	TextView dsn;
	ProgressBar progressBar1;
	private Integer mProfileID;
	Thread t;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile_new);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// getInt gives 0 when the key is missing, which also means a new profile.
			mProfileID = extras.getInt("mProfileID");
		} else {
			mProfileID = 0;
		}
		mContext = this;

		getActionBar().setDisplayHomeAsUpEnabled(true);
		// object for database functions
		db = new Database(this);

		name = (EditText) findViewById(R.id.editText1);

		url = (EditText) findViewById(R.id.editText2);

		dsn = (EditText) findViewById(R.id.editText3);

		if (mProfileID != 0) {
			Cursor crsProfile = db.profileFind(mProfileID);
			if (crsProfile != null) {
				// Cursor columns 0, 1 and 2 hold the name, URL and DSN.
				name.setText(crsProfile.getString(0));
				url.setText(crsProfile.getString(1));
				dsn.setText(crsProfile.getString(2));
				crsProfile.close();
			}
		}

		progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item = menu.findItem(R.id.menu_delete);
		// A new profile has nothing to delete, so the item is hidden.
		if (mProfileID == 0) {
			item.setVisible(false);
		} else {
			item.setVisible(true);
		}
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_profile_new, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_save:
			profileSave();
			return true;
		case R.id.menu_delete:
			profileDelete();
			return true;
		case android.R.id.home:
			finish();

			break;
		}

		return super.onOptionsItemSelected(item);
	}

	public void profileSave() {
		if (mProfileID == 0) {
			// Only a failed insert is reported; the activity finishes either way.
			if (!db.profileInsert(name.getText().toString(), url.getText()
					.toString(), dsn.getText().toString())) {
				Toast.makeText(this, "Unable to save profile", Toast.LENGTH_LONG)
						.show();
			}
		} else {
			db.profileUpdate(name.getText().toString(), url.getText()
					.toString(), dsn.getText().toString(), mProfileID);
		}
		finish();
	}

	public void profileDelete() {
		db.profileDelete(mProfileID);

		finish();
	}

	public void test(View v) {
		// A check still running is interrupted before a new one starts.
		if (t != null && t.isAlive()) {
			t.interrupt();
		}
		t = new Thread(null, TestConnection, "Listen");
		t.start();
	}

	private Runnable TestConnection = new Runnable() {
		@Override
		public void run() {	
			// Every step that touches the progress bar or shows a toast is posted to the UI
			// thread, because run executes on the background thread.
			runOnUiThread(new Runnable(){public void run(){progressBar1.setVisibility(ProgressBar.VISIBLE);}});
			
			// The values currently typed in are tested, not the saved profile.
			String mURL = url.getText().toString();
			String mDSN = dsn.getText().toString();

			WebService ws = new WebService();

			// "0" reports success, "54" shows the feature-not-enabled message and any other value
			// shows a connection failure; every branch hides the progress bar again.
			String iCheck = ws.checkStatus(mURL, mDSN);
			if (!iCheck.equals("0")) {
				if (iCheck.equals("54")) {
					runOnUiThread(new Runnable(){public void run(){Toast.makeText(mContext, "Feature not enabled",
							Toast.LENGTH_LONG).show();progressBar1.setVisibility(ProgressBar.GONE);}});
				} else{
					runOnUiThread(new Runnable(){public void run(){Toast.makeText(mContext, "Unable to connect to web services",
							Toast.LENGTH_LONG).show();progressBar1.setVisibility(ProgressBar.GONE);}});
				}
				
			} else {			
				runOnUiThread(new Runnable(){public void run(){Toast.makeText(mContext, "Connection Successful",
						Toast.LENGTH_LONG).show();progressBar1.setVisibility(ProgressBar.GONE);}});
			}

		}
	};

}
