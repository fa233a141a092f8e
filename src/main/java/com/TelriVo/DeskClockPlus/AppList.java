package com.TelriVo.DeskClockPlus;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

public class AppList extends Activity {

	private int _ButtonNo;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		super.setRequestedOrientation(Options.GetStaticOrientation(getBaseContext()));
		setContentView(R.layout.app_list);

		Intent i = getIntent();
		// The launching Intent's flags carry the dock button index; the exit-launch app is chosen
		// with -2 in the ButtonNo extra, since -2 as flags would set nearly every launch flag.
		_ButtonNo = i.getIntExtra("ButtonNo", i.getFlags());

		ListView lv = (ListView) findViewById(R.id.ListView01);
		lv.setAdapter(new AppListEA(this, Options.AppList, R.layout.app_list_item));
		lv.setLongClickable(true);
		lv.setOnItemLongClickListener(ListLongClick);
		
    }
	
	
	 AdapterView.OnItemLongClickListener ListLongClick = new AdapterView.OnItemLongClickListener() {
	    	@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				 Intent i;
				 switch (_ButtonNo) {
				 case Options.LaunchAppBtn:
					 // The exit-launch app is stored as the Intent's URI string.
					 Options.SetLaunchExitApp(getBaseContext(), Options.AppList[position].GetIntent().toURI());
					break;
				default:
					// The reload broadcast passes the button index back in its flags, the same way
					// this activity received it.
					i = new Intent("com.TelriVo.DeskClockPlus.Dock.RELOADBUTTON");
					i.addFlags(_ButtonNo);
					System.out.println("Setting Button: " + Integer.toString(_ButtonNo));
					// _ButtonNo indexes Options.DockButtons directly, so it must be a valid index
					// there.
					Options.DockButtons[_ButtonNo].SetApplication(getBaseContext(), Options.AppList[position].GetIntent());
					Options.DockButtons[_ButtonNo].Save(getBaseContext());
					getBaseContext().sendBroadcast(i);
					break;
				 }
				 // The activity closes after a single choice; returning true consumes the long
				 // click.
				 finish();
				 return true;
			}	
	    };

}
