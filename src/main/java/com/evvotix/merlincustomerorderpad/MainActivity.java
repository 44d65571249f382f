package com.evvotix.merlincustomerorderpad;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.legacy.app.ActionBarDrawerToggle;

import com.evvotix.merlincustomerorderpad.structures.StructCustomer;
import com.evvotix.merlincustomerorderpad.structures.StructProfile;

import java.util.ArrayList;

/**
 * Hosts the navigation drawer and the main content, launches the load, send and order-entry
 * activities, and serves settings to its fragments. onCreate opens the database, reads the
 * web-service URL and DSN from the current profile and the company and depot from preferences,
 * builds a six-row drawer and shows the customer screen. Drawer taps go through displayView, which
 * swaps in the Customer or Preferences fragment or asks before starting DataLoad. The action bar
 * starts SOPOrderEntry or DataSave, and onActivityResult turns their "result" codes into a dialog.
 */
public class MainActivity extends FragmentActivity {

    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;	
    private ListView mDrawerList;

    private Database db;
    
	private String mURL;
	private String mDSN;
	/**
	 * Company, depot and user number start at 1, "01" and 1. mUsernum is never changed in this
	 * class, and mURL and mDSN stay null until a profile with a nonzero id is loaded.
	 */
	private Integer mCompany = 1;
	private String mDepot = "01";
	private Integer mUsernum = 1;

	private String[] navMenuTitles;
    private TypedArray navMenuIcons;

    private ArrayList<NavDrawerItem> navDrawerItems;
    private NavDrawerListAdapter adapter;
    
    private boolean drawerOpened = false;
    
