package com.TelriVo.DeskClockPlus;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.ListView;

/**
 * Lists the dock buttons. The list is rebuilt on restart and whenever the RELOADDOCK broadcast
 * arrives.
 */
public class DockConfig extends Activity
{
	private BroadcastReceiver _Receiver = null;
	
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);        

        super.setRequestedOrientation(Options.GetStaticOrientation(getBaseContext()));

        //Set our layout
        setContentView(R.layout.dock_config);
    	
        RegisterReceiver();
        
        //Update the List View
        UpdateListView();
    }
    
    @Override
    public void onRestart()
    {
    	// The receiver is gone after onStop, so it is registered again and the list is reloaded
    	// here to pick up changes made meanwhile.
    	super.onRestart();
    	RegisterReceiver();
    	
    	//Update the List View
        UpdateListView();
    }

	@Override
	public void onStop()
	{
		super.onStop();
		
		// The null check keeps a second onStop from unregistering again, which would throw
		// IllegalArgumentException.
		if(_Receiver != null)
		{
			unregisterReceiver(_Receiver);
			
			_Receiver = null;
		}
	}

	private void RegisterReceiver()
	{
    	//Create the new Broadcast Receiver
		_Receiver = new BroadcastReceiver()
        {

    		public void onReceive(Context context, android.content.Intent intent) {

    			if (intent.getAction().equals("com.TelriVo.DeskClockPlus.Dock.RELOADDOCK"))
    			{
    				UpdateListView();
    			}
    		}
        };

    	//Register the receivers
        IntentFilter RefreshFilter = new IntentFilter("com.TelriVo.DeskClockPlus.Dock.RELOADDOCK");
        registerReceiver(_Receiver, RefreshFilter);
	}
	
	/**
	 * A new adapter each time, so the list shows the dock state as saved now.
	 */
	private void UpdateListView()
	{
        //Get the list view
        ListView lv = (ListView) findViewById(R.id.ListView);
        
        //Create and set the adapter for the list view
        lv.setAdapter(new DocksEA(this, R.layout.dock_button_layout));
	}
}
