/*
 * Central static store for the clock app's settings and shared runtime state. Most settings are
 * thin getters or setters over the default SharedPreferences, built on a few typed GetPreference
 * and SetPreference overloads. Numeric settings kept as strings go through GetStrPreference and
 * SetStrPreference instead. Static fields hold state that screens share between calls, such as the
 * image list, the current location and WOEID, and the loaded dock buttons, and several setters
 * send broadcasts so listeners reload. Each dock button is stored by index as a type key plus a
 * command key. LoadDockButtons loads them five per dock and SaveDockButtons writes them back.
 */
package com.TelriVo.DeskClockPlus;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;

import java.io.File;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class Options {

	/**
	 * Shared static state: it lives as long as the process, and any class can read or write it.
	 */
	public static boolean IsDocked = false;
	public static boolean LaunchedFromDock = false;
	/**
	 * Same values as the View visibility constants.
	 */
	public static final int GONE = View.GONE;
	public static final int VISIBLE = View.VISIBLE;
	public static final int INVISIBLE = View.INVISIBLE;
	public static String ThemeFolder = "/DeskClockPlus/Themes/";
	public static Context DonateContext;
	/**
	 * Background modes returned by GetBGMode, chosen by the priority traced there.
	 */
	public static final int SCREEN_MODE_NO_BACKGROUND = 4;
	public static final int SCREEN_MODE_ROTATING_BACKGROUND = 5;
	public static final int SCREEN_MODE_STATIC_BACKGROUND = 6;
	public static final int SCREEN_MODE_COLOR_BACKGROUND = 17;
	public static final int MaxFlipperCount = 3;
	/**
	 * Starts true and is set true again by SetImageFolder and SavePicasaAlbums whenever the image
	 * source changes.
	 */
	public static boolean ImagesForceRefresh = true;
	/**
	 * Must be true for GetBGMode to pick the rotating mode, even when a rotating source is
	 * enabled.
	 */
	public static boolean BackGroundReady = false;
	public static boolean SlideShowReady = false;

	public static final String PicasaAlbumURL = "http://picasaweb.google.com/data/feed/base/user/";	//the url for picasa albums
	/**
	 * Starts empty; GetRandArray builds its permutation from this array's current length.
	 */
	public static BackgroundFile[] ImageList = new BackgroundFile[0];
	public static final String YahooAPIKey = "YOUR_YAHOO_API_KEY";
	public static final String APPLICATION_NAMING_CONSTANT = "DeskClockPlusPlus";

	public static AccountInfo[] MyAccounts = null;
	public static int CurrAlbum = 0;
	public static Bitmap SSNextImage = null;
	public static boolean SSRotate = false;

	/**
	 * Item codes accepted by GetClass and GetThemeImage; only 1 to 5 map to an activity class,
	 * while 6 to 8 are theme backgrounds only.
	 */
	public static final int THEME_BUTTON_ALARM = 1;
	public static final int THEME_BUTTON_SLIDESHOW = 2;
	public static final int THEME_BUTTON_DARKCLOCK = 3;
	public static final int THEME_BUTTON_MUSIC = 4;
	public static final int THEME_BUTTON_HOME = 5;
	public static final int THEME_MAIN_BACKGROUND = 6;
	public static final int THEME_DOCK_BACKGROUND = 7;
	public static final int THEME_TABLETDOCK_BACKGROUND = 8;

	//For DockButtons
	public static final int LaunchAppBtn = -2;
	/**
	 * Filled by LoadDockButtons, five entries per dock, and written back by SaveDockButtons.
	 */
	public static DockButton[] DockButtons;
	/**
	 * Holds only the dock buttons that have an action or app, each tagged with its index in
	 * DockButtons; LoadDockButtons leaves it unchanged when the multi-dock config is off.
	 */
	public static DockButtonHolder[] TabletDockButtons;

	public static AppListHolder[] AppList = null;
	public static boolean AppsLoaded = false;
	public static boolean DockReady = false;

	//Various constants for static location weather
	public static final int STATIC_WEATHER_LOC_ALWAYS = 1;
	/**
	 * Values returned by GetUseStaticLoc; NEVER is also its answer whenever no static WOEID is
	 * saved.
	 */
	public static final int STATIC_WEATHER_LOC_NEVER = 0;
	public static final int STATIC_WEATHER_LOC_NOT_FOUND = 2;

	/**
	 * SetWOEID replaces this value and then broadcasts ACTION_DESKCLOCK_LOAD_WEATHER.
	 */
	public static String WOEID = "";
	/**
	 * Last location accepted by SetCurrLoc; written from its background thread and reset to null
	 * when the WOEID lookup fails.
	 */
	public static Location CurrLoc = null;
	public static Weather CurrWeather = null;
	public static boolean UpdateLoc = false;
	//For dock app loading Updater
	public static final String ACTION_DESKCLOCK_DOCK_APPSLOADED =
			"com.TelriVo.DeskClockPlus.Dock.APPSLOADED";
	public static final String ACTION_DESKCLOCK_DOCK_RELOAD_BUTTON =
			"com.TelriVo.DeskClockPlus.Dock.RELOADBUTTON";
	public static final String ACTION_DESKCLOCK_DOCK_RELOAD_DOCK =
			"com.TelriVo.DeskClockPlus.Dock.RELOADDOCK";

	/**
	 * Broadcast by UpdateProductID after the dock settings change.
	 */
	public static final String ACTION_DESKCLOCK_UPDATE_PREFS =
			"com.TelriVo.DeskClockPlus.UPDATEPREFS";

	public static final int ProximityDelay = 15;
	//The location update frequency in minutes
	public static final int LocationUpdateFreq = 5;

	public static final String ACTION_DESKCLOCK_ACCOUNTS_LOADED =
			"com.TelriVo.DeskClockPlus.ACCOUNTSLOADED";

	/**
	 * Broadcast by SetWOEID after it stores a new WOEID.
	 */
	public static final String ACTION_DESKCLOCK_LOAD_WEATHER =
			"com.TelriVo.DeskClockPlus.LOADWEATHER";

	public static final String ACTION_DESKCLOCK_RELOAD_SLIDESHOW =
			"com.TelriVo.DeskClockPlus.RELOADSLIDESHOW";

	public static final String ACTION_DESKCLOCK_START_SLIDESHOW =
			"com.TelriVo.DeskClockPlus.STARTSLIDESHOW";

	public static final String ACTION_DESKCLOCK_WAITAPPS =
			"com.TelriVo.DeskClockPlus.WAITAPPS";

	public static final String ACTION_DESKCLOCK_MESSAGE_RESET_SCREENSAVER =
			"com.TelriVo.DeskClockPlus.MESSAGERESETSCREENSAVER";
	/**
	 * Runtime override for GetFontColor; -1 means unset, so the saved preference is used.
	 */
	public static int FontColor = -1;

	/**
	 * Builds a launcher intent for the given app.
	 * @param c The context to used
	 * @param PackageName The string that contains the package name of the app
	 * @param ClassName The string that contains the class name of the app
	 * @return The intent to launch the app; null if no activity matches
	 */
	public static Intent GetIntent(Context c, String PackageName, String ClassName)
	{
		// Builds an explicit launcher intent for the given component; FLAG_ACTIVITY_NEW_TASK lets
		// it be started from a context that is not an activity.
		Intent i = new Intent();
		Intent iRet = null;
		i.setAction(Intent.ACTION_MAIN);
		i.addCategory(Intent.CATEGORY_LAUNCHER);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		i.setComponent(new ComponentName(PackageName, ClassName));
		// Resolving the intent checks that the component is installed; if nothing matches, the
		// method returns null instead of an intent that could not start.
		List<ResolveInfo> appList = c.getPackageManager().queryIntentActivities(i, 0);
		if (!(appList.size() == 0))
			iRet = i;
		return iRet;
	}

	public static Boolean GetUseBGColor(Context c)
	{
		Boolean BGPref = GetPreference(c, "UseBGColor", false);
		return BGPref;
	}

	public static int GetBGColor(Context c)
	{
		// Black is returned until a colour has been saved.
		int BGPref = GetPreference(c, "BGColor", Color.BLACK);
		return BGPref;
	}

	public static void SetBGColor(Context c, int BGColor)
	{
		SetPreference(c, "BGColor", BGColor);
	}

	public static void SetDarkClockFontColor(Context c, int DarkClockFontColor)
	{
		SetPreference(c, "DarkClockFontColor", DarkClockFontColor);
	}

	public static void SetTheme(Context c, String Theme)
	{
		SetPreference(c, "Theme", Theme);
	}

	public static String[] LoadPicasaAlbums(Context c)
	{
		// Album IDs are kept as indexed keys PicasaAlbumID0 to PicasaAlbumID(n-1), with n in
		// PicasaAlbumCount; a count of 0 returns null, not an empty array, and a missing key reads
		// as an empty string.
		int AlbumCount;
		String[] AlbumIDs;

		AlbumCount = GetAlbumCount(c);
		if (AlbumCount == 0)
			AlbumIDs = null;
		else
		{
			AlbumIDs = new String[AlbumCount];
			for (int i = 0; i < AlbumCount; i++)
			{
				AlbumIDs[i] = GetPreference(c, "PicasaAlbumID" + Integer.toString(i), "");
			}
		}
		return AlbumIDs;
	}

	public static void SavePicasaAlbums(Context c, PicasaAlbum[] Albums)
	{
		// Only selected albums are saved, renumbered from 0 with no gaps. For example, with albums
		// A, B and C and only A and C selected, A goes to PicasaAlbumID0, C goes to PicasaAlbumID1
		// and the count becomes 2. Keys above the new count stay stored but are never read, since
		// reads stop at the count.
		int AlbumCount = 0;

		for (int i = 0; i < Albums.length; i++)
		{
			if (Albums[i].Selected)
			{
				SetPreference(c, "PicasaAlbumID" + Integer.toString(AlbumCount), Albums[i].AlbumID);
				AlbumCount++;
			}
		}
		SetAlbumCount(c, AlbumCount);
		LoadPicasaAlbums(c);
		// Marks the images for refresh because the album set changed.
		ImagesForceRefresh = true;
	}

	public static String GetPreference(Context c, String PrefName, String Default)
	{
		String Pref;
		// Every accessor uses the app-wide default SharedPreferences file, so a key means the same
		// thing on every screen.
		SharedPreferences prefsPrivate = PreferenceManager.getDefaultSharedPreferences(c);
		Pref = prefsPrivate.getString(PrefName, Default);
		return Pref;
	}

	public static int GetPreference(Context c, String PrefName, int Default)
	{
		int Pref;
		SharedPreferences prefsPrivate = PreferenceManager.getDefaultSharedPreferences(c);
		// getInt throws ClassCastException if the key was stored with another type, so keys saved
		// as strings must be read with GetStrPreference.
		Pref = prefsPrivate.getInt(PrefName, Default);
		return Pref;
	}

	/**
	 * Get a preference value for a field that was saved originally as a string.
	 * @param c The context to use for getting the shared preference
	 * @param PrefName The name of the field to get
	 * @param Default The value to use if nothing is found
	 * @return The value of the shared preference; Default if the field is not found.
	 */
	public static int GetStrPreference(Context c, String PrefName, int Default)
	{
		// Reads a number stored as a string. With no stored value the default is formatted and
		// parsed back, e.g. 30 becomes "30" and then 30. A stored string that is not an integer
		// makes Integer.parseInt throw NumberFormatException, which is not caught here.
		int Pref;
		SharedPreferences prefsPrivate = PreferenceManager.getDefaultSharedPreferences(c);
		String temp = prefsPrivate.getString(PrefName, Integer.toString(Default));
		Pref = Integer.parseInt(temp);
		return Pref;
	}

	public static float GetStrPreference(Context c, String PrefName, float Default)
	{
		// Unlike the int version, a string that fails to parse falls back to Default, e.g. "abc"
		// with Default 0.5 gives 0.5.
		float Pref;

		SharedPreferences prefsPrivate = PreferenceManager.getDefaultSharedPreferences(c);
		String temp = prefsPrivate.getString(PrefName, Float.toString(Default));
		try
		{
			Pref = Float.parseFloat(temp);
		}
		catch (Exception e)
		{
			Pref = Default;
		}
		return Pref;
	}

	public static Boolean GetPreference(Context c, String PrefName, Boolean Default)
	{
		Boolean Pref;
		SharedPreferences prefsPrivate = PreferenceManager.getDefaultSharedPreferences(c);
		Pref = prefsPrivate.getBoolean(PrefName, Default);
		return Pref;
	}

	public static void SetPreference(Context c, String PrefName, int Value)
	{
		// commit writes synchronously, so the value is on disk when this returns; each setter
		// opens its own editor and commits one key.
		SharedPreferences prefsPrivate = PreferenceManager.getDefaultSharedPreferences(c);
		SharedPreferences.Editor prefsPrivateEditor = prefsPrivate.edit();

		prefsPrivateEditor.putInt(PrefName, Value);
		prefsPrivateEditor.commit();
	}

	public static void SetPreference(Context c, String PrefName, String Value)
	{
		SharedPreferences prefsPrivate = PreferenceManager.getDefaultSharedPreferences(c);
		SharedPreferences.Editor prefsPrivateEditor = prefsPrivate.edit();

		prefsPrivateEditor.putString(PrefName, Value);
		prefsPrivateEditor.commit();
	}

	public static void SetPreference(Context c, String PrefName, Boolean Value)
	{
		SharedPreferences prefsPrivate = PreferenceManager.getDefaultSharedPreferences(c);
		SharedPreferences.Editor prefsPrivateEditor = prefsPrivate.edit();

		prefsPrivateEditor.putBoolean(PrefName, Value);
		prefsPrivateEditor.commit();
	}

	/**
	 * Used to save numeric data that is saved preferences as strings.
	 * @param c The context to use for saving the shared preference
	 * @param PrefName The name of the field to save
	 * @param Value The value to save for the field
	 */
	public static void SetStrPreference(Context c, String PrefName, int Value)
	{
		// Pairs with GetStrPreference(int): the value is stored as its decimal string, e.g. 3 as
		// "3".
		String temp = Integer.toString(Value);
		SetPreference(c, PrefName, temp);
	}

	public static void DeletePreference(Context c, String PrefName)
	{
		// Removing a missing key changes nothing; afterwards the getters return their defaults for
		// this key.
		SharedPreferences prefsPrivate = PreferenceManager.getDefaultSharedPreferences(c);
		SharedPreferences.Editor prefsPrivateEditor = prefsPrivate.edit();

		prefsPrivateEditor.remove(PrefName);
		prefsPrivateEditor.commit();
	}

	public static void UpdateProductID(Context c, String ProductID, boolean value)
	{
		// Only this product ID is acted on and any other ID is ignored; it sets the multi-dock
		// config and time swipe together to the given value.
		if (ProductID.equalsIgnoreCase("dock_scroll_upgrade"))
		{
			SetDockConfig(c, value);
			SetTimeSwipe(c, value);
			// DockReady goes false because the dock config just changed, and the broadcast then
			// tells receivers to re-read preferences.
			DockReady = false;

			Intent iUpdatePrefs = new Intent(ACTION_DESKCLOCK_UPDATE_PREFS);
			c.sendBroadcast(iUpdatePrefs);
		}
	}

	public static boolean GetDockConfig(Context c)
	{
		Boolean BGPref = GetPreference(c, "DockConfig", false);
		return BGPref;
	}

	public static void SetDockConfig(Context c, boolean DockConfig)
	{
		SetPreference(c, "DockConfig", DockConfig);
	}

	public static boolean GetTabletDock(Context c)
	{
		Boolean BGPref = GetPreference(c, "TabletDock", false);
		return BGPref;
	}

	public static boolean GetTimeSwipe(Context c)
	{
		Boolean BGPref = GetPreference(c, "TimeSwipe", false);
		return BGPref;
	}

	public static void SetTimeSwipe(Context c, boolean TimeSwipe)
	{
		SetPreference(c, "TimeSwipe", TimeSwipe);
	}

	private static int GetAnimIn(int AnimNo)
	{
		// Maps the stored animation number to an enter animation: 1 hyperspace, 2 zoom, 3 fade, 4
		// slide in from the left; any other number keeps hyperspace.
		int Anim;
		//Default is actually the hyper sequence

		Anim = R.anim.hyperspace_in;
		switch (AnimNo)
		{
		case 1:
			Anim = R.anim.hyperspace_in;
			break;

		case 2:
			Anim = R.anim.zoom_enter;
			break;
		case 3:
			Anim = android.R.anim.fade_in;
			break;
		case 4:
			Anim = android.R.anim.slide_in_left;
			break;
		}
		return Anim;
	}

	private static int GetAnimOut(int AnimNo)
	{
		// Must stay in step with GetAnimIn so each number pairs an exit with its matching enter,
		// e.g. 2 gives zoom_enter in and zoom_exit out.
		int Anim;
		//Default is actually the hyper sequence
		Anim = R.anim.hyperspace_out;
		switch (AnimNo)
		{
		case 1:
			Anim = R.anim.hyperspace_out;
			break;
		case 2:
			Anim = R.anim.zoom_exit;
			break;
		case 3:
			Anim = android.R.anim.fade_out;
			break;
		case 4:
			Anim = android.R.anim.slide_out_right;
			break;
		}
		return Anim;
	}


	/**
	 * Returns the activity class launched by a theme button.
	 * @param Button one of the THEME_BUTTON_* values
	 * @return the activity class; null for an unknown button
	 */
	public static Class<?> GetClass(int Button)
	{
		// The three background items 6 to 8 and any unknown value fall through to null, so callers
		// must check the result before starting an activity.
		Class<?> cls = null;
		switch (Button)
		{
		case THEME_BUTTON_ALARM:
			cls = AlarmClock.class;
			break;
		case THEME_BUTTON_SLIDESHOW:
			cls = SlideShow.class;
			break;
		case THEME_BUTTON_DARKCLOCK:
			cls = DarkClock.class;
			break;
		case THEME_BUTTON_MUSIC:
			cls = Music.class;
			break;
		case THEME_BUTTON_HOME:
			cls = Home.class;
			break;
		}
		return cls;
	}


	public static int GetTintColor(float DimLevel)
	{
		// Builds an ARGB colour that is black with an alpha taken from a 0 to 100 percent dim
		// level. For example, 50 gives 255*0.5 = 127.5, truncated to 127, so the result is
		// 0x7F000000; 100 gives 255, which as a byte is -1, and shifting it left 24 still yields
		// 0xFF000000.
		int Color;
		int DimLevelInt = (int) (255 * (DimLevel / 100));
		byte[] colorByteArr =
		{ (byte) DimLevelInt, 0x00, 0x00, 0x00 };
		// Only the first byte is left unmasked: the 24-bit shift pushes its sign extension out of
		// the int, while the RGB bytes are masked to stay within their own 8 bits.
		Color = (colorByteArr[0] << 24) + ((colorByteArr[1] & 0xFF) << 16) + ((colorByteArr[2] & 0xFF) << 8) + (colorByteArr[3] & 0xFF);
		return Color;
	}

	public static Bitmap GetIntentImage(Context c, Intent intent)
	{
		// Any failure, such as an intent that cannot be resolved or an icon that is not a
		// BitmapDrawable, leaves bmp null, so callers get null instead of an exception.
		Bitmap bmp = null;
		try
		{
			bmp = ((BitmapDrawable) c.getPackageManager().getActivityIcon(intent)).getBitmap();
		}
		catch (Exception e)
		{
		}
		return bmp;
	}

	public static Bitmap GetThemeImage(Context c, String Theme, int Theme_Item)
	{
		// Lists the image files in the theme folder and returns the one whose name matches the
		// requested item, ignoring case; e.g. THEME_BUTTON_MUSIC looks for music.png. If no file
		// matches, a built-in drawable is used, except for THEME_MAIN_BACKGROUND, which has none
		// and stays null.
		FileList fl = new FileList(new ImageFilter(), false);
		Bitmap RetImage = null;
		BackgroundFile[] ThemeFiles;
		String path;

		try
		{
			File folder = CommonCode.GetFolder(Theme);
			path = folder.getAbsolutePath();
			ThemeFiles = fl.getBGListing(path, FileList.None, false, false);

		}
		catch (Exception e)
		{
			//When the SD card for whatever reason blows up just reset it to the default theme.
			File folder = CommonCode.GetFolder("");
			path = folder.getAbsolutePath();
			ThemeFiles = fl.getBGListing(path, FileList.None, false, false);
		}

		// A null listing skips both the file search and the built-in fallback, so the method
		// returns null.
		if (ThemeFiles != null)
		{
			for (int i = 0; i < ThemeFiles.length; i++)
			{
				if (Theme_Item == THEME_BUTTON_ALARM && ThemeFiles[i].GetFileName().equalsIgnoreCase("alarm.png"))
					RetImage = ThemeFiles[i].GetLocalImage();
				if (Theme_Item == THEME_BUTTON_SLIDESHOW && ThemeFiles[i].GetFileName().equalsIgnoreCase("slideshow.png"))
					RetImage = ThemeFiles[i].GetLocalImage();
				if (Theme_Item == THEME_BUTTON_DARKCLOCK && ThemeFiles[i].GetFileName().equalsIgnoreCase("darkclock.png"))
					RetImage = ThemeFiles[i].GetLocalImage();
				if (Theme_Item == THEME_BUTTON_MUSIC && ThemeFiles[i].GetFileName().equalsIgnoreCase("music.png"))
					RetImage = ThemeFiles[i].GetLocalImage();
				if (Theme_Item == THEME_BUTTON_HOME && ThemeFiles[i].GetFileName().equalsIgnoreCase("home.png"))
					RetImage = ThemeFiles[i].GetLocalImage();
				if (Theme_Item == THEME_MAIN_BACKGROUND && ThemeFiles[i].GetFileName().equalsIgnoreCase("background.png"))
					RetImage = ThemeFiles[i].GetLocalImage();
				if (Theme_Item == THEME_DOCK_BACKGROUND && ThemeFiles[i].GetFileName().equalsIgnoreCase("dock.png"))
					RetImage = ThemeFiles[i].GetLocalImage();
				if (Theme_Item == THEME_TABLETDOCK_BACKGROUND && ThemeFiles[i].GetFileName().equalsIgnoreCase("tabletdock.png"))
					RetImage = ThemeFiles[i].GetLocalImage();
				// Stops at the first matching file, since the name checks are exclusive and later
				// files cannot change the result.
				if (RetImage != null)
					break;
			}
			if (RetImage == null)
			{
				switch (Theme_Item)
				{
				case THEME_BUTTON_ALARM:
					RetImage = Options.GetBMPFromResource(c, R.drawable.alarm2);
					break;
				case THEME_BUTTON_SLIDESHOW:
					RetImage = Options.GetBMPFromResource(c, R.drawable.slideshow);
					break;
				case THEME_BUTTON_DARKCLOCK:
					RetImage = Options.GetBMPFromResource(c, R.drawable.lightsout);
					break;
				case THEME_BUTTON_MUSIC:
					RetImage = Options.GetBMPFromResource(c, R.drawable.music);
					break;
				case THEME_BUTTON_HOME:
					RetImage = Options.GetBMPFromResource(c, R.drawable.home);
					break;
				case THEME_DOCK_BACKGROUND:
					RetImage = Options.GetBMPFromResource(c, R.drawable.btn_back);
					break;
				case THEME_TABLETDOCK_BACKGROUND:
					RetImage = Options.GetBMPFromResource(c, R.drawable.btn_back);
					break;
				}
			}
		}
		return RetImage;
	}

	public static Bitmap GetBMPFromResource(Context c, int ResourceID)
	{
		// Decodes at full size first; only an OutOfMemoryError triggers the sampled retries below.
		Bitmap ret = null;
		int Sample = 2;
		//Falls back to sampled decoding to avoid heap issues when the
		//original image cannot be loaded.
		try
		{

			ret = BitmapFactory.decodeResource(c.getResources(), ResourceID);

		}
		catch (java.lang.OutOfMemoryError e)
		{
			//Try with a sample of 2
			while (ret == null && Sample < 10)
			{
				try
				{
					// Sample sizes 2 through 9 are tried in turn, each decoding a smaller image.
					// LoadImageSample returns null on OutOfMemoryError, so the loop moves on to
					// the next size. If every size fails, the result is null.
					ret = LoadImageSample(c, ResourceID, Sample);
					Sample++;
				}
				catch (Exception ex)
				{
					// Any other exception ends the retries, and ret is still null at that point.
					break;
				}
			}
		}

		return ret;
	}

	public static Bitmap LoadImageSample(Context c, int ResourceID, int SampleSize)
	{
		Bitmap ret = null;
		// Sizes above 10 return null without decoding, and an OutOfMemoryError while decoding also
		// returns null instead of propagating.
		if (SampleSize > 10)
		{
			ret = null;
		}
		else
		{
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = SampleSize;
			try
			{
				ret = BitmapFactory.decodeResource(c.getResources(), ResourceID, options);
			}
			catch (OutOfMemoryError ex)
			{
				ret = null;
			}
		}
		return ret;
	}

	public static int[] GetRandArray()
	{

		// Seeded with the current time in milliseconds, so calls made at different times give
		// different orders.
		Random rgen = new Random(new Date().getTime());
		int Rand[] = new int[ImageList.length];
		for (int i = 0; i < ImageList.length; i++)
			Rand[i] = i;

		// The array starts as 0 to n-1 and each position is swapped with a randomly chosen one, so
		// the result is always a permutation with each index once, e.g. {2, 0, 1} for n = 3. An
		// empty ImageList gives an empty array.
		for (int i = 0; i < ImageList.length; i++)
		{
			int RandInt = rgen.nextInt(ImageList.length);
			int temp = Rand[i];
			Rand[i] = Rand[RandInt];
			Rand[RandInt] = temp;
		}
		return Rand;
	}

	@SuppressLint("NewApi")
	public static String GetDCIMFolder()
	{
		// Uses external storage when it is mounted for read and write, otherwise the system root
		// directory, then adds the DCIM subfolder on FROYO and later. Each part ends with a slash,
		// so a file name can be appended directly.
		String path = "";

		if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED))
		{
			// We can read and write the media
			path = Environment.getExternalStorageDirectory() + "/";
		}
		else
		{
			path = Environment.getRootDirectory().getAbsolutePath() + "/";
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
		{
			path = path + Environment.DIRECTORY_DCIM + "/";
		}

		File f = new File(path);
		// If the folder does not exist the result is an empty string, which GetImageFolder then
		// returns when no folder is saved.
		if (!f.exists())
			// something is really messed up here
			path = "";

		return path;

	}

	public static Boolean StringToBoolean(String s)
	{
		// Boolean.valueOf is true only for "true" in any letter case; null and any other text give
		// false.
		Boolean b = Boolean.valueOf(s).booleanValue();
		return b;
	}

	public static String BooleanToString(Boolean b)
	{
		// Gives "true" or "false", and "null" for a null argument.
		String s = String.valueOf(b);
		return s;
	}

	public static void SetCurrLoc(final Context c, final Location loc) throws Exception
	{
		(new Thread(new Runnable()
		{

			@Override
			public void run()
			{

				// The lookup runs on a new thread, so this method returns at once and the result
				// arrives later through SetWOEID's broadcast; a null location does nothing.
				if (loc != null)
				{
					// An unchanged latitude and longitude skip the lookup, so a repeated fix at
					// the same point does not start another lookup.
					if (CurrLoc == null || loc.getLatitude() != CurrLoc.getLatitude() || loc.getLongitude() != CurrLoc.getLongitude())
					{
						// CurrLoc is set before the lookup. On failure it goes back to null, unless
						// a newer location replaced it, so the next call with the same coordinates
						// retries. The lookup uses this call's own location.
						CurrLoc = loc;
						//Need to update the WOEID before we do a weather update
						try
						{
							SetWOEID(c, new YahooGeoWS().GetWOEID(c, loc));
						}
						catch (Exception e)
						{
							if (CurrLoc == loc)
								CurrLoc = null;
						}
					}

				}
			}

		})).start();
	}

	public static void SetWOEID(Context c, String WOEID)
	{

		if (Options.WOEID != WOEID)
		{
			// The WOEID is stored before the broadcast so receivers of
			// ACTION_DESKCLOCK_LOAD_WEATHER read the new value.
			Options.WOEID = WOEID;
			Intent i = new Intent(ACTION_DESKCLOCK_LOAD_WEATHER);
			c.sendBroadcast(i);
		}
	}

	public static String GetImageFolder(Context c)
	{
		// With no saved folder the default is worked out on each call by GetDCIMFolder and may be
		// an empty string.
		String ret = GetPreference(c, "ImageFolder", GetDCIMFolder());
		return ret;

	}

	public static void SetImageFolder(Context c, String NewImageFolder)
	{
		SetPreference(c, "ImageFolder", NewImageFolder);
		// Marks the images for refresh because the source folder changed.
		ImagesForceRefresh = true;
	}

	public static String GetWeatherUnits(Context c)
	{
		String ret = GetPreference(c, "WeatherUnits", "f");
		return ret;
	}

	public static int GetWeatherUpdate(Context c)
	{
		// Read through GetStrPreference because this value is saved as a string; a non-numeric
		// saved value throws.
		int ret = GetStrPreference(c, "WeatherUpdate", 30);
		return ret;
	}

	public static int GetSmokePercent(Context c)
	{
		int ret = GetStrPreference(c, "SmokePercent", 25);
		return ret;
	}

	public static int GetFontColor(Context c)
	{
		int fc;
		// When the static FontColor is not -1 it overrides the saved preference; otherwise the
		// saved colour is used, or the cWhite resource if none was saved.
		if (FontColor != -1)
			fc = FontColor;
		else
			fc = Options.GetPreference(c, "FontColor", c.getResources().getColor(R.color.cWhite));
		return fc;
	}

	public static void SetFontColor(Context c, int FontColor)
	{

		Options.SetPreference(c, "FontColor", FontColor);
	}

	public static int GetAltFontColor(Context c)
	{
		int ret = GetPreference(c, "AltFontColor", c.getResources().getColor(R.color.cBlack));
		return ret;
	}

	public static void SetAltFontColor(Context c, int FontColor)
	{

		Options.SetPreference(c, "AltFontColor", FontColor);
	}

	public static boolean GetDynamicFontColor(Context c)
	{
		boolean ret = GetPreference(c, "DynamicFontColor", false);
		return ret;
	}

	public static int GetFontColorThreshold(Context c)
	{
		// The key differs from the method name: the threshold is stored under BrightnessThreshold,
		// with a default of 13.
		int ret = GetStrPreference(c, "BrightnessThreshold", 13);
		return ret;
	}

	public static boolean GetSilentOnDock(Context c)
	{
		boolean ret = GetPreference(c, "SilentOnDock", false);
		return ret;
	}

	public static boolean GetUseTheme(Context c)
	{
		boolean UseTheme = GetPreference(c, "UseTheme", false);
		return UseTheme;
	}

	public static boolean GetFullScreen(Context c)
	{
		boolean ret = GetPreference(c, "FullScreen", false);
		return ret;
	}

	public static String GetTheme(Context c)
	{
		// An empty name is the default; GetThemeImage passes it to CommonCode.GetFolder, the same
		// name its own fallback uses.
		String Theme = GetPreference(c, "Theme", "");
		return Theme;
	}

	public static Boolean GetMilTime(Context c)
	{
		boolean ret = GetPreference(c, "MilTime", false);
		return ret;
	}

	public static int GetBGFlipRate(Context c)
	{
		//Stored as a string preference
		int Rate = GetStrPreference(c, "BackgroundFlipRate", 10);
		return Rate;

	}

	public static int GetBGAnim(Context c)
	{
		// The default of 2 selects the zoom pair in GetAnimIn and GetAnimOut.
		return GetStrPreference(c, "BGAnim", 2);

	}

	public static int GetBGAnimIn(Context c)
	{
		return GetAnimIn(GetBGAnim(c));
	}

	public static int GetBGAnimOut(Context c)
	{
		return GetAnimOut(GetBGAnim(c));
	}

	public static int GetBGMode(Context c)
	{
		// Priority runs theme, then solid colour, then rotating images; e.g. with both UseTheme
		// and UseBGColor on, the result is SCREEN_MODE_STATIC_BACKGROUND. Rotating also needs
		// BackGroundReady, so an enabled source whose images are not ready yet gives
		// SCREEN_MODE_NO_BACKGROUND.
		int Mode = SCREEN_MODE_NO_BACKGROUND;

		if (GetUseTheme(c))
		{
			Mode = SCREEN_MODE_STATIC_BACKGROUND;
		}
		else if (GetUseBGColor(c))
			Mode = SCREEN_MODE_COLOR_BACKGROUND;
		else if ((GetBGLocalFiles(c) || GetBGFeatured(c) || GetBGPicasa(c)) && BackGroundReady)
			Mode = SCREEN_MODE_ROTATING_BACKGROUND;
		else
			Mode = SCREEN_MODE_NO_BACKGROUND;
		return Mode;
	}

	public static Boolean GetBGLocalFiles(Context c)
	{

		Boolean ret = GetPreference(c, "RotateBackgrounds", false);
		return ret;
	}

	public static Boolean GetBGFeatured(Context c)
	{
		Boolean ret = GetPreference(c, "PicasaFeatured", false);
		return ret;
	}

	public static Boolean GetBGPicasa(Context c)
	{
		Boolean ret = false;

		// The album setting counts only while the UsePicasa switch is on; with it off this returns
		// false whatever the Picasa key holds.
		if (GetUsePicasa(c))
			ret = GetPreference(c, "Picasa", false);
		return ret;
	}

	public static Boolean GetBGRotate(Context c)
	{
		// Same order as GetBGMode but without the BackGroundReady check, so it reports whether
		// rotation is configured, not whether it can start yet.
		Boolean ret = true;
		if (GetUseTheme(c))
			ret = false;
		else if (GetUseBGColor(c))
			ret = false;
		else
			ret = (GetBGLocalFiles(c) || GetBGFeatured(c) || GetBGPicasa(c));
		return ret;
	}

	public static Boolean GetSSLocalFiles(Context c)
	{
		// When none of the three slideshow sources is selected, local files are forced on, so the
		// slideshow always has a source and GetSSRotate always returns true.
		boolean ret = GetPreference(c, "SSLocalFiles", false);
		if (!(ret || GetSSFeatured(c) || GetSSPicasa(c)))
			ret = true;
		return ret;
	}

	public static Boolean GetSSFeatured(Context c)
	{
		Boolean ret = GetPreference(c, "SSFeatured", false);
		return ret;
	}

	public static Boolean GetSSRotate(Context c)
	{
		return (GetSSLocalFiles(c) || GetSSFeatured(c) || GetSSPicasa(c));
	}

	public static Boolean GetSSPicasa(Context c)
	{
		Boolean ret = false;

		if (GetUsePicasa(c))
			ret = GetPreference(c, "SSPicasa", false);
		return ret;
	}

	public static Boolean GetUsePicasa(Context c)
	{
		Boolean ret = GetPreference(c, "UsePicasa", false);
		return ret;
	}

	public static Boolean GetHighQuality(Context c)
	{
		// Defaults to true when unset.
		Boolean ret = GetPreference(c, "HighQuality", true);
		return ret;
	}

	public static int GetAlbumCount(Context c)
	{
		// Stored as an int, unlike string-backed counters such as DockCount, so it is read with
		// the int overload.
		return GetPreference(c, "PicasaAlbumCount", 0);
	}

	public static void SetAlbumCount(Context c, int AlbumCount)
	{
		SetPreference(c, "PicasaAlbumCount", AlbumCount);
	}

	public static int GetSSFlipRate(Context c)
	{
		//Stored as a string preference
		int Rate = GetStrPreference(c, "SSFlipRate", 30);
		return Rate;
	}

	public static int GetSSAnim(Context c)
	{
		// The default of 1 selects the hyperspace pair in GetAnimIn and GetAnimOut.
		return GetStrPreference(c, "SSAnim", 1);
	}

	public static int GetSSAnimIn(Context c)
	{
		return GetAnimIn(GetSSAnim(c));
	}

	public static int GetSSAnimOut(Context c)
	{
		return GetAnimOut(GetSSAnim(c));
	}

	public static int GetTimeOut(Context c)
	{
		return GetStrPreference(c, "TimeOut", 0);
	}

	public static boolean GetKeepDarkClockOn(Context c)
	{
		boolean ret = GetPreference(c, "KeepDarkClockOn", false);
		return ret;
	}

	public static int GetDarkClockFontColor(Context c)
	{
		// The default comes from the cIndiglow colour resource until SetDarkClockFontColor saves a
		// value.
		return GetPreference(c, "DarkClockFontColor", c.getResources().getColor(R.color.cIndiglow));
	}

	public static String GetPicasaUserName(Context c)
	{
		String ret = GetPreference(c, "PicasaUserName", "");
		return ret;
	}

	public static void SetPicasaUserName(Context c, String PicasaUserName)
	{
		SetPreference(c, "PicasaUserName", PicasaUserName);
	}

	public static String GetMusicPlayerURI(Context c)
	{
		String ret = GetPreference(c, "MusicPlayerURI", "");
		return ret;
	}

	public static void SetMusicPlayerURI(Context c, String MusicPlayerURI)
	{
		SetPreference(c, "MusicPlayerURI", MusicPlayerURI);
	}

	public static Boolean GetIPLoc(Context c)
	{
		Boolean ret = GetPreference(c, "IPLoc", false);
		return ret;
	}

	public static Boolean GetUseSlideShow(Context c)
	{
		Boolean ret = GetPreference(c, "UseSlideShow", false);
		return ret;
	}

	public static int GetDockCount(Context c)
	{
		return GetStrPreference(c, "DockCount", 1);
	}

	public static void SetDockCount(Context c, int DockCount)
	{
		SetStrPreference(c, "DockCount", DockCount);
	}

	public static boolean GetLaunchExit(Context c)
	{
		boolean ret = GetPreference(c, "LaunchExit", false);
		return ret;
	}

	public static void SetLaunchExitApp(Context c, String LaunchIntent)
	{
		SetPreference(c, "LaunchExitApp", LaunchIntent);

	}

	public static String GetLaunchExitApp(Context c)
	{
		return GetPreference(c, "LaunchExitApp", "");
	}

	public static String GetLaunchExitAppName(Context c)
	{
		// Turns the saved launch intent URI back into an Intent and looks up its application
		// label; an empty URI, a malformed URI or an app that is no longer installed all give an
		// empty string.
		String URI = GetLaunchExitApp(c);
		String s = "";
		if (URI.equalsIgnoreCase(""))
			s = "";
		else
		
		{
			try
			{
				Intent intent = Intent.getIntent(URI);
				ApplicationInfo ai = c.getPackageManager().getApplicationInfo(intent.getComponent().getPackageName(), intent.getFlags());
				s = c.getPackageManager().getApplicationLabel(ai).toString();
			}
			catch (URISyntaxException e)
			{

			}
			catch (PackageManager.NameNotFoundException e)
			{

			}
		}
		return s;
	}

	public static Boolean GetShowHeartBeat(Context c)
	{
		boolean ret = GetPreference(c, "HeartBeat", true);
		return ret;
	}

	public static int GetDimTimeOut(Context c)
	{
		return GetStrPreference(c, "DimTimeOut", 0);
	}

	public static float GetDimLevel(Context c)
	{
		//Stored as a fraction, returned as a percentage
		float temp = GetStrPreference(c, "DimLevel", 0.5f);
		// E.g. a stored "0.5" returns 50, the percentage scale that GetTintColor expects.
		temp = temp * 100;
		return temp;
	}

	public static void SetForceImageReload(Context c)
	{
		SetPreference(c, "ForceImageRefresh", false);
	}

	public static boolean GetVerboseLocation(Context c)
	{
		boolean ret = GetPreference(c, "VerboseLocation", false);
		return ret;
	}

	public static void SetLeftFlipperPane(Context c, int Pane)
	{
		SetPreference(c, "LeftFlipperPane", Pane);
	}

	public static int GetLeftFlipperPane(Context c)
	{
		return GetPreference(c, "LeftFlipperPane", 0);
	}

	public static void SetRightFlipperPane(Context c, int Pane)
	{
		SetPreference(c, "RightFlipperPane", Pane);
	}

	public static int GetRightFlipperPane(Context c)
	{
		// The right pane defaults to 2, while the left and dock panes default to 0.
		return GetPreference(c, "RightFlipperPane", 2);
	}

	public static void SetDockPane(Context c, int Pane)
	{
		SetPreference(c, "DockPane", Pane);
	}

	public static int GetDockPane(Context c)
	{
		return GetPreference(c, "DockPane", 0);
	}

	public static void SetGalleryIndex(Context c, int index)
	{
		SetPreference(c, "GalleryIndex", index);

	}

	public static int GetGalleryIndex(Context c)
	{
		// -1 is returned when no gallery index has been saved.
		return GetPreference(c, "GalleryIndex", -1);
	}

	public static boolean GetAutoHide(Context c)
	{
		return GetPreference(c, "AutoHideDock", false);
	}

	public static int GetAutoHideTimeOut(Context c)
	{
		return GetStrPreference(c, "AutoHideTimeOut", 0);
	}

	public static void SetStaticLocWOEID(Context c, String WOEID)
	{
		SetPreference(c, "StaticLocWOEID", WOEID);
	}

	public static String GetStaticLocWOEID(Context c)
	{
		return GetPreference(c, "StaticLocWOEID", "");
	}

	/**
	 * Gets when to use static location weather
	 * @param c context
	 * @return STATIC_WEATHER_LOC_ALWAYS returns 1 (always use static location)
	 * STATIC_WEATHER_LOC_NEVER return 0 (Never use static location)
	 * STATIC_WEATHER_LOC_NOT_FOUND return 2 (Use static location if no location is found)
	 */
	public static int GetUseStaticLoc(Context c)
	{
		int Ret;
		// Without a saved static WOEID the stored mode is ignored and NEVER is returned, e.g.
		// UseStaticLoc "1" with an empty StaticLocWOEID still gives 0.
		if (GetStaticLocWOEID(c).equalsIgnoreCase(""))
			Ret = STATIC_WEATHER_LOC_NEVER;
		else
			Ret = GetStrPreference(c, "UseStaticLoc", STATIC_WEATHER_LOC_NEVER);
		return Ret;
	}

	/**
	 * Gets what orientation to force on the activity
	 * the orientation must either be SCREEN_ORIENTATION_LANDSCAPE (0) or SCREEN_ORIENTATION_PORTRAIT (1)
	 * @param c Context
	 * @return -1 SCREEN_ORIENTATION_LANDSCAPE 0 or SCREEN_ORIENTATION_PORTRAIT 1
	 */
	public static int GetStaticOrientation(Context c)
	{
		// -1 is returned when no orientation has been saved.
		return GetStrPreference(c, "UseStaticOrientation", -1);
	}

	/**
	 * Gets how a dock button is stored.
	 * @param c Context
	 * @param ButtonNo this is the button index. Buttons must be done in order as
	 * left button is 0, then the first button to the right of the left is 1, etc..
	 * @return 0 = dock index action (default), 1 = intent, 2 = no action
	 */
	private static int GetDockButtonType(Context c, int ButtonNo)
	{
		// The type key defaults to 0 for a button that was never saved.
		return GetPreference(c, "DockButtonType" + Integer.toString(ButtonNo), 0);
	}

	private static void SetDockButtonType(Context c, int ButtonNo, int ButtonType)
	{
		SetPreference(c, "DockButtonType" + Integer.toString(ButtonNo), ButtonType);
	}

	private static DockButton GetDockButtonCMD(Context c, int ButtonNo, int Type)
	{
		DockButton Button;
		switch (Type)
		{
		// An action stores a dock index in DockButtonCMD. A missing or non-positive value gives
		// buttons 0-4 the default index ButtonNo+1; button 5 and up get no action.
		case DockButton.DOCKBUTTON_ACTION:
			int Action = GetPreference(c, "DockButtonCMD" + Integer.toString(ButtonNo), -1);
			if (Action > 0)
				Button = new DockButton(c, ButtonNo, Action);
			else if (ButtonNo < 5)
				Button = new DockButton(c, ButtonNo, ButtonNo + 1);
			else
				Button = new DockButton(c, ButtonNo);
			break;
		// An app stores an intent URI. An empty or unparseable URI gets the same default as an
		// action.
		case DockButton.DOCKBUTTON_APPLICATION:
			String URI = GetPreference(c, "DockButtonCMD" + Integer.toString(ButtonNo), "");
			if (!URI.equalsIgnoreCase(""))
			{
				try
				{
					// The stored string is the URI that SetDockButton(Context, int, Intent) wrote
					// with toURI.
					Button = new DockButton(c, ButtonNo, Intent.getIntent(URI));
				}
				catch (Exception e)
				{
					if (ButtonNo < 5)
						Button = new DockButton(c, ButtonNo, ButtonNo + 1);
					else
						Button = new DockButton(c, ButtonNo);
				}
			}
			else if (ButtonNo < 5)
				Button = new DockButton(c, ButtonNo, ButtonNo + 1);
			else
				Button = new DockButton(c, ButtonNo);

			break;
		// DOCKBUTTON_NONE and any unknown type both give a button with no action.
		case DockButton.DOCKBUTTON_NONE:
			Button = new DockButton(c, ButtonNo);
			break;
		default:
			Button = new DockButton(c, ButtonNo);
			break;
		}

		return Button;
	}

	public static void DeleteDockButton(Context c, int ButtonNo)
	{
		// Both keys are removed, so a later read sees the defaults for this index.
		DeletePreference(c, "DockButtonType" + Integer.toString(ButtonNo));
		DeletePreference(c, "DockButtonCMD" + Integer.toString(ButtonNo));
	}

	public static void DeleteDockButtons(Context c, int StartButton, int EndButton)
	{
		// EndButton is exclusive, e.g. (5, 10) removes buttons 5 to 9.
		for (int i = StartButton; i < EndButton; i++)
			DeleteDockButton(c, i);
	}

	public static DockButton GetDockButton(Context c, int ButtonNo)
	{

		int Type = GetDockButtonType(c, ButtonNo);
		DockButton Button = null;
		// The stored type defaults to 0, so this branch skips only for a negative stored type.
		if (Type >= 0)
		{
			Button = GetDockButtonCMD(c, ButtonNo, Type);
		}
		else
		{
			//Old code to fix any originally set. Will Get each and convert
			String lURI = GetPreference(c, "DockButtonIntent" + Integer.toString(ButtonNo), "");
			int lAction = GetPreference(c, "DockButtonAction" + Integer.toString(ButtonNo), -1);
			// A saved action wins over a saved URI, and a URI that fails to parse gives a button
			// with no action.
			if (lAction != -1)
				Button = new DockButton(c, ButtonNo, lAction);
			else if (!lURI.equals(""))
			{
				try
				{
					Button = new DockButton(c, ButtonNo, Intent.getIntent(lURI));
				}
				catch (Exception e)
				{
					Button = new DockButton(c, ButtonNo);
				}
			}
			if (Button == null)
			{
				Button = new DockButton(c, ButtonNo);
			}
			//Done Old Code
			Button.Save(c);
			// The old keys are deleted after the button is re-saved through Save, so they are not
			// read again.
			DeletePreference(c, "DockButtonIntent" + Integer.toString(ButtonNo));
			DeletePreference(c, "DockButtonAction" + Integer.toString(ButtonNo));

		}
		//The last fall back will be to try and set it to the next app if one exists
		//example button 0 will try to be set to button 1; buttons 5 and above get no action.
		if (Button == null)
		{
			if (ButtonNo < 5)
			{
				Button = new DockButton(c, ButtonNo, ButtonNo + 1);
				Button.Save(c);
			}
			else
				Button = new DockButton(c, ButtonNo);
		}
		return Button;
	}

	public static void SetDockButton(Context c, int ButtonNo)
	{
		// No action. The command key is removed so no stale value is read if the type changes.
		SetDockButtonType(c, ButtonNo, DockButton.DOCKBUTTON_NONE);
		DeletePreference(c, "DockButtonCMD" + Integer.toString(ButtonNo));
	}

	/**
	 * 
	 * @param c ContextWrapper
	 * @param ButtonNo The Button/Icon for the button number
	 * @param Action The dock index to launch. Where 1 is the first dock button, 2 the second, etc..
	 */
	public static void SetDockButton(Context c, int ButtonNo, int Action)
	{
		// Type and command are committed separately; for this type, GetDockButtonCMD reads the
		// command back as an int.
		SetDockButtonType(c, ButtonNo, DockButton.DOCKBUTTON_ACTION);
		SetPreference(c, "DockButtonCMD" + Integer.toString(ButtonNo), Action);

	}

	/**
	 * 
	 * @param c Context
	 * @param ButtonNo The Button/Icon for the button number
	 * @param intent The intent to save. First verify this value is not null
	 */
	public static void SetDockButton(Context c, int ButtonNo, Intent intent)
	{
		SetDockButtonType(c, ButtonNo, DockButton.DOCKBUTTON_APPLICATION);
		// toURI stores the intent as a string that Intent.getIntent parses back when the button is
		// loaded.
		SetPreference(c, "DockButtonCMD" + Integer.toString(ButtonNo), intent.toURI());
	}

	public static void LoadDockButtons(Context c)
	{
		// With the multi-dock config off, exactly five buttons are built with actions 1 to 5 and
		// no saved button is read. With it on, DockCount docks of five buttons each are loaded
		// from preferences, e.g. DockCount 2 gives buttons 0 to 9.
		ArrayList<DockButtonHolder> Holder = new ArrayList<DockButtonHolder>();
		int NumDocks = 1;
		if (!GetDockConfig(c))
		{
			//Load only one dock with the first 5 (0 to 4)
			DockButtons = new DockButton[5];
			for (int i = 0; i < 5; i++)
				DockButtons[i] = new DockButton(c, i, i + 1);
		}
		else
		{
			NumDocks = GetDockCount(c);
			DockButtons = new DockButton[NumDocks * 5];
			for (int i = 0; i < NumDocks * 5; i++)
			{
				DockButtons[i] = GetDockButton(c, i);
				if (DockButtons[i] == null)
					DockButtons[i] = new DockButton(c, i);

				// Only buttons with an action or app go into TabletDockButtons, each keeping its
				// original index.
				if (!(DockButtons[i].GetButtonType() == DockButton.DOCKBUTTON_NONE))
					Holder.add(new DockButtonHolder(c, DockButtons[i].GetIcon(), i));
			}
			try
			{
				TabletDockButtons = new DockButtonHolder[Holder.size()];
				Holder.toArray(TabletDockButtons);
			}
			catch (Exception e)
			{
				// If building the array fails, TabletDockButtons becomes null, so readers must
				// handle null as well as an empty array.
				TabletDockButtons = null;
			}

		}


	}

	public static void SaveDockButtons(Context c)
	{
		// The loop stops at the smaller of DockCount times five and the array length, so a lowered
		// DockCount saves only the leading buttons and a raised one saves no more than were
		// loaded.
		int NumDocks = GetDockCount(c);
		for (int i = 0; i < (NumDocks * 5) && i < DockButtons.length; i++)
		{
			// A null slot is filled with a new empty button so that every index up to the bound is
			// saved.
			if (DockButtons[i] == null)
				DockButtons[i] = new DockButton(c);
			// Each button is saved under its index, which is its slot once docks are added,
			// moved or removed.
			DockButtons[i].SetButtonNo(i);
			DockButtons[i].Save(c);
		}
	}
}
