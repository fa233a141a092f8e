/*
 * Exercises the background sources end to end: local folders, featured and album photo feeds, a
 * plain colour, downloaded themes and the folder browser. Each test writes settings through
 * Options before starting the main screen or a settings screen. It then polls with WaitFor until
 * the background work has published its images. Local images are copied from DATA into external
 * storage, so the app reads real files whose pixels can be compared.
 */
package com.TelriVo.DeskClockPlus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Native graphics mode decodes real bitmap pixels, which the sameAs comparisons and the
 * dark-or-light font check need.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackgroundTest extends AppTest {

	/**
	 * This path is relative to the test run's working directory.
	 */
	private static final File DATA = new File("stubs/server/data/picasa");

	/**
	 * Copies images of the server's data into a folder of the external storage.
	 */
	private static File Folder(String Name, String... Images) throws Exception {
		File Folder = new File(Environment.getExternalStorageDirectory(), Name);
		// mkdirs also creates missing parents, so a name like Pics/More nests inside Pics.
		Folder.mkdirs();
		for (String Image : Images)
			Files.copy(new File(DATA, Image).toPath(), new File(Folder, new File(Image).getName()).toPath());
		return Folder;
	}

	private static Drawable Background(DeskClockPlus a) {
		// A null drawable here means no background has been shown yet.
		return ((ImageView) ((ImageSwitcher) a.findViewById(R.id.ImgSwitcher)).getCurrentView()).getDrawable();
	}

	private static DeskClockPlus StartRotating() {
		// Set before StartMain so the main screen reads it when it is created.
		Options.SetPreference(RuntimeEnvironment.getApplication(), "RotateBackgrounds", true);
		DeskClockPlus a = StartMain().get();
		WaitFor(() -> Background(a) != null);
		assertEquals(View.VISIBLE, a.findViewById(R.id.ImgSwitcher).getVisibility());
		return a;
	}

	@Test
	public void LocalFolderImagesRotate() throws Exception {
		File Pics = Folder("Pics", "featured/sunrise.png", "featured/forest.png");
		// A non-image file that ImageFilter must skip.
		new File(Pics, "notes.txt").createNewFile();
		// forest.png moves into a subfolder, yet two images are expected below, so nested folders
		// must be scanned while notes.txt adds nothing.
		Files.move(new File(Pics, "forest.png").toPath(), Folder("Pics/More").toPath().resolve("forest.png"));
		Options.SetImageFolder(RuntimeEnvironment.getApplication(), Pics.getPath());
		DeskClockPlus a = StartRotating();
		assertEquals(2, Options.ImageList.length);
		Drawable First = Background(a);
		// Advances the looper clock ten minutes in one step so the next rotation falls due without
		// real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
		// Compared by identity: a new Drawable object means the image has switched.
		WaitFor(() -> Background(a) != First);
	}

	@Test
	public void FeaturedPhotosBecomeBackgrounds() {
		Options.SetPreference(RuntimeEnvironment.getApplication(), "PicasaFeatured", true);
		DeskClockPlus a = StartMain().get();
		WaitFor(() -> Background(a) != null);
		assertEquals(2, Options.ImageList.length);
		assertFalse(Options.ImageList[0].IsLocal());
		// Featured photos stay remote, so their files are URLs rather than local paths.
		assertTrue(Options.ImageList[0].GetFile().startsWith("http://picasaweb.google.com/data/media/featured/"));
	}

	@Test
	public void ChosenAlbumsBecomeBackgrounds() {
		Application app = RuntimeEnvironment.getApplication();
		// The user name is the account name's part before the @, as the later assert shows.
		shadowOf(AccountManager.get(app)).addAccount(new Account("alice@example.com", "com.google"));
		StartMain();
		// Waits for the main screen's background account load before the settings screen is
		// opened.
		WaitFor(() -> Options.MyAccounts != null);
		DeskClockPlusPrefs p = Robolectric.buildActivity(DeskClockPlusPrefs.class).setup().get();
		assertTrue(p.findPreference("PhotoPrefsScreen").isEnabled());
		assertEquals("alice", Options.GetPicasaUserName(p));
		Preference Albums = p.findPreference("PicasaAlbums");
		// Calls the click listener directly, as a tap on the preference would.
		Albums.getOnPreferenceClickListener().onPreferenceClick(Albums);
		// The albums' ProgressDialog is an AlertDialog with no list: wait past it to the picker.
		WaitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)
			&& shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getItems() != null);
		AlertDialog Picker = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Holidays", shadowOf(Picker).getItems()[1].toString());
		// Index 1 is the second album in the list; clicking it ticks only that album, and the
		// positive button then saves it.
		shadowOf(Picker).clickOnItem(1);
		Picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The save completes after the click, so the test waits for the count to reach 1.
		WaitFor(() -> Options.GetAlbumCount(p) == 1);
		assertEquals("http://picasaweb.google.com/data/feed/base/user/alice/albumid/Holidays", Options.LoadPicasaAlbums(p)[0]);

		Options.SetPreference(app, "UsePicasa", true);
		Options.SetPreference(app, "Picasa", true);
		// Clears the cached images and flags but not the stored preferences, so the second start
		// reloads images with the new album settings.
		ResetStatics();
		DeskClockPlus a = StartMain().get();
		WaitFor(() -> Background(a) != null);
		assertEquals(2, Options.ImageList.length);
		assertTrue(Options.ImageList[1].GetFile().endsWith("/users/alice/Holidays/hills.png"));
	}

	@Test
	public void EverySourceLoadsItsImages() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Options.SetImageFolder(app, Folder("Pics", "featured/sunrise.png", "featured/forest.png").getPath());
		for (String Key : new String[] { "RotateBackgrounds", "PicasaFeatured", "UsePicasa", "Picasa" })
			Options.SetPreference(app, Key, true);
		// Album links are PicasaAlbumURL plus the user and album parts, the same shape the picker
		// stored above.
		Options.SetPreference(app, "PicasaAlbumID0", Options.PicasaAlbumURL + "alice/albumid/Holidays");
		Options.SetPreference(app, "PicasaAlbumID1", Options.PicasaAlbumURL + "alice/albumid/Garden");
		// The count tells how many PicasaAlbumID keys are read, so it must match the two written.
		Options.SetAlbumCount(app, 2);
		StartMain();
		// Seven is the total over all enabled sources together, so a source that loads nothing
		// keeps the wait going until its 60 second limit.
		WaitFor(() -> Options.ImageList.length == 7);
	}

	@Test
	public void ColourReplacesImagesAtOnce() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Options.SetImageFolder(app, Folder("Pics", "featured/sunrise.png").getPath());
		Options.SetPreference(app, "RotateBackgrounds", true);
		ActivityController<DeskClockPlus> c = StartMain();
		WaitFor(() -> Background(c.get()) != null);
		Options.SetBGColor(app, Color.BLUE);
		DeskClockPlusPrefs p = Robolectric.buildActivity(DeskClockPlusPrefs.class).setup().get();
		CheckBoxPreference UseColour = (CheckBoxPreference) p.findPreference("UseBGColor");
		// setChecked alone does not fire the click listener, so the test calls it by hand after
		// ticking the box.
		UseColour.setChecked(true);
		UseColour.getOnPreferenceClickListener().onPreferenceClick(UseColour);
		// Cycling the main screen through pause, stop, restart and resume makes it pick up the
		// changed settings, as on returning from the settings screen.
		c.pause().stop().restart().start().resume();
		WaitFor(() -> true);
		View Main = c.get().findViewById(R.id.MainBackGround);
		assertEquals(View.VISIBLE, Main.getVisibility());
		// The background is now a plain ColorDrawable of the stored colour instead of an image.
		assertEquals(Color.BLUE, ((ColorDrawable) Main.getBackground()).getColor());
	}

	@Test
	public void SlideShowShowsFeaturedPhotos() {
		Options.SetPreference(RuntimeEnvironment.getApplication(), "SSFeatured", true);
		StartMain();
		WaitFor(() -> Options.SlideShowReady);
		// Slide show images carry Background false, so they are kept apart from the main screen's
		// backgrounds.
		assertFalse(Options.ImageList[0].Background);
		SlideShow s = Robolectric.buildActivity(SlideShow.class).setup().get();
		// The slide show screen must show a drawable from the list already loaded.
		WaitFor(() -> ((ImageView) ((ImageSwitcher) s.findViewById(R.id.ImgSwitcher)).getCurrentView()).getDrawable() != null);
	}

	/**
	 * The folder browser a settings preference opens, and its choice handed back.
	 */
	private static FolderBrowser Browse(DeskClockPlusPrefs p, String Key) {
		Preference Pref = p.findPreference(Key);
		Pref.getOnPreferenceClickListener().onPreferenceClick(Pref);
		// The preference starts the browser for a result; the intent it used is replayed here to
		// build the browser.
		Intent i = shadowOf(p).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(FolderBrowser.class, i).setup().get();
	}

	private static void Return(DeskClockPlusPrefs p, FolderBrowser b) {
		// Hands the browser's result code and intent to the settings screen as a returned activity
		// result, matched to the browser's own request intent.
		shadowOf(p).receiveResult(b.getIntent(), shadowOf(b).getResultCode(), shadowOf(b).getResultIntent());
	}

	@Test
	public void ThemeDownloadedChosenAndShown() {
		ThemeDownloader d = Robolectric.buildActivity(ThemeDownloader.class).setup().get();
		ListView Themes = (ListView) d.findViewById(R.id.ThemeList);
		WaitFor(() -> Themes.getAdapter() != null);
		assertEquals(2, Themes.getAdapter().getCount());
		// Each row's name view is found by its ThemeName tag.
		assertEquals("Night", ((TextView) Themes.getAdapter().getView(0, null, Themes).findViewWithTag("ThemeName")).getText());
		// A tap previews the theme, and the long press below downloads it.
		Themes.performItemClick(null, 0, 0);
		WaitFor(() -> ((ImageView) d.findViewById(R.id.Preview)).getDrawable() != null);
		Themes.getOnItemLongClickListener().onItemLongClick(Themes, null, 0, 0);
		File Night = CommonCode.GetFolder("Night");
		// The download counts as finished once both the home and dock images exist in the theme
		// folder.
		WaitFor(() -> new File(Night, "home.png").exists() && new File(Night, "dock.png").exists());

		DeskClockPlusPrefs p = Robolectric.buildActivity(DeskClockPlusPrefs.class).setup().get();
		FolderBrowser b = Browse(p, "Theme");
		ListView Folders = (ListView) b.findViewById(R.id.ListView);
		// In theme mode the rows show bare folder names, and the downloaded theme is the first
		// folder.
		assertEquals("Night", ((TextView) Folders.getAdapter().getView(0, null, Folders)).getText());
		// In theme mode a tap chooses, so the name rather than the path is saved.
		Folders.performItemClick(null, 0, 0);
		Return(p, b);
		assertEquals("Night", Options.GetTheme(p));

		Options.SetPreference(p, "UseTheme", true);
		DeskClockPlus a = StartMain().get();
		WaitFor(() -> true);
		ImageView Main = (ImageView) a.findViewById(R.id.MainBackGround);
		assertEquals(View.VISIBLE, Main.getVisibility());
		// sameAs compares pixels, so the shown bitmap must match the theme's background.png
		// decoded the same way.
		assertTrue(((BitmapDrawable) Main.getDrawable()).getBitmap().sameAs(new BackgroundFile(new File(Night, "background.png"), false, false).GetLocalImage()));
		assertTrue(((BitmapDrawable) ((ImageView) a.findViewById(R.id.ButtonBG)).getDrawable()).getBitmap().sameAs(new BackgroundFile(new File(Night, "dock.png"), false, false).GetLocalImage()));
		// The first dock pane's first button must carry the theme's alarm image.
		ImageButton Alarm = (ImageButton) ((MyViewFlipper) a.findViewById(R.id.ButtonFlipper)).getChildAt(0).findViewById(R.id.Button1);
		assertTrue(((BitmapDrawable) Alarm.getDrawable()).getBitmap().sameAs(new BackgroundFile(new File(Night, "alarm.png"), false, false).GetLocalImage()));
	}

	@Test
	public void ThemeListedBeforeAFailedRefreshIsSaved() {
		ActivityController<ThemeDownloader> c = Robolectric.buildActivity(ThemeDownloader.class).setup();
		ListView Themes = (ListView) c.get().findViewById(R.id.ThemeList);
		WaitFor(() -> Themes.getAdapter() != null);
		// The old port is kept so finally can restore it; port 1 makes the next HTTPS refresh
		// fail.
		String Port = System.getProperty("https.proxyPort");
		System.setProperty("https.proxyPort", "1");
		try {
			// Pausing and resuming refreshes the list, and that refresh now fails with the error
			// toast.
			c.pause().resume();
			WaitFor(() -> c.get().getString(R.string.sThemeDownloader_Error).equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			System.setProperty("https.proxyPort", Port);
		}
		// The list shown before the failed refresh remains, so index 1 can still be downloaded.
		Themes.getOnItemLongClickListener().onItemLongClick(Themes, null, 1, 1);
		File Ocean = CommonCode.GetFolder("Ocean");
		WaitFor(() -> new File(Ocean, "home.png").exists());
	}

	@Test
	public void ImageFolderChosenInBrowserIsStored() throws Exception {
		File Pics = Folder("Pics");
		DeskClockPlusPrefs p = Robolectric.buildActivity(DeskClockPlusPrefs.class).setup().get();
		FolderBrowser b = Browse(p, "ImageFolder");
		ListView Folders = (ListView) b.findViewById(R.id.ListView);
		int i = 0;
		// Scans rows until the Pics folder is found, since other storage folders may sort ahead of
		// it.
		while (!((TextView) Folders.getAdapter().getView(i, null, Folders)).getText().equals("Pics"))
			i++;
		// In plain mode a long press chooses the folder and returns its absolute path.
		Folders.getOnItemLongClickListener().onItemLongClick(Folders, null, i, i);
		Return(p, b);
		assertEquals(Pics.getPath(), Options.GetImageFolder(p));
		// Choosing a new folder must flag the image list for rebuilding.
		assertTrue(Options.ImagesForceRefresh);
	}

	private static int HourColour(String Image) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Options.SetImageFolder(app, Folder("Pics", Image).getPath());
		Options.SetPreference(app, "DynamicFontColor", true);
		// Red as the alternate colour cannot be confused with the default white.
		Options.SetAltFontColor(app, Color.RED);
		DeskClockPlus a = StartRotating();
		// The hour text of the first left pane carries the dynamic colour.
		View Left = ((MyViewFlipper) a.findViewById(R.id.LeftViewFlipper)).getChildAt(0);
		return ((TextView) Left.findViewById(R.id.Hour)).getCurrentTextColor();
	}

	@Test
	public void DynamicFontColourOnDarkBackgroundIsWhite() throws Exception {
		assertEquals(Color.WHITE, HourColour("featured/forest.png"));
	}

	@Test
	public void DynamicFontColourOnLightBackgroundIsAlternate() throws Exception {
		assertEquals(Color.RED, HourColour("users/alice/Holidays/beach.png"));
	}
}
