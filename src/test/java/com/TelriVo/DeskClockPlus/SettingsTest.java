/*
 * Robolectric tests of the settings screen DeskClockPlusPrefs. They check that every preference
 * exists, that the colour pickers and the dock count work, and that weather and background options
 * switch each other. They also cover the music and exit app pickers, image refresh, and the
 * password-gated Hidden entry. Click and Change drive preferences the way the screen's widgets
 * would, calling listeners directly. Results are read back through Options or from activities
 * built afterwards.
 */
package com.TelriVo.DeskClockPlus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class SettingsTest extends AppTest {

	private static DeskClockPlusPrefs Open() {
		return Robolectric.buildActivity(DeskClockPlusPrefs.class).setup().get();
	}

	/**
	 * Mimics a tap by flipping a checkbox first, as the widget does before its click listener
	 * runs, then calling the click listener directly; every key passed here must have one.
	 */
	private static void Click(DeskClockPlusPrefs p, String Key) {
		Preference Pref = p.findPreference(Key);
		if (Pref instanceof CheckBoxPreference)
			((CheckBoxPreference) Pref).setChecked(!((CheckBoxPreference) Pref).isChecked());
		Pref.getOnPreferenceClickListener().onPreferenceClick(Pref);
		WaitFor(() -> true);
	}

	/**
	 * Changes a preference as the screen does: the change listener first, then the value.
	 */
	private static void Change(DeskClockPlusPrefs p, String Key, Object Value) {
		// The listener must accept the value; a ListPreference takes a String, and anything else
		// is cast to CheckBoxPreference with a Boolean, so other types throw ClassCastException.
		Preference Pref = p.findPreference(Key);
		assertTrue(Pref.getOnPreferenceChangeListener().onPreferenceChange(Pref, Value));
		if (Pref instanceof ListPreference)
			((ListPreference) Pref).setValue((String) Value);
		else
			((CheckBoxPreference) Pref).setChecked((Boolean) Value);
	}

	private static AlertDialog Dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void OpensWithEveryPreferenceAndPhotosWaitForAccounts() {
		DeskClockPlusPrefs p = Open();
		String[] Keys = { "MilTime", "HeartBeat", "FullScreen", "UseStaticOrientation", "FontColor", "AltFontColor", "DynamicFontColor", "BrightnessThreshold", "SmokePercent",
			"MusicPlayerURI", "CurrDockStatus", "SilentOnDock", "LaunchExit", "LaunchExitApp", "UseBGColor", "BGColor", "RotateBackgrounds", "ImageFolder", "BackgroundFlipRate",
			"BGAnim", "ForceImageRefresh", "UsePicasa", "PicasaUserName", "PicasaAlbums", "Picasa", "PicasaFeatured", "HighQuality", "UseTheme", "Theme", "ThemeDownloader",
			"AboutTheme", "TimeOut", "UseSlideShow", "KeepDarkClockOn", "DarkClockFontColor", "DimTimeOut", "DimLevel", "SSLocalFiles", "SSFeatured", "SSPicasa", "SSAnim",
			"WeatherUnits", "WeatherUpdate", "IPLoc", "StaticLoc", "UseStaticLoc", "VerboseLocation", "lastPollDate", "lastBuildDate", "DockConfig", "DockCount", "TabletDock",
			"AutoHideDock", "AutoHideTimeOut", "Donate", "Support", "Translate_Help", "About" };
		for (String Key : Keys)
			assertTrue(Key, p.findPreference(Key) != null);
		// Hidden stays out of the screen until the About password is accepted.
		assertNull(p.findPreference("Hidden"));
		for (String Key : new String[] { "LaunchExit", "LaunchExitApp" })
			assertNotNull(Key, ((PreferenceScreen) p.findPreference("DockPrefsScreen")).findPreference(Key));
		// The photo screen stays disabled until ACTION_DESKCLOCK_ACCOUNTS_LOADED arrives; with an
		// empty account array it opens, but UsePicasa stays off.
		assertFalse(p.findPreference("PhotoPrefsScreen").isEnabled());
		Options.MyAccounts = new AccountInfo[0];
		p.sendBroadcast(new Intent(Options.ACTION_DESKCLOCK_ACCOUNTS_LOADED));
		WaitFor(() -> p.findPreference("PhotoPrefsScreen").isEnabled());
		assertFalse(p.findPreference("UsePicasa").isEnabled());
	}

	@Test
	public void ColoursWhiteBlackAndCustom() {
		DeskClockPlusPrefs p = Open();
		Click(p, "FontColor");
		// Item 1 of the font colour list is black and item 0 of the background list is white;
		// changing the background colour also sets ImagesForceRefresh.
		shadowOf(Dialog()).clickOnItem(1);
		assertEquals(Color.BLACK, Options.GetFontColor(p));
		Click(p, "BGColor");
		shadowOf(Dialog()).clickOnItem(0);
		assertEquals(Color.WHITE, Options.GetBGColor(p));
		assertTrue(Options.ImagesForceRefresh);
		Click(p, "DarkClockFontColor");
		// Item 2 opens the custom ColorPickerDialog. Children 1 to 3 of its layout are the red,
		// green and blue bars, and child 4 confirms, giving rgb 0x12, 0x34, 0x56.
		shadowOf(Dialog()).clickOnItem(2);
		WaitFor(() -> ShadowDialog.getLatestDialog() instanceof ColorPickerDialog);
		ColorPickerDialog Custom = (ColorPickerDialog) ShadowDialog.getLatestDialog();
		LinearLayout Layout = (LinearLayout) ((android.view.ViewGroup) Custom.findViewById(android.R.id.content)).getChildAt(0);
		((SeekBar) Layout.getChildAt(1)).setProgress(0x12);
		((SeekBar) Layout.getChildAt(2)).setProgress(0x34);
		((SeekBar) Layout.getChildAt(3)).setProgress(0x56);
		Layout.getChildAt(4).performClick();
		assertEquals(Color.rgb(0x12, 0x34, 0x56), Options.GetDarkClockFontColor(p));
		// A new DarkClock must use the custom colour for its hour text.
		DarkClock d = Robolectric.buildActivity(DarkClock.class).setup().get();
		assertEquals(Color.rgb(0x12, 0x34, 0x56), ((TextView) d.findViewById(R.id.Hour)).getCurrentTextColor());
		// With UseBGColor on, the main screen uses the white background and the black font colour
		// chosen above for its menu button.
		Options.SetPreference(p, "UseBGColor", true);
		DeskClockPlus a = StartMain().get();
		assertEquals(Color.BLACK, ((TextView) a.findViewById(R.id.MenuButton)).getCurrentTextColor());
		assertEquals(Color.WHITE, ((ColorDrawable) a.findViewById(R.id.MainBackGround).getBackground()).getColor());
	}

	@Test
	public void DockCountGrowsAndShrinksTheDock() {
		Options.SetDockConfig(RuntimeEnvironment.getApplication(), true);
		StartMain();
		DeskClockPlusPrefs p = Open();
		assertTrue(p.findPreference("DockPrefsScreen").isEnabled());
		// Three docks give 15 DockButtons and clear DockReady; going back to one shrinks the array
		// to five, and a new main screen shows one pane.
		Change(p, "DockCount", "3");
		assertEquals(15, Options.DockButtons.length);
		assertEquals(3, Options.GetDockCount(p));
		assertFalse(Options.DockReady);
		Change(p, "DockCount", "1");
		assertEquals(5, Options.DockButtons.length);
		DeskClockPlus a = StartMain().get();
		assertEquals(1, ((MyViewFlipper) a.findViewById(R.id.ButtonFlipper)).getChildCount());
	}

	@Test
	public void WeatherSettingsClearTheLocation() {
		DeskClockPlusPrefs p = Open();
		String[] Keys = { "WeatherUnits", "WeatherUpdate", "UseStaticLoc", "IPLoc" };
		Object[] Values = { "c", "60", "1", true };
		for (int i = 0; i < Keys.length; i++) {
			// The location state is set again before each key, so each change is checked on its
			// own for clearing WOEID, CurrWeather and CurrLoc.
			Options.WOEID = "2488042";
			Options.CurrWeather = new Weather();
			Options.CurrLoc = new android.location.Location("");
			Change(p, Keys[i], Values[i]);
			assertEquals(Keys[i], "", Options.WOEID);
			assertNull(Options.CurrWeather);
			assertNull(Options.CurrLoc);
		}
	}

	@Test
	public void BackgroundColourAndPicasaSwitchTheirOptions() {
		Options.MyAccounts = new AccountInfo[] { new AccountInfo("alice@example.com", true) };
		DeskClockPlusPrefs p = Open();
		// With an account present, PicasaFeatured stays off until UsePicasa is on.
		assertFalse(p.findPreference("PicasaFeatured").isEnabled());
		Change(p, "UsePicasa", true);
		assertTrue(p.findPreference("PicasaFeatured").isEnabled());
		assertTrue(p.findPreference("Picasa").isEnabled());
		// A plain background colour turns off every image option; turning it off brings back
		// rotation and the album choice.
		Change(p, "UseBGColor", true);
		for (String Key : new String[] { "BackgroundFlipRate", "BGAnim", "RotateBackgrounds", "PicasaFeatured", "Picasa" })
			assertFalse(Key, p.findPreference(Key).isEnabled());
		Change(p, "UseBGColor", false);
		assertTrue(p.findPreference("RotateBackgrounds").isEnabled());
		assertTrue(p.findPreference("Picasa").isEnabled());
	}

	@Test
	public void MusicPickerStoresTheAppForTheMusicButton() {
		DeskClockPlusPrefs p = Open();
		Click(p, "MusicPlayerURI");
		// The picker is started for a result with ACTION_PICK_ACTIVITY, and the reply is fed back
		// through the shadow as RESULT_OK.
		Intent Pick = shadowOf(p).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK_ACTIVITY, Pick.getAction());
		Intent Picked = new Intent().setComponent(new ComponentName(p, Home.class));
		shadowOf(p).receiveResult(Pick, android.app.Activity.RESULT_OK, Picked);
		WaitFor(() -> !Options.GetMusicPlayerURI(p).equals(""));
		// The title is "Music Button - " followed by the picked app's label, here the app name.
		assertEquals("Music Button - " + p.getString(R.string.sAppName), p.findPreference("MusicPlayerURI").getTitle());
		Music m = Robolectric.buildActivity(Music.class).setup().get();
		assertEquals(DeskClockPlus.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void ExitAppChosenInAppList() {
		Options.SetDockConfig(RuntimeEnvironment.getApplication(), true);
		StartMain();
		WaitFor(() -> Options.AppsLoaded);
		DeskClockPlusPrefs p = Open();
		Click(p, "LaunchExitApp");
		Intent i = shadowOf(p).getNextStartedActivity();
		// From settings, AppList is started with flags 0, unlike the values the dock menus pass.
		assertEquals(0, i.getFlags());
		AppList List = Robolectric.buildActivity(AppList.class, i).setup().get();
		ListView lv = (ListView) List.findViewById(R.id.ListView01);
		// Long-pressing row 0 stores the first app both as an intent URI and by its name.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
		assertEquals(Options.AppList[0].GetIntent().toURI(), Options.GetLaunchExitApp(p));
		assertEquals(p.getString(R.string.sAppName), Options.GetLaunchExitAppName(p));
	}

	@Test
	public void DockConfigAndImageRefresh() {
		DeskClockPlusPrefs p = Open();
		Options.DockReady = true;
		// Opening the dock config also clears DockReady.
		Click(p, "DockConfig");
		assertEquals(DockConfig.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
		assertFalse(Options.DockReady);
		Options.ImagesForceRefresh = false;
		// Click flips the checkbox each time, so ForceImageRefresh follows it on and then off.
		// Clicking RotateBackgrounds sets the flag again, ticks the refresh box and disables it.
		Click(p, "ForceImageRefresh");
		assertTrue(Options.ImagesForceRefresh);
		Click(p, "ForceImageRefresh");
		assertFalse(Options.ImagesForceRefresh);
		Click(p, "RotateBackgrounds");
		assertTrue(Options.ImagesForceRefresh);
		CheckBoxPreference Refresh = (CheckBoxPreference) p.findPreference("ForceImageRefresh");
		assertTrue(Refresh.isChecked());
		assertFalse(Refresh.isEnabled());
	}

	private static void Unlock(DeskClockPlusPrefs p, String Password) {
		// Six taps on About bring up a password prompt whose view is an EditText; the positive
		// button submits the text.
		for (int i = 0; i < 6; i++)
			Click(p, "About");
		AlertDialog Prompt = Dialog();
		((EditText) shadowOf(Prompt).getView()).setText(Password);
		Prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		WaitFor(() -> true);
	}

	@Test
	public void HiddenUnlockerAfterPassword() {
		DeskClockPlusPrefs p = Open();
		// An accepted password reveals Hidden, whose intent hands the password to Unlocker as the
		// PassWord extra.
		Unlock(p, "NUFC");
		Click(p, "Hidden");
		Intent i = shadowOf(p).getNextStartedActivity();
		assertEquals("NUFC", i.getStringExtra("PassWord"));
		Unlocker u = Robolectric.buildActivity(Unlocker.class, i).setup().get();
		((CheckBox) u.findViewById(R.id.cbDockCfg)).performClick();
		assertTrue(Options.GetDockConfig(u));
		assertTrue(Options.GetTimeSwipe(u));
		assertTrue(((CheckBox) u.findViewById(R.id.cbTime)).isChecked());
		((CheckBox) u.findViewById(R.id.cbDockCfg)).performClick();
		assertFalse(Options.GetDockConfig(u));
	}

	@Test
	public void WrongPasswordKeepsUnlockerHidden() {
		DeskClockPlusPrefs p = Open();
		// A wrong password leaves Hidden absent.
		Unlock(p, "guess");
		assertNull(p.findPreference("Hidden"));
	}
}
