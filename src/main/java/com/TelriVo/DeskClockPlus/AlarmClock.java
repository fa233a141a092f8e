/*
 * Fires the platform alarm clock's show-alarms action and finishes at once, so this activity never
 * stays on screen.
 */
package com.TelriVo.DeskClockPlus;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Shows the alarms through the platform's alarm clock.
 */
public class AlarmClock extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivity(new Intent(android.provider.AlarmClock.ACTION_SHOW_ALARMS));
		finish();
	}
}
