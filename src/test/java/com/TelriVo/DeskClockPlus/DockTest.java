/*
 * Robolectric tests of the button dock on the main screen: default targets, the long-press menus
 * that set, clear, add and delete docks, the app picker, the dock config screen, auto-hide and the
 * tablet gallery. Buttons are found per pane of the ButtonFlipper, and menu choices are made on
 * the latest AlertDialog. Started activities are read from the application shadow. Options holds
 * five DockButtons entries per dock, and StartConfigured must come first wherever Options.AppList
 * is read.
 */
package com.TelriVo.DeskClockPlus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class DockTest extends AppTest {

	/**
	 * Finds button No, from 1 to 5, inside pane Pane of the ButtonFlipper by looking up the id
	 * resource named "Button" plus the number.
	 */
	private static ImageButton Button(DeskClockPlus a, int Pane, int No) {
		View Dock = ((MyViewFlipper) a.findViewById(R.id.ButtonFlipper)).getChildAt(Pane);
		return (ImageButton) Dock.findViewById(a.getResources().getIdentifier("Button" + No, "id", a.getPackageName()));
	}

	/**
	 * Takes the next started intent from the application's shadow; each call removes it, so two
	 * reads in a row give two different starts.
	 */
	private static Intent NextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void FiveButtonsStartTheirScreens() {
		DeskClockPlus a = StartMain().get();
		// Default targets of the five buttons in the first dock, in button order.
		Class<?>[] Screens = { AlarmClock.class, SlideShow.class, DarkClock.class, Music.class, Home.class };
		for (int i = 0; i < 5; i++) {
			Button(a, 0, i + 1).performClick();
			assertEquals(Screens[i].getName(), NextStarted().getComponent().getClassName());
		}
		// Building Home and Music checks what those screens do once started: Home hands on to an
		// intent with CATEGORY_HOME, and Music with no player set shows the not-set toast.
		Robolectric.buildActivity(Home.class).setup();
		assertTrue(NextStarted().hasCategory(Intent.CATEGORY_HOME));
		Robolectric.buildActivity(Music.class).setup();
		assertEquals(a.getString(R.string.sDockBotton_Not_Set), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Clicks item Item of the latest AlertDialog; the always-true WaitFor adds no condition of its
	 * own.
	 */
	private static void Choose(int Item) {
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(Item);
		WaitFor(() -> true);
	}

	/**
	 * Turns dock configuration on before the main screen starts, then waits until the apps are
	 * loaded, since the app list tests read Options.AppList.
	 */
	private static DeskClockPlus StartConfigured() {
		Options.SetDockConfig(RuntimeEnvironment.getApplication(), true);
		DeskClockPlus a = StartMain().get();
		WaitFor(() -> Options.AppsLoaded);
		return a;
	}

	@Test
	public void LongPressSetsActionAndClears() {
		DeskClockPlus a = StartConfigured();
		Button(a, 0, 1).performClick();
		assertEquals(AlarmClock.class.getName(), NextStarted().getComponent().getClassName());
		Button(a, 0, 1).performLongClick();
		// Item 0 opens a second list whose item 1 makes this button an action that starts
		// SlideShow; the stored type is polled with WaitFor rather than read at once.
		Choose(0);
		Choose(1);
		WaitFor(() -> Options.GetDockButton(a, 0).GetButtonType() == DockButton.DOCKBUTTON_ACTION);
		Button(a, 0, 1).performClick();
		assertEquals(SlideShow.class.getName(), NextStarted().getComponent().getClassName());

		Button(a, 0, 1).performLongClick();
		// Item 2 of the long-press menu clears the button, both in stored preferences and in the
		// in-memory DockButtons array.
		Choose(2);
		assertEquals(DockButton.DOCKBUTTON_NONE, Options.GetDockButton(a, 0).GetButtonType());
		assertEquals(DockButton.DOCKBUTTON_NONE, Options.DockButtons[0].GetButtonType());
	}

	@Test
	public void LongPressSetsAppThroughAppList() {
		DeskClockPlus a = StartConfigured();
		Button(a, 0, 2).performLongClick();
		// Item 1 of the long-press menu starts AppList, and its flags value is checked exactly;
		// the dock config screen passes 5 instead.
		Choose(1);
		Intent i = NextStarted();
		assertEquals(AppList.class.getName(), i.getComponent().getClassName());
		assertEquals(1, i.getFlags());
		AppList List = Robolectric.buildActivity(AppList.class, i).setup().get();
		ListView lv = (ListView) List.findViewById(R.id.ListView01);
		assertEquals(Options.AppList.length, lv.getAdapter().getCount());
		View Row = lv.getAdapter().getView(0, null, lv);
		assertEquals(a.getString(R.string.sAppName), ((TextView) Row.findViewWithTag("name")).getText().toString());
		// Long-pressing row 0 gives the first loaded app to the second button, index 1, and closes
		// the list.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
		assertTrue(List.isFinishing());
		assertEquals(DockButton.DOCKBUTTON_APPLICATION, Options.GetDockButton(a, 1).GetButtonType());
		Button(a, 0, 2).performClick();
		assertEquals(Options.AppList[0].GetIntent().getComponent(), NextStarted().getComponent());
	}

	@Test
	public void LongPressAddsAndDeletesDocks() {
		DeskClockPlus a = StartConfigured();
		Button(a, 0, 1).performLongClick();
		// Item 3 adds a dock: the count goes to 2, the flipper gains a pane and DockButtons grows
		// by five to 10.
		Choose(3);
		assertEquals(2, Options.GetDockCount(a));
		WaitFor(() -> ((MyViewFlipper) a.findViewById(R.id.ButtonFlipper)).getChildCount() == 2);
		assertEquals(10, Options.DockButtons.length);
		Button(a, 1, 1).performLongClick();
		Choose(0);
		Choose(4);
		Button(a, 1, 1).performClick();
		assertEquals(Home.class.getName(), NextStarted().getComponent().getClassName());

		Button(a, 0, 1).performLongClick();
		// Deleting from pane 0 removes the first dock, so the Home action set on the second dock's
		// first button turns up at pane 0, button 1 of a new main screen instead of the default
		// AlarmClock.
		Choose(4);
		assertEquals(1, Options.GetDockCount(a));
		WaitFor(() -> ((MyViewFlipper) a.findViewById(R.id.ButtonFlipper)).getChildCount() == 1);
		assertEquals(5, Options.DockButtons.length);
		Options.DockReady = false;
		Button(StartMain().get(), 0, 1).performClick();
		assertEquals(Home.class.getName(), NextStarted().getComponent().getClassName());
	}

	@Test
	public void DockHidesItself() {
		Options.SetPreference(RuntimeEnvironment.getApplication(), "AutoHideDock", true);
		DeskClockPlus a = StartConfigured();
		SlidingDrawer Drawer = (SlidingDrawer) a.findViewById(R.id.DockDrawer);
		// With AutoHideDock on, the drawer must end up closed without any touch.
		WaitFor(() -> !Drawer.isOpened());
	}

	@Test
	public void DockConfigListsTheDocks() {
		DeskClockPlus a = StartConfigured();
		DockSetup.AddDock(a, 0);
		ActivityController<DockConfig> Screen = Robolectric.buildActivity(DockConfig.class).setup();
		DockConfig c = Screen.get();
		ListView lv = (ListView) c.findViewById(R.id.ListView);
		assertEquals(2, lv.getAdapter().getCount());
		View Row = lv.getAdapter().getView(1, null, lv);
		// Long-pressing the first button of row 1 shows a three-item menu, and item 1 starts
		// AppList with flags 5.
		Row.findViewById(R.id.Button1).performLongClick();
		assertEquals(3, shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getItems().length);
		Choose(1);
		Intent i = NextStarted();
		assertEquals(AppList.class.getName(), i.getComponent().getClassName());
		assertEquals(5, i.getFlags());
		// After the screen goes through stop and restart, a dock added from elsewhere must replace
		// the list adapter with one of three rows.
		Screen.pause().stop().restart().start().resume();
		ListAdapter Shown = lv.getAdapter();
		DockSetup.AddDock(a, 0);
		WaitFor(() -> lv.getAdapter() != Shown && lv.getAdapter().getCount() == 3);
	}

	@Test
	public void TabletModeShowsGallery() {
		Application app = RuntimeEnvironment.getApplication();
		Options.SetPreference(app, "TabletDock", true);
		Options.SetDockButton(app, 0, Options.THEME_BUTTON_MUSIC);
		Options.SetDockButton(app, 1, Options.THEME_BUTTON_HOME);
		DeskClockPlus a = StartConfigured();
		// In tablet mode the dock is a Gallery backed by five TabletDockButtons; the gallery view
		// is waited for rather than read at once.
		WaitFor(() -> a.findViewById(R.id.ButtonGallery) != null);
		Gallery Dock = (Gallery) a.findViewById(R.id.ButtonGallery);
		assertEquals(5, Options.TabletDockButtons.length);
		Dock.performItemClick(null, 1073741821, 0);
		assertEquals(Home.class.getName(), NextStarted().getComponent().getClassName());
	}
}
