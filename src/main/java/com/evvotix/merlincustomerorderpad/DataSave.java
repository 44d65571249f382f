package com.evvotix.merlincustomerorderpad;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evvotix.merlincustomerorderpad.structures.StructSophead;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Sends the device's unsent sales orders to the web service and hands back a status code in the
 * "result" extra. onCreate reads the connection settings from the intent, and onResume starts
 * run() on a new thread. run() posts progress text through threadHandler, checks the service,
 * sends each unsent order in turn and writes the returned sales order number onto the orders the
 * service accepts. Close() then returns Status: 1 when the service could not be reached or an
 * order could not be sent, otherwise 2.
 */
public class DataSave extends Activity implements Runnable {

	ProgressBar progressBar1;
	TextView textView1;

	private String mURL;
	private String mDSN;
	private Integer mUsernum;
	private Integer mCompany;
	private String mDepot;
	
    /**
     * Returned as "result". It stays 0 until run() sets 1 (service unavailable, or an order could
     * not be sent) or 2 (finished).
     */
    private int Status = 0;
    
	/**
	 * run() sets this when it starts and clears it at its end; onResume starts a worker only while
	 * it is false, so a resume during a send does not start a second one.
	 */
	private boolean mThreadActive = false;
	// shows status messages posted by the worker thread
	@SuppressLint("HandlerLeak")
    private Handler threadHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
        	TextView tv = (TextView) findViewById(R.id.textView1);
        	tv.setText(msg.obj.toString());
        }
    };
    private Thread currentThread;
    private Handler h;
	private WebService webService;
	private Database db;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_save);
        
        Bundle extras = getIntent().getExtras();
    	// Without extras every setting stays null; with extras, getInt reads a missing number key
    	// as 0.
    	if(extras != null)
        {
        	mURL = extras.getString("mURL");
        	mDSN = extras.getString("mDSN");
        	mUsernum = extras.getInt("mUsernum");
        	mCompany = extras.getInt("mCompany");
        	mDepot = extras.getString("mDepot");
        } 
    	
    	webService = new WebService();
    	db = new Database(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        
        textView1 = (TextView) this.findViewById(R.id.textView1);
        progressBar1 = (ProgressBar) this.findViewById(R.id.progressBar2);
        
        if (mThreadActive == false)
        {
	   	    h = new Handler();
	   	    currentThread = new Thread(this);
	   	    currentThread.start();
        }
    }
    
	/**
	 * The result code is always RESULT_OK; success or failure travels only in the "result" extra.
	 */
	private void Close() {
		
        Intent returnIntent = new Intent();
        returnIntent.putExtra("result", this.Status);
        setResult(RESULT_OK, returnIntent);     

        finish();
	}

    @Override
    protected void onDestroy()
    {
    	super.onDestroy();
        db.closeDB();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    
	@Override
	public void run() {
		
		this.mThreadActive = true;
		
    	Integer unsentCount = 0;
    	Cursor allUnsentSophead = null;
    	Integer progress= 0;
    	Integer increment = 0;
		
	    Message m = Message.obtain(this.threadHandler);
	    m.obj = "Checking web service is available ... ";
		this.threadHandler.sendMessage(m);
	  
	    String webReturn = webService.checkStatus(this.mURL, this.mDSN);
	    if (webReturn.equals("0"))
	    {
		    // The count sizes the progress bar and gates the loop, while the ID cursor from the
		    // second query supplies the orders that are sent.
		    unsentCount = db.sopheadGetUnsentOrders();
		    
		    if (unsentCount  > 0) {
		    	allUnsentSophead = db.sopheadGetUnsentOrdersID();
		        
             	m = Message.obtain(this.threadHandler);
	       	    m.obj = "Sending sales orders ... ";
	    	    this.threadHandler.sendMessage(m);
	    	    
	    	    this.progressBar1.setProgress(0);
	    	    progress = 0;
	    	    // One step an order, so the bar is full after the last one.
	    	    this.progressBar1.setMax(unsentCount);
	    	    increment = 1;
	    	    
		        // Column 0 of the current row is the order id. After each order the bar moves one
		        // step, so with 4 unsent orders it reads 1, 2, 3 and then 4 of 4.
		        while(allUnsentSophead != null && allUnsentSophead.isAfterLast() == false) {
		               
		        	Integer sopheadid = allUnsentSophead.getInt(0);
		        	
		            NodeList n = webService.setOrder(this, this.mURL, this.mDSN, this.mUsernum, this.mCompany, this.mDepot, sopheadid);
		            
		            // n is null when the order could not be sent: it stays unsent and the send fails.
		            if (n == null) Status = 1;
		            for (int j = 0; n != null && j < n.getLength(); j++)
		            {
		                Node nN = n.item(j);
	
		                if (nN.getNodeType() == Node.ELEMENT_NODE) 
		                {
		                    Element e = (Element) nN;
		                    String code = webService.GetNode(e, "code");
		                    String message = webService.GetNode(e, "message");
		                    
		                    // Code "0" marks an accepted order: its message is stored as the
		                    // order's sales order number and the row is saved. Any other code
		                    // leaves the row as it was.
		                    if (code.equals("0"))
		        	        {
		                    	StructSophead so = db.getSophead(sopheadid);
		                    	so.setSalesOrder(message);
		                    	
		                    	db.sopheadUpdate(so);
		                   	}
		        	    }
		            }
		        	
		        	progress = progress + increment;
		        	
		        	this.progressBar1.setProgress(progress);
		               
		            allUnsentSophead.moveToNext();

		        }
		        if (allUnsentSophead != null) allUnsentSophead.close();
		    }
		    
		    // Set to 2 even when there was nothing to send or some orders were rejected, but not
		    // when an order could not be sent.
		    if (Status == 0) Status = 2;
	    	Close();
	    }
	    else
	    {
		    // Any reply other than "0" from checkStatus counts as the service being unavailable,
		    // and nothing is sent.
		    Status = 1;
	    	Close();
	    }
	    
	    this.mThreadActive = false;
	}
}
