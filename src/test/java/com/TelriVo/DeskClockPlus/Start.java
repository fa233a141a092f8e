/*
 * Opens the main screen on a charging battery and a fixed weather location, prints its clock,
 * date, battery and weather fields once weather has arrived, and renders the window to a PNG.
 */
package com.TelriVo.DeskClockPlus;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: the main screen from its launcher intent, in Robolectric, with the replacement
 * server answering. It prints what the screen shows and writes target/DeskClockPlus.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTest {

	@Test
	public void Run() throws Exception {
		// The host: a battery on charge, and the static location the user chose
		Application app = RuntimeEnvironment.getApplication();
		// Sticky, so a receiver registered later still gets it; level 80 of scale 100 reads as 80
		// percent.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80).putExtra("scale", 100).putExtra(BatteryManager.EXTRA_PLUGGED, 1));
		// WeatherTest expects this WOEID to show Springfield, Illinois.
		Options.SetStaticLocWOEID(app, "2488042");
		Options.SetStrPreference(app, "UseStaticLoc", Options.STATIC_WEATHER_LOC_ALWAYS);
		DeskClockPlus a = StartMain().get();
		// The panes are read only after Options.CurrWeather is set, because the weather arrives
		// after the screen has started.
		WaitFor(() -> Options.CurrWeather != null);
		View Left = ((MyViewFlipper) a.findViewById(R.id.LeftViewFlipper)).getChildAt(0);
		View Weather = ((MyViewFlipper) a.findViewById(R.id.RightViewFlipper)).getChildAt(2);
		System.out.println("Time:    " + Text(Left, R.id.Hour) + ":" + Text(Left, R.id.Min) + " " + Text(Left, R.id.AMPM));
		System.out.println("Date:    " + Text(Left, R.id.Date));
		System.out.println("Battery: " + Text(a.getWindow().getDecorView(), R.id.BatteryLevel));
		System.out.println("Weather: " + Text(Weather, R.id.Temp) + "° " + Text(Weather, R.id.Condition) + ", " + Text(Weather, R.id.City) + " " + Text(Weather, R.id.Region));
		View Root = a.getWindow().getDecorView();
		// The decor view must already be laid out, since createBitmap throws on a zero width or
		// height.
		Bitmap b = Bitmap.createBitmap(Root.getWidth(), Root.getHeight(), Bitmap.Config.ARGB_8888);
		Root.draw(new Canvas(b));
		// The path is relative to the working directory, and the write fails if the target folder
		// does not exist.
		try (FileOutputStream out = new FileOutputStream("target/DeskClockPlus.png")) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture: target/DeskClockPlus.png");
	}
}
