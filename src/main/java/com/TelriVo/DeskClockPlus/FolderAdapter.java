package com.TelriVo.DeskClockPlus;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.io.File;

/**
 * Lists folders by name, one row per File.
 */
public class FolderAdapter extends BaseAdapter{	
	
		 	private LayoutInflater mInflater;
		 	/**
		 	 * Static, so the most recently constructed adapter's source is shared by all
		 	 * instances.
		 	 */
		 	private static File[] _DataSource;
			public FolderAdapter(Context context,File[] Source) {
		    	_DataSource = Source;
		    	mInflater = LayoutInflater.from(context);
		    }

		    @Override
			public int getCount() {
		    	
		        return _DataSource.length;
		    }

		    @Override
			public Object getItem(int position) {
		        // Returns the position, not the File.
		        return position;
		    }

		    @Override
			public long getItemId(int position) {
		        return position;
		    }
		    
		    @Override
			public View getView(int position, View convertView, ViewGroup parent) {	       
		    	
		    	TextView FolderName;
		    	
		    	    	    	
		        // When convertView is not null, we can reuse it directly, there is no need
		        // to re-inflate it. We only inflate a new View when the convertView supplied
		        // by ListView is null.
		        if (convertView == null) {
		        	convertView = mInflater.inflate(R.layout.folders, null);	        
		            FolderName = (TextView) convertView.findViewById(R.id.text);
		            
		            // Keep the TextView as the tag to avoid calling findViewById() on each row
		            convertView.setTag(FolderName);
		        } else {
		        	
		            // Get the TextView back from the tag
		            FolderName = (TextView) convertView.getTag();
		        }
		        
		        // Shows only the last path segment, not the full path.
		        FolderName.setText(_DataSource[position].getName());
		      		    		        	        
		        return convertView;
		    }
		}
