/*
 * Shows an array of Themes as list rows. Each new row is inflated from the given layout id, and
 * its CheckBox and name TextView are found by the view tags "Check" and "ThemeName". They are
 * cached in a spare Themes object stored as the row's tag, so a recycled row skips the lookups.
 * Only the name text is bound for each position.
 */
package com.TelriVo.DeskClockPlus;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

public class ThemeDownloaderEA extends BaseAdapter {
	
	private LayoutInflater mInflater;
	private int iLayout;
	/**
	 * Static, so building a second adapter replaces the array that every existing adapter reads.
	 */
	private static Themes[] _DataSource;
	
	public ThemeDownloaderEA(Context context, Themes[] Source, int Layout){
		_DataSource = Source;
		iLayout = Layout;
		mInflater = LayoutInflater.from(context);		
	}

	@Override
	public int getCount() {
		return _DataSource.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the Themes entry at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Themes holder;
		if (convertView == null) {
			convertView = mInflater.inflate(iLayout, null);
			holder = new Themes();
			holder.Check = (CheckBox) convertView.findViewWithTag("Check");
			holder.ThemeName = (TextView) convertView.findViewWithTag("ThemeName");
			convertView.setTag(holder);
		} else {
			holder = (Themes) convertView.getTag();
		}
		holder.ThemeName.setText(_DataSource[position]._Name);
		return convertView;
	}
	
}
