/*
 * Robolectric tests of the main clock screen. They cover time and date on the first pane of
 * LeftViewFlipper, the 24-hour, heartbeat and smoke preferences, battery broadcasts, swipes
 * between panes and the options menu. Preferences are written through Options before StartMain, so
 * the activity reads them when it is created. The swipe tests feed touch events straight to
 * LeftFrameGestureListener.
 */
package com.TelriVo.DeskClockPlus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

public class MainScreenTest extends AppTest {

	@Test
	public void StartShowsTimeDateAndMenu() {
		DeskClockPlus a = StartMain().get();
		View Left = ((MyViewFlipper) a.findViewById(R.id.LeftViewFlipper)).getChildAt(0);
		// AssertNow checks the shown hour and minute against the current time in the 12-hour
		// pattern "h:mm", which is why AM/PM must be visible.
		AssertNow("h:mm", Text(Left, R.id.Hour) + ":" + Text(Left, R.id.Min));
		assertEquals(View.VISIBLE, Left.findViewById(R.id.AMPM).getVisibility());
		assertEquals(CommonCode.GetCurrentDate(a), Text(Left, R.id.Date));
		assertNotNull(a.findViewById(R.id.MenuButton));
	}

	@Test
	public void MilTimeShows24Hours() {
		Options.SetPreference(RuntimeEnvironment.getApplication(), "MilTime", true);
		DeskClockPlus a = StartMain().get();
		View Left = ((MyViewFlipper) a.findViewById(R.id.LeftViewFlipper)).getChildAt(0);
		// With MilTime the hour follows "HH", and AM/PM is INVISIBLE, so it is hidden but still
		// takes its space.
		AssertNow("HH", Text(Left, R.id.Hour));
		assertEquals(View.INVISIBLE, Left.findViewById(R.id.AMPM).getVisibility());
	}

	@Test
	public void HeartbeatOffAndSmokeTint() {
		Application app = RuntimeEnvironment.getApplication();
		Options.SetPreference(app, "HeartBeat", false);
		Options.SetPreference(app, "SmokePercent", "50");
		DeskClockPlus a = StartMain().get();
		MyViewFlipper Seconds = (MyViewFlipper) ((MyViewFlipper) a.findViewById(R.id.LeftViewFlipper)).getChildAt(0).findViewById(R.id.vSeconds);
		// With HeartBeat off, the seconds flipper stays still on its first child.
		assertFalse(Seconds.isFlipping());
		assertEquals(0, Seconds.getDisplayedChild());
		// SmokePercent is stored as a string; the smoke view's colour must equal GetTintColor(50),
		// which RulesTest pins at 0x7F000000.
		assertEquals(Options.GetTintColor(50), ((ColorDrawable) a.findViewById(R.id.Smoke).getBackground()).getColor());
	}

	@Test
	public void BatteryBroadcastShowsLevelAndPluggedIn() {
		Application app = RuntimeEnvironment.getApplication();
		DeskClockPlus a = StartMain().get();
		// Level 45 on a scale of 50 gives 45 × 100 / 50 = 90, shown as "90%"; EXTRA_PLUGGED of 1
		// makes the plugged-in icon visible.
		app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45).putExtra("scale", 50).putExtra(BatteryManager.EXTRA_PLUGGED, 1));
		WaitFor(() -> Text(a.getWindow().getDecorView(), R.id.BatteryLevel).equals("90%"));
		assertEquals(View.VISIBLE, a.findViewById(R.id.PluggedIn).getVisibility());
		// A later ACTION_POWER_DISCONNECTED alone must hide the icon again, with no new battery
		// broadcast.
		app.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
		WaitFor(() -> a.findViewById(R.id.PluggedIn).getVisibility() == View.INVISIBLE);
	}

	@Test
	public void SwipeFlipsPaneOnlyWithTimeSwipe() {
		Options.SetTimeSwipe(RuntimeEnvironment.getApplication(), true);
		ActivityController<DeskClockPlus> c = StartMain();
		DeskClockPlus a = c.get();
		MyViewFlipper Left = (MyViewFlipper) a.findViewById(R.id.LeftViewFlipper);
		Swipe(a, Left.getChildAt(0));
		assertEquals(1, Left.getDisplayedChild());
		Options.SetTimeSwipe(RuntimeEnvironment.getApplication(), false);
		// The pause and resume follow turning TimeSwipe off, so the resumed activity runs with the
		// new setting; its onTouchEvent must then return false for a down event.
		c.pause().resume();
		long t = SystemClock.uptimeMillis();
		assertFalse(a.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 100, 0)));
	}

	@Test
	public void SwipeWithoutTimeSwipeStays() {
		DeskClockPlus a = StartMain().get();
		MyViewFlipper Left = (MyViewFlipper) a.findViewById(R.id.LeftViewFlipper);
		// Without TimeSwipe, the same leftward swipe leaves the first pane shown.
		Swipe(a, Left.getChildAt(0));
		assertEquals(0, Left.getDisplayedChild());
	}

	/**
	 * Sends a leftward drag straight to LeftFrameGestureListener: down at x 300, moves to 260 and
	 * 180, up at 100, all at y 100 and 10 ms apart with one shared down time. That is 200 pixels
	 * in 30 ms.
	 */
	private static void Swipe(DeskClockPlus a, View Pane) {
		long t = SystemClock.uptimeMillis();
		float[] x = { 300, 260, 180, 100 };
		int[] Action = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < 4; i++)
			a.LeftFrameGestureListener.onTouch(Pane, MotionEvent.obtain(t, t + i * 10, Action[i], x[i], 100, 0));
	}

	@Test
	public void MenuItemsOpenTheirScreens() {
		DeskClockPlus a = StartMain().get();
		RoboMenu Menu = new RoboMenu(a);
		a.onCreateOptionsMenu(Menu);
		int[] Items = { R.id.menu_item_dock_settings, R.id.menu_item_alarms, R.id.menu_item_add_alarm, R.id.menu_item_donate, R.id.menu_item_add_ons };
		Class<?>[] Screens = { DeskClockPlusPrefs.class, AlarmClock.class, SetAlarm.class, Donate.class, PurchaseAddOns.class };
		for (int i = 0; i < Items.length; i++) {
			a.onOptionsItemSelected(Menu.findItem(Items[i]));
			assertEquals(Screens[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		}
		// AlarmClock and SetAlarm forward to the system ACTION_SHOW_ALARMS and ACTION_SET_ALARM
		// intents and then finish.
		Activity Alarms = Robolectric.buildActivity(AlarmClock.class).setup().get();
		assertEquals(android.provider.AlarmClock.ACTION_SHOW_ALARMS, shadowOf(Alarms).getNextStartedActivity().getAction());
		Activity Add = Robolectric.buildActivity(SetAlarm.class).setup().get();
		assertEquals(android.provider.AlarmClock.ACTION_SET_ALARM, shadowOf(Add).getNextStartedActivity().getAction());
		assertTrue(Alarms.isFinishing() && Add.isFinishing());
	}
}
