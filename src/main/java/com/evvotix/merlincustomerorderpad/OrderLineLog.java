/*
 * Shows one stored sales order header from the local Database (account, delivery method,
 * reference, dates, notes and delivery address) and lists its detail lines. The launching Intent's
 * extras supply the header id, company and connection settings. Each resume reloads the header on
 * the UI thread, then starts a background thread that fetches the lines and posts them back to the
 * UI thread to build the adapter. The amend action is hidden, and refused with a toast, once the
 * header has a sales order number; otherwise it opens SOPOrderEntry with the same settings.
 */
package com.evvotix.merlincustomerorderpad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evvotix.merlincustomerorderpad.itemadapters.SopdetItemAdapter;
import com.evvotix.merlincustomerorderpad.structures.StructCustomer;
import com.evvotix.merlincustomerorderpad.structures.StructDelivery;
import com.evvotix.merlincustomerorderpad.structures.StructSopdet;
import com.evvotix.merlincustomerorderpad.structures.StructSophead;

import java.util.ArrayList;

public class OrderLineLog extends Activity {
	final Context context = this;

	private String mURL;
	private String mDSN;
	private String mDepot;
	private int mCompany;
	private Database db;
	/**
	 * Id of the header to show, read from the extras; showRecord and the background loader both
	 * query by it.
	 */
	private Integer mSopheadid;

	private SopdetItemAdapter aa;

	/**
	 * Background loader for the detail lines; showRecord makes a new one each time it runs.
	 */
	Thread t;

