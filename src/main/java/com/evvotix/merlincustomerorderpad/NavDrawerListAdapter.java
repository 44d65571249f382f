package com.evvotix.merlincustomerorderpad;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Turns the drawer's item list into rows, picking one of three layouts per item. An item gets a
 * heading row when its heading is non-empty, otherwise a user row when its user name is non-empty,
 * otherwise an icon-and-title row. The list is held by reference, so getCount and getView see
 * whatever the caller's list holds.
 */
public class NavDrawerListAdapter extends BaseAdapter {
	
	private Context context;
	private ArrayList<NavDrawerItem> navDrawerItems;
	  
    public NavDrawerListAdapter(Context context, ArrayList<NavDrawerItem> navDrawerItems){
        this.context = context;
        this.navDrawerItems = navDrawerItems;
    }

	@Override
	public int getCount() {
		return navDrawerItems.size();
	}

	@Override
	public Object getItem(int position) {	
		return navDrawerItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
        	// The heading is checked first, so an item with both a heading and a user name shows
        	// as a heading. A fresh view is inflated on every call, and convertView is not reused.
        	if (!navDrawerItems.get(position).getHeading().equals("")) {
		        LayoutInflater mInflater = (LayoutInflater)
		        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    	convertView = mInflater.inflate(R.layout.drawer_list_heading, null);

		    	TextView TextName = (TextView)convertView.findViewById(R.id.txt_drawer_head);
        	
		    	TextName.setText(navDrawerItems.get(position).getHeading());
        	}
        	else if (!navDrawerItems.get(position).getUserName().equals("")) {
		        LayoutInflater mInflater = (LayoutInflater)
		        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    	convertView = mInflater.inflate(R.layout.drawer_list_user, null);

		    	TextView TextName = (TextView)convertView.findViewById(R.id.txt_user_name);
        	
		    	TextName.setText(navDrawerItems.get(position).getUserName());
        	}
        	else {
	            LayoutInflater mInflater = (LayoutInflater)
	                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            convertView = mInflater.inflate(R.layout.drawer_list_item, null);
	        
	        	ImageView imgIcon = (ImageView) convertView.findViewById(R.id.icon);
	        	TextView txtTitle = (TextView) convertView.findViewById(R.id.title);
        	
	        	imgIcon.setImageResource(navDrawerItems.get(position).getIcon());        
	        	txtTitle.setText(navDrawerItems.get(position).getTitle());
        	}
		
		return convertView;
	}
}
