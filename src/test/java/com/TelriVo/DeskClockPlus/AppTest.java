/*
 * Base of the Robolectric tests. It holds a @Before hook that puts shared static state back to
 * startup values, and helpers that start the main screen, poll the main looper until a condition
 * holds, read a text view, and compare a shown time with the clock.
 */
package com.TelriVo.DeskClockPlus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Shared start and waits of the tests. Before each test the host's external storage is mounted, as
 * on a device, and the app's statics are reset, since they outlive the activities.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@Before
	public void ResetStatics() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Options.ImagesForceRefresh = true;
		Options.BackGroundReady = false;
		Options.SlideShowReady = false;
		Options.ImageList = new BackgroundFile[0];
		Options.DockReady = false;
		Options.DockButtons = null;
		Options.TabletDockButtons = null;
		Options.AppList = null;
		Options.AppsLoaded = false;
		Options.MyAccounts = null;
		Options.WOEID = "";
		Options.CurrLoc = null;
		Options.CurrWeather = null;
		Options.UpdateLoc = false;
		// -1 is opaque white as an int, 0xFFFFFFFF.
		Options.FontColor = -1;
		Options.IsDocked = false;
		Options.LaunchedFromDock = false;
	}

	/**
	 * Runs the main looper, its clock going with the real one, until the condition holds, letting
	 * background tasks run meanwhile.
	 */
	public static void WaitFor(BooleanSupplier Condition) {
		// The 60 second limit counts wall time, not looper time, so a condition that never holds
		// fails the test instead of hanging it.
		long End = System.currentTimeMillis() + 60000;
		while (true) {
			// Each pass advances the looper clock 20 ms and runs whatever falls due, then sleeps
			// 20 ms of real time so background threads can post their results. Looper time and
			// real time therefore move roughly together.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			// The check comes after idling, so even a condition that is already true costs one 20
			// ms pass; WaitFor(() -> true) relies on this to flush pending messages.
			if (Condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > End)
				throw new AssertionError("timed out waiting");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interruption becomes a test failure rather than being swallowed.
				throw new AssertionError(e);
			}
		}
	}

	/**
	 * The main screen started from its launcher intent.
	 */
	public static ActivityController<DeskClockPlus> StartMain() {
		Intent i = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		ActivityController<DeskClockPlus> c = Robolectric.buildActivity(DeskClockPlus.class, i).setup();
		// Returns only once DockReady is set, so every caller starts from a screen whose dock has
		// finished loading.
		WaitFor(() -> Options.DockReady);
		return c;
	}

	public static String Text(View Root, int Id) {
		return ((TextView) Root.findViewById(Id)).getText().toString();
	}

	/**
	 * The time now in the pattern, or a minute ago when the minute turned meanwhile.
	 */
	public static void AssertNow(String Pattern, String Shown) {
		long Now = System.currentTimeMillis();
		// For example, with pattern HH:mm checked at 10:00:00.2, After is 10:00 and Before is
		// 09:59, so a view rendered just before the minute turned still passes.
		String Before = new SimpleDateFormat(Pattern).format(new Date(Now - 60000));
		String After = new SimpleDateFormat(Pattern).format(new Date(Now));
		// Shown must equal one of the two values; any other value fails, reporting Before as the
		// expected text.
		if (!Shown.equals(After))
			assertEquals(Before, Shown);
	}
}
