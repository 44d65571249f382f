/*
 * Runs a sales order entry screen for one customer. The user types or scans a search term, a
 * worker thread queries local stock, and the results appear either as a picture grid or as a plain
 * list, depending on a preference. A picked item is added to the order through a quantity dialog.
 * The order header id (mSopheadid) is 0 until the first line creates a header; it is shared with
 * the nested dialog fragments, which cast getActivity() back to this class to read it and the
 * customer. Completing the order chains three dialogs: order details saves the header, send order
 * pushes every unsent order to the web service, and then the activity finishes. Backing out with
 * an order open offers to void it.
 */
package com.evvotix.merlincustomerorderpad;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.evvotix.merlincustomerorderpad.itemadapters.SopdetItemAdapter;
import com.evvotix.merlincustomerorderpad.itemadapters.StockItemAdapter;
import com.evvotix.merlincustomerorderpad.itemadapters.StockSearchAdapter;
import com.evvotix.merlincustomerorderpad.structures.StructCustomer;
import com.evvotix.merlincustomerorderpad.structures.StructDelivery;
import com.evvotix.merlincustomerorderpad.structures.StructSldelivery;
import com.evvotix.merlincustomerorderpad.structures.StructSopdet;
import com.evvotix.merlincustomerorderpad.structures.StructSophead;
import com.evvotix.merlincustomerorderpad.structures.StructStock;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.kobjects.base64.Base64;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Each nested dialog fragment reaches its host by casting getActivity() to this class, so every
 * one of them must be shown from this activity.
 */
@SuppressLint({ "DefaultLocale", "InflateParams" })
public class SOPOrderEntry extends Activity {
	
	// Shown while the search worker runs and hidden again on the UI thread when it ends or fails.
	ProgressBar progressBar1;
	// The current search worker; search() interrupts it if it is still alive before replacing it
	// with a new thread.
	Thread t;

	//Passed variables
	private Integer mCompany;
	private String mDepot;
	private String mURL;
	private String mDSN;
	private String mAccount;
	private Integer mUsernum;
	// When this is 0, onResume loads no customer, so Customer stays unset.
	private Integer mCustomerid;
	// The order header id, where 0 means no order exists yet; sopdetInsert creates a header on
	// first use, a result from ShowProduct can replace it, and getBasketQty, voidOrder,
	// CompleteOrder and onBackPressed branch on it.
	private Integer mSopheadid = 0;
	
	//Preferences
	private boolean imagesEnabled;
	// Passed through to StockSearch on each query; read once in onCreate.
	private boolean mUsePseudos;
	
	// Opened in onResume and closed in onPause; the activity, the search worker and sopdetInsert
	// all use this one instance.
	private Database db;
	// Loaded from the local database in onResume; getAccount, getName and getInvAccount
	// dereference it.
	private StructCustomer Customer;
	// The item last picked from the results, or the only result; showPart, sopdetInsert and
	// DialogAddToBasket all read it, so it must be set before any of them runs.
	private StructStock Stock;
	EditText editText1;	
	GridView gridView;
	ListView listView;
	Button scanButton;
	// True while a search worker runs or the scanner is open. Enter, IME actions, back, home and
	// the onResume reset are all ignored while it is set. It is cleared in the worker's finally
	// block, when a scan is cancelled, or when the scanner cannot start.
	private boolean mSearching;
	
	// The results list, reassigned by the worker thread and then read on the UI thread by
	// LoadGrid, LoadList and their click listeners, which index it by the adapter position.
	private ArrayList<StructStock> StructStock;
	
	private StockItemAdapter aaStock;
	private StockSearchAdapter aa;
	