	private StructCustomer Customer;
	private StructSophead Sophead;
	private StructDelivery Delivery;
	/**
	 * Set by the loader thread before it posts LoadList, so the adapter built on the UI thread
	 * sees the fresh list.
	 */
	private ArrayList<StructSopdet> StructSopdet;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_line_log);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Bundle.getInt gives 0 for a missing key; if there are no extras at all, every field
			// here keeps its default.
			mSopheadid = extras.getInt("mSopheadid");
			mCompany = extras.getInt("mCompany");
			mURL = extras.getString("mURL");
			mDSN = extras.getString("mDSN");
			mDepot = extras.getString("mDepot");
		}
		
		// The up arrow reports android.R.id.home, which onOptionsItemSelected handles by
		// finishing.
		getActionBar().setDisplayHomeAsUpEnabled(true);

		// object for database functions
		db = new Database(this);

	}

	@Override
	public void onResume() {
		super.onResume();
		// Asks for the menu to be prepared again so the amend item is checked against the current
		// header; showRecord reloads everything, so edits made in SOPOrderEntry appear on return.
		invalidateOptionsMenu();
		showRecord();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_order_line_log, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		// Sophead stays null until showRecord has run; any exception from the check is only
		// printed, and the amend item keeps its inflated visibility.
		try {
			// A non-empty sales order number marks the order as sent, so the amend item is hidden;
			// an empty string leaves it shown.
			if (!Sophead.getSalesOrder().equals("")) {
				MenuItem item = menu.findItem(R.id.menu_amend_order);
				item.setVisible(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_amend_order:
			amendOrder();
			// After break, amend falls through to the superclass call instead of returning true.
			break;
		case android.R.id.home:
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	// Method to show an order record
	private void showRecord() {

		// The header is loaded first because its delivery code and delivery account key the other
		// two lookups.
		Sophead = db.getSophead(mSopheadid);
		Delivery = db.getDelivery(Sophead.getDeliveryCode());
		Customer = db.getCustomer(mCompany, Sophead.getDelAcc());

		TextView txtAccount = (TextView) findViewById(R.id.txt_account);
		TextView txtSalesOrder = (TextView) findViewById(R.id.txt_sales_order);
		TextView txtDelMethod = (TextView) findViewById(R.id.txt_del_method);
		TextView txtRef = (TextView) findViewById(R.id.txt_ref);
		TextView txtOrderDate = (TextView) findViewById(R.id.txt_order_date);
		TextView txtDueDate = (TextView) findViewById(R.id.txt_due_date);
		TextView txtDelNotes = (TextView) findViewById(R.id.txt_del_notes);

		TextView txtDelName = (TextView) findViewById(R.id.txt_del_name);
		TextView txtDelAdd1 = (TextView) findViewById(R.id.txt_del_add1);
		TextView txtDelAdd2 = (TextView) findViewById(R.id.txt_del_add2);
		TextView txtDelCity = (TextView) findViewById(R.id.txt_del_city);
		TextView txtDelCounty = (TextView) findViewById(R.id.txt_del_county);
		TextView txtDelPostcode = (TextView) findViewById(R.id.txt_del_postcode);
		TextView txtDelCountry = (TextView) findViewById(R.id.txt_del_country);

		// Account and name are joined with " - ", so account A1 and name Test display as "A1 -
		// Test".
		txtAccount.setText(Customer.getAccount() + " - " + Customer.getName());
		txtSalesOrder.setText(Sophead.getSalesOrder());
		txtDelMethod.setText(Delivery.getName());
		txtRef.setText(Sophead.getRef());
		txtOrderDate.setText(Sophead.getDateCreated());
		txtDueDate.setText(Sophead.getDueDate());
		txtDelNotes.setText(Sophead.getDeliveryNotes());

		txtDelName.setText(Sophead.getDelName());
		txtDelAdd1.setText(Sophead.getDelAdd1());
		txtDelAdd2.setText(Sophead.getDelAdd2());
		txtDelCity.setText(Sophead.getDelCity());
		txtDelCounty.setText(Sophead.getDelCounty());
		txtDelPostcode.setText(Sophead.getDelPostcode());
		txtDelCountry.setText(Sophead.getDelCountry());

		// The lines are loaded after the header fields are filled, so the header shows at once
		// while the list follows.
		ListThread();
	}

	private void ListThread() {
		// A previous loader still alive is interrupted before its replacement starts.
		if (t != null && t.isAlive()) {
			t.interrupt();
		}
		// No thread group is passed; "Listen" is only the thread's name.
		t = new Thread(null, LoadList, "Listen");
		t.start();
	}

	private Runnable LoadList = new Runnable() {
		@Override
		public void run() {
			// The database query runs off the UI thread; the result is cast to ArrayList for the
			// adapter.
			StructSopdet = (ArrayList<StructSopdet>) db.getAllSopdet(mSopheadid);
			// Views may only be touched on the UI thread, so building the adapter is posted back
			// there.
			runOnUiThread(new Runnable(){public void run(){LoadList();}});	
			
		}
	};

	private void LoadList() {

		// A fresh adapter replaces the old one on every load; with no lines, setEmptyView shows
		// empty_list_item3 instead.
		aa = new SopdetItemAdapter(this, R.layout.listview_review_row,
				StructSopdet);
		ListView listView = (ListView) findViewById(R.id.listView1);
		listView.setEmptyView(findViewById(R.id.empty_list_item3));
		listView.setAdapter(aa);
	}

	private void amendOrder() {

		// The unsent check is repeated here because the menu item can still be visible if
		// preparing the menu failed.
		if (Sophead.getSalesOrder().equals("")) {
			// The header id tells SOPOrderEntry which order to edit; the connection settings are
			// passed on unchanged.
			Intent orderIntent = new Intent(this, SOPOrderEntry.class);
			orderIntent.putExtra("mCustomerid", Customer.getCustomerID());
			orderIntent.putExtra("mAccount", Sophead.getDelAcc());
			orderIntent.putExtra("mSopheadid", Sophead.getSopheadid());
			orderIntent.putExtra("mURL", mURL);
			orderIntent.putExtra("mDSN", mDSN);
			orderIntent.putExtra("mCompany", mCompany);
			orderIntent.putExtra("mDepot", mDepot);
			startActivity(orderIntent);
		} else {
			Toast.makeText(OrderLineLog.this,
					"Unable to amend sent orders", Toast.LENGTH_LONG).show();
		}
	}
}
