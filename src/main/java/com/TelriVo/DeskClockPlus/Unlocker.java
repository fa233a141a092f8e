/*
 * Activity with two checkboxes and a Done button. Toggling the dock-config box writes the same
 * value into both static flags and both stored Options, then SetScreen redraws both boxes from the
 * flags. Done is enabled only when the intent's "PassWord" extra equals the fixed string
 * case-insensitively, and it closes the activity.
 */
package com.TelriVo.DeskClockPlus;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

public class Unlocker extends Activity {

	/**
	 * Static mirrors of the stored settings, loaded from Options in onCreate and kept equal by the
	 * checkbox listener.
	 */
	public static boolean bDockConfig = false;
	public static boolean bTimeSwipe = false;
	
	View.OnClickListener DoneListener = new View.OnClickListener() {
		public void onClick(View v) {
			finish();
		}
	};

	CompoundButton.OnCheckedChangeListener DockCheckedListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean IsChecked) {
			bDockConfig = IsChecked;
			bTimeSwipe = IsChecked;
			Options.SetDockConfig(getBaseContext(), IsChecked);
			Options.SetTimeSwipe(getBaseContext(), IsChecked);
			// Re-setting cbDockCfg to the state it already has does not fire its listener again,
			// so this does not recurse.
			SetScreen();
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setRequestedOrientation(Options.GetStaticOrientation(getBaseContext()));
		setContentView(R.layout.unlocker);

		bDockConfig = Options.GetDockConfig(getBaseContext());
		bTimeSwipe = Options.GetTimeSwipe(getBaseContext());

		((CheckBox) findViewById(R.id.cbDockCfg)).setOnCheckedChangeListener(DockCheckedListener);
		((Button) findViewById(R.id.Done)).setOnClickListener(DoneListener);

		Intent CurrIntent = getIntent();

		// Any other value, in any letter case, leaves Done disabled, so the activity cannot be
		// closed with that button.
		if(CurrIntent.getExtras().getString("PassWord").equalsIgnoreCase("UNLOCK_PASSWORD")) {
			((Button) findViewById(R.id.Done)).setEnabled(true);
		}else{
			((Button) findViewById(R.id.Done)).setEnabled(false);
		}	
		
		SetScreen();

	}

	public void SetScreen() {
		
		((CheckBox) findViewById(R.id.cbTime)).setChecked(bTimeSwipe);
		((CheckBox) findViewById(R.id.cbDockCfg)).setChecked(bDockConfig);

	}

}