    @SuppressLint("InflateParams")
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sop_order_entry);       
		// Bundle.getInt returns 0 for a missing key, so an absent id reads as 0, the same as
		// "none".
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			mCompany = extras.getInt("mCompany");
			mDepot = extras.getString("mDepot");
			mURL = extras.getString("mURL");
			mDSN = extras.getString("mDSN");
			mUsernum = extras.getInt("mUsernum");
			mCustomerid = extras.getInt("mCustomerid");	
			mAccount = extras.getString("mAccount");
			mSopheadid = extras.getInt("mSopheadid");
		}
		
	    // The up arrow arrives in onOptionsItemSelected as android.R.id.home, where it voids the
	    // order rather than simply navigating up.
	    ActionBar actionBar = getActionBar();
	    actionBar.setDisplayHomeAsUpEnabled(true);	
		
	    progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);
	    gridView = (GridView) findViewById(R.id.gridView_search);
	    listView = (ListView) findViewById(R.id.listView1);
	    editText1 = (EditText) findViewById(R.id.editText1);
	    scanButton = (Button) findViewById(R.id.button2);
	   
	    
	    // Handles the hardware Enter key: on ACTION_DOWN with non-empty text and no search
	    // running, it upper-cases the text and searches, returning true to consume the key.
	    editText1.setOnKeyListener(new OnKeyListener() {
	        public boolean onKey(View v, int keyCode, KeyEvent event) {
	            if (event.getAction() == KeyEvent.ACTION_DOWN) {
	                switch (keyCode) {
	                    case KeyEvent.KEYCODE_ENTER:	
	        				if (! mSearching) {
	        					if (!editText1.getText().toString().equals("")) {
	        						if (event.getAction() == KeyEvent.ACTION_DOWN) {
	        							editText1.setText(editText1.getText().toString().toUpperCase());
	        							search();
	        							return true;
	        						}
	        					}
	        				} 	
	                        // Returning false lets Enter fall through when no search was started,
	                        // for example on an empty box.
	                        return false;
	                    default:
	                        break;
	                }
	            }
	            return false;
	        }
	    });

	    // The soft-keyboard path: Done or Next does the same as Enter and then also hides the
	    // keyboard so the results are not covered.
	    editText1.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	            if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
	                if (! mSearching) {
	                	if (!editText1.getText().toString().equals("")) {
	                		editText1.setText(editText1.getText().toString().toUpperCase());                		
	        	            search();
	        	            // HIDE_NOT_ALWAYS leaves the keyboard up if the user opened it
	        	            // explicitly.
	        	            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	        	            imm.hideSoftInputFromWindow(editText1.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);        	            
	                		return true;
	            	    }  
	                	return false;
	                } else {
	                	return false;
	                }
	            }
	            return false;
	        }
	    });
	    
	    // Preferences are read only here, so a changed setting takes effect the next time the
	    // activity is created.
	    SharedPreferences mySharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
	    // picture_enabled selects the grid with stock pictures (LoadGrid plus a picture download
	    // in getImages) instead of the text list (LoadList).
	    if(mySharedPreferences.getBoolean("picture_enabled", false)) {
	    	imagesEnabled = true;
	    }
	    
	    if(mySharedPreferences.getBoolean("use_pseudos", false)) {
	    	mUsePseudos = true;
	    }
       
    }
    
    @Override
    public void onResume(){
    	super.onResume();
    	
    	// onActivityResult runs before onResume. After a scan, search() has already started and
    	// mSearching is still set, so the scanned text is not wiped. A cancelled scan has cleared
    	// mSearching, so the screen is reset normally.
    	if (! mSearching) {
    		// A fresh connection on each resume pairs with db.close() in onPause.
    		db = new Database(this);
    		// Forces onPrepareOptionsMenu to run again, so the basket count reflects the current
    		// order.
    		invalidateOptionsMenu();
	    	clearScreen();
	    	
	    	// The customer is reloaded from the local database each time the activity resumes.
	    	if (mCustomerid != 0) {
	    		Customer = db.getCustomer(mCustomerid);
	    	}
    	}
    }
	@Override
    public void onBackPressed() {  
		// While a search or scan is in progress, back is swallowed entirely.
		if (! mSearching) {
			// With an order open, voidOrder asks first and finishes only on Yes.
			if (mSopheadid == 0) super.onBackPressed();
			voidOrder();
		}	    
    }	   	
	@Override
	public void onPause() {
	    super.onPause();
	    // Closes the connection that onResume opened.
	    db.close();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.activity_sop_order_entry, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Called again after each invalidateOptionsMenu. It writes getBasketQty into the cart
        // badge and re-attaches the cart click handler, which highlights the icon and opens the
        // basket dialog.
        MenuItem menuItem = menu.findItem(R.id.menu_cart);
        LinearLayout iconNotifyLayout = (LinearLayout) menuItem.getActionView();
        TextView itemNotifyTextView = (TextView) iconNotifyLayout.findViewById(R.id.actionbar_notifcation_textview);
        itemNotifyTextView.setText(String.valueOf(getBasketQty()));
        final ImageView imgBasket = ((ImageView)iconNotifyLayout.findViewById(R.id.img_basket));
        imgBasket.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				imgBasket.setImageResource(R.drawable.cart_selected);
				viewBasket();
			}
		});       	        
        return true;
    }	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		
			case android.R.id.home:
	
				// During a search, home falls through to the default handling instead of voiding
				// the order.
				if (! mSearching) {
					// Void the Order
					voidOrder();
					return true;
				}
				
				return super.onOptionsItemSelected(item);
			default:
				return super.onOptionsItemSelected(item);
		}
	}    
	
	// Hides the result view in use and detaches its adapter, then starts a new worker running
	// LoadList. The worker shows the view again only when it has results.
	private void search() {	
		if (imagesEnabled) {
			gridView.setAdapter(null);
	        gridView.invalidate();
	        gridView.setVisibility(View.INVISIBLE);
		} else {
			listView.setAdapter(null);
	        listView.invalidate();
	        listView.setVisibility(View.INVISIBLE);
		}
		
		// Kill Search Thread if Already Running
        if (t != null) {
       	  if (t.isAlive()) {
       		t.interrupt();
       	  }
        }
		
	    // A null ThreadGroup places the thread in the current thread's group; "Listen" is only its
	    // name.
	    t = new Thread(null, LoadList, "Listen");
	    t.start();

	}
	
	// Builds the picture grid over the current results. The grid becomes visible only when there
	// is at least one item. Exactly one result, such as a barcode that matches a single part,
	// skips picking and opens the add-to-basket dialog directly.
	private void LoadGrid() {
		
	    aa = new StockSearchAdapter(this, R.layout.stock_grid_layout, StructStock);
	    if (StructStock.size() > 0) {
	    	gridView.setVisibility(View.VISIBLE);
	    }
	    gridView.setAdapter(aa);
	    
	    gridView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
	           	// The position maps straight into StructStock because the adapter was built over
	           	// that same list.
	           	Stock = StructStock.get(position);
	            showPart();
		    }
		  });
	    
	    if (StructStock.size() == 1) {
	    	Stock = StructStock.get(0);
	    	addToBasket();
	    }
		
	}    
	
    // Opens ShowProduct with request code 1, passing the session values it needs. The Integer
    // fields are cast to int so they are stored as int extras, and onActivityResult handles the
    // reply.
    private void showPart() {
    	
    	Intent intent = new Intent(this, ShowProduct.class);
    	intent.putExtra("mURL", mURL);
    	intent.putExtra("mDSN", mDSN);
    	intent.putExtra("mUsernum", (int)mUsernum);
    	intent.putExtra("mCompany", (int)mCompany);
    	intent.putExtra("mDepot", mDepot);
    	intent.putExtra("mStockid", (int)Stock.getStockid());
    	intent.putExtra("mCustomerid", (int)mCustomerid);
    	intent.putExtra("mSopheadid", (int)mSopheadid);
    	intent.putExtra("mAccount", mAccount);
    	startActivityForResult(intent, 1);
    	
    }	
	
	// Runs on the search worker. For each result whose picture is missing, older than 30 days, or
	// dated unparseably, it collects the stock id and drops the local picture. If the service
	// status is "0", it fetches all the collected pictures in one SQL request and stores each one
	// that decodes.
	@SuppressLint("SimpleDateFormat")
	private void getImages() {
	    
		WebService ws = new WebService();
		// A separate Database instance, local to this call, shadows the activity's field.
		Database db = new Database(this);
		Node n;
		String stockIds = "";
		boolean first = true;
	    SimpleDateFormat myDateFormat;
	    
		if (StructStock.size() > 0) {
					
			// The status is read once; its value gates both the local deletions inside the loop
			// and the remote request after it.
			String status = ws.checkStatus(mURL, mDSN);
			// Collect stock items with no picture or an outdated one
			for (StructStock s : StructStock) {
				
				// The cutoff is now minus 30 days; a picture amended before that instant is
				// treated as stale.
				Calendar now = Calendar.getInstance();
				now.add(Calendar.DAY_OF_YEAR, -30);
				Date dateLastAmended;		        
				Date lastMonth = now.getTime();		        
				
		        // Date amended
		        String mDate = s.getDateUpdated().substring(0, 11);
		        myDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		        
		        try {
					dateLastAmended = myDateFormat.parse(mDate);
				} catch (ParseException e) {
					dateLastAmended = null;
					e.printStackTrace();
				}
				
				// If no picture, or picture last amended more than 30 days ago or on a date that
				// does not parse
				if (s.getPictureSize() == 0 || dateLastAmended == null || dateLastAmended.before(lastMonth)) {
					
		    		// Delete current picture from app for this part, only when new ones can be fetched
					if (status.equals("0")) db.pictureDelete(s.getStockid());
		    		
		    		// Builds the id list without a leading comma; for example, stock ids 5 then 9
		    		// give "5,9".
		    		if (first) {
		    			stockIds += s.getStockid();
		    			first = false;
		    		} else {
		    			stockIds = stockIds + "," + s.getStockid();
		    		}	    		
		    	}
			}
			
			// Nothing to request when every item's pictures are current
			if (status.equals("0") && !first) {
				// Request Stock Images
				String request = "SELECT stock.stockid, picture.keyfield, picture.picture_size, encode(picture.picture, 'base64') as picture, picture.date_amended FROM picture INNER JOIN stock ON stock.company=picture.company AND stock.depot=picture.depot AND stock.part=picture.part WHERE stockid IN (" + stockIds + ");";
				// The collected integer ids go into the IN clause. Pictures come back
				// base64-encoded by the SQL encode() call so they travel as text in the XML reply,
				// and they are decoded below.
				NodeList nl = ws.runSQL(mURL, mDSN, request);
		    	
				// Process reply
				for (int i = 0; nl != null && i < nl.getLength(); i++) {
	
					// Extract Picture
			        n = nl.item(i);
			        // Only element nodes carry a row; whitespace and other node types in the reply
			        // are skipped.
			        if (n.getNodeType() == Node.ELEMENT_NODE) {
			        	Element elm = (Element) n;
			        	
				        String pic = ws.GetNode(elm, "picture");
				        byte[] stockImage = null;
				        try {
				        	// If decoding fails, stockImage stays null and the row is skipped
				        	// instead of stopping the loop.
				        	stockImage = Base64.decode(pic);
				        } catch (Exception e) {
				        	e.printStackTrace();
				        }
				        
				        if (stockImage != null) {
					        	
				        	// parseInt throws NumberFormatException on a non-numeric field; it
				        	// leaves getImages and lands in LoadList's catch.
				        	int keyfield = Integer.parseInt(ws.GetNode(elm, "keyfield"));
				        	int stockid = Integer.parseInt(ws.GetNode(elm, "stockid"));
				        	int size = Integer.parseInt(ws.GetNode(elm, "picture_size"));
				        	String dateAmended = ws.GetNode(elm, "date_amended");
				        	
				 	        Calendar Time1 = Calendar.getInstance();
				    	    // The local fetch date is stored as dd:MM:yyyy, a different pattern
				    	    // from the yyyy-MM-dd used when reading the date amended.
				    	    SimpleDateFormat df = new SimpleDateFormat("dd:MM:yyyy");
				    	    String Date1 = df.format(Time1.getTime());
					        
				    	    db.pictureInsert(keyfield, stockid, stockImage, size, dateAmended, Date1);
				        }
			        }
				}
			}
		}
	}
    // The worker body. It marks a search as running, disables input on the UI thread, then queries
    // stock. In picture mode it downloads pictures and queries again. It then builds the grid or
    // list on the UI thread and re-enables input. Any exception re-enables the controls without
    // showing results, and finally always clears mSearching.
    private Runnable LoadList = new Runnable() {
        public void run() {
        	try {
        		mSearching = true;
    			runOnUiThread(new Runnable() {
    		         public void run() {
    		        	 progressBar1.setVisibility(View.VISIBLE);
    		        	 editText1.setEnabled(false);
    		        	 scanButton.setEnabled(false);
    		         }
    			});        		
    			// The search text is read from editText1 on the worker thread; it was upper-cased
    			// before search() was called, except for scanned text.
    			StructStock = (ArrayList<StructStock>) db.StockSearch(mCompany, editText1.getText().toString(), mAccount, mUsePseudos);			
        		
        		if (imagesEnabled) {
        			
        			getImages();
        			
        			// Queried again after getImages so the adapter sees the picture data that was
        			// just stored.
        			StructStock = (ArrayList<StructStock>) db.StockSearch(mCompany, editText1.getText().toString(), mAccount, mUsePseudos);
    				
    				runOnUiThread(new Runnable() {
    			         public void run() {
    			        	 
    			        	LoadGrid();
    			         	progressBar1.setVisibility(View.GONE);
    			         	editText1.setEnabled(true);
    			        	scanButton.setEnabled(true);
    			         }
    				});  
    			} else {
    				runOnUiThread(new Runnable() {
       			         public void run() {
       			        	 // Calling LoadList() with parentheses invokes the method of that
       			        	 // name, not this Runnable field, which shares the name.
       			        	 LoadList();
       			         	progressBar1.setVisibility(View.GONE);
       			         	editText1.setEnabled(true);
    			        	scanButton.setEnabled(true);
       			         }
       				});   	
    			}
        	} catch (Exception e) {
        		e.printStackTrace();
        		runOnUiThread(new Runnable() {
        			public void run() {
        				progressBar1.setVisibility(View.GONE);
        				editText1.setEnabled(true);
        				scanButton.setEnabled(true);
        			}
        		});
        	} finally {
        		mSearching = false;
        	}
        }
    };
    
    	// The list-mode counterpart of LoadGrid: it shows the list only when there are results and
    	// opens the add-to-basket dialog at once when exactly one item matches.
    	private void LoadList() {
    		ListView lv = (ListView) findViewById(R.id.listView1);
    		if (StructStock.size() > 0) {
    			lv.setVisibility(View.VISIBLE);
    		}
    	    aaStock = new StockItemAdapter(this, R.layout.listview_stock_row, StructStock);
    	 
    	    lv.setAdapter(aaStock);
    	    
    	    lv.setOnItemClickListener(new OnItemClickListener() {
    			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
    	           	Stock = StructStock.get(position);
    	            showPart();
    		    }
    		  });
    	    
    	    if (StructStock.size() == 1) {
    	    	Stock = StructStock.get(0);
    	    	addToBasket();
    	    }
    	}
    	
    	// Starts the ZXing scanner by explicit package, in product mode, for the listed
    	// one-dimensional formats. mSearching is set first so onResume won't clear the screen when
    	// the scanner returns.
    	public void scan(View view) {
    		
            try {
            	
                Intent intent = new Intent("com.google.zxing.client.android.SCAN");
                intent.setPackage("com.google.zxing.client.android");
            	intent.putExtra("SCAN_MODE", "PRODUCT_MODE");
                intent.putExtra("SCAN_FORMATS", "UPC_A,UPC_E,EAN_8,EAN_13,CODE_39,CODE_93,CODE_128");
                mSearching = true;
                startActivityForResult(intent, 0);
                
            } catch (Exception e) {
            	// If the scanner app is not installed, startActivityForResult throws and is caught
            	// here, so the screen stays usable.
            	e.printStackTrace();
            	
            	// Barcode scanner app not available
            	mSearching = false;
    	    	
            }
    	}
	    @Override
	    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
	        // Request code 0 is the barcode scanner and 1 is ShowProduct, as started by scan and
	        // showPart.
	        if (requestCode == 0) {
	            if (resultCode == RESULT_OK) {
	            	
	                // The scanned text goes straight into the search box and is searched without
	                // being upper-cased.
	                String contents = intent.getStringExtra("SCAN_RESULT");
	                
	                editText1.setText(contents);
	    				
	        	    search();
	                
	            } else if (resultCode == RESULT_CANCELED) {
	            	mSearching = false;
	            }
	        } else if (requestCode == 1) {
	        	if (resultCode == RESULT_OK) {
	        		// ShowProduct returns the order header id in "result"; a missing extra yields
	        		// 0, which puts the activity back into the no-order state.
	        		int result = intent.getIntExtra("result", 0);
	        		mSopheadid = result;
	        		invalidateOptionsMenu();
	        	} else if (resultCode == RESULT_CANCELED) {
	        		// A cancelled product screen opens the order details dialog.
	        		orderDetails();
	        	}
	        }
	    }
	    
	    // Adds one order line for the current Stock. The header is created lazily from the
	    // customer's invoice account and account. If the insert returns 0, no line is written.
	    // Refreshing the menu updates the basket count.
	    public void sopdetInsert(Double qty) {
	    	if (mSopheadid == 0){
	    		mSopheadid = db.sopheadInsert(getInvAccount(), getAccount());
	    	}
	    	if (mSopheadid != 0) {
	    		db.sopdetInsert(mSopheadid, Stock.getPart(), qty, Stock.getPseudoPart());
	    		invalidateOptionsMenu();
	    	}	
	    }
	    
	    // Completing does nothing until an order header exists.
	    private void CompleteOrder() {
	    	if (mSopheadid != 0) {
    			orderDetails();
    		} 
	    }
	    
	    // Skips the database when there is no order, so the badge shows 0.
	    private int getBasketQty() {
	    	if (mSopheadid == 0) {
	    		return 0;
	    	} else {
	    		return db.getBasketQty(mSopheadid);
	    	}
	    }

	    private void viewBasket() {
	    	DialogFragment newFragment = DialogViewBasket.newInstance();
	        newFragment.show(this.getFragmentManager(), "dialog");
	    }
	    
	    private void orderDetails() {
	    	DialogFragment newFragment = DialogOrderDetails.newInstance();
	        newFragment.show(this.getFragmentManager(), "dialog");
	    }
	    
	    // With an order open, Yes deletes the header through sopheadDelete and finishes, while No
	    // leaves everything as it was. With no order, the activity finishes at once.
	    private void voidOrder() {
	    	if (mSopheadid != 0) {
	    		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
	    		alertDialog.setTitle("Order Entry");
	    		alertDialog.setMessage("Do you wish to void the order?");
	    		alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
	    			public void onClick(DialogInterface dialog, int which) {
	    				db.sopheadDelete(mSopheadid);
	    				finish();
	    			}
	    		});
	    		alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
	    			public void onClick(DialogInterface dialog, int which) {
	    				// Do nothing
	    			}
	    		});

	    		// Showing Alert Message
	    		alertDialog.show();
	    	} else {
	    		finish();
	    	}
	    }
	    
	    // The address is handed to DialogAddressAmend through its static field, not through
	    // fragment arguments.
	    private void addressAmend(StructSldelivery structSldelivery) {
	    	DialogFragment newFragment = DialogAddressAmend.newInstance(structSldelivery);
	        newFragment.show(this.getFragmentManager(), "dialog");    	
	    }
	    
	    private void sendOrder() {
	    	DialogFragment newFragment = DialogSendOrder.newInstance();
	        newFragment.show(this.getFragmentManager(), "dialog");
	    }
	    
	    public void addToBasket() {
	    	DialogFragment newFragment = DialogAddToBasket.newInstance();
	        newFragment.show(this.getFragmentManager(), "dialog");
	    }
	    
	    // Add-to-basket dialog. It reads the picked Stock and the Customer from the host when
	    // created, and shows the part, description and units. Its real button handling is
	    // installed in onStart so that an empty or unparsable quantity keeps the dialog open.
	    public static class DialogAddToBasket extends DialogFragment {
	    	
	    	StructStock Stock;
	    	StructCustomer Customer;
	    	ProgressBar progressBar1;
	    	AlertDialog dialog;
	    	Double price = 0.0;
	    	boolean Processing = false;
	    	
	    	static DialogAddToBasket newInstance() {
	    		DialogAddToBasket f = new DialogAddToBasket();
	    		Bundle args = new Bundle();
	    		f.setArguments(args);
	    		return f;
	    	}
	    	
	    	@Override
	    	public Dialog onCreateDialog(Bundle savedInstanceState) {
	    		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	    		LayoutInflater inflater = LayoutInflater.from(getActivity());
	    		final View view = inflater.inflate(R.layout.fragment_add_to_basket, null);
	    		builder.setTitle("Add To Basket");
	    		
	    		TextView txt_add_to_basket_part = (TextView) view.findViewById(R.id.txt_add_to_basket_part);
	    		TextView txt_add_to_basket_desc = (TextView) view.findViewById(R.id.txt_add_to_basket_desc);
	    		TextView txt_add_to_basket_uoi = (TextView) view.findViewById(R.id.txt_add_to_basket_uoi);
	    		TextView txt_add_to_basket_duoi = (TextView) view.findViewById(R.id.txt_add_to_basket_duoi);
	    		
	    		// Relies on the host having set Stock before addToBasket was called.
	    		Stock = ( (SOPOrderEntry) getActivity() ).getStock();	
	    		Customer = ( (SOPOrderEntry) getActivity() ).getCustomer();
	    		
	    		// A non-empty pseudo part is shown ahead of the real part, as "pseudo - part".
	    		if (!Stock.getPseudoPart().equals("")) {
	    			txt_add_to_basket_part.setText(Stock.getPseudoPart() + " - " + Stock.getPart());
	    		} else {
	    			txt_add_to_basket_part.setText(Stock.getPart());	
	    		}
	    		txt_add_to_basket_desc.setText(Stock.getDesc1());
	    		txt_add_to_basket_uoi.setText(String.valueOf(Stock.getUOI()));
	    		txt_add_to_basket_duoi.setText(Stock.getDUOI());
	    		
	    		EditText edit_add_to_basket_qty = (EditText) view.findViewById(R.id.edit_add_to_basket_qty);
	    		// A barcode quantity pre-fills the field; 0 leaves it blank so the user must type
	    		// one.
	    		if (Stock.getBarcodeQty() != 0) {
	    			edit_add_to_basket_qty.setText(String.valueOf(Stock.getBarcodeQty()));
	    		} else {
	    			edit_add_to_basket_qty.setText("");
	    		}

        		// Set up the buttons
	    		builder.setPositiveButton("Add", new DialogInterface.OnClickListener() { 
	    			// These listeners only give the dialog its buttons; onStart replaces their
	    			// click handling so a click does not auto-dismiss the dialog.
	    			public void onClick(DialogInterface dialog, int whichButton) { 

	    			}
	    		});
	    		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
	    			public void onClick(DialogInterface dialog, int whichButton) {
	    				
	    			}
	    		});
	    		
        		builder.setView(view);
	    		
	    		return builder.create();
	    	}
	    	@Override
	    	public void onStart()
	    	{
	    	    super.onStart();    //super.onStart() is where dialog.show() is actually called on the underlying dialog, so we have to do it after this point
	    	    dialog = (AlertDialog) getDialog();
	    	    if(dialog != null)
	    	    {
	    	        // Looked up through the shown dialog, which exists only after super.onStart().
	    	        final EditText editQty = (EditText) dialog.findViewById(R.id.edit_add_to_basket_qty);
	    	        
	    	        Button positiveButton = dialog.getButton(Dialog.BUTTON_POSITIVE);
	    	        positiveButton.setOnClickListener(new View.OnClickListener()
	    	        {
	    	                @Override
	    	                public void onClick(View v)
	    	                {
	    	                   // An empty field does nothing, leaving the dialog open; for
	    	                   // example, "2.5" parses to 2.5 and is added as the line quantity.
	    	                   if (! Processing) {
	    	                	   if (!editQty.getText().toString().equals("")) {
	    	                		   // A quantity that is not a number, such as a lone ".", adds nothing.
	    	                		   double qty;
	    	                		   try {
	    	                			   qty = Double.parseDouble(editQty.getText().toString());
	    	                		   } catch (NumberFormatException e) {
	    	                			   return;
	    	                		   }
	    	                		   ((SOPOrderEntry) getActivity()).sopdetInsert(qty);
	    	                		   // After the line is stored, the search box and results are
	    	                		   // cleared so the next item can be searched for.
	    	                		   editQty.setText("");
	    	                		   
	    	                		   ((SOPOrderEntry) getActivity()).clearScreen();
	    	                		   dismiss();
	    	                	   }
	    	                            
	    	                    }
	    	                }
	    	        });
	    	        Button negativeButton = dialog.getButton(Dialog.BUTTON_NEGATIVE);
	    	        negativeButton.setOnClickListener(new View.OnClickListener()
	    	        {
	    	                @Override
	    	                public void onClick(View v)
	    	                {
	    	                    // Cancel also clears the search box and results before closing.
	    	                    if (! Processing) {
	    	                    	((SOPOrderEntry) getActivity()).clearScreen();
	    	                    	dismiss();
	    	                    }
	    	                }
	    	        });
	    	    }
	    	}
	    }
	    // Basket dialog. It shows the customer, loads the order lines on a worker thread, and
	    // reveals the column header only when there is at least one line. Complete hands off to
	    // the host's CompleteOrder, and pausing refreshes the host's basket badge.
	    public static class DialogViewBasket extends DialogFragment {
	    	
	    	StructCustomer Customer;
	    	ProgressBar progressBar1;
	    	AlertDialog dialog;
	    	
	    	static DialogViewBasket newInstance() {
	    		DialogViewBasket f = new DialogViewBasket();
	    		Bundle args = new Bundle();
	    		f.setArguments(args);
	    		return f;
	    	}
	    	
	    	@Override
	    	public Dialog onCreateDialog(Bundle savedInstanceState) {
	    		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	    		LayoutInflater inflater = LayoutInflater.from(getActivity());
	    		final View view = inflater.inflate(R.layout.fragment_sop_basket, null);
	    		builder.setTitle("Basket");
	    		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
	    			public void onClick(DialogInterface dialog, int whichButton) {
	    				dialog.cancel();
	    			}
	    		});
	    		builder.setView(view);
	    		
        		TextView txt_basket_account = (TextView) view.findViewById(R.id.txt_basket_account);
        		TextView txt_basket_name = (TextView) view.findViewById(R.id.txt_basket_name);
        		// Both values come from the host's Customer, so a customer must have been loaded.
        		txt_basket_account.setText(((SOPOrderEntry) getActivity()).getAccount());
        		txt_basket_name.setText(((SOPOrderEntry) getActivity()).getName());
        		
        		Button btn_basket_complete = (Button) view.findViewById(R.id.btn_basket_complete);

        		btn_basket_complete.setOnClickListener(new View.OnClickListener() { 
        	        public void onClick(View v) {
        	        	((SOPOrderEntry) getActivity()).CompleteOrder();
        	        }
        	    });
        		
        		// Hidden until LoadList knows there are lines, so an empty basket shows only the
        		// empty view.
        		LinearLayout layout_basket_header = (LinearLayout) view.findViewById(R.id.layout_basket_header);
        		layout_basket_header.setVisibility(View.INVISIBLE);
        		
        		progressBar1 = (ProgressBar) view.findViewById(R.id.progressBar1);
        		// The dialog's own Database instance, read from the worker thread in LoadList.
        		db = new Database(getActivity());
        		
        		ListThread();
        		
				return builder.create();
	    	}
	    	@Override
	    	public void onStart()
	    	{
	    	    super.onStart();    //super.onStart() is where dialog.show() is actually called on the underlying dialog, so we have to do it after this point
	    	    dialog = (AlertDialog) getDialog();
	    	}
	    	@Override
    	    public void onPause() {
    	        super.onPause();
				((SOPOrderEntry) getActivity()).invalidateOptionsMenu();
    	    }
	    	/**
	    	 * Written by the worker thread and read on the UI thread by LoadList.
	    	 */
	    	private ArrayList<StructSopdet> StructSopdet;
	    	Database db;
	
	    	private void ListThread() {
	    		
	    	    Thread thread =  new Thread(null, LoadList, "Listen");
	    	    thread.start(); 
	    	}
	    	
	        private Runnable LoadList = new Runnable() {
	            public void run() {
	            	// Held here, as getActivity() turns null once the dialog is cancelled.
	            	final SOPOrderEntry activity = (SOPOrderEntry) getActivity();
	            	if (activity == null) return;
	     		   activity.runOnUiThread(new Runnable() {
	    		         public void run() {
	    		        	 progressBar1.setVisibility(View.VISIBLE);
	    		         }
	     		   });        		
	            	// The lines of the host's current order are queried off the UI thread.
	            	StructSopdet = (ArrayList<StructSopdet>) db.getAllSopdet(activity.getSopheadid());			
	    			activity.runOnUiThread(new Runnable() {
	    		         public void run() {
	    		        	 // Skips building the list if the dialog has detached from the
	    		        	 // activity meanwhile.
	    		        	 if (getActivity() == null) return;
	    		        	 LoadList();
	    		         	progressBar1.setVisibility(View.INVISIBLE);
	    		         }
	    			});          	
	            }
	        };
	    	
	    	/**
	    	 * Binds the order lines to the basket list through SopdetItemAdapter. The empty view
	    	 * shows empty_list_item when there are no lines.
	    	 */
	    	private void LoadList() {
	    		      
	    		//Passing the Final Items List to List Adapter Class
	    		SopdetItemAdapter adapter = new SopdetItemAdapter(getActivity(), R.layout.listview_basket_entry, StructSopdet);
	    		// Uses the dialog field, which onStart sets.
	    		ListView listView = (ListView) dialog.findViewById(R.id.listView_basket);
	    		listView.setEmptyView(dialog.findViewById(R.id.empty_list_item));           
    		    //Connecting Array Adapter class with the Listview
    		    listView.setAdapter(adapter);      
    		    if (StructSopdet.size() != 0) {
    		    	LinearLayout layout_basket_header = (LinearLayout) dialog.findViewById(R.id.layout_basket_header);
    		    	layout_basket_header.setVisibility(View.VISIBLE);
    		    }
	    		
	    	} 
	    }
	    // Order details dialog. It edits the customer reference, delivery notes, due date,
	    // delivery address and delivery method of the current header. Ok saves them and then opens
	    // the send dialog. Each spinner's labels are kept index-aligned with its record list,
	    // because saveRecord maps the selected position back to a record.
	    public static class DialogOrderDetails extends DialogFragment {
	    	
	    	ProgressBar progressBar1;
	    	AlertDialog dialog;
	    	Database db;
			Spinner spinSldelivery;
			Spinner spinDelivery;
	    	/**
	    	 * addressLabels.get(i) describes StructSldelivery.get(i), and deliveryNames.get(i)
	    	 * names StructDelivery.get(i); inserting into one list without the other would shift
	    	 * every selection.
	    	 */
	    	private List<String> addressLabels = new ArrayList<String>();
	    	private List<String> deliveryNames = new ArrayList<String>();	    	
	    	private ArrayList<StructSldelivery> StructSldelivery = new ArrayList<StructSldelivery>();
	    	private ArrayList<StructDelivery> StructDelivery = new ArrayList<StructDelivery>();
	    	
	    	static DialogOrderDetails newInstance() {
	    		DialogOrderDetails f = new DialogOrderDetails();
	    		Bundle args = new Bundle();
	    		f.setArguments(args);
	    		return f;
	    	}
	    	
	    	@SuppressLint("InflateParams")
			@Override
	    	public Dialog onCreateDialog(Bundle savedInstanceState) {
	    		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	    		LayoutInflater inflater = LayoutInflater.from(getActivity());
	    		final View view = inflater.inflate(R.layout.fragment_order_details, null);
	    		builder.setTitle("Order Details");
	    		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
	    			public void onClick(DialogInterface dialog, int whichButton) {
	    				dialog.cancel();
	    			}
	    		});
	    		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
	    			public void onClick(DialogInterface dialog, int whichButton) {
	    				// The header is saved before sending, so the sent order carries these
	    				// edits.
	    				saveRecord();
	    				((SOPOrderEntry) getActivity()).sendOrder();
	    				dialog.cancel();
	    			}
	    		});
	    		builder.setView(view);
	    		
        		progressBar1 = (ProgressBar) view.findViewById(R.id.progressBar1);
        		spinSldelivery = (Spinner) view.findViewById(R.id.spin_address);
        		spinDelivery = (Spinner) view.findViewById(R.id.spin_del_method);
        		
        		// Edit Record
        		ImageView img_edit = (ImageView) view.findViewById(R.id.img_edit);
        		img_edit.setOnClickListener(new View.OnClickListener() { 
        	         public void onClick(View v) {
         				// The selected entry may be one of the synthetic entries with id -1 that
         				// LoadSldelivery inserts.
         				StructSldelivery f = StructSldelivery.get(spinSldelivery.getSelectedItemPosition());
         				((SOPOrderEntry) getActivity()).addressAmend( f );
         		        // Closing this dialog destroys it; DialogAddressAmend.onDestroy later
         		        // reopens order details, which rebuilds the address list.
         		        dialog.cancel();
        	        }
        	    });

        		// Add Record
        		ImageView img_add = (ImageView) view.findViewById(R.id.img_add);
        		img_add.setOnClickListener(new View.OnClickListener() { 
        	         public void onClick(View v) {
         				// A fresh record is passed; DialogAddressAmend fills its fields only when
         				// the record's id is not 0.
         				StructSldelivery f = new StructSldelivery();
         				((SOPOrderEntry) getActivity()).addressAmend( f );
         		        dialog.cancel();
        	        }
        	    });     		
        		
        		db = new Database(getActivity());
        		
				return builder.create();
	    	}
	    	@Override
	    	public void onStart()
	    	{
	    	    super.onStart();    //super.onStart() is where dialog.show() is actually called on the underlying dialog, so we have to do it after this point
	    	    dialog = (AlertDialog) getDialog();
	    	    // Filled in onStart because showRecord reads its views through the shown dialog.
	    	    showRecord();
	    	}
	    	@Override
	        public void onDestroy() {
	            super.onDestroy();
	    	}
	    	
	    	/**
	    	 * Loads the header into the form. The due date is parsed as yyyy-MM-dd, and an
	    	 * unparsable date falls back to today. An empty due date leaves the calendar at its
	    	 * default. The address and method spinners are then rebuilt.
	    	 */
	    	@SuppressLint("SimpleDateFormat")
			private void showRecord() {

	    		EditText edit_customer_ref =(EditText) dialog.findViewById(R.id.edit_customer_ref);
	    		EditText edit_del_notes =(EditText) dialog.findViewById(R.id.edit_del_notes);
	    		// saveRecord reads the same view id as a CalendarView.
	    		ScrollCalendar calendarView =(ScrollCalendar) dialog.findViewById(R.id.calendarView);
	    		
	    		StructSophead sophead = db.getSophead(((SOPOrderEntry) getActivity()).getSopheadid());
	    		edit_customer_ref.setText(sophead.getRef());
	    		edit_del_notes.setText(sophead.getDeliveryNotes());
	    		
	    		if (!sophead.getDueDate().equals("")) {
		    		
		    		try {
		    	    	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
						Date date = dateFormat.parse(sophead.getDueDate());
						long milliseconds = date.getTime();
			    		calendarView.setDate(milliseconds);		    				    			
					} catch (ParseException e) {
						calendarView.setDate(System.currentTimeMillis());
						e.printStackTrace();
					}
		    		
	    		}
	    		
	    		LoadSldelivery();
	    		LoadDelivery();
	    		
				// Keeps the soft keyboard from opening over the calendar and spinners.
				dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);	    		
	    	}
	    	
	    	/**
	    	 * Re-reads the header and overwrites its reference, notes, due date, all delivery
	    	 * address fields (copied from the selected spinner entry) and delivery code (from the
	    	 * selected method), then writes it back.
	    	 */
	    	@SuppressLint("SimpleDateFormat")
			private void saveRecord() {
	    		
	    		StructSldelivery f = StructSldelivery.get(spinSldelivery.getSelectedItemPosition());
	    		StructDelivery d = StructDelivery.get(spinDelivery.getSelectedItemPosition());
				EditText edit_customer_ref =(EditText) dialog.findViewById(R.id.edit_customer_ref);				
				EditText edit_del_notes = (EditText) dialog.findViewById(R.id.edit_del_notes);
				CalendarView calendarView = (CalendarView) dialog.findViewById(R.id.calendarView);
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
				// The calendar's selected time in milliseconds is formatted as yyyy-MM-dd, the
				// same pattern showRecord parses.
				Date date = new Date(calendarView.getDate());
				
				StructSophead sophead = db.getSophead(((SOPOrderEntry) getActivity()).getSopheadid());
				
				sophead.setRef(edit_customer_ref.getText().toString());
				sophead.setDeliveryNotes(edit_del_notes.getText().toString());
				sophead.setDueDate(format.format(date));
				sophead.setDelName(f.getName());
				sophead.setDelAdd1(f.getAdd1());
				sophead.setDelAdd2(f.getAdd2());
				sophead.setDelCity(f.getCity());
				sophead.setDelCounty(f.getCounty());
				sophead.setDelPostcode(f.getPostcode());
				sophead.setDelCountry(f.getCountry());
				sophead.setDeliveryCode(d.getCode());
				
				db.sopheadUpdate(sophead);
	    		
	    	}
	    	
	    	/**
	    	 * Builds the address choices. The stored delivery addresses come first, then the
	    	 * customer's address is inserted at 0, then the header's current delivery address, if
	    	 * any, is inserted at 0 ahead of it. With two stored addresses and a header address,
	    	 * position 0 is the header address, 1 the customer, and 2 and 3 the stored ones.
	    	 */
	    	private void LoadSldelivery() {
			    
	    		addressLabels.clear();

	    		StructSldelivery = (ArrayList<StructSldelivery>) db.getAllSldelivery(((SOPOrderEntry) getActivity()).getCompany(), ((SOPOrderEntry) getActivity()).getAccount());
	    		StructCustomer c = ((SOPOrderEntry) getActivity()).getCustomer();
	    		StructSophead s = db.getSophead(((SOPOrderEntry) getActivity()).getSopheadid());
	    		
				for (int i = 0; i < StructSldelivery.size(); i++) {
		            addressLabels.add( StructSldelivery.get(i).getName() + ", " + StructSldelivery.get(i).getAdd1() + ", " + StructSldelivery.get(i).getAdd2() + ", " + StructSldelivery.get(i).getCity() + ", " + StructSldelivery.get(i).getCounty() + ", " + StructSldelivery.get(i).getPostcode() + ", " + StructSldelivery.get(i).getCountry() );		
		        }
				
				// Add Customer Address at First Record
				StructSldelivery sl = new StructSldelivery();
				// An id of -1 marks an entry made here rather than loaded from the stored delivery
				// addresses.
				sl.setSldeliveryid(-1);
				sl.setAccount(((SOPOrderEntry) getActivity()).getAccount());
				sl.setName(c.getName());
				sl.setAdd1(c.getAdd1());
				sl.setAdd2(c.getAdd2());
				sl.setCity(c.getCity());
				sl.setCounty(c.getCounty());
				sl.setPostcode(c.getPostcode());
				sl.setCountry(c.getCountry());
				StructSldelivery.add(0, sl);

				// Commas are stripped from each field of the inserted labels so that ", "
				// separates the fields; labels of stored addresses keep their commas.
				addressLabels.add(0, c.getName().replace(",", "") + ", " + c.getAdd1().replace(",", "") + ", " + c.getAdd2().replace(",", "") + ", " + c.getCity().replace(",", "") + ", " + c.getCounty().replace(",", "") + ", " + c.getPostcode().replace(",", "") + ", " + c.getCountry().replace(",", ""));
				
				// Delivery address
				if (!( s.getDelName() + s.getDelAdd1() + s.getDelAdd2() + s.getDelCity() + s.getDelCounty() + s.getDelPostcode() + s.getDelCountry() ).equals("")) {
					// Add Delivery Address at First Record
					StructSldelivery sl2 = new StructSldelivery();
					// The header's address becomes the default selection, as position 0, when any
					// of its delivery fields is non-empty.
					sl2.setSldeliveryid(-1);
					sl2.setAccount(((SOPOrderEntry) getActivity()).getAccount());
					sl2.setName(s.getDelName());
					sl2.setAdd1(s.getDelAdd1());
					sl2.setAdd2(s.getDelAdd2());
					sl2.setCity(s.getDelCity());
					sl2.setCounty(s.getDelCounty());
					sl2.setPostcode(s.getDelPostcode());
					sl2.setCountry(s.getDelCountry());
					StructSldelivery.add(0, sl2);

					addressLabels.add(0, s.getDelName().replace(",", "") + ", " + s.getDelAdd1().replace(",", "") + ", " + s.getDelAdd2().replace(",", "") + ", " + s.getDelCity().replace(",", "") + ", " + s.getDelCounty().replace(",", "") + ", " + s.getDelPostcode().replace(",", "") + ", " + s.getDelCountry().replace(",", ""));
				}
				
				// The adapter is created over addressLabels itself, so it keeps the same order as
				// StructSldelivery.
				ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(dialog.getContext(), android.R.layout.simple_list_item_1, addressLabels);
				dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			  	spinSldelivery.setAdapter(dataAdapter);		    		
				
			  }
	    	
	    	/**
	    	 * Lists every delivery method and preselects one: the header's delivery code when it
	    	 * is non-zero, otherwise the customer's default code.
	    	 */
	    	private void LoadDelivery() {
	    		
	    		deliveryNames.clear();
	    		
	    		StructDelivery = (ArrayList<StructDelivery>) db.getAllDelivery();

				for (int i = 0; i < StructDelivery.size(); i++) {
		            deliveryNames.add( StructDelivery.get(i).getName() );		
		        }

			  	ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(dialog.getContext(), android.R.layout.simple_list_item_1, deliveryNames);
			  	dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			  	spinDelivery.setAdapter(dataAdapter);
			  	
	    		// Check Sophead and Customer records for delivery method
	    		StructSophead sophead = db.getSophead(((SOPOrderEntry) getActivity()).getSopheadid());
	    		StructCustomer customer = ((SOPOrderEntry) getActivity()).getCustomer();
	    		StructDelivery delivery;
	    		
	    		if (sophead.getDeliveryCode() != 0) {
	    			delivery = db.getDelivery(sophead.getDeliveryCode());
	    		} else {
	    			delivery = db.getDelivery(customer.getDeliveryCode());
	    		}
	    		
	    		// getPosition matches by the method's name, so the selection depends on names
	    		// being unique in deliveryNames.
	    		spinDelivery.setSelection(dataAdapter.getPosition(delivery.getName()));				
			  }  	
	    	  	
	    }
	    // Send-order dialog. A worker started from onCreateDialog checks the service status. If it
	    // is "0", the worker sends every order the local database lists as unsent, one at a time,
	    // and stores the returned number of each accepted order. It then finishes the activity
	    // whatever happened.
	    public static class DialogSendOrder extends DialogFragment {
	    	
	    	ProgressBar progressBar1;
	    	AlertDialog dialog;
	    	Database db;
	    	
	    	static DialogSendOrder newInstance() {
	    		DialogSendOrder f = new DialogSendOrder();
	    		Bundle args = new Bundle();
	    		f.setArguments(args);
	    		return f;
	    	}
	    	
	    	@SuppressLint("InflateParams")
			@Override
	    	public Dialog onCreateDialog(Bundle savedInstanceState) {
	    		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	    		LayoutInflater inflater = LayoutInflater.from(getActivity());
	    		final View view = inflater.inflate(R.layout.fragment_send_orders, null);
	    		builder.setTitle("Send Order");
	    		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
	    			public void onClick(DialogInterface dialog, int whichButton) {
	    				dialog.cancel();
	    			}
	    		});	
	    		builder.setView(view);
	    				
	    		progressBar1 = (ProgressBar) view.findViewById(R.id.progressBar1);
	    		db = new Database(getActivity());
	    		
	    		SendOrderThread();
	    		
				return builder.create();
	    	}
	    	@Override
	    	public void onStart()
	    	{
	    	    super.onStart();    //super.onStart() is where dialog.show() is actually called on the underlying dialog, so we have to do it after this point
	    	    dialog = (AlertDialog) getDialog();
	    	}
	    	
	    	private void SendOrderThread() {

	    	    Thread thread =  new Thread(null, SendOrder, "Listen");
	    	    thread.start(); 
	    	}
	    	
	        private Runnable SendOrder = new Runnable() {
	            public void run() {
	            	// Held here, as getActivity() turns null once the dialog is cancelled.
	            	final SOPOrderEntry activity = (SOPOrderEntry) getActivity();
	      		   // Holds the activity captured above for every later call, because getActivity()
	      		   // turns null once the dialog is gone.
	      		   activity.runOnUiThread(new Runnable() {
	    		         public void run() {
	    		        	 progressBar1.setVisibility(View.VISIBLE);
	    		         }
	      		   });
	      		   
	      		   Node n;

	      		   	WebService ws = new WebService();
	      		   // Orders are sent only when the status check returns "0"; otherwise nothing is
	      		   // sent, but the activity still finishes below.
	      		   if (ws.checkStatus( activity.getURL(), activity.getDSN() ).equals("0")) {
		      		   // Get Unsent Orders and process
		        	   Cursor sophead = db.sopheadGetUnsentOrdersID();

		        	   // Reads the current row, then advances until the cursor passes its last
		        	   // row.
		        	   while (sophead != null && ! sophead.isAfterLast()) {
		        		   
		        		   Integer sopheadid = sophead.getInt(0);
		        		
		        		   NodeList nl = ws.setOrder( activity, activity.getURL(), activity.getDSN(), 99, activity.getCompany(), activity.getDepot(), sopheadid);
		        	    
		    			// Process reply; nl is null when the order could not be sent, and it stays unsent
		    			for (int i = 0; nl != null && i < nl.getLength(); i++) {
		    		        
		    		        n = nl.item(i);
		    		        if (n.getNodeType() == Node.ELEMENT_NODE) {
		    		        	Element elm = (Element) n;
		    		        	String code = ws.GetNode(elm, "code");
		    			        String message = ws.GetNode(elm, "message");
		    		        	
		    			        // A reply with code "0" carries the sales order number in message;
		    			        // that number is written to the header, and any other code leaves
		    			        // the header unchanged.
		    			        if (code.equals("0")) {
		    			        	// Order exported successfully
		    			        	// Store the returned sales order number and update record
		    			        	
		    			        	StructSophead x = db.getSophead(sopheadid);
		    			        	x.setSalesOrder(message);
		    			        	db.sopheadUpdate(x);
		    			        }
		    		        }    		        
		    			}
	
		    			// Move on to next record
		    			sophead.moveToNext();
		        		   
		        	   }
		        	   if (sophead != null) sophead.close();
	      		   }
	      		   
	      		   activity.runOnUiThread(new Runnable() {
	    		         public void run() {
	    		        	 progressBar1.setVisibility(View.INVISIBLE);
	    		        	 // Finishing here ends order entry after the send attempt.
	    		        	 activity.finish();
	    		         }
	      		   });
	            }
	        };
	    	
	    }
	    // Address edit dialog. The record comes through a static field, which each newInstance
	    // call overwrites. Ok copies the edited fields into the current header's delivery address,
	    // not into the stored addresses. Both Ok and Cancel end in onDestroy, which reopens order
	    // details.
	    public static class DialogAddressAmend extends DialogFragment {
	    	
	    	AlertDialog dialog;
	    	Database db;
	    	static StructSldelivery Sldelivery;
	    	
	    	static DialogAddressAmend newInstance(StructSldelivery sl) {
	    		DialogAddressAmend f = new DialogAddressAmend();
	    		
	    		Sldelivery = sl;

	    		Bundle args = new Bundle();
	    		f.setArguments(args);
	    		return f;
	    	}
	    	
	    	@SuppressLint("InflateParams")
			@Override
	    	public Dialog onCreateDialog(Bundle savedInstanceState) {
	    		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	    		LayoutInflater inflater = LayoutInflater.from(getActivity());
	    		final View view = inflater.inflate(R.layout.fragment_add_address, null);
	    		builder.setTitle("Amend Address");
	    		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
	    			public void onClick(DialogInterface dialog, int whichButton) {
	    				dialog.cancel();
	    			}
	    		});
	    		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
	    			public void onClick(DialogInterface dialog, int whichButton) {
	    				saveRecord();
	    				dialog.cancel();
	    			}
	    		});
	    		builder.setView(view);
	    		db = new Database(getActivity());
	    		
				return builder.create();
	    	}
	    	@Override
	    	public void onStart()
	    	{
	    	    super.onStart();    //super.onStart() is where dialog.show() is actually called on the underlying dialog, so we have to do it after this point
	    	    dialog = (AlertDialog) getDialog();
	    	    // A record with id 0 opens a blank form; the synthetic -1 entries and stored
	    	    // addresses are shown for editing.
	    	    if (Sldelivery.getSldeliveryid() != 0) {
	    	    	showRecord();
	    	    }
				dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	    	}
	    	@Override
	        public void onDestroy() {
	            super.onDestroy();
	            ((SOPOrderEntry) getActivity()).orderDetails();
	    	}	    	
	    	
	    	private void showRecord() {
    		
	    		EditText edit_name = (EditText) dialog.findViewById(R.id.edit_name);
	    		EditText edit_add1 = (EditText) dialog.findViewById(R.id.edit_add1);
	    		EditText edit_add2 = (EditText) dialog.findViewById(R.id.edit_add2);
	    		EditText edit_city = (EditText) dialog.findViewById(R.id.edit_city);
	    		EditText edit_county = (EditText) dialog.findViewById(R.id.edit_county);
	    		EditText edit_postcode = (EditText) dialog.findViewById(R.id.edit_postcode);
	    		EditText edit_country = (EditText) dialog.findViewById(R.id.edit_country);
			
	    		edit_name.setText(Sldelivery.getName());
	    		edit_add1.setText(Sldelivery.getAdd1());
	    		edit_add2.setText(Sldelivery.getAdd2());
	    		edit_city.setText(Sldelivery.getCity());
	    		edit_county.setText(Sldelivery.getCounty());
	    		edit_postcode.setText(Sldelivery.getPostcode());
	    		edit_country.setText(Sldelivery.getCountry());	    		
	    	}
	    	
	    	/**
	    	 * Writes the seven edited fields into the delivery address of the host's current
	    	 * header and saves it; LoadSldelivery then lists that address first.
	    	 */
	    	private void saveRecord() {

	    		EditText edit_name = (EditText) dialog.findViewById(R.id.edit_name);
	    		EditText edit_add1 = (EditText) dialog.findViewById(R.id.edit_add1);
	    		EditText edit_add2 = (EditText) dialog.findViewById(R.id.edit_add2);
	    		EditText edit_city = (EditText) dialog.findViewById(R.id.edit_city);
	    		EditText edit_county = (EditText) dialog.findViewById(R.id.edit_county);
	    		EditText edit_postcode = (EditText) dialog.findViewById(R.id.edit_postcode);
	    		EditText edit_country = (EditText) dialog.findViewById(R.id.edit_country);
	    		
	    		StructSophead sophead = db.getSophead(((SOPOrderEntry) getActivity()).getSopheadid());
	    		sophead.setDelName(edit_name.getText().toString());
	    		sophead.setDelAdd1(edit_add1.getText().toString());
	    		sophead.setDelAdd2(edit_add2.getText().toString());
	    		sophead.setDelCity(edit_city.getText().toString());
	    		sophead.setDelCounty(edit_county.getText().toString());
	    		sophead.setDelPostcode(edit_postcode.getText().toString());
	    		sophead.setDelCountry(edit_country.getText().toString());
	    		
	    		db.sopheadUpdate(sophead);
	    		
	    	}
	    	
	    }
	
    	// Empties the search box and detaches both result adapters, leaving view visibility
    	// unchanged. It is called on resume and after the add-to-basket dialog closes.
    	public void clearScreen() {
        	// Clear Screen
        	EditText editText1 = (EditText) findViewById(R.id.editText1);
        	editText1.setText("");
        	
        	listView.setAdapter(null);
        	gridView.setAdapter(null);  		        	
    	}
        
        // The getters that follow are how the nested dialogs read the activity's state.
        // getAccount, getName and getInvAccount dereference Customer, so they need a non-zero
        // mCustomerid at onResume.
        public int getSopheadid() {
        	return mSopheadid;
        }
        public int getCompany() {
        	return mCompany;
        }
        public String getDepot() {
        	return mDepot;
        }        
        public StructCustomer getCustomer() {
        	return Customer;
        }      
        public String getAccount() {
        	return Customer.getAccount();
        }        
        public String getName() {
        	return Customer.getName();
        }
        public String getURL() {
        	return mURL;
        }
        public String getDSN() {
        	return mDSN;
        }
        public StructStock getStock() {
        	return Stock;
        }
        public String getInvAccount() {
        	return Customer.getInvAcc();
        }
}
