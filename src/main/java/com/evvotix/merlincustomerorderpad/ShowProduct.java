/*
 * Shows one stock item from the local Database: its part number, descriptions, unit and quantity
 * on hand, a main picture, and a grid of further images that replace the main picture when tapped.
 * The launching intent's extras choose the item, the account, the customer and any open order. Two
 * nested dialog fragments call back into the activity through getActivity(). One lists the open
 * order's lines on a background thread and offers to complete the order. The other reads a
 * quantity and calls sopdetInsert, which creates an order header first when none exists and then
 * returns the order id to the caller.
 */
package com.evvotix.merlincustomerorderpad;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evvotix.merlincustomerorderpad.itemadapters.SopdetItemAdapter;
import com.evvotix.merlincustomerorderpad.itemadapters.StockImageAdapter;
import com.evvotix.merlincustomerorderpad.structures.StructCustomer;
import com.evvotix.merlincustomerorderpad.structures.StructImages;
import com.evvotix.merlincustomerorderpad.structures.StructSopdet;
import com.evvotix.merlincustomerorderpad.structures.StructStock;

import java.util.ArrayList;

public class ShowProduct extends Activity {
	private String mURL;
	private String mDSN;
	/**
	 * These defaults hold only when the intent has no extras at all; with extras, a missing key
	 * makes getInt give 0 and getString give null.
	 */
	private Integer mUsernum=1;
	private Integer mCompany=1;
	private String mDepot="01";
	private int mStockid;
	private int mCustomerid=0;
	private String mAccount;
	/**
	 * Zero means no order header exists yet; the first sopdetInsert sets it from sopheadInsert,
	 * and it decides whether the basket count queries the database.
	 */
	private Integer mSopheadid=0;
	private StructStock Stock;
	private StructCustomer Customer;
	private Database db;
    private StockImageAdapter aa;
	private StructImages Image;
	/**
	 * The grid's images for this item; the click handler sets the selected flags on this list
	 * before it notifies the adapter.
	 */
	private ArrayList<StructImages> StructImages;
	
	GridView gridView;
	Thread t;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras(); 
		if (extras != null) {
			mURL = extras.getString("mURL");
			mDSN = extras.getString("mDSN");
			mUsernum = extras.getInt("mUsernum");
			mCompany = extras.getInt("mCompany");
			mDepot = extras.getString("mDepot");
			mStockid = extras.getInt("mStockid");
			mCustomerid = extras.getInt("mCustomerid");
			mSopheadid = extras.getInt("mSopheadid");
			mAccount = extras.getString("mAccount");
		}		
		setContentView(R.layout.activity_show_product);
		// Show the Up button in the action bar.
		getActionBar().setDisplayHomeAsUpEnabled(true);
		//Get the Grid View
		gridView = (GridView) findViewById(R.id.gridView_images);		
		
		//Database
		db = new Database(this);
		 
		//Stock Details
		Stock=db.getStock(mStockid, mAccount);
	
		//Customer Details
		if(mCustomerid!=0){
			// Customer stays null when no customer id is passed; getAccount, getInvAccount and
			// getName read it, and the basket button and cart icon that reach them are only shown
			// when there is a customer.
			Customer=db.getCustomer(mCustomerid);	
		}
		
