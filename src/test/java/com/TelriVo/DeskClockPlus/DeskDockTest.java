/*
 * Robolectric tests of how the main clock reacts to dock broadcasts. They check that the ringer
 * drops to vibrate and comes back, that a wake lock is held and let go, and that leaving the dock
 * can open a chosen exit app. Preferences are set through Options before the main activity starts.
 * Dock then sends ACTION_DOCK_EVENT broadcasts, and the tests read shared Options state such as
 * IsDocked and LaunchedFromDock.
 */
package com.TelriVo.DeskClockPlus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.PowerManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;

public class DeskDockTest extends AppTest {

	/**
	 * Sends a dock event with the given EXTRA_DOCK_STATE value; WaitFor gets a condition that
	 * already holds, so it adds no check of its own.
	 */
	private static void Dock(int State) {
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_DOCK_EVENT).putExtra(Intent.EXTRA_DOCK_STATE, State));
		WaitFor(() -> true);
	}

	@Test
	public void DockingSilencesAndUndockingRestoresRinger() {
		Application app = RuntimeEnvironment.getApplication();
		AudioManager Audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// Starting at normal lets the undock step show that the ringer was put back, not merely
		// left alone.
		Audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		Options.SetPreference(app, "SilentOnDock", true);
		StartMain();
		Dock(Intent.EXTRA_DOCK_STATE_DESK);
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, Audio.getRingerMode());
		assertTrue(Options.IsDocked);
		Dock(Intent.EXTRA_DOCK_STATE_UNDOCKED);
		assertEquals(AudioManager.RINGER_MODE_NORMAL, Audio.getRingerMode());
		assertFalse(Options.IsDocked);
	}

	@Test
	public void WakeLockHeldOnceAndReleasedWithTheScreen() {
		ActivityController<DeskClockPlus> c = StartMain();
		Dock(Intent.EXTRA_DOCK_STATE_DESK);
		PowerManager.WakeLock First = ShadowPowerManager.getLatestWakeLock();
		assertTrue(First.isHeld());
		// A second desk event while already docked must leave the first lock released, so a second
		// lock taken on top of the first is caught.
		Dock(Intent.EXTRA_DOCK_STATE_DESK);
		assertFalse(First.isHeld());
		c.pause().stop().destroy();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void UndockLaunchesExitAppWhenStartedFromDock() {
		Application app = RuntimeEnvironment.getApplication();
		Intent Exit = new Intent(app, Home.class);
		Options.SetPreference(app, "LaunchExit", true);
		Options.SetLaunchExitApp(app, Exit.toURI());
		Intent Start = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_DESK_DOCK);
		// Launching with CATEGORY_DESK_DOCK must set LaunchedFromDock before any dock event is
		// sent.
		DeskClockPlus a = Robolectric.buildActivity(DeskClockPlus.class, Start).setup().pause().resume().get();
		assertTrue(Options.LaunchedFromDock);
		Dock(Intent.EXTRA_DOCK_STATE_DESK);
		Dock(Intent.EXTRA_DOCK_STATE_UNDOCKED);
		assertEquals(Home.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// Exactly one activity may start on undock, and the clock must finish itself after
		// starting it.
		assertNull(shadowOf(a).getNextStartedActivity());
		assertTrue(a.isFinishing());
	}
}
