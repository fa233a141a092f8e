/*
 * Fires the platform alarm clock's set-alarm action with no preset time or label, then finishes at
 * once.
 */
package com.TelriVo.DeskClockPlus;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Sets a new alarm through the platform's alarm clock.
 */
public class SetAlarm extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivity(new Intent(android.provider.AlarmClock.ACTION_SET_ALARM));
		finish();
	}
}