    /**
     * Request codes that let onActivityResult tell a DataLoad reply from a DataSave reply.
     */
    private int DATA_LOAD = 1;
    private int DATA_SAVE = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_main);

        db = new Database(this);
        
        LoadWebServiceSettings();
        
        createNavDrawer();
        
        // Only on a fresh start; after a recreation the fragment manager restores the fragment
        // that was showing.
        if (savedInstanceState == null) {
            // on first time display view for first nav item
            displayView(1);
        }
    }
    
    @Override
    protected void onResume()
    { 
    	super.onResume();
    	
        // drawerOpened opens the drawer on the first resume of this instance only, not each time
        // the activity returns to the front.
        if (drawerOpened==false)
        {
    		mDrawerLayout.openDrawer(mDrawerList);
    		drawerOpened = true;
        }
    }
    
    private void LoadWebServiceSettings()
    {
    	SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
    	StructProfile profile = db.getCurrentProfile();
    	
    	// A profile id of 0 means no current profile, and then all four fields keep their previous
    	// values. Integer.valueOf throws NumberFormatException if merlin_company is not a number.
    	if (profile.getProfileID()!=0)
    	{
	    	mURL = profile.getURL();
	        mDSN = profile.getDSN();
	        mCompany = Integer.valueOf(preferences.getString("merlin_company", "1"));
	        mDepot = preferences.getString("merlin_depot", "01");
    	}	
    }
    
    private void createNavDrawer() {
    	
    	navMenuTitles = getResources().getStringArray(R.array.drawer_items);
    	 
        // nav drawer icons from resources
        navMenuIcons = getResources()
                .obtainTypedArray(R.array.nav_drawer_icons);
        	 
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);
        	 
        // Row positions in this list are the positions displayView switches on, and each screen
        // row's title is navMenuTitles at that same position, so drawer_items needs at least six
        // entries. Rows 0, 2 and 4 are headings.
        navDrawerItems = new ArrayList<NavDrawerItem>();
    	
    	// customer heading
		navDrawerItems.add(new NavDrawerItem("",0,"CUSTOMER",""));
    	
    	// customer screen
		navDrawerItems.add(new NavDrawerItem(navMenuTitles[1], navMenuIcons.getResourceId(0, -1),"",""));
	        	
		// data heading
		navDrawerItems.add(new NavDrawerItem("",0,"DATA",""));
    	
    	// refresh data
		navDrawerItems.add(new NavDrawerItem(navMenuTitles[3], navMenuIcons.getResourceId(1, -1),"",""));
		
		// settings heading
		navDrawerItems.add(new NavDrawerItem("",0,"SETTINGS",""));

		// preferences
		navDrawerItems.add(new NavDrawerItem(navMenuTitles[5], navMenuIcons.getResourceId(2, -1),"",""));
		        	     
        // Recycle the typed array
        navMenuIcons.recycle();

        // setting the nav drawer list adapter
        adapter = new NavDrawerListAdapter(getApplicationContext(),
                navDrawerItems);
        mDrawerList.setAdapter(adapter);
        
        // enabling action bar app icon and behaving it as toggle button
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);

        // The toggle drives the home icon, and opening or closing the drawer invalidates the
        // options menu so that it is prepared again.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
                R.drawable.drawer, //nav menu toggle icon
                R.string.app_name, // nav drawer open - description for accessibility
                R.string.app_name // nav drawer close - description for accessibility
        ) {
            public void onDrawerClosed(View view) {
                // calling onPrepareOptionsMenu() to show action bar icons
                invalidateOptionsMenu();
            }
 
            public void onDrawerOpened(View drawerView) {
                // calling onPrepareOptionsMenu() to hide action bar icons
                invalidateOptionsMenu();
            }
        };

        mDrawerLayout.setDrawerListener(mDrawerToggle); 
        mDrawerList.setOnItemClickListener(new SlideMenuClickListener());
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
 
        // Aligns the toggle's indicator with the drawer state once any restored state has been
        // applied.
        mDrawerToggle.syncState();
    }
 
    private class SlideMenuClickListener implements
    	ListView.OnItemClickListener {
    	  @Override
    	  public void onItemClick(AdapterView<?> parent, View view, int position,
    	                    long id) {
    		  
    	      // display view for selected nav drawer item
    		  displayView(position);
    	  }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Only reached for changes the activity handles itself; each one also replaces the content
        // with a new Customer fragment, whatever screen was showing.
        mDrawerToggle.onConfigurationChanged(newConfig);
		displayView(1);
    }
    
    private void displayView(int position) {
        // update the main content by replacing fragments
        Fragment fragment = null;
 
        // Position 3 only shows a confirmation dialog, and headings hit the default case. Both
        // leave fragment null, so the selection and title stay unchanged and the else branch logs.
        switch (position) {
        case 1:
            fragment = new Customer(); 
        	break;
        case 3:
        	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    		// The dialog cannot be cancelled, so one of its two buttons must be pressed.
    		builder.setTitle("Refresh Data")
    		.setMessage("Merlin CRM will now attempt to refresh the data held on the device. All previous data will be lost. This may take a few minutes, continue?")
    		.setCancelable(false)
    		.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int id) {
    		    	// Settings are reread just before the load so DataLoad gets the current
    		    	// profile and preferences.
    		    	LoadWebServiceSettings();
    		    	refreshData();
    			}
    		})
    		.setNegativeButton("No", new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int id) {
    				dialog.cancel();
    			}
    		});
    		builder.create().show();
            break;
        case 5:
            fragment = new Preferences();
        	break;
        default:
        	break;
        }
 
        if (fragment != null) {
            Bundle args = new Bundle();
            // Every fragment gets the user number in its arguments.
            args.putInt("mUsernum", mUsernum);

            fragment.setArguments(args);
            
            getFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, fragment).commit();
 
            // update selected item and title, then close the drawer
            mDrawerList.setItemChecked(position, true);
            mDrawerList.setSelection(position);
            setTitle(navMenuTitles[position]);
            mDrawerLayout.closeDrawer(mDrawerList);
        } else {
            // error in creating fragment
            Log.e("MainActivity", "Error in creating fragment");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	getMenuInflater().inflate(R.menu.activity_main, menu);
    	return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// The toggle gets the first look, so the home icon opens and closes the drawer instead of
    	// reaching the switch.
    	if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

    	switch(item.getItemId())
    	{
    		case R.id.menu_place_order:
    			// Reread like the other actions, so the order takes the company and depot now set.
    			LoadWebServiceSettings();
                OrderEntry();
    			return true;
    		case R.id.menu_send_orders:
    			LoadWebServiceSettings();
    			sendOrders();
    			return true;
    		default:
    			return super.onOptionsItemSelected(item);
    	}
    }
    
   	private void refreshData(){
   	      Intent myIntent = new Intent(this, DataLoad.class);
   	      
   	      myIntent.putExtra("mURL", mURL);
   	      myIntent.putExtra("mDSN", mDSN);
   	      myIntent.putExtra("mUsernum", mUsernum);
   	      myIntent.putExtra("mCompany", mCompany);
   	      myIntent.putExtra("mDepot", mDepot);
   		  // mType 0 and the merlin_account preference, empty when unset, go only to the load and
   		  // not to DataSave.
   		  myIntent.putExtra("mType", 0);
   		  
   	      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

   	      myIntent.putExtra("mAccount", prefs.getString("merlin_account", ""));

   	      startActivityForResult(myIntent, DATA_LOAD);
	}

   	private void sendOrders(){
   	      Intent myIntent = new Intent(this, DataSave.class);

   	      myIntent.putExtra("mURL", mURL);
   	      myIntent.putExtra("mDSN", mDSN);
   	      myIntent.putExtra("mUsernum", mUsernum);
   	      myIntent.putExtra("mCompany", mCompany);
   	      myIntent.putExtra("mDepot", mDepot);

   	      startActivityForResult(myIntent, DATA_SAVE);
	}
   	
   	@Override
   	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == DATA_LOAD) {
	         if(resultCode == RESULT_OK)
	         {
	        	 // Load codes: 1 means no connection, 2 loaded and 3 feature off; 0 or any other
	        	 // value shows nothing.
	        	 int i = data.getIntExtra("result", 0);
	        	 
	        	 if (i==1)
	        	 {
	        		 DisplayMessage("Unable to connect to web service.");
	        	 }
	        	 else if (i==2)
	        	 {
	        		 DisplayMessage("Data successfully loaded.");
	        	 }
	        	 else if (i==3)
	        	 {
	        		 DisplayMessage("Feature not enabled, please contact support.");
	        	 }
	         }
	    }
   		else if (requestCode == DATA_SAVE) {
	         if(resultCode == RESULT_OK)
	         {
	        	 // Save codes follow DataSave's Status, which is 1 when the service is down or
	        	 // when any single order could not be sent, so one failed order also shows the
	        	 // connection message; 2 shows success.
	        	 int i = data.getIntExtra("result", 0);
	        	 
	        	 if (i==1)
	        	 {
	        		 DisplayMessage("Unable to connect to web service.");
	        	 }
	        	 else if (i==2)
	        	 {
	        		 DisplayMessage("Data successfully sent.");
	        	 }
	         }
	    }
   	}
    
	private void DisplayMessage(String message){

	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The title is "Refresh Data" for every message, send results included.
		builder.setTitle("Refresh Data");
		
		builder.setMessage(message)
		.setCancelable(false)
		.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
			
		builder.create().show();
	}
    
    @Override
    public void onDestroy()
    {
    	super.onDestroy();
    	
        db.closeDB();
    }
    
	public int getCompany()
	{
    	SharedPreferences _preference = PreferenceManager.getDefaultSharedPreferences(this);    	
        // Parses merlin_company with a default of "0", while LoadWebServiceSettings falls back to
        // "1" for the same key.
        return Integer.valueOf(_preference.getString("merlin_company", "0"));
	}

	public String getDepot() {
    	SharedPreferences _preference = PreferenceManager.getDefaultSharedPreferences(this);    	
        return _preference.getString("merlin_depot", "");
	}
	
	public String getURL() {
		return this.mURL;
	}
	
	public String getDSN() {
		return this.mDSN;
	}
	
	public String getAccount() {
    	SharedPreferences _preference = PreferenceManager.getDefaultSharedPreferences(this);    	
        return _preference.getString("merlin_account", "");
	}
	
	private void OrderEntry() {
		
		// The lookup uses the preference getters, but the intent carries the mCompany and mDepot
		// fields. These match once merlin_company and merlin_depot are set and a profile is
		// loaded. A customer id of 0 means no matching customer, and then only a toast is shown.
		StructCustomer customer = db.getCustomer(this.getCompany(), this.getAccount());
		
		if (customer.getCustomerID() != 0) {
			Intent myIntent = new Intent(this, SOPOrderEntry.class);
			    
			myIntent.putExtra("mURL", this.mURL);
		 	myIntent.putExtra("mDSN", this.mDSN);
		 	myIntent.putExtra("mUsernum", this.mUsernum);
		 	myIntent.putExtra("mCompany", this.mCompany);
			myIntent.putExtra("mDepot", this.mDepot);
			myIntent.putExtra("mCustomerid", customer.getCustomerID());
			myIntent.putExtra("mAccount", customer.getAccount());
			// mSopheadid is 0 here, whereas the list in Customer passes a stored order's id.
			myIntent.putExtra("mSopheadid", 0);
			
		    startActivity(myIntent);
		}
		else {
        	Toast.makeText(this, "No account information loaded", Toast.LENGTH_LONG).show();
		}
	}
}
