package com.evvotix.merlincustomerorderpad;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.evvotix.merlincustomerorderpad.itemadapters.SopheadItemAdapter;
import com.evvotix.merlincustomerorderpad.structures.StructCustomer;
import com.evvotix.merlincustomerorderpad.structures.StructSophead;

import java.util.ArrayList;

/**
 * Shows the current customer's name, account and address above a list of sales orders, and opens
 * the lines of an order when its row is tapped. Every resume reloads the customer through
 * showRecord. showRecord then starts a short-lived thread whose only job is to post
 * LoadSalesOrdersList back to the UI thread, and that method reads the orders, binds them to the
 * list and sets the tap handler. The fragment must be hosted by MainActivity, because company,
 * account, depot, URL and DSN are all read from it by cast.
 */
public class Customer extends Fragment {
	
	Context context;
	
	View rootView;
	
	StructCustomer customer;
	private Database db;
	
	private static StructSophead Sophead;
	private ArrayList<StructSophead> StructSophead;
    private SopheadItemAdapter aa;
	
	Thread t;

 	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = this.getActivity();
 	}
 	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	
		 super.onCreate(savedInstanceState);

        rootView = inflater.inflate(R.layout.fragment_customer, container, false);
        // The database is opened here, after onAttach has set context, and every later step uses
        // it; onResume runs only after this view exists.
        db = new Database(context);
        
        return rootView;
    }
    
    @Override
    public void onResume()
    {
    	super.onResume();
    	showRecord();
    }
    
    private void showRecord()
    {
    	// Company and account come from MainActivity's preference getters, so the card follows the
    	// merlin_company and merlin_account settings, with 0 and an empty account when they are
    	// unset.
    	customer = db.getCustomer(((MainActivity)getActivity()).getCompany(), ((MainActivity)getActivity()).getAccount());
    	
    	TextView txt_name;
    	TextView txt_account;
    	TextView txt_add1;
    	TextView txt_add2;
    	TextView txt_city;
    	TextView txt_county;
    	TextView txt_postcode;
    	
    	txt_name = (TextView)rootView.findViewById(R.id.txt_name);
    	txt_account = (TextView)rootView.findViewById(R.id.txt_account);
    	txt_add1 = (TextView)rootView.findViewById(R.id.txt_add1);
    	txt_add2 = (TextView)rootView.findViewById(R.id.txt_add2);
    	txt_city = (TextView)rootView.findViewById(R.id.txt_city);
    	txt_county = (TextView)rootView.findViewById(R.id.txt_county);
    	txt_postcode = (TextView)rootView.findViewById(R.id.txt_postcode);
    	
    	txt_name.setText(customer.getName());
    	txt_account.setText(customer.getAccount());
    	txt_add1.setText(customer.getAdd1());
    	txt_add2.setText(customer.getAdd2());
    	txt_city.setText(customer.getCity());
    	txt_county.setText(customer.getCounty());
    	txt_postcode.setText(customer.getPostcode());
    	
    	SalesOrderListThread();
    }
    
    private void SalesOrderListThread() {
    	
        // Each resume replaces t with a new thread; a thread still running from an earlier resume
        // is sent an interrupt first.
        if (t != null && t.isAlive()) 
        	t.interrupt();

        t = new Thread(null, SalesOrderList, "Listen");
        t.start();
    }
    
    /**
     * The worker does no work of its own: it hands LoadSalesOrdersList to runOnUiThread, so the
     * database read and the list setup run on the UI thread.
     */
    private Runnable SalesOrderList= new Runnable() {
    public void run() {
    		
            getActivity().runOnUiThread(new Runnable() {
            public void run() {
            	
				LoadSalesOrdersList();
			}});
    	 }
    };
    
    private void LoadSalesOrdersList(){

		// getAllSophead is called without the customer, so the list holds whatever that query
		// returns rather than rows picked here by account.
		StructSophead = (ArrayList<StructSophead>) db.getAllSophead();
				
	    /* setup the list adapter */
	    aa = new SopheadItemAdapter(getActivity(), R.layout.listview_orderlog_row, StructSophead);
	    // The list and its empty view are looked up among the activity's views, not in rootView.
	    ListView listView = (ListView) getActivity().findViewById(R.id.listView1);
	    // view shown when there are no orders
	    listView.setEmptyView(getActivity().findViewById(R.id.empty_list_item));  
	    
	    listView.setAdapter(aa);
	    
	    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> a, View v, 
				int i, long id) {
		    
			// Row i maps to StructSophead.get(i) because the adapter was built from that same
			// list; the picked order stays in the static Sophead field until the next tap.
			Sophead = StructSophead.get(i);

	        Intent myIntent = new Intent(context, com.evvotix.merlincustomerorderpad.OrderLineLog.class);
	        myIntent.putExtra("mSopheadid", Sophead.getSopheadid());
	    	myIntent.putExtra("mCompany", ((MainActivity)getActivity()).getCompany());
			myIntent.putExtra("mDepot", ((MainActivity)getActivity()).getDepot());
			myIntent.putExtra("mURL", ((MainActivity)getActivity()).getURL());
			myIntent.putExtra("mDSN", ((MainActivity)getActivity()).getDSN());
	        startActivity(myIntent);
		}});
    }
    
}
