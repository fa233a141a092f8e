/*
 * Stand-alone static helpers with no shared state, covering intent resolution through
 * PackageManager, image view setup, file sorting, locale-aware date text and the theme folder on
 * storage. GetDefaultMusic builds on GetIntent to turn a preferred component into a launchable
 * Intent. GetFolder builds its paths from Options.ThemeFolder and falls back to the system root
 * when external storage is not mounted.
 */
package com.TelriVo.DeskClockPlus;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.text.format.DateFormat;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CommonCode {
		
	public static Intent GetIntent(PackageManager pm, String PackageName, String ClassName) {
	    Intent i = new Intent();  
	    i.setComponent(new ComponentName(PackageName, ClassName));  
	    List<ResolveInfo> appList = pm.queryIntentActivities( i,  
	    0 );  
	    // The Intent is returned only if at least one activity matches the component; otherwise
	    // the result is null.
	    i = appList.size() == 0 ? null : i;
	    return i;
	}	
	
	public static ImageView GetNewImageView(Context c) {
			ImageView iv = new ImageView(c);
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			iv.setLayoutParams(new RelativeLayout.LayoutParams(
				    RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
			iv.setDrawingCacheEnabled(true);
			return iv;
	}  
	
	public static Intent GetDefaultMusic(Context c) {
			Intent intent = null;
	    	PackageManager pm = c.getPackageManager();

	    	List<ComponentName> prefActList = new ArrayList<ComponentName>(); // Receives the preferred components
	    	List<IntentFilter> intentList = new ArrayList<IntentFilter>(); // Receives the matching intent filters

	    	// The two lists are filled in step, so index i pairs a preferred component with its
	    	// filter.
	    	pm.getPreferredActivities(intentList, prefActList, null); // Get preferred components and activities
	    	
	    	for(int i = 0; i<prefActList.size();i++) {
	    		ComponentName cn = prefActList.get(i);
	    		IntentFilter ifl = intentList.get(i);
	    		for(int j = 0; j<ifl.countActions();j++){
	    			if(ifl.getAction(j).equals("android.intent.action.VIEW")) {
	    				boolean isDefault = false;
	    				boolean isAudioMP3 = false;
	    				for(int k = 0; k<ifl.countCategories();k++)
	    		    		if(ifl.getCategory(k).equals("android.intent.category.DEFAULT")) {
	    		    			isDefault = true;
	    		    		}
	    				for(int l = 0; l<ifl.countDataTypes();l++) {
	    					System.out.println(ifl.getDataType(l));
	    		    		if(ifl.getDataType(l).equals("audio/mp3")) {
	    		    			isAudioMP3 = true;
	    		    		}
	    				}
	    				// The first preferred VIEW filter with DEFAULT category and audio/mp3 data
	    				// type wins; if none matches, null is returned.
	    				if(isDefault && isAudioMP3)
	    					return GetIntent(pm, cn.getPackageName(), cn.getClassName());
	    			}
	    		}
	    	}	    	
	    	
			return intent;
	}	
	
	/**
	 * Sorts a[lo0..hi0] in place by absolute path string order, partitioning around the middle
	 * element; call with 0 and a.length - 1. Ranges of fewer than two elements are left as they
	 * are.
	 */
	public static void QuickSort(File[] a, int lo0, int hi0) {
	    int lo = lo0;
	    int hi = hi0;
	    if (hi0 > lo0) {
            String mid = a[(lo0 + hi0) / 2].getAbsoluteFile().toString();
            while (lo <= hi) {
            	while (lo < hi0 && a[lo].getAbsoluteFile().toString().compareTo(mid) < 0)
	                ++lo;
            	while (hi > lo0 && a[hi].getAbsoluteFile().toString().compareTo(mid) > 0)
            		--hi;
            	if (lo <= hi) {
             	   File t = a[hi];
            	   a[hi] = a[lo];
             	   a[lo] = t;
             	   ++lo;
             	   --hi;
            	}
            }
            // Recurses only into parts that still hold two or more elements.
            if (lo0 < hi)
			QuickSort(a, lo0, hi);
            if (lo < hi0)
			QuickSort(a, lo, hi0);
	    }
	}
	
	public static String GetCurrentDate(Context c) {
		String pattern;
	    char[] FormatOrder;
	    String RetDate;
	    FormatOrder = DateFormat.getDateFormatOrder(c);
	    Date date = new Date();
	    // getDateFormatOrder gives the device's order of day, month and year; a leading 'M'
	    // selects weekday, month name, day, and anything else selects weekday, day, month name.
	    if(FormatOrder[0] == 'M')
	    	pattern = "EEEE, MMMM d";
	    else
	    	pattern = "EEEE, d MMMM";
        // Without an explicit locale, SimpleDateFormat uses the default locale for weekday and
        // month names.
        SimpleDateFormat SDF = new SimpleDateFormat(pattern);
        RetDate = SDF.format(date);
		return RetDate;
	}
	
	public static File GetFolder(String Name) {
		File root;
		if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED))
			root = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
		else
			root = new File(Environment.getRootDirectory().getAbsolutePath());

		File folder;
		if ( Name != "") {
			// Named subfolders are created if absent; the bare theme folder is not created here.
			folder = new File(root.getAbsolutePath() + Options.ThemeFolder + "/" + Name);
			if (!folder.exists() ) {
					folder.mkdirs();
			}
		} else
			folder = new File(root.getAbsolutePath() + Options.ThemeFolder);
		// Create .nomedia file if it doesn't exist...
        File NoMedia = new File(folder.getAbsolutePath() + "/.nomedia");
        if (!NoMedia.exists()) {
        	try {
				NoMedia.createNewFile();
			} catch (IOException e) {
			}
        }
        return folder;
	}
	
}
