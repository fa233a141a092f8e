/*
 * Builds an intent from the saved player URI, or asks CommonCode for the default music intent when
 * that URI is empty. It then either starts the intent or shows a toast, and finishes in both
 * cases.
 */
package com.TelriVo.DeskClockPlus;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

/**
 * Starts the music app chosen in the settings, or the preferred mp3 player when none is chosen.
 */
public class Music extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent i = null;
		String URI = Options.GetMusicPlayerURI(getBaseContext());
		try {
			if (URI.equalsIgnoreCase(""))
				i = CommonCode.GetDefaultMusic(getBaseContext());
			else
				i = Intent.getIntent(URI);
		} catch (Exception e) {
		}
		// Any exception while building the intent leaves i null, so a bad saved URI ends in the
		// toast rather than a crash.
		if (i != null)
			startActivity(i);
		else
			Toast.makeText(getBaseContext(), getString(R.string.sDockBotton_Not_Set), Toast.LENGTH_LONG).show();
		finish();
	}
}
