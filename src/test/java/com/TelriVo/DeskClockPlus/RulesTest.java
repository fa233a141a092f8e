/*
 * Tests of rules held in Options and in small helpers, run without a screen. They cover tint
 * alpha, string preferences with fallbacks, saving ticked albums, stored dock buttons, dock save
 * size, app names and PicasaParser feeds. Every test shares the application context held in app.
 */
package com.TelriVo.DeskClockPlus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class RulesTest extends AppTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void TintAlphaFollowsDimPercent() {
		// The dim percent becomes the alpha byte of black: 0 is clear and 100 is 0xFF. 50 gives
		// 0x7F, which is 127 where 50 × 255 / 100 is 127.5, so the half is dropped.
		assertEquals(0x00000000, Options.GetTintColor(0));
		assertEquals(0x7F000000, Options.GetTintColor(50));
		assertEquals(0xFF000000, Options.GetTintColor(100));
	}

	@Test
	public void StringPreferencesParse() {
		// A decimal fraction is read as a percent, so 0.75 becomes 75; text that is not a number
		// falls back to 50.
		Options.SetPreference(app, "DimLevel", "0.75");
		assertEquals(75f, Options.GetDimLevel(app), 0.001f);
		Options.SetPreference(app, "DimLevel", "dark");
		assertEquals(50f, Options.GetDimLevel(app), 0.001f);
		// Asking for ALWAYS reads back as NEVER while no static location id is stored; once one is
		// stored, it reads back as ALWAYS.
		Options.SetStrPreference(app, "UseStaticLoc", Options.STATIC_WEATHER_LOC_ALWAYS);
		assertEquals(Options.STATIC_WEATHER_LOC_NEVER, Options.GetUseStaticLoc(app));
		Options.SetStaticLocWOEID(app, "44418");
		assertEquals(Options.STATIC_WEATHER_LOC_ALWAYS, Options.GetUseStaticLoc(app));
	}

	@Test
	public void OnlyTickedAlbumsAreSaved() {
		PicasaAlbum[] Albums = new PicasaAlbum[3];
		for (int i = 0; i < 3; i++) {
			Albums[i] = new PicasaAlbum();
			Albums[i].AlbumName = "Album" + i;
			Albums[i].AlbumID = "id" + i;
		}
		// Nothing is stored before the first save, so loading returns null rather than an empty
		// array.
		assertNull(Options.LoadPicasaAlbums(app));
		PicasaAlbumList List = new PicasaAlbumList(Albums, new String[] { "id2" });
		assertArrayEquals(new boolean[] { false, false, true }, List.GetSelected());
		// GetSelected hands back the live array, so ticking entry 0 here changes what GetAlbumList
		// returns; saved ids keep list order.
		List.GetSelected()[0] = true;
		Options.SavePicasaAlbums(app, List.GetAlbumList());
		assertArrayEquals(new String[] { "id0", "id2" }, Options.LoadPicasaAlbums(app));
	}

	@Test
	public void StoredDockButtonsFallBack() {
		// A stored type of 0 reads back as an action in slot 2 but as none in slot 7.
		Options.SetPreference(app, "DockButtonType2", 0);
		assertEquals(DockButton.DOCKBUTTON_ACTION, Options.GetDockButton(app, 2).GetButtonType());
		Options.SetPreference(app, "DockButtonType7", 0);
		assertEquals(DockButton.DOCKBUTTON_NONE, Options.GetDockButton(app, 7).GetButtonType());
		Options.SetPreference(app, "DockButtonType3", 1);
		Options.SetPreference(app, "DockButtonCMD3", "#Intent;action=x");
		assertEquals(DockButton.DOCKBUTTON_ACTION, Options.GetDockButton(app, 3).GetButtonType());
		Options.SetDockButton(app, 4, new Intent(app, Home.class));
		assertEquals(DockButton.DOCKBUTTON_APPLICATION, Options.GetDockButton(app, 4).GetButtonType());
	}

	@Test
	public void SavingKeepsToTheLoadedDock() {
		// The count is raised to 2 without loading first; loading and saving afterwards still
		// leave five buttons.
		Options.SetDockCount(app, 2);
		Options.LoadDockButtons(app);
		Options.SaveDockButtons(app);
		assertEquals(5, Options.DockButtons.length);
	}

	@Test
	public void AppWithoutIconKeepsItsName() {
		AppListHolder Gone = new AppListHolder(app, new Intent().setClassName("org.example.gone", "org.example.gone.Main"), "Gone");
		assertEquals("Gone", Gone.GetName());
	}

	@Test
	public void PicasaFeedGivesContentOrLastThumbnail() throws Exception {
		String Feed = "<feed xmlns='http://www.w3.org/2005/Atom' xmlns:media='http://search.yahoo.com/mrss/'><entry><media:group>"
			+ "<media:content url='http://x/full.png'/><media:thumbnail url='http://x/s.png'/><media:thumbnail url='http://x/m.png'/></media:group></entry></feed>";
		// With the first flag set, the content URL is used and the file is marked as a background
		// but not a slideshow image; with only the last flag set, the last thumbnail is taken
		// rather than the first.
		BackgroundFile[] Full = new PicasaParser().parse(new ByteArrayInputStream(Feed.getBytes(StandardCharsets.UTF_8)), true, true, false);
		assertEquals("http://x/full.png", Full[0].GetFile());
		assertEquals(true, Full[0].Background);
		assertEquals(false, Full[0].SlideShow);
		BackgroundFile[] Thumb = new PicasaParser().parse(new ByteArrayInputStream(Feed.getBytes(StandardCharsets.UTF_8)), false, false, true);
		assertEquals("http://x/m.png", Thumb[0].GetFile());
	}
}
