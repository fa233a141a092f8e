/*
 * Builds the long-press menus for dock buttons and edits the shared Options.DockButtons array,
 * where each dock owns five consecutive slots (dock n holds indices n*5 to n*5+4).
 * InitDockLongPress returns a listener whose dialog either rewrites one slot (action, app, clear)
 * or calls AddDock or DeleteDock to grow or shrink the array by one block. Each change is saved
 * through Options and followed by a RELOADDOCK broadcast so the docks redraw.
 */
package com.TelriVo.DeskClockPlus;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

public class DockSetup {
	
	/**
	 * Mode values for InitDockLongPress: CONFIGSCREEN_MODE offers only per-button choices, while
	 * LONGPRESS_MODE (or any other value) also offers adding and deleting docks.
	 */
	public static final int LONGPRESS_MODE = 1, CONFIGSCREEN_MODE = 2;
	
	@SuppressWarnings("deprecation")
	public static View.OnLongClickListener InitDockLongPress(final Context c,final int CurrButton,final int Mode){
		View.OnLongClickListener Listener = new View.OnLongClickListener()
		{
			
			@Override
			public boolean onLongClick(View v) {		

				// The view's context is used for strings, dialogs, broadcasts and the app-list
				// receiver; inside this listener it shadows the c parameter.
				final Context c = v.getContext();
				CharSequence[] OptItems;
				// Menu positions must match the switch cases below (0 action, 1 app, 2 clear, 3
				// add dock, 4 delete dock); delete is listed only when more than one dock exists,
				// so the last dock can't be removed from this menu.
				if(Mode == CONFIGSCREEN_MODE){
					
					OptItems = new CharSequence[] {c.getString(R.string.sSetAction),c.getString(R.string.sSetApp),c.getString(R.string.sClear)};
				}else{
					/*If we have more than 1 dock, enable delete dock*/
					if(Options.GetDockCount(v.getContext()) > 1){
						/*Add Delete Dock option*/
						OptItems = new CharSequence[] {c.getString(R.string.sSetAction),v.getContext().getString(R.string.sSetApp),v.getContext().getString(R.string.sClear),v.getContext().getString(R.string.sAddDock),v.getContext().getString(R.string.sDeleteDock)};
					}else{
						/*Dock Button Options List*/
						OptItems = new CharSequence[] {c.getString(R.string.sSetAction),v.getContext().getString(R.string.sSetApp),v.getContext().getString(R.string.sClear),v.getContext().getString(R.string.sAddDock)};
					}
				}
				
				AlertDialog.Builder builder = new AlertDialog.Builder(c);
				builder.setTitle(c.getString(R.string.sButtonType));
				builder.setItems(OptItems, new DialogInterface.OnClickListener() {
				    @Override
					public void onClick(DialogInterface dialog, int item) {
				    	Intent i;
				    	switch (item){
				    		case 0: //New Action Button
				    			CharSequence[] ActionItems = {c.getString(R.string.sAlarms),c.getString(R.string.sSlideShow),c.getString(R.string.sScreenSaver),c.getString(R.string.sMusic),c.getString(R.string.sHome)};
				    			 AlertDialog.Builder Actionbuilder = new AlertDialog.Builder(v.getContext());
				    			 Actionbuilder.setTitle(c.getString(R.string.sAction));
				    			 Actionbuilder.setItems(ActionItems, new DialogInterface.OnClickListener() {
							    	    @Override
										public void onClick(DialogInterface dialog, int item) {
							    	    	// Action codes are the menu position plus one, so the
							    	    	// first entry (alarms) stores 1; the in-memory button
							    	    	// is updated and its icon reloaded before the choice
							    	    	// is saved.
							    	    	Options.DockButtons[CurrButton].SetAction(c, item + 1 );
							    	    	Options.DockButtons[CurrButton].ReLoadIcon(c);
							    	    	Options.SetDockButton(c,CurrButton,item+1);
											c.sendBroadcast(new Intent("com.TelriVo.DeskClockPlus.Dock.RELOADDOCK",null));
							    	    }				    	    
				    			 });
				    			 
				    			 AlertDialog alert = Actionbuilder.create();
				    			 alert.show();
				    			
				    			
				    			break;
				    		case 1: //New App Button
				    			if(Options.AppsLoaded){
				    				i = new Intent(v.getContext(), AppList.class);
			            			// The button index travels to AppList in the intent flags
			            			// rather than in an extra.
			            			i.setFlags(CurrButton);
			            			c.startActivity(i);
				    			}else{
				    				// Apps aren't loaded yet, so the load is requested and AppList
				    				// opens only when the APPSLOADED broadcast arrives.
				    				c.sendBroadcast(new Intent("com.TelriVo.DeskClockPlus.WAITAPPS",null));
				    			
				    				BroadcastReceiver _DockSetupReceiver = new BroadcastReceiver() {			    					
						    			@Override
						    		    public void onReceive(Context context, Intent intent) {
						    		        String action = intent.getAction();
						    		        if (action.equals("com.TelriVo.DeskClockPlus.Dock.APPSLOADED")) 
						    		        {
						    		        	Intent i;
						    		        	i = new Intent(v.getContext(), AppList.class);
						    	    			i.setFlags(CurrButton);
						    	    			c.startActivity(i);
						    	    			// Opens the list once; later loads are not for this press.
						    	    			c.unregisterReceiver(this);
						    		        	
						    		        }
						    		    }		
				    			
				    				};            	                        	                                       
				    				IntentFilter appsLoadedFilter = new IntentFilter("com.TelriVo.DeskClockPlus.Dock.APPSLOADED");
				    				c.registerReceiver(_DockSetupReceiver, appsLoadedFilter);	    				
				    			}
				    			break;
				    		case 2: //Clear Button
				    	    	Options.DockButtons[CurrButton].SetNone(c);
				    			Options.DockButtons[CurrButton].ReLoadIcon(c);
				    	    	Options.SetDockButton(c,CurrButton);
				    	    	c.sendBroadcast(new Intent("com.TelriVo.DeskClockPlus.Dock.RELOADDOCK",null));
				    			break;
				    		case 3: //Add Dock
				    			AddDock(c,CurrButton);
				    			break;				    		
				    		case 4: //Delete Dock
				    			DeleteDock(c,CurrButton);    			
				    			break;
				    	}				      
				    }			    
				});
				AlertDialog alert = builder.create();
				alert.show();				
								
				return true;
			}			
		};		
		
		return Listener;
	}
	
