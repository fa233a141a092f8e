/*
 * Adapter for the dock configuration screen: one row per stored dock, each row showing that dock's
 * five buttons with their icons and a CONFIGSCREEN_MODE long-press menu from DockSetup.
 */
package com.TelriVo.DeskClockPlus;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;

public class DocksEA extends BaseAdapter{		
		
			private int iLayout;
		    private LayoutInflater mInflater;
		    
			public DocksEA(Context context, int Layout) {
		    	
		    	iLayout = Layout;
		    	mInflater = LayoutInflater.from(context);
		    }

		    @Override
			public int getCount() {
		    	
		        // The row count follows the stored dock count, not the length of
		        // Options.DockButtons.
		        return Options.GetDockCount(mInflater.getContext());
		    }

		    @Override
			public Object getItem(int position) {
		        return position;
		    }

		    @Override
			public long getItemId(int position) {
		        return position;
		    }
		    
		    
			@Override
			public View getView(int position, View Layout, ViewGroup parent) {
		    	Context c = mInflater.getContext();
		    
		    	String ButtonName;
		    	int ButtonID;
		    	int CurrButton;
		    	if(Layout == null){
		    		Layout = mInflater.inflate(iLayout, null);
		    	}
		    	// A row position maps to the first slot of its block: row 2 covers DockButtons 10
		    	// to 14.
		    	CurrButton = position * 5;
		    	for(int i = 1;i <=5; i++){
		    		ButtonName = "Button" + Integer.toString(i);
		    		// Buttons are found by resource name, Button1 to Button5, inside the inflated
		    		// row layout.
		    		ButtonID = c.getResources().getIdentifier(ButtonName, "id", c.getPackageName());
		    		((ImageButton) Layout.findViewById(ButtonID)).setOnLongClickListener(DockSetup.InitDockLongPress(c,CurrButton,DockSetup.CONFIGSCREEN_MODE));
		    		((ImageButton) Layout.findViewById(ButtonID)).setTag(CurrButton);
		    			try{
		    				((ImageButton) Layout.findViewById(ButtonID)).setImageBitmap(Options.DockButtons[CurrButton].GetIcon());
    				
		    			}catch (Exception e){
		    				// When the icon can't be set, a slot that exists gets a system cancel
		    				// icon; a slot past the array end keeps whatever image the view
		    				// already had.
		    				if(Options.DockButtons.length > CurrButton){
		    					((ImageButton) Layout.findViewById(ButtonID)).setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
		    				}
		    			}
		    		CurrButton++;
		    	}    
		        
		        return Layout;	
			}
	}