		// A null part is taken to mean db.getStock found no such item, so the toast is shown and
		// the activity closes without filling any views.
		if(Stock.getPart()!=null){
		  showValues();
		  setImage(Stock.getPicture(),Stock.getPictureSize());
		  LoadGrid();	
		} else {
		   Toast.makeText(this, "Part not found", Toast.LENGTH_LONG).show();
		   finish();
	    }
		
	}
	
	   @Override
	   public void onResume() {
	      super.onResume();
	      // Rebuilding the menu on each resume makes onPrepareOptionsMenu recount the basket, so
	      // quantities added elsewhere show up.
	      invalidateOptionsMenu();
	   } 
	
	private void showValues(){
			TextView txt_stock_desc_main=(TextView) findViewById(R.id.txt_stock_desc_main);
		  	TextView txt_stock_part=(TextView) findViewById(R.id.txt_stock_part);
		  	TextView txt_stock_date=(TextView) findViewById(R.id.txt_stock_date);
		  	TextView txt_stock_desc_1=(TextView) findViewById(R.id.txt_stock_desc_1);
	    	TextView txt_stock_desc_2=(TextView) findViewById(R.id.txt_stock_desc_2);
	    	TextView txt_stock_desc_3=(TextView) findViewById(R.id.txt_stock_desc_3);
	    	TextView txt_stock_desc_4=(TextView) findViewById(R.id.txt_stock_desc_4);
	    	TextView txt_stock_desc_5=(TextView) findViewById(R.id.txt_stock_desc_5);
	    	TextView txt_stock_uoi=(TextView) findViewById(R.id.txt_stock_uoi);
	    	TextView txt_stock_duoi=(TextView) findViewById(R.id.txt_stock_duoi);
	    	TextView txt_stock_qty=(TextView) findViewById(R.id.txt_stock_qty);
	    	Button btn_add_to_basket=(Button) findViewById(R.id.btn_add_to_basket);
	    	
	    	txt_stock_part.setText(Stock.getPart());
	    	// A non-empty pseudo part replaces the real part number on screen; the inserted order
	    	// line still uses getPart().
	    	if(!Stock.getPseudoPart().equals("")){
	    	   txt_stock_part.setText(Stock.getPseudoPart());	
	    	}
	    	txt_stock_date.setText(Stock.getDateUpdated());
	    	txt_stock_desc_main.setText(Stock.getDesc1());
	    	txt_stock_desc_1.setText(Stock.getDesc1());
    		txt_stock_desc_2.setText(Stock.getDesc2());
    	  	txt_stock_desc_3.setText(Stock.getDesc3());
    	  	txt_stock_desc_4.setText(Stock.getDesc4());
    	  	txt_stock_desc_5.setText(Stock.getDesc5());
    	  	txt_stock_uoi.setText(String.valueOf(Stock.getUOI()));
    	  	txt_stock_duoi.setText(Stock.getDUOI());
    	    // Two decimals in the default locale, so a quantity of 12.5 shows as "12.50".
    	    txt_stock_qty.setText(String.format("%.2f", Stock.getQtyHand()));
	    	
    	  	if(mCustomerid!=0){
    	  		// The basket button is only made visible here, when a customer id was passed.
    	  		btn_add_to_basket.setVisibility(View.VISIBLE);
    	  	}
    	    	    	  	
    }
	
	private void updateStock(){
		// Type 2 and this item's stock id tell DataLoad what to refresh; request code 3 is the one
		// onActivityResult reacts to.
		final Intent intent=new Intent(getBaseContext(),DataLoad.class );
	  	intent.putExtra("mURL", mURL);
		intent.putExtra("mDSN", mDSN);
		intent.putExtra("mUsernum", mUsernum);
		intent.putExtra("mCompany", mCompany);
		intent.putExtra("mDepot", mDepot);
		intent.putExtra("mType", 2);
		intent.putExtra("mStockid", Stock.getStockid());
		startActivityForResult(intent,3);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The item is re-read whatever the result code is, but only the text fields are redrawn;
		// the main picture and the grid keep their old data.
		if (requestCode == 3) {
			Stock=db.getStock(mStockid,mAccount);
			showValues();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_show_product, menu);
		return true;
	}
	
	@Override
   	public boolean onPrepareOptionsMenu(Menu menu) {
			// The cart item uses a custom action view, so its count and click handling are wired
			// by hand each time the menu is prepared.
			LinearLayout layout = (LinearLayout) menu.findItem(R.id.menu_cart).getActionView();
			TextView txt_cart_qty = (TextView) layout.findViewById(R.id.actionbar_notifcation_textview);			
			txt_cart_qty.setText(String.valueOf(getBasketQty()));
			
			ImageView imgBasket = (ImageView) layout.findViewById(R.id.img_basket);
			imgBasket.setOnClickListener(new View.OnClickListener() {				    
					@Override
				    public void onClick(View v) {	
						imgBasket.setImageResource(R.drawable.cart_selected);
						viewBasket();
					}
				 });			
			// Without a customer there is no order to add to, so the cart is hidden.
			if(mCustomerid==0){menu.findItem(R.id.menu_cart).setVisible(false);}												
			return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_stock_refresh:			
			updateStock();
			return true;
		case android.R.id.home:
			final Intent intent = new Intent();
			intent.putExtra("result", mSopheadid);
			// The order id goes back so the caller can keep adding to an order created here.
			setResult(RESULT_OK, intent);
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	//Grid
	private void LoadGrid(){ 
	   	 // The cast relies on getAllImages returning an ArrayList for this stock id.
	   	 StructImages=(ArrayList<StructImages>) db.getAllImages(Stock.getStockid());
	     aa = new StockImageAdapter(this,R.layout.grid_stock_image, StructImages);
	     gridView.setAdapter(aa);

	     gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				 Image = StructImages.get(position);
				 setImage(Image.getPicture(),Image.getPictureSize());
					 
				  // Every item with the tapped image's id is flagged and all others are cleared,
				  // so the adapter can highlight the current choice once notified.
				  for (StructImages item:StructImages){
				        if (item.getID()==Image.getID()){
				            item.setSelected(true);
				        } else{
				        	item.setSelected(false);
				        } 	   
				   }
				         		
				 aa.notifyDataSetChanged();
						   
			  }					  
			});	        
	}
 		
	private void setImage(byte[] image,int size){
		ImageView imageview1=(ImageView) findViewById(R.id.imageview1);
		// A size of 0 means there is no picture and the placeholder drawable is used; otherwise
		// the first size bytes are decoded, and BitmapFactory gives null for data it cannot
		// decode, which leaves the view blank.
		if(size!=0){
			try{
				Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0, size);
				imageview1.setImageBitmap(bitmap);
			}catch(Exception e){
				e.printStackTrace();
			}
		} else {
			imageview1.setImageResource(R.drawable.noimage);
		}
					
	}   
 
	private int getBasketQty(){
		// With no order header there can be no lines, so the count is 0 without a database call.
		if(mSopheadid==0){
			return 0; 
		} else {
	        return db.getBasketQty(mSopheadid);
		}
	}
   
	//Fragments
	private void viewBasket() {
		DialogFragment newFragment = DialogViewBasket.newInstance();
	    newFragment.show(getFragmentManager(), "dialog");          
	}
	
	/**
	 * Takes a View so it can act as a button click handler; it only opens the quantity dialog.
	 */
	public void addToBasket(View view) {
		DialogFragment newFragment = DialogAddToBasket.newInstance();
	    newFragment.show(getFragmentManager(), "dialog");   
	}
	
   /**
    * Does the same as sopdetInsert with an empty pseudo part. If sopheadInsert returns 0, nothing
    * is inserted and the activity stays open.
    */
   public void sopdetInsert2(Double qty) {
    	if(mSopheadid==0){
    		// The header is created from the customer's invoice account and account, so a customer
    		// must be loaded.
    		mSopheadid=db.sopheadInsert(getInvAccount(), getAccount());
    	}
    	if(mSopheadid!=0){
		   db.sopdetInsert(mSopheadid, Stock.getPart(), qty,"");
		   final Intent intent = new Intent();
		   intent.putExtra("result", mSopheadid);
		   setResult(RESULT_OK, intent);
		   finish();
		}
	 }
   
   /**
    * Called by the add dialog with the typed quantity. On success the order id goes back as
    * RESULT_OK and the activity closes, so each add ends this screen.
    */
   public void sopdetInsert(Double qty,String pseudoPart) {
   	  if(mSopheadid==0){
  		 mSopheadid=db.sopheadInsert(getInvAccount(),getAccount());
  	  }
  	  if(mSopheadid!=0){
		 db.sopdetInsert(mSopheadid, Stock.getPart(), qty,pseudoPart);
		 final Intent intent = new Intent();
		 intent.putExtra("result", mSopheadid);
		 setResult(RESULT_OK, intent);
		 finish();
		}
	 }
   
   public StructStock getStock() {
	   return Stock;
   }
   
   public StructCustomer getCustomer() {
	   return Customer;
   }
    
   /**
    * Reads the pricing_enabled preference and gives false when it was never set.
    */
   public boolean pricingEnabled(){
	  return PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pricing_enabled", false);
	}
   
   public int getSopheadid(){
	   return mSopheadid;
   }
   
    /**
     * Called from the basket dialog. With an open order the user must confirm first; with none,
     * the activity just finishes with whatever result was set before.
     */
    private void CompleteOrder(){
       if(mSopheadid!=0){		
       AlertDialog.Builder CompleteDialog = new AlertDialog.Builder(this);
     	CompleteDialog.setTitle("Order Entry");
  		CompleteDialog.setMessage("Do you wish to complete the order?");
  		
  		CompleteDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
  					public void onClick(DialogInterface dialog, int which) {
  						final Intent intent = new Intent();
  						// RESULT_CANCELED with an empty intent, so the caller gets no order id from a
  						// completed order.
  						setResult(RESULT_CANCELED, intent);
  						finish();		
  				}
  		});
  		
  			// The No handler does nothing, so AlertDialog's default dismissal simply closes the
  			// prompt.
  			CompleteDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
  					public void onClick(DialogInterface dialog, int which) {}
  		});
  			CompleteDialog.show();
  		} else {
  			finish();
  		}	  
	}
	 
	 public String getAccount(){
		return Customer.getAccount();
	 }
	 
	 public String getInvAccount(){
			return Customer.getInvAcc();
	 }
	 
	 public String getName(){
		  return Customer.getName();
	 }
	   
   //View Basket Dialog
    public static class DialogViewBasket extends DialogFragment {
         /**
          * Filled on a worker thread and then read on the UI thread by LoadList.
          */
         private ArrayList<StructSopdet> StructSopdet;
         Database db;   
    	 StructCustomer Customer;
         AlertDialog dialog;
         ProgressBar progressBar1;
         
         static DialogViewBasket newInstance() {
        	 DialogViewBasket f = new DialogViewBasket();
             Bundle args = new Bundle();
             f.setArguments(args);             
             return f;
        }

         @Override
         public Dialog onCreateDialog(Bundle savedInstanceState) {
        	 AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        	 View v = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_sop_basket, null);
             builder.setTitle("Basket");
				builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
			
             builder.setView(v);
             
           	 TextView txt_basket_account=(TextView) v.findViewById(R.id.txt_basket_account);
           	 TextView txt_basket_name=(TextView) v.findViewById(R.id.txt_basket_name);
           	 
           	 // Both values come from the host's Customer, so this dialog needs a customer to be
           	 // loaded.
           	 final String account=((ShowProduct)getActivity()).getAccount();
           	 final String name=((ShowProduct)getActivity()).getName();
           	 
           	 txt_basket_account.setText(account);
           	 txt_basket_name.setText(name);
             
           	Button btn_basket_complete=(Button) v.findViewById(R.id.btn_basket_complete);  
            btn_basket_complete.setOnClickListener(new View.OnClickListener() {
            	public void onClick(View v) {
            		((ShowProduct)getActivity()).CompleteOrder();
            	}
            });   
            
            LinearLayout layout_basket_header=(LinearLayout) v.findViewById(R.id.layout_basket_header);
          	// The header stays hidden until LoadList finds at least one order line.
          	layout_basket_header.setVisibility(View.INVISIBLE);
           	
            progressBar1=(ProgressBar) v.findViewById(R.id.progressBar1);  
            
            db=new Database(getActivity());    
           	// The load runs off the UI thread; its result is applied through LoadList, which looks
           	// up views through the dialog field that onStart sets.
           	ListThread();
           	
             return builder.create();
         }
         
             
         @Override
         public void onStart() {
             super.onStart();
             // The built dialog is kept so LoadList can find the list and header views inside it.
             dialog = (AlertDialog) getDialog();
         }
     	
     	public void onPause(){  
     		// Refreshing the host's menu on pause brings the cart count up to date after the
     		// dialog closes.
     		super.onPause();
            ((ShowProduct)getActivity()).invalidateOptionsMenu();
     	}      
          
         private void ListThread(){       	  
       	  final Thread t = new Thread(null, LoadList, "Listen");
       	  t.start();       	  
         }
               
	        private Runnable LoadList = new Runnable(){  
			  public void run() {	       	  
		    	// Held here, as getActivity() turns null once the dialog is cancelled.
		    	final ShowProduct activity=(ShowProduct)getActivity();
		    	if(activity==null){return;}
		    	activity.runOnUiThread(new Runnable() {  
			        public void run() {  
			        	progressBar1.setVisibility(View.VISIBLE);
			        }  
		    	}); 
		    	
		        // The database read happens on the worker thread, keyed by the host's current
		        // order id.
		        StructSopdet=(ArrayList<StructSopdet>) db.getAllSopdet(activity.getSopheadid());
		        activity.runOnUiThread(new Runnable() {  
			        public void run() {  
		        	// If the fragment has been detached while loading, the result is dropped
		        	// rather than applied to views that are gone.
		        	if(getActivity()==null){return;}
		        	LoadList();
			        progressBar1.setVisibility(View.INVISIBLE);
			        }
		    	});	        
			  } 
	    };
      
	        
       private void LoadList(){
      	SopdetItemAdapter lma;
  		lma = new SopdetItemAdapter(getActivity(), R.layout.listview_basket_entry, StructSopdet);
  		ListView list=(ListView) dialog.findViewById(R.id.listView_basket);  
  		// The empty view takes the list's place when the order has no lines.
  		list.setEmptyView(dialog.findViewById(R.id.empty_list_item)); 
  		list.setAdapter(lma);  
  		if(StructSopdet.size()!=0){
  			LinearLayout layout_basket_header=(LinearLayout) dialog.findViewById(R.id.layout_basket_header);
  			layout_basket_header.setVisibility(View.VISIBLE);
  		}		
   	   }
    }
    
    
  //Add To Basket Dialog
    public static class DialogAddToBasket extends DialogFragment {
        StructCustomer Customer;
   	    StructStock Stock;
   	    AlertDialog dialog;
   	    ProgressBar progressBar1;
   	    Double price=0.0;
   	    /**
   	     * Both button handlers return early while this is true.
   	     */
   	    boolean Processing=false;
   	  
        static DialogAddToBasket newInstance() {
        	DialogAddToBasket f = new DialogAddToBasket();
            Bundle args = new Bundle();
            f.setArguments(args);             
            return f;
       }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
       	 AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
       	 View v = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_add_to_basket, null);
            builder.setTitle("Add To Basket");
                        
            TextView txt_add_to_basket_part=(TextView) v.findViewById(R.id.txt_add_to_basket_part);
            TextView txt_add_to_basket_desc=(TextView) v.findViewById(R.id.txt_add_to_basket_desc);
            TextView txt_add_to_basket_uoi=(TextView) v.findViewById(R.id.txt_add_to_basket_uoi);
            TextView txt_add_to_basket_duoi=(TextView) v.findViewById(R.id.txt_add_to_basket_duoi);
            
          	Stock=((ShowProduct)getActivity()).getStock();
         	Customer=((ShowProduct)getActivity()).getCustomer();
        
	        if(!Stock.getPseudoPart().equals("")){
	           	txt_add_to_basket_part.setText(Stock.getPseudoPart()+" - "+Stock.getPart());
	        } else {
	           	txt_add_to_basket_part.setText(Stock.getPart());
	        }
          	
          	txt_add_to_basket_desc.setText(Stock.getDesc1());
          	txt_add_to_basket_uoi.setText(String.valueOf(Stock.getUOI()));
          	txt_add_to_basket_duoi.setText(Stock.getDUOI());
           
          	EditText edit_add_to_basket_qty=(EditText) v.findViewById(R.id.edit_add_to_basket_qty); 
          	// The quantity starts empty, so Add does nothing until a value is typed.
          	edit_add_to_basket_qty.setText("");
          	
    		// Empty handlers still make the builder create both buttons; onStart replaces their
    		// click listeners so that invalid input does not dismiss the dialog.
    		builder.setPositiveButton("Add", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
    		 
    		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
    		       
            builder.setView(v);
           
           	   	
            return builder.create();
        }
        
            
        @Override
        public void onStart() {
            super.onStart();
            dialog = (AlertDialog) getDialog();
            // getButton only returns the buttons after the dialog has been shown, which is why
            // they are wired in onStart and not in onCreateDialog.
            if (dialog != null)
            {
             EditText edit_add_to_basket_qty=(EditText) dialog.findViewById(R.id.edit_add_to_basket_qty);
             Button positiveButton = dialog.getButton(Dialog.BUTTON_POSITIVE);
             positiveButton.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                     if(Processing){ return ;}
                     if(edit_add_to_basket_qty.getText().toString().equals("")){return ;}
                     // A quantity that is not a number, such as a lone ".", is ignored the same way.
                     double qty;
                     try{
                    	 qty=Double.parseDouble(edit_add_to_basket_qty.getText().toString());
                     } catch(NumberFormatException e){return ;}
                  	 ((ShowProduct)getActivity()).sopdetInsert(qty,Stock.getPseudoPart());
                  	 dismiss();
                      }
                  });
             }
			 
             if (dialog != null)
             {
             Button negativeButton = dialog.getButton(Dialog.BUTTON_NEGATIVE);
             negativeButton.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                      // Cancel is replaced as well, so it honours the Processing guard in the same
                      // way as Add.
                      if(Processing){ return ;}
                      dismiss();
                  }
                });
             }
      
        }
         
        //End of class   
     }	
    
}