	/**
	 * Appends one empty dock after bumping the stored count, relying on the array holding count*5
	 * slots. Example: two docks and 10 slots give count 3, StartBtn 10, a 15-slot array with old
	 * slots 0-9 copied and new buttons in 10-14; the tail copy is skipped because EndBtn 15 is not
	 * below 10.
	 */
	public static void AddDock(Context c, int CurrButton){
		int DockCount;
		DockCount = Options.GetDockCount(c);
		DockCount++;
		Options.SetDockCount(c, DockCount);			    				
		int StartBtn, EndBtn;
		StartBtn = (DockCount - 1) * 5;
		EndBtn = StartBtn + 5;
		int j;
		DockButton[] Temp = new DockButton[Options.DockButtons.length + 5];
		if(StartBtn > 0){
			System.arraycopy(Options.DockButtons, 0, Temp, 0, StartBtn);
		}
		for(j = StartBtn; j < EndBtn;j++){
			Temp[j] = new DockButton(c);
		}
		if(EndBtn < Options.DockButtons.length){
			System.arraycopy(Options.DockButtons, StartBtn, Temp, EndBtn, Options.DockButtons.length - StartBtn);
		}
		Options.DockButtons = new DockButton[Temp.length];
		System.arraycopy(Temp, 0, Options.DockButtons, 0, Temp.length);
		Options.SaveDockButtons(c);
		c.sendBroadcast(new Intent("com.TelriVo.DeskClockPlus.Dock.RELOADDOCK",null));		    				
		    				

	
	}

	public static void DeleteDock(Context c, int CurrButton){
		int CurrDock;
		// Integer division picks the dock: button 7 is in dock 1, so slots 5 to 9 are removed.
		CurrDock = CurrButton/5;
		int DockCount;
		DockCount = Options.GetDockCount(c);
		DockCount--;
		Options.SetDockCount(c, DockCount);			    				
		int StartBtn, EndBtn;
		StartBtn = CurrDock * 5;
		EndBtn = StartBtn + 5;
				
		// With only one block left, the array is reset to five fresh empty buttons instead of
		// shrinking to zero.
		if(Options.DockButtons.length - 5 <= 0){
			Options.DockButtons = new DockButton[5];
			for(StartBtn = 0; StartBtn < 5;StartBtn++){
				Options.DockButtons[StartBtn] = new DockButton(c);
			}
			Options.SaveDockButtons(c);
			c.sendBroadcast(new Intent("com.TelriVo.DeskClockPlus.Dock.RELOADDOCK",null));	
			
		}else{
		
			DockButton[] Temp = new DockButton[Options.DockButtons.length - 5];
		
			System.arraycopy(Options.DockButtons, 0, Temp, 0, StartBtn);
			/*Move the docks after the deleted one down*/
			if(Options.DockButtons.length > EndBtn){
				// Slides the later blocks down over the removed one. Example: with 15 slots,
				// deleting dock 1 copies slots 0-4, then moves 10-14 into 5-9 (15 - 5 - 5 = 5
				// entries).
				System.arraycopy(Options.DockButtons, EndBtn, Temp, StartBtn, Options.DockButtons.length - StartBtn - 5);
			}
			Options.DockButtons = new DockButton[Temp.length];
			System.arraycopy(Temp, 0, Options.DockButtons, 0, Temp.length);
			Options.SaveDockButtons(c);
			// Runs after the shrunk array is saved, and drops the last block, which no dock holds now.
			Options.DeleteDockButtons(c,Temp.length,Temp.length + 5);
			c.sendBroadcast(new Intent("com.TelriVo.DeskClockPlus.Dock.RELOADDOCK",null));
		}  	    				
	}
}
