/*
 * Fires the main intent with the HOME category in a new task, then finishes so nothing of this
 * activity stays visible.
 */
package com.TelriVo.DeskClockPlus;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Goes to the home screen.
 */
public class Home extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent i = new Intent(Intent.ACTION_MAIN);
		i.addCategory(Intent.CATEGORY_HOME);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);
		finish();
	}
}
