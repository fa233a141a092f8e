/*
 * List adapter that shows an array of AppListHolder entries as rows of icon and name. It inflates
 * the given row layout once per recycled row and keeps the looked-up views in a holder stored in
 * the row's tag.
 */
package com.TelriVo.DeskClockPlus;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class AppListEA extends BaseAdapter {
	 private LayoutInflater mInflater;
	 private int iLayout;
	 /**
	  * Static, so every adapter instance shares one source and each new constructor call replaces
	  * it for all.
	  */
	 private static AppListHolder[] _DataSource; 

	 public AppListEA(Context context, AppListHolder[] Source, int Layout) {
		_DataSource = Source;
		iLayout = Layout;
		mInflater = LayoutInflater.from(context);
	 }

	 public int getCount() {
		 // A null source shows an empty list.
		 return _DataSource == null ? 0 : _DataSource.length;
	 }

	 public Object getItem(int position) {
	    // Returns the position itself, not the entry.
	    return position;
	 }

	 public long getItemId(int position) {
	    return position;
	 }

	 public View getView(int position, View convertView, ViewGroup parent) {
	       AppListHolder holder;

	       if (convertView == null) {
	           convertView = mInflater.inflate(iLayout, null);

	           holder = new AppListHolder();
	           // Views are looked up by tag, so the row layout must tag its text view "name" and
	           // its image view "icon".
	           holder.tvName = (TextView) convertView.findViewWithTag("name");
	           holder.ivIcon  = (ImageView) convertView.findViewWithTag("icon");

	           convertView.setTag(holder);
	       } else {
	           holder = (AppListHolder)convertView.getTag();
	       }
	       // A null slot shows placeholder text and clears the icon instead of failing.
	       if (_DataSource[position] == null) {
				holder.tvName.setText("Application Data Missing!");
				holder.ivIcon.setImageBitmap(null);
		   } else {
			   holder.tvName.setText(_DataSource[position].GetName());
			   holder.ivIcon.setImageBitmap(_DataSource[position].GetIcon());
		   }
	       
	       return convertView;
	 }
	}
