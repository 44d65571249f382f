/*
 * Lists connection profile names from the local database and opens ProfileNew to edit one or to
 * create one. Clicking a row looks up the profile id from the displayed name, and the add menu
 * passes id 0, which ProfileNew treats as new. The list is rebuilt in onCreate and on every
 * resume, so changes made in ProfileNew show on return.
 */
package com.evvotix.merlincustomerorderpad;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class ProfileList extends Activity {
	
	private Database db;
	ListView listview1;
	/**
	 * Backing list for the adapter; it is cleared and refilled on each redraw rather than
	 * replaced.
	 */
	private ArrayList<String> lv = new ArrayList<String>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile_list);
		
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		// object for database functions
		db = new Database(this);

		listview1 = (ListView) findViewById(R.id.listView1);
		listview1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String profileName = (String) listview1
						.getItemAtPosition(position);
				
				// The id is found from the name alone, so the list holds no ids of its own.
				Integer profileID = db.profileGetID(profileName);
				launchProfileEdit(profileID);
			}
		});
		
		drawProfileList();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		drawProfileList();
	}
	
	public void launchProfileEdit(Integer profileID) {
		Intent newIntent = new Intent(this, ProfileNew.class);
		newIntent.putExtra("mProfileID", profileID);
		startActivity(newIntent);
		// startActivity returns at once, so this redraw runs before the editor appears; onResume
		// redraws again after the editor closes.
		drawProfileList();
	}
	
	private void drawProfileList()
	{
		List<String> lst = db.profileSelectList();

		lv.clear();
		
		for (String profile : lst) {
			lv.add(profile);
		}
		
		// A new ArrayAdapter is set on each redraw over the refilled list.
		listview1.setAdapter(new ArrayAdapter(this,android.R.layout.simple_list_item_1, lv));
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_profile_list, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			// Home finishes the activity and then falls through to the superclass call.
			break;
		case R.id.menu_profile_add:
			launchProfileEdit(0);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
