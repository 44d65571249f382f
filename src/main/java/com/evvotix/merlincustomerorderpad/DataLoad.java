/*
 * Downloads customer, stock, barcode, pseudo and delivery data from a web service into the local
 * database on a background thread, showing progress, then hands a status code back to the calling
 * activity. onCreate reads the connection details, company, depot, account, stock id and load type
 * from the intent extras. onResume starts the worker unless the shared thread_active preference
 * says a load is already under way. The worker checks the server status, then runs either six
 * full-load stages or a two-stage refresh of one stock item. Each stage sends SQL text through
 * WebService, parses the XML rows and writes them inside per-request database transactions.
 * Progress text reaches the screen through threadHandler, a failed request sets Status to 1, and
 * Close returns Status and finishes.
 */
package com.evvotix.merlincustomerorderpad;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evvotix.merlincustomerorderpad.structures.StructCustomer;
import com.evvotix.merlincustomerorderpad.structures.StructDelivery;
import com.evvotix.merlincustomerorderpad.structures.StructSldelivery;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.kobjects.base64.Base64;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DataLoad extends Activity implements Runnable
{
	Context mContext;
	ProgressBar progressBar1;
	TextView textView1;
	/**
	 * Mirrors the worker's running state: onResume loads it from the thread_active preference, and
	 * run sets it true at the start and false before storing it back.
	 */
	private boolean mThreadActive = false;
	private Thread currentThread;
	private Handler handler;
	/**
	 * Number of stages in the current load type, 6 for a full load and 2 for a stock refresh, and
	 * used only in the "Stage n of Stages" progress text.
	 */
	private int Stages = 0;
	/**
	 * Outcome code read by Close. It stays 0 while stages run, any stage sets it to 1 when a
	 * request fails, and run turns it into 2, 3 or 1 at the end.
	 */
	private int Status = 0;
	
	//input parameters
	private String mURL;
	private String mDSN;
	/**
	 * mCompany, mType and mStockid come from Bundle.getInt, so a missing key reads as 0. With
	 * mType that means a missing type selects the full load.
	 */
	private Integer mCompany;
	private String mDepot;
	private Integer mType,mStockid;
	private String mAccount;
	
	/**
	 * Private preferences file "DataLoad". Its thread_active key outlives the activity instance,
	 * so a recreated screen can see that a worker is still running.
	 */
	private SharedPreferences mPrefs;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_data_load);
		
		//get the passed input variables
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// run compares mType with 0 and 2 and builds every query from these fields, so the caller
		// has to pass the extras. Without a bundle the fields stay null.
		Intent callingIntent = getIntent();
	    Bundle myBundle = callingIntent.getExtras();
	    if (myBundle != null)	    
	    {
	    	mURL = myBundle.getString("mURL");
	    	mDSN = myBundle.getString("mDSN");
	    	mCompany = myBundle.getInt("mCompany");
	    	mDepot = myBundle.getString("mDepot");	
	    	mType = myBundle.getInt("mType");
	        mStockid = myBundle.getInt("mStockid");
	        mAccount = myBundle.getString("mAccount");
	    }
	    mContext=this;
	}

    @Override
    protected void onResume() 
    {
    	super.onResume();
    	// The flag is read again on every resume because both onDestroy and the end of run reset
    	// it to false.
    	mPrefs = getSharedPreferences("DataLoad", MODE_PRIVATE);
        mThreadActive = mPrefs.getBoolean("thread_active",  false);
    	// The views are looked up here, before the worker starts, because the stages touch
    	// progressBar1 and textView1 from the worker thread.
    	textView1 = (TextView)findViewById(R.id.textView1);
    	progressBar1=(ProgressBar)findViewById(R.id.progressBar2);
    	
    	// A worker is started only when the stored thread_active flag is false. The flag is
    	// stored true here, so returning to the screen during a load starts no second worker.
    	if(mThreadActive == false)
    	{
    		// commit writes synchronously, so the flag is stored before the new thread can run.
    		mPrefs.edit().putBoolean("thread_active", true).commit();
    		handler = new Handler();
    		// The activity is itself the Runnable, so the new thread executes run().
    		currentThread = new Thread(this);
    		currentThread.start();
    	} 
    }
	
 	protected void onStop()
	{
		super.onStop();

	}
 	
 	/**
 	 * Hands Status back to the caller in the "result" extra: 2 after the load ran, 3 for server
 	 * code "54", 1 for any other server reply or for a page that failed to load.
 	 */
 	private void Close()
 	{
		Intent i = new Intent();
	    i.putExtra("result", Status);
	    // RESULT_OK is sent for every outcome, so the caller tells success from failure only
	    // through the "result" extra.
	    setResult(RESULT_OK, i); 
 		finish();
 	}

 	@Override
	protected void onDestroy()
	{
		super.onDestroy();	// always call the superclass
		// Clearing the flag here lets the next launch start a new worker even when run never
		// reached its own reset.
		SharedPreferences.Editor editor = getSharedPreferences("DataLoad", MODE_PRIVATE).edit();
		editor.putBoolean("thread_active", false);
	    editor.commit();
	}
	
 	public void onConfigurationChanged(Configuration newConfig) 
	{
	    super.onConfigurationChanged(newConfig);
	} 
	
	@Override
	public void run()
	{
		mThreadActive = true;
		
		// One Database instance serves every stage and is closed only after the last stage has
		// finished with it.
		Database SQLData = new Database(this);
		WebService webService = new WebService();
		
		// checkStatus returns a string code. "0" lets the load go ahead, "54" maps to Status 3,
		// and any other reply maps to Status 1 with nothing loaded.
		String result = webService.checkStatus(mURL, mDSN);
	
		if(result.equals("0"))
		{	
			// mType 0 wipes local data and loads six tables in this order. mType 2 refreshes the
			// stock rows and pictures for mStockid. Any other type loads nothing yet still ends
			// with Status 2.
			if(mType == 0)
		    {
				Stages = 6;
				
				// The customer, stock, barcode and pseudo stages also delete their own local rows
				// before fetching.
				ClearAllData(SQLData);
				loadCustomers(webService, SQLData, 1);
				loadStock(webService, SQLData, 2);
			    loadBarcode(webService, SQLData, 3);
			    loadPseudos(webService, SQLData, 4);
				loadDeliveryMethods(webService, SQLData, 5);
			    loadDeliveryAddresses(webService, SQLData, 6);
		    }
			else if(mType == 2)
			{
				Stages = 2;			
							
				updateStock(webService, SQLData, 1);
				loadPictures(webService, SQLData, 2); 
			}
			
			// A stage whose page failed has set Status 1 already, and it stays.
			if (Status == 0) Status = 2;
		}
		else if(result.equals("54"))
		{
			Status = 3;

		}
		else
		{
			Status = 1;
		}

		// Drops every status message still queued for the main thread, so no text update arrives
		// once Close has begun finishing the activity.
		threadHandler.removeCallbacksAndMessages(null);
		mThreadActive = false;
		// The cleared flag is stored before Close, so a later launch is not blocked by a leftover
		// true value.
		SharedPreferences.Editor editor = getSharedPreferences("DataLoad", MODE_PRIVATE).edit();
		editor.putBoolean("thread_active", mThreadActive);
		editor.commit();

		// The database is closed before Close, once every stage has finished writing.
		SQLData.closeDB();
		
		Close();
	}
	
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the activity,
	 * which is the main thread. The worker sends Messages whose obj holds the status text, and
	 * handleMessage shows that text in textView1.
	 */
	@SuppressLint("HandlerLeak") private Handler threadHandler =  new  Handler()
    {
            public void handleMessage(Message msg)
            {
            	TextView textView1 = (TextView)findViewById(R.id.textView1);
            	// msg.obj must be non-null, since toString is called on it; every sender here sets
            	// a String.
            	textView1.setText(msg.obj.toString());
            }        
    };	
    
    /**
     * Doubles each single quote so the value can sit inside a quoted SQL literal, for example it's
     * becomes it''s. A null comes back as null, and string concatenation then writes the text null
     * into the query.
     */
    private static String escapeLiteral(String value)
	{
		if (value == null) return null;
		return value.replace("'", "''");
	}
	
    private void ClearAllData(Database SQLData)
	{		
		SQLData.clearAllData();
	}
	
    /**
     * Asks the server for a row count using the caller's FROM clause and returns it with a floor
     * of 100. The stages use count / 100 as the step between progress updates. A count of 57
     * becomes 100, giving a step of 1 and an update on every row, and 2500 gives a step of 25.
     * Without the floor, a count under 100 would make the step zero and the modulo would throw.
     */
    private Integer getCount(String filter, WebService webService, Database SQLdata)
	{
    	Integer result = 0;
		String query = "SELECT count(*) as cnt " + filter;
    	
    	NodeList nodelist = webService.runSQL(mURL, mDSN, query);
 	
		// Only the first element of the reply is read. A null or empty reply leaves the count at
		// 0, which the floor then raises to 100.
		if (nodelist != null && nodelist.getLength() > 0)
			if (nodelist.item(0).getNodeType() == Node.ELEMENT_NODE)
			{
				Element nodeElement = (Element)nodelist.item(0);
				result = Integer.parseInt(webService.GetNode(nodeElement, "cnt"));	                		 
			}
		if(result < 100) result = 100;
		return result;
	}

    /**
     * Replaces local customers with the rows for mCompany and mAccount, fetched in pages of 1000.
     */
    @SuppressLint("UseValueOf")
	private void loadCustomers(WebService webService, Database SQLdata, final int stage)
    {
    	Message msg = Message.obtain(threadHandler);
        msg.obj = "Loading customers ... " + System.getProperty("line.separator") + System.getProperty("line.separator") + "Stage " + stage + " of " + Stages;
 	    threadHandler.sendMessage(msg);
 	    
 	   
	   	// Resets the bar at the start of the stage; each progress update below then adds one step.
	   	progressBar1.setProgress(0);

    	// Local customers are removed before the first page is fetched, so the table ends up
    	// holding only the server's rows for this account.
    	SQLdata.customerDelete();
		
		// recordSet starts at the page size so the loop runs at least once. After each page it
		// holds the number of rows inserted, and another page is asked for only when a full 1000
		// came back. For example, 2300 rows load as pages of 1000, 1000 and 300, at offsets 0,
		// 1000 and 2000.
		Integer recordSet = 1000;
		Integer IntDBCustomers = 0;
		Integer incrementedDBCustomers = 0;
		Integer progress = 0;
		int PercentageComplete = 0;
		IntDBCustomers = getCount("FROM customer  where company=" + mCompany + " AND account='" + escapeLiteral(mAccount) + "'", webService, SQLdata);
	    while (recordSet == 1000)
	    {
	    	// The ORDER BY keeps row order fixed between requests, so LIMIT and OFFSET move
	    	// through the rows without skipping or repeating any. date_updated is the server's
	    	// current timestamp rather than a stored column.
	    	String query = "select company,customerid,account,name,add1,add2,city,county,country,postcode," +
	    					"invoice_ac,category_ac,telephone,email,credit_limit,os_order,balance,to_char(current_timestamp, 'YYYY-MM-DD HH24:MI:SS') as date_updated," +
	    					" userc1,userc3,userc6,www,delivery_code from customer where company=" + mCompany + " AND account='" + escapeLiteral(mAccount) + "'" + " order by company,account limit 1000 offset " + incrementedDBCustomers + ";";

	    	 NodeList nodelist = webService.runSQL(mURL, mDSN, query);
	    		
		        // Cleared before parsing. A null reply leaves it at 0, which ends the loop.
		        recordSet = 0;
		        
		    	// Each page gets its own transaction, which the finally block ends whatever
		    	// happens inside.
		    	SQLdata.beginTransaction();
		       	try
		       	{
		       		if (nodelist != null)
		       		{
			       		 for(int j=0;j<nodelist.getLength();j++)
			             {
			             	if (nodelist.item(j).getNodeType() == Node.ELEMENT_NODE)
			             	{
			             		Element nodeElement = (Element)nodelist.item(j);

			               		// An update is sent whenever progress is a multiple of count /
			               		// 100. With 1000 customers, rows 0, 10, 20 and so on trigger one,
			               		// and at row 250 the text reads (250/1000) 25%.
			               		if ((progress % (IntDBCustomers / 100)) == 0)
			               		{
			            			progressBar1.incrementProgressBy(1);
		            		 		Message msg2 = Message.obtain(threadHandler);

				            		//then calc the percentage complete
			            			PercentageComplete = (int)(((float)progress/(float)IntDBCustomers) * 100);
			            			
		            		 		msg2.obj = "Loading customers ... " + System.getProperty("line.separator") + System.getProperty("line.separator") + "Stage " + stage + " of " + Stages + " (" + progress + "/" + IntDBCustomers + ") " + PercentageComplete + "%";
		            		 		threadHandler.sendMessage(msg2);
			            		}	   

			               		 // Numeric columns go through new Integer and new Double, so a
			               		 // non-numeric value throws into the catch below and fails the
			               		 // whole page.
			               		 StructCustomer customer = new StructCustomer();
		               		 
		               		 	 customer.setCompany((new Integer(webService.GetNode(nodeElement, "company"))));
			           		 	 customer.setCustomerID(new Integer(webService.GetNode(nodeElement, "customerid")));
			           		 	 customer.setAccount(webService.GetNode(nodeElement, "account"));
			           		 	 customer.setName(webService.GetNode(nodeElement, "name"));
			           		 	 customer.setAdd1(webService.GetNode(nodeElement, "add1"));
			           		 	 customer.setAdd2(webService.GetNode(nodeElement, "add2"));
			           		 	 customer.setCity(webService.GetNode(nodeElement, "city"));
			           		 	 customer.setCounty(webService.GetNode(nodeElement, "county"));
			           		 	 customer.setCountry(webService.GetNode(nodeElement, "country"));
			           		 	 customer.setPostcode(webService.GetNode(nodeElement, "postcode"));
				           		 customer.setInvAcc(webService.GetNode(nodeElement, "invoice_ac"));
				           		 customer.setCatAcc(webService.GetNode(nodeElement, "category_ac"));
				           		 customer.setTelephone(webService.GetNode(nodeElement, "telephone"));
				           		 customer.setEmail(webService.GetNode(nodeElement, "email"));
			               		 customer.setCreditLimit(new Double(webService.GetNode(nodeElement, "credit_limit")));
			               		 customer.setOsOrder(new Double(webService.GetNode(nodeElement, "os_order")));
			           			 customer.setBalance(new Double(webService.GetNode(nodeElement, "balance")));
			           			 customer.setDateUpdated(webService.GetNode(nodeElement, "date_updated"));
			           			 customer.setUserc1(webService.GetNode(nodeElement, "userc1"));
			           		 	 customer.setUserc3(webService.GetNode(nodeElement, "userc3"));	
			           		 	 customer.setUserc6(webService.GetNode(nodeElement, "userc6"));
			           		 	 customer.setWww(webService.GetNode(nodeElement, "www"));
								 customer.setDeliveryCode(new Integer(webService.GetNode(nodeElement, "delivery_code")));
			           			   
			               	SQLdata.customerInsert(customer);
			               	recordSet++;
					     	progress++;
			                     	
			             	}
			            }
					    // Reached only when every row of the page was inserted. A null page skips
					    // it, and its empty transaction is ended without being marked successful.
					    SQLdata.setTransactionSuccessful();
		       		}
		       	} 
		       	catch(Exception e)
		       	{
		       		e.printStackTrace();
		       		Status = 1;
		       	}
		       	finally 
		       	{
		       	   SQLdata.endTransaction();
		       	}
		        // The offset advances by the rows actually inserted, so the next request starts
		        // right after the last stored row.
		        incrementedDBCustomers = incrementedDBCustomers + recordSet;
	    } 
    }
	
    @SuppressLint("UseValueOf")
	private void loadStock(WebService webService, Database SQLdata, int stage)
    {
  			Message msg = Message.obtain(threadHandler);
  	        msg.obj = "Loading stock ... " + System.getProperty("line.separator") + System.getProperty("line.separator") + "Stage " + stage + " of " + Stages;
  	        threadHandler.sendMessage(msg);

  	        progressBar1.setProgress(0);
  	        
  	        // Local stock is cleared before the first request, so the stage rebuilds the table for
  	        // this company and depot.
  	        SQLdata.stockDelete();
  	        
  			// Stock is fetched in pages of 2000, and the loop ends at the first page that returns
  			// fewer rows.
  			Integer recordSet = 2000;
  			Integer IntDBStockRecords = 0;
  			Integer incrementedDBStockRecords = 0;
  			Integer progress = 0;
  			int PercentageComplete = 0;

  			// The trailing semicolon is harmless here, since getCount appends this clause at the
  			// very end of its query.
  			IntDBStockRecords = getCount("FROM stock where company=" + mCompany + " and depot='" + escapeLiteral(mDepot) + "';", webService, SQLdata);

  			while (recordSet == 2000)
  			{
  				// The inner join on stprice means a stock row with no price row is neither
  				// returned nor stored locally.
  				String query = "select s.company,s.depot,s.part,s.stockid,s.desc1,s.desc2,s.desc3,s.desc4,s.desc5,p.price,s.qty_hand,s.wines_flag,s.dp,s.uoi,s.duoi,to_char(current_timestamp, 'YYYY-MM-DD HH24:MI:SS') as date_updated from stock as s inner join stprice as p using (stockid) where s.company=" + mCompany + " and s.depot='" + escapeLiteral(mDepot) + "'" + " order by s.company,s.depot,s.part limit 2000 offset " + incrementedDBStockRecords + ";";
  		    
  				NodeList nodelist = webService.runSQL(mURL, mDSN, query);

  				recordSet = 0;

  				SQLdata.beginTransaction();

  				try
  				{
  					if (nodelist != null)
  					{
  						for(int j = 0; j < nodelist.getLength(); j++)
  						{
  							if (nodelist.item(j).getNodeType() == Node.ELEMENT_NODE)
  							{
  								Element nodeElement = (Element)nodelist.item(j);
			              				            	  
  								// Same progress step as the customers stage: one update every
  								// count / 100 rows, with a floor of one row per update.
  								if ((progress % (IntDBStockRecords / 100)) == 0)
  								{
  									progressBar1.incrementProgressBy(1);
  									Message msg2 = Message.obtain(threadHandler);

  									PercentageComplete = (int)(((float)progress / (float)IntDBStockRecords) * 100);

  									msg2.obj = "Loading stock ... " + System.getProperty("line.separator") + System.getProperty("line.separator") + "Stage " + stage + " of " + Stages + " (" + progress + "/" + IntDBStockRecords + ") " + PercentageComplete + "%";
  									threadHandler.sendMessage(msg2);
  								}
			                           
  								String sDesc1 = webService.GetNode(nodeElement, "desc1"); 
  								String sDesc2 = webService.GetNode(nodeElement, "desc2");
  								String sDesc3 = webService.GetNode(nodeElement, "desc3");
  								String sDesc4 = webService.GetNode(nodeElement, "desc4");
  								String sDesc5 = webService.GetNode(nodeElement, "desc5");
			              
  								Integer icompany = new Integer(webService.GetNode(nodeElement, "company"));
  								String sdepot = webService.GetNode(nodeElement, "depot");
  								String spart = webService.GetNode(nodeElement, "part");
  								// stockid, price, qty_hand, wines_flag, dp and uoi are parsed from
  								// text, so any non-numeric value fails the page through the catch
  								// below.
  								Integer istockid = new Integer(webService.GetNode(nodeElement, "stockid"));
			            	  
  								Double dprice = new Double(webService.GetNode(nodeElement, "price"));
  								Double dqty_hand = new Double(webService.GetNode(nodeElement, "qty_hand"));
  								Integer iwines = new Integer(webService.GetNode(nodeElement, "wines_flag"));
			            	  
  								Integer idp = new Integer(webService.GetNode(nodeElement, "dp"));
  								Integer iuoi = new Integer(webService.GetNode(nodeElement, "uoi"));
			              
  								String sduoi = webService.GetNode(nodeElement, "duoi");
  								String sdate_updated = webService.GetNode(nodeElement, "date_updated");
			              
  								// stockInsert takes the sixteen values in this fixed order, and
  								// the order has to match its parameter list.
  								SQLdata.stockInsert(icompany, sdepot, spart, istockid, sDesc1, sDesc2, sDesc3, sDesc4, sDesc5, dprice, dqty_hand, iwines, idp, iuoi, sduoi, sdate_updated);

  								recordSet++;
			                     	
  								progress++;
  							}
  						}

  						SQLdata.setTransactionSuccessful();
  					}
  				}
  				catch(Exception e)
  				{
  					// A failing row skips setTransactionSuccessful for this page. recordSet keeps
  					// the rows counted before the failure, so a failure at row 500 leaves 500 and
  					// the loop stops. The load then reports failure.
  					e.printStackTrace();
  					Status = 1;
  				}
  				finally 
  				{
  					SQLdata.endTransaction();
  				}
  				// Offset grows by rows inserted, so a partial page moves past only the rows that
  				// were stored.
  				incrementedDBStockRecords = incrementedDBStockRecords + recordSet;
  			}
    }
    
    @SuppressLint("UseValueOf")
	private void loadPseudos(WebService webService, Database SQLdata, final int stage)
    {
		// This stage posts its first text straight to textView1 instead of going through
		// threadHandler; both routes run the update on the main thread.
		textView1.post(new Runnable() 
	    {
	          public void run() 
	          {
	            	textView1.setText("Loading pseudos ... " + System.getProperty("line.separator") + System.getProperty("line.separator") + "Stage " + stage + " of " + Stages);
	          }
	    });
		
    	progressBar1.setProgress(0);    	
    	
    	// Local pseudos are cleared before any page is fetched.
    	SQLdata.pseudoDelete();
    	
		Integer recordSet = 2000;
		Integer IntDBPseudoRecords = 0;
		Integer incrementedDBPseudoRecords = 0;
		Integer progress = 0;
		int PercentageComplete = 0;
		
		// The table name psuedo is used as spelled, here and in every query of this stage.
		IntDBPseudoRecords = getCount("FROM psuedo where company=" + mCompany + ";", webService, SQLdata);
		
	    while (recordSet == 2000)
	    {
	    	// The flag is worked out again inside the loop, so the schema check runs before every
	    	// page request.
	    	boolean blnColsSupplied = false;
	    	
	    	//first check to see the new columns (bin, reorder) exist on the server otherwise don't supply in the webservice call
	    	// Any row back from information_schema means the bin column exists, and bin and
	    	// reorder are then requested together.
	    	String sCheckQuery = "SELECT 1 AS result FROM information_schema.columns c WHERE c.table_schema = 'public' AND c.table_name = 'psuedo' AND c.column_name = 'bin';";

			//run check for pseudo columns
	    	NodeList nodelistcols = webService.runSQL(mURL, mDSN, sCheckQuery);
	    	
	    	// A null reply makes getLength throw, and the catch treats that as the columns being
	    	// absent.
	    	try
	    	{
	    		if (nodelistcols.getLength() > 0)
					{
						blnColsSupplied = true;
					}

	    	}
	    	catch(Exception ex)
	    	{
				blnColsSupplied = false;
	    	}
	    	
	    	String query = "select psuedoid, company, account, part, stock_part, desc1, desc2, desc3, desc4, desc5 ";
	    	
	    	if (blnColsSupplied == true)
	    	{
	    		query += ", bin, reorder ";
	    	}
	    	
	    	// Pages are ordered by company and part so successive offsets stay in line.
	    	query += " from psuedo where company=" + mCompany + " order by company, part limit 2000 offset " + incrementedDBPseudoRecords + ";";

	    	NodeList nodelist = webService.runSQL(mURL, mDSN, query);
	  
	    	recordSet = 0;
	    	
	    	// Unlike the barcode stage, the transaction is begun only when a page arrived, so a
	    	// null page has nothing to end.
	    	if(nodelist != null)
	    	{
			    	SQLdata.beginTransaction();
			       	try
			       	{
		
					    for(int j=0;j<nodelist.getLength();j++)
					    {
					     		if (nodelist.item(j).getNodeType() == Node.ELEMENT_NODE)
					         	{
					             	Element nodeElement = (Element)nodelist.item(j);
					             			            	  
					           		if ((progress % (IntDBPseudoRecords / 100)) == 0)
					           		{
					        			progressBar1.incrementProgressBy(1);
		            		 			Message msg2 = Message.obtain(threadHandler);

		            		 			PercentageComplete = (int)(((float)progress/(float)IntDBPseudoRecords) * 100);
		            		 			
		            		 			msg2.obj = "Loading pseudos ... " + System.getProperty("line.separator") + System.getProperty("line.separator") + "Stage " + stage + " of " + Stages + " (" + progress + "/" + IntDBPseudoRecords + ") " + PercentageComplete + "%";
		            		 			threadHandler.sendMessage(msg2);
					           		}
					           		           		 
					    			// The values stored when the server has no bin column: an
					    			// empty bin and a reorder level of 0.0.
					    			String sBin = "";
					    			Double sReorder = 0.0;
					    			
					  				if (blnColsSupplied == true)
					  				{
					  					sBin = webService.GetNode(nodeElement, "bin");
					  					sReorder = new Double(webService.GetNode(nodeElement, "reorder"));
					  				}
					  				
					  				// psuedoid and company are parsed as integers, and a bad value
					  				// throws into the catch, failing this page and setting Status
					  				// to 1.
					  				SQLdata.pseudoInsert(new Integer(webService.GetNode(nodeElement, "psuedoid")), new Integer(webService.GetNode(nodeElement, "company")), webService.GetNode(nodeElement, "account"), webService.GetNode(nodeElement, "part"), webService.GetNode(nodeElement, "stock_part"), webService.GetNode(nodeElement, "desc1"), webService.GetNode(nodeElement, "desc2"), webService.GetNode(nodeElement, "desc3"), webService.GetNode(nodeElement, "desc4"), webService.GetNode(nodeElement, "desc5"), sBin, sReorder);
					  				
					  				recordSet++;
								     progress++;
								                     	
								}
						}
					    SQLdata.setTransactionSuccessful();
			     	} 
			    	catch(Exception e)
			    	{
			    		e.printStackTrace();
			    		Status = 1;
			    	}
			    	finally 
			    	{
			    	   SQLdata.endTransaction();
			    	}
	    	}
	    	// Offset advances by the rows inserted; a page under 2000 rows ends the loop.
	    	incrementedDBPseudoRecords = incrementedDBPseudoRecords + recordSet;
	    } 
    }
	
    @SuppressLint("UseValueOf")
	private void loadBarcode(WebService webService, Database SQLdata, int stage)
    {
  			Message msg = Message.obtain(threadHandler);
  			msg.obj = "Loading barcode ... " + System.getProperty("line.separator") + System.getProperty("line.separator") + "Stage " + stage + " of " + Stages;
  			threadHandler.sendMessage(msg);
  			
  			progressBar1.setProgress(0);
  			
  			// Local barcodes are cleared before the first request.
  			SQLdata.barcodeDelete();
  			
  			Integer recordSet = 2000;
  			Integer IntDBBarcodeRecords = 0;
  			Integer incrementedDBBarcodeRecords = 0;
  			Integer progress = 0;
  			int PercentageComplete = 0;
  			
  			// The count is filtered by depot as well as company, matching the page query below.
  			IntDBBarcodeRecords = getCount("FROM barcode where company=" + mCompany + " and depot='" + escapeLiteral(mDepot) + "';", webService, SQLdata);

  			while (recordSet == 2000)
  			{
  				// Rows are filtered and ordered by depot, but depot is not selected; only company,
  				// part, barcode, quantity and a timestamp are stored.
  				String query = "select company,part,barcode,quantity,to_char(current_timestamp, 'YYYY-MM-DD HH24:MI:SS') as date_updated from barcode where company=" + mCompany + " and depot='" + escapeLiteral(mDepot) + "'" + " order by company,depot,part limit 2000 offset " + incrementedDBBarcodeRecords + ";";
			    	
  				NodeList nodelist = webService.runSQL(mURL, mDSN, query);
			    	recordSet = 0;
				    // The transaction is begun before the null check, which is why the else branch
				    // below ends it too; each begin is matched by exactly one end.
				    SQLdata.beginTransaction();
			    	if(nodelist != null)
			    	{
				       	try
				       	{
						    for(int j=0;j<nodelist.getLength();j++)
						    {
						     		if (nodelist.item(j).getNodeType() == Node.ELEMENT_NODE)
						         	{
						             	Element nodeElement = (Element)nodelist.item(j);

						           		if ((progress % (IntDBBarcodeRecords / 100)) == 0)
						           		{
						        			progressBar1.incrementProgressBy(1);
			            		 			Message msg2 = Message.obtain(threadHandler);
							            	PercentageComplete = (int)(((float)progress/(float)IntDBBarcodeRecords) * 100);
			            		 			msg2.obj = "Loading barcode ... " + System.getProperty("line.separator") + System.getProperty("line.separator") + "Stage " + stage + " of " + Stages + " (" + progress + "/" + IntDBBarcodeRecords + ") " + PercentageComplete + "%";
			            		 			threadHandler.sendMessage(msg2);
						           		}
						           		           		 
						    			Integer icompany = new Integer(webService.GetNode(nodeElement, "company"));
				
						    			String spart = webService.GetNode(nodeElement, "part");
						    			String sbarcode = webService.GetNode(nodeElement, "barcode");
						    			
						    			// quantity is parsed as a Double, so fractional quantities
						    			// are kept.
						    			Double dquantity = new Double(webService.GetNode(nodeElement, "quantity"));
				
									    String sdate_updated =	webService.GetNode(nodeElement, "date_updated");
														  				
						  				SQLdata.barcodeInsert(icompany, spart, sbarcode, dquantity, sdate_updated);
						  				
						  				recordSet++;
									     progress++;
							     }
							}
						    SQLdata.setTransactionSuccessful();
				     	} 
			        	catch(Exception e)
			        	{
			        		e.printStackTrace();
			        		Status = 1;
			        	}  
				    	finally 
				    	{
				    	   SQLdata.endTransaction();
				    	}
			    	}
			    	else
			    	{
			    		SQLdata.endTransaction();
			    	}
			    	// Offset advances by the rows stored; a null page adds 0 and ends the loop.
			    	incrementedDBBarcodeRecords = incrementedDBBarcodeRecords + recordSet;
			 }    
    }

    @SuppressLint("UseValueOf")
	private void loadDeliveryMethods(WebService webService, Database SQLdata, final int stage)
    {
  			Message msg = Message.obtain(threadHandler);
  	        msg.obj = "Loading delivery methods..." + System.getProperty("line.separator") + System.getProperty("line.separator") + "Stage " + stage + " of " + Stages;
  	        threadHandler.sendMessage(msg);
  	        
  	        progressBar1.setProgress(0);
  			
  			// recordSet starts at 2000 only so the loop body runs at least once.
  			Integer recordSet = 2000;
  			Integer IntDBDeliveryRecords = 0;
  			Integer incrementedDBDeliveryRecords = 0;
  			Integer progress = 0;
  			int PercentageComplete = 0;
  			
  			// The count only scales the progress text; the query below does not depend on it.
  			IntDBDeliveryRecords = getCount("FROM delivery WHERE company=" + mCompany + ";", webService, SQLdata);

  			while (recordSet == 2000)
  			{
  				// There is no LIMIT or OFFSET, so every delivery row for the company comes back in
  				// a single request.
  				String query = "SELECT deliveryid, code, name FROM delivery WHERE company=" + mCompany + ";";

  				NodeList nodelist = webService.runSQL(mURL, mDSN, query);

  				// The transaction is begun before the null check, and both branches end it.
  				SQLdata.beginTransaction();

  				if(nodelist != null)
  				{
  					recordSet = 0;
  					
  					try
  					{
  						for(int j = 0; j < nodelist.getLength(); j++)
  						{
  							if (nodelist.item(j).getNodeType() == Node.ELEMENT_NODE)
  							{
  								Element nodeElement = (Element)nodelist.item(j);

  								if ((progress % (IntDBDeliveryRecords / 100)) == 0)
  								{
  									progressBar1.incrementProgressBy(1);
  									Message msg2 = Message.obtain(threadHandler);
  									PercentageComplete = (int)(((float)progress/(float)IntDBDeliveryRecords) * 100);
  									msg2.obj = "Loading delivery methods ... " + System.getProperty("line.separator") + System.getProperty("line.separator") + "Stage " + stage + " of " + Stages + " (" + progress + "/" + IntDBDeliveryRecords + ") " + PercentageComplete + "%";
  									threadHandler.sendMessage(msg2);
  								}

  								// Each row becomes a StructDelivery with an integer id, an integer
  								// code and a name.
  								StructDelivery delivery = new StructDelivery();
		            		 		
  								delivery.setDeliveryid(new Integer(webService.GetNode(nodeElement, "deliveryid")));
  								delivery.setCode(new Integer(webService.GetNode(nodeElement, "code")));
  								delivery.setName(webService.GetNode(nodeElement, "name"));
			            				
  								// This method deletes no local delivery rows before inserting.
  								SQLdata.deliveryInsert(delivery);
			    						  				
  								recordSet++;
  								progress++;
  							}
  						}
  						SQLdata.setTransactionSuccessful();
  					}
		        	catch(Exception e)
		        	{
		        		e.printStackTrace();
		        		Status = 1;
		        	}  
			    	finally 
			    	{
			    	   SQLdata.endTransaction();
			    	}
				}
				else
				{
					// A null reply counts as zero rows, which ends the loop.
					recordSet = 0;
					SQLdata.endTransaction();
				}
				incrementedDBDeliveryRecords = incrementedDBDeliveryRecords + recordSet;
			}    
    }
    
    @SuppressLint("UseValueOf")
	private void loadDeliveryAddresses(WebService webService, Database SQLdata, final int stage)
    {    	
    	// Removes only this company and account's local addresses. It runs before the status
    	// message, unlike in the other stages.
    	SQLdata.sldeliveryDelete(mCompany, mAccount);
    	
  		Message msg = Message.obtain(threadHandler);
  	    msg.obj = "Loading delivery addresses..." + System.getProperty("line.separator") + System.getProperty("line.separator") + "Stage " + stage + " of " + Stages;
  	    threadHandler.sendMessage(msg);
  	        
  	    progressBar1.setProgress(0);
  			
  		Integer recordSet = 2000;
  		Integer IntDBDeliveryRecords = 0;
  		Integer incrementedDBDeliveryRecords = 0;
  		Integer progress = 0;
  		int PercentageComplete = 0;
  			
  		// The count is narrowed to the same company and account as the delete above.
  		IntDBDeliveryRecords = getCount("FROM sldelivery WHERE company=" + mCompany + " AND account='" + escapeLiteral(mAccount) + "';", webService, SQLdata);
  		
  		while (recordSet == 2000)
  		{
  			// A single request with no paging returns every address for this company and account.
  			String query = "SELECT sldeliveryid, company, account, name, add1, add2, city, county, country, postcode "
  					+ "FROM sldelivery WHERE company=" + mCompany + " AND account='" + escapeLiteral(mAccount) + "';";
  			    		    		
  			NodeList nodelist = webService.runSQL(mURL, mDSN, query);
  			
  			// The transaction is begun before the null check, so the else branch below ends it as
  			// well.
  			SQLdata.beginTransaction();
  			
  			if(nodelist != null)
  			{
  				recordSet = 0;
  				
  				try
  				{
  					for(int j = 0; j < nodelist.getLength(); j++)
  					{
  						if (nodelist.item(j).getNodeType() == Node.ELEMENT_NODE)
  						{
  							Element nodeElement = (Element)nodelist.item(j);
  							
  							if ((progress % (IntDBDeliveryRecords / 100)) == 0)
  		           			{
  								progressBar1.incrementProgressBy(1);
  								Message msg2 = Message.obtain(threadHandler);
  								PercentageComplete = (int)(((float)progress/(float)IntDBDeliveryRecords) * 100);
  								msg2.obj = "Loading delivery addresses ... " + System.getProperty("line.separator") + System.getProperty("line.separator") + "Stage " + stage + " of " + Stages + " (" + progress + "/" + IntDBDeliveryRecords + ") " + PercentageComplete + "%";
  								threadHandler.sendMessage(msg2);
  		           			}

  							// Each address row is copied field by field into a StructSldelivery
  							// before the insert; sldeliveryid and company are parsed as integers.
  							StructSldelivery delivery = new StructSldelivery();
  							
  							delivery.setSldeliveryid(new Integer(webService.GetNode(nodeElement, "sldeliveryid")));
  							delivery.setCompany(new Integer(webService.GetNode(nodeElement, "company")));
  							delivery.setAccount(webService.GetNode(nodeElement, "account"));
  							delivery.setName(webService.GetNode(nodeElement, "name"));
  							delivery.setAdd1(webService.GetNode(nodeElement, "add1"));
  							delivery.setAdd2(webService.GetNode(nodeElement, "add2"));
  							delivery.setCity(webService.GetNode(nodeElement, "city"));
  							delivery.setCounty(webService.GetNode(nodeElement, "county"));
  							delivery.setCountry(webService.GetNode(nodeElement, "country"));
  							delivery.setPostcode(webService.GetNode(nodeElement, "postcode"));
  							
  							SQLdata.sldeliveryInsert(delivery);
  							
  							recordSet++;
  							progress++;
  						}
  					}
  					SQLdata.setTransactionSuccessful();
  				}
  				catch(Exception e)
  				{
  					e.printStackTrace();
  					Status = 1;
  				}  
  				finally 
  				{
  					SQLdata.endTransaction();
  				}
  			}
  			else
  			{
  				recordSet = 0;
  				SQLdata.endTransaction();
  			}
  			// The offset is kept for the loop but is not used by the query above.
  			incrementedDBDeliveryRecords = incrementedDBDeliveryRecords + recordSet;
  		}    
    }


	@SuppressLint("UseValueOf")
	private void updateStock(WebService webService, Database SQLdata, int stage)
  	{
	    	Message msg = Message.obtain(threadHandler);
	        msg.obj = "Updating stock ... " + System.getProperty("line.separator") + System.getProperty("line.separator") + "Stage " + stage + " of " + Stages;
	        threadHandler.sendMessage(msg);
	        
	    	// The bar restarts for the first stage of the refresh.
	    	progressBar1.setProgress(0);
	        
	        
			Integer recordSet = 2000;
			Integer IntDBRecords = 0;
			Integer incrementedDBRecords = 0;
			Integer progress = 0;
			int PercentageComplete = 0;

	    	// Uses a fixed total of 100 instead of asking the server, so the step count / 100 is 1
	    	// and every row sends an update. The percentage then equals the row number, so the
	    	// third row (progress 2) shows (2/100) 2%.
	    	IntDBRecords = 100;
	    
	    	while (recordSet == 2000)
	    	{
	    		// Same stock and stprice join as loadStock, narrowed to rows whose stockid equals
	    		// mStockid.
	    		String query = "select s.company,s.depot,s.part,s.stockid,s.desc1,s.desc2,s.desc3,s.desc4,s.desc5,p.price,s.qty_hand,s.wines_flag,s.dp,s.uoi,s.duoi,to_char(current_timestamp, 'YYYY-MM-DD HH24:MI:SS') as date_updated from stock as s inner join stprice as p using (stockid) where s.company=" + mCompany + " and s.depot='" + escapeLiteral(mDepot) + "' and s.stockid=" + mStockid + " order by s.company,s.depot,s.part limit 2000 offset " + incrementedDBRecords + ";";
	    		
	    		NodeList nodelist = webService.runSQL(mURL, mDSN, query);
	    				    		
		       	recordSet = 0;
		       	// The transaction is begun before the null check, and both branches end it.
		       	SQLdata.beginTransaction();
			 	if(nodelist != null)
		    	{
				       	try
				       	{
						    for(int j=0;j<nodelist.getLength();j++)
						    {
						     		if (nodelist.item(j).getNodeType() == Node.ELEMENT_NODE)
						         	{
						             	Element nodeElement = (Element)nodelist.item(j);
						             			            	  
						           		if ((progress % (IntDBRecords / 100)) == 0)
						           		{
						        			progressBar1.incrementProgressBy(1);
			            		 			Message msg2 = Message.obtain(threadHandler);
								            PercentageComplete = (int)(((float)progress/(float)IntDBRecords) * 100);
			            		 			msg2.obj = "Updating stock ... " + System.getProperty("line.separator") + System.getProperty("line.separator") + "Stage " + stage + " of " + Stages + " (" + progress + "/" + IntDBRecords + ") " + PercentageComplete + "%";
			            		 			threadHandler.sendMessage(msg2);
						           		}

						    			String sDesc1 = webService.GetNode(nodeElement, "desc1"); 
						    			String sDesc2 = webService.GetNode(nodeElement, "desc2");
						    			String sDesc3 = webService.GetNode(nodeElement, "desc3");
						    			String sDesc4 = webService.GetNode(nodeElement, "desc4");
						    			String sDesc5 = webService.GetNode(nodeElement, "desc5");
						        	              
						    			Integer icompany = new Integer(webService.GetNode(nodeElement, "company"));
						    			String sdepot = webService.GetNode(nodeElement, "depot");
						    			String spart = webService.GetNode(nodeElement, "part");
						    			Integer istockid = new Integer(webService.GetNode(nodeElement, "stockid"));
						        	              	            	  
						    			Double dprice = new Double(webService.GetNode(nodeElement, "price"));
						    			Double dqty_hand = new Double(webService.GetNode(nodeElement, "qty_hand"));
						    			Integer iwines = new Integer(webService.GetNode(nodeElement, "wines_flag"));
						        		          	  
						    			Integer idp = new Integer(webService.GetNode(nodeElement, "dp"));
						    			Integer iuoi = new Integer(webService.GetNode(nodeElement, "uoi"));
						        	              
						    			String sduoi = webService.GetNode(nodeElement, "duoi");
						    			String sdate_updated = webService.GetNode(nodeElement, "date_updated");
						        			
						  				// Calls stockUpdate instead of stockInsert and deletes
						  				// nothing first, so local stock rows for other items stay
						  				// as they were.
						  				SQLdata.stockUpdate(icompany, sdepot, spart, istockid, sDesc1, sDesc2, sDesc3, sDesc4, sDesc5, dprice, dqty_hand, iwines, idp, iuoi, sduoi, sdate_updated);
						        	  				
						  				recordSet++;
									    progress++;
									}  								                     	
								}
						    SQLdata.setTransactionSuccessful();
				     	} 
			        	catch(Exception e)
			        	{
			        		e.printStackTrace();
			        		Status = 1;
			        	}  
				    	finally 
				    	{
				    	   SQLdata.endTransaction();
				    	}  
				}
			 	else
			 	{
			 		SQLdata.endTransaction();
			 	}
			   	// A page under 2000 rows, which a single stockid normally gives, ends the loop
			   	// after one request.
			   	incrementedDBRecords = incrementedDBRecords + recordSet;
	    	} 
  	}
    
	@SuppressLint({ "UseValueOf", "SimpleDateFormat" })
	private void loadPictures(WebService webService, Database SQLdata, int stage)
  	{
    	
    	Message msg = Message.obtain(threadHandler);
        msg.obj = "Loading stock images ... " + System.getProperty("line.separator") + System.getProperty("line.separator") + "Stage " + stage + " of " + Stages;
        threadHandler.sendMessage(msg);
	  
        progressBar1.setProgress(0);
        
    	// Deletes the local pictures of mStockid only, before fetching new ones.
    	SQLdata.pictureDelete(mStockid);
    	
		// The query below has no LIMIT or OFFSET, so every picture for mStockid comes back in one
		// request.
		Integer recordSet = 2000;
		Integer incrementedDBRecords = 0;
		Integer progress = 0;
    
    	while (recordSet == 2000)
    	{
    		// The server base64-encodes the picture bytes with encode(..., 'base64') so they can
    		// travel as XML text, and Base64.decode below turns them back into bytes. Pictures are
    		// matched to stock by company, depot and part.
    		String query = "SELECT stock.stockid, picture.keyfield, picture.picture_size, encode(picture.picture, 'base64') as picture, "
    				+ "picture.date_amended FROM picture INNER JOIN stock ON stock.company=picture.company AND stock.depot=picture.depot "
    				+ "AND stock.part=picture.part WHERE stockid IN (" + mStockid + ");";
    		
    		NodeList nodelist = webService.runSQL(mURL, mDSN, query);
		    				    		
	       	recordSet = 0;

	       	SQLdata.beginTransaction();
		 	if(nodelist != null)
	    	{
			       	try
			       	{
					    for(int j = 0; j < nodelist.getLength(); j++)
					    {
					    	if (nodelist.item(j).getNodeType() == Node.ELEMENT_NODE)
					    	{
					    	// A new formatter and calendar are made for every row. sDateAmended is
					    	// the device's current date in dd:MM:yyyy form and is stored alongside
					    	// the server's date_amended.
					    	Date DateAmended;
					    	SimpleDateFormat sdf = new SimpleDateFormat("dd:MM:yyyy");
					    	Calendar cal = Calendar.getInstance();

					    	Element nodeElement = (Element)nodelist.item(j);
					    	
					    	byte[] dbImg = null;
					    	
					    	try
					    	{
					    		// A decode failure is caught right here and only leaves dbImg
					    		// null. It neither fails the page nor sets Status.
					    		dbImg = Base64.decode(webService.GetNode(nodeElement, "picture"));
					    	} 
					    	catch (Exception e)
					    	{
							    e.printStackTrace();
					    	}	    	
							
					    	// pictures that fail to decode are skipped but still counted
					    	if (dbImg != null) 
					    	{     		
				            	 // keyfield, stockid and picture_size are parsed as ints, and a
				            	 // bad value throws into the outer catch, setting Status to 1.
				            	 int my_keyfield = Integer.parseInt(webService.GetNode(nodeElement, "keyfield"));
				            	 int my_stockid = Integer.parseInt(webService.GetNode(nodeElement, "stockid"));
				            	 int my_picture_size = Integer.parseInt(webService.GetNode(nodeElement, "picture_size"));
				            	 
				            	 String my_date_amended = webService.GetNode(nodeElement, "date_amended");
				            	 
				            	 DateAmended = cal.getTime();
								 String sDateAmended = sdf.format(DateAmended);
				            	 
				            	 SQLdata.pictureInsert(my_keyfield, my_stockid, dbImg, my_picture_size,
				            			 my_date_amended, sDateAmended);
					    		
					    	}
					    	
 			                recordSet++;
				            progress++;
					    	}
			        	}
					    // Reached only if no row threw outside the decode step; the page's inserts
					    // are then marked successful.
					    SQLdata.setTransactionSuccessful();
				}
				catch (Exception e)
				{
				    e.printStackTrace();
				    Status = 1;
				}	
			    finally 
			    {
			       SQLdata.endTransaction();
			    }		
	    	}
		 	else
		 	{
		 		SQLdata.endTransaction();
		 	}
		 	// A null reply or fewer than 2000 rows ends the loop after this request.
		 	incrementedDBRecords = incrementedDBRecords + recordSet;
    	}
	}
  
}
