/*
 * Robolectric tests of the idle screens. The main clock opens DarkClock or SlideShow after
 * TimeOut, and DarkClock dims and closes on taps and lets go of its sensor and receivers.
 * SlideShow shows images, or stops waiting once it is stopped. Time is moved by idling the main
 * Looper, so delayed work posted by the activities runs only as the test moves the clock forward.
 */
package com.TelriVo.DeskClockPlus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.widget.ImageSwitcher;
import android.widget.ImageView;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

public class ScreenSaverTest extends AppTest {

	@Test
	public void DarkClockStartsAfterTimeout() {
		// TimeOut counts minutes: after 59 seconds nothing has started, and one more second starts
		// DarkClock.
		Options.SetStrPreference(RuntimeEnvironment.getApplication(), "TimeOut", 1);
		DeskClockPlus a = StartMain().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
		assertEquals(null, shadowOf(a).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(DarkClock.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void SlideShowStartsAfterTimeoutWithUseSlideShow() {
		Application app = RuntimeEnvironment.getApplication();
		Options.SetStrPreference(app, "TimeOut", 1);
		// UseSlideShow makes the same timeout open SlideShow instead.
		Options.SetPreference(app, "UseSlideShow", true);
		DeskClockPlus a = StartMain().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		assertEquals(SlideShow.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void DarkClockDimsUndimsThenCloses() {
		Application app = RuntimeEnvironment.getApplication();
		Options.SetStrPreference(app, "DimTimeOut", 1);
		Options.SetPreference(app, "DimLevel", "0.75");
		DarkClock d = Robolectric.buildActivity(DarkClock.class).setup().get();
		// The window starts at dim 0.4; after a DimTimeOut of one minute it takes the DimLevel of
		// 0.75.
		assertEquals(0.4f, d.getWindow().getAttributes().dimAmount, 0.001f);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		assertEquals(0.75f, d.getWindow().getAttributes().dimAmount, 0.001f);
		// The first tap on the hour undims back to 0.4 and keeps the clock open; a second tap
		// while undimmed closes it.
		d.findViewById(R.id.Hour).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0.4f, d.getWindow().getAttributes().dimAmount, 0.001f);
		assertFalse(d.isFinishing());
		d.findViewById(R.id.Hour).performClick();
		assertTrue(d.isFinishing());
	}

	@Test
	public void ClosedDarkClockLetsGoOfBroadcastsAndSensor() {
		Application app = RuntimeEnvironment.getApplication();
		SensorManager Sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// A proximity sensor is added so DarkClock has one to listen to; destroying the activity
		// must drop that listener and any ACTION_DATE_CHANGED receiver.
		shadowOf(Sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY));
		ActivityController<DarkClock> c = Robolectric.buildActivity(DarkClock.class).setup();
		assertTrue(shadowOf(Sensors).hasListener(c.get().proximitySensorEventListener));
		c.pause().stop().destroy();
		assertFalse(shadowOf(Sensors).hasListener(c.get().proximitySensorEventListener));
		assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(Intent.ACTION_DATE_CHANGED)));
	}

	@Test
	public void SlideShowShowsSlideShowImages() {
		File Folder = new File("stubs/server/data/picasa/featured");
		// The image list and SlideShowReady are set by hand before the activity starts, and the
		// test waits until the switcher shows a drawable.
		Options.ImageList = new BackgroundFile[] { new BackgroundFile(new File(Folder, "sunrise.png"), false, true), new BackgroundFile(new File(Folder, "forest.png"), true, false) };
		Options.SlideShowReady = true;
		SlideShow s = Robolectric.buildActivity(SlideShow.class).setup().get();
		ImageSwitcher Switcher = (ImageSwitcher) s.findViewById(R.id.ImgSwitcher);
		WaitFor(() -> ((ImageView) Switcher.getCurrentView()).getDrawable() != null);
	}

	@Test
	public void StoppedSlideShowStopsWaitingForImages() {
		ActivityController<SlideShow> c = Robolectric.buildActivity(SlideShow.class).setup();
		// Without a ready image list, a dialog is showing once queued work runs; after stopping
		// and 12 seconds of idle time, it must be gone.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		c.pause().stop();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
