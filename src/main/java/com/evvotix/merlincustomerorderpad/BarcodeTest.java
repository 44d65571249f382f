/*
 * Echoes key and editor events into one text field so the raw input from a keyboard or scanner can
 * be inspected. A key listener turns each key event except back and the key-ups of letters and
 * digits into a "{KEYNAME action}" marker. An editor-action listener adds "{ACTION n}" for Done
 * and Next. A button clears the field, and the home-up action closes the activity.
 */
package com.evvotix.merlincustomerorderpad;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

public class BarcodeTest extends FragmentActivity {

	EditText editText1;
	Button clearBarcode;

    // Called when the activity is first created. 
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barcode);
        
        getActionBar().setDisplayHomeAsUpEnabled(true);
        
        editText1 = (EditText)findViewById(R.id.editText_barcode);
        clearBarcode = (Button)findViewById(R.id.button_clear_barcode);
        
        clearBarcode.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				editText1.setText("");
			}
		});
        
        // Returning true for everything but back marks each event as consumed, so the field's own
        // key handling does not run for those keys. Back returns false so the activity can still
        // handle it and close.
        this.editText1.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View arg0, int keyCode, KeyEvent event) {
                // let the back key through
		        if (keyCode == KeyEvent.KEYCODE_BACK)
		        	return false;
				
				// Only the key-ups of A–Z and 0–9 are skipped; their key-downs still reach the
				// else branch. Pressing A adds "{KEYCODE_A 0}" because ACTION_DOWN is 0, while
				// Enter adds "{KEYCODE_ENTER 0}{KEYCODE_ENTER 1}".
				if ((keyCode>=KeyEvent.KEYCODE_A && keyCode<=KeyEvent.KEYCODE_Z && event.getAction()==KeyEvent.ACTION_UP)
						||
							(keyCode>=KeyEvent.KEYCODE_0 && keyCode<=KeyEvent.KEYCODE_9 && event.getAction()==KeyEvent.ACTION_UP))
		        {
		        	// do nothing
		        }
		        else
		        {
		            editText1.append("{" + KeyEvent.keyCodeToString(keyCode) + " " + event.getAction() + "}");
		        }
                
                return true;
			}
		});
        
        this.editText1.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView arg0, int arg1, KeyEvent arg2) {
				
				// Done and Next are recorded and reported as handled; any other action returns
				// false so the default editor behaviour still runs.
				if (arg1 == EditorInfo.IME_ACTION_DONE || arg1 == EditorInfo.IME_ACTION_NEXT)
				{
		            editText1.append("{ACTION " + arg1 + "}");
				}
				else
					return false;
				
                return true;
			}
		});
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
    }
    
	@Override 
	public boolean onOptionsItemSelected(MenuItem item) 
	{
	    switch (item.getItemId()) 
	    {
	        case android.R.id.home:
	        	finish();
	        	
	            return true;
	    }
	    return super.onOptionsItemSelected(item);
	} 
}
