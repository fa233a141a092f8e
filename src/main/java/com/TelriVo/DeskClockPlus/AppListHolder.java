package com.TelriVo.DeskClockPlus;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The three-argument constructor stores the launch Intent and name and loads the activity icon at
 * once. The empty constructor leaves that data null and serves AppListEA as a row-view holder
 * through the public view fields.
 */
public class AppListHolder  {

	// Holds an application's Intent, icon and name, plus the views of its list row
	
	private Intent _Intent;
	private Bitmap _Icon;
	private String _Name;
	public TextView tvName;
	public ImageView ivIcon;
	
	public AppListHolder(){}
	
	
	public AppListHolder(Context c, Intent i, String Name) {
		_Intent = i;	
		_Name = Name;
		try {
			// The cast assumes a BitmapDrawable icon; an unresolved activity or any other failure,
			// including a failed cast, falls back to the missing-icon resource.
			_Icon = ((BitmapDrawable) c.getPackageManager().getActivityIcon( _Intent )).getBitmap();
		} catch (PackageManager.NameNotFoundException e) {
			_Icon = Options.GetBMPFromResource(c, R.drawable.missing_icon_button_normal);
			e.printStackTrace();
		} catch (Exception e) {
			_Icon = Options.GetBMPFromResource(c, R.drawable.missing_icon_button_normal);
			e.printStackTrace();
		}
	}
	
	public String GetName() {
		return _Name;
	}
	
	public Intent GetIntent() {
		return _Intent;
	}
	
	public Bitmap GetIcon() {
		return _Icon;
	}
	
}
