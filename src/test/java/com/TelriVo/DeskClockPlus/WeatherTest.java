/*
 * Tests the weather features in Robolectric: the settings' static-location search with several,
 * one or no matches, the weather pane in Fahrenheit and Celsius, and locating by IP address, by a
 * location provider and by postal code alone. In the locating tests, every geocoder lookup is
 * answered with the address that FeedGeocoder stored last. Search and StartWithWeather block on
 * WaitFor until background work has shown its result.
 */
package com.TelriVo.DeskClockPlus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.preference.Preference;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Applies to every test here: any Geocoder the app makes is backed by FedGeocoder.
 */
@Config(shadows = WeatherTest.FedGeocoder.class)
public class WeatherTest extends AppTest {

	/**
	 * This is the dialog shown last, so it is whichever dialog the previous step opened.
	 */
	private static AlertDialog LatestDialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/**
	 * Searches the settings' static location for Text; returns the settings screen.
	 */
	private static DeskClockPlusPrefs Search(String Text) {
		DeskClockPlusPrefs p = Robolectric.buildActivity(DeskClockPlusPrefs.class).setup().get();
		Preference StaticLoc = p.findPreference("StaticLoc");
		StaticLoc.getOnPreferenceClickListener().onPreferenceClick(StaticLoc);
		AlertDialog Entry = LatestDialog();
		((EditText) shadowOf(Entry).getView()).setText(Text);
		Entry.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// A progress dialog that has been shown and is no longer showing marks the search as
		// finished.
		WaitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && !d.isShowing()));
		return p;
	}

	/**
	 * Picks one of the two Springfields from the chooser; returns the settings screen.
	 */
	private static DeskClockPlusPrefs ChooseSpringfield(int Item) {
		// This text matches two places, so the search ends in a chooser rather than storing one at
		// once.
		DeskClockPlusPrefs p = Search("Springfield US");
		CharSequence[] Items = shadowOf(LatestDialog()).getItems();
		assertEquals(Arrays.asList("Springfield, Illinois - US", "Springfield, Missouri - US"), Arrays.asList(Items[0].toString(), Items[1].toString()));
		// Item 0 is Illinois and item 1 is Missouri, in the order asserted above.
		shadowOf(LatestDialog()).clickOnItem(Item);
		return p;
	}

	@Test
	public void StaticLocationSearchListsMatchesAndStoresChoice() {
		Options.SetStrPreference(RuntimeEnvironment.getApplication(), "UseStaticLoc", Options.STATIC_WEATHER_LOC_ALWAYS);
		DeskClockPlusPrefs p = ChooseSpringfield(1);
		assertEquals("2488183", Options.GetStaticLocWOEID(p));
		assertTrue(p.findPreference("StaticLoc").getTitle().toString().endsWith("Springfield"));
		assertTrue(p.findPreference("UseStaticLoc").isEnabled());
		ActivityController<DeskClockPlus> c = StartMain();
		WaitFor(() -> Options.CurrWeather != null && Text(WeatherPane(c.get()), R.id.Region).equals("Missouri"));
		// Paris is stored without a chooser, as its region below shows, just as the single match
		// New York is in the next test.
		Search("Paris");
		// The pause-to-resume cycle makes the running screen reload the weather for the newly
		// stored location.
		c.pause().stop().restart().start().resume();
		WaitFor(() -> Options.CurrWeather != null && Text(WeatherPane(c.get()), R.id.Region).equals("Ile-de-France"));
		ChooseSpringfield(0);
		c.pause().stop().restart().start().resume();
		WaitFor(() -> Options.CurrWeather != null && Text(WeatherPane(c.get()), R.id.Region).equals("Illinois"));
	}

	@Test
	public void StaticLocationSingleMatchStoredAtOnce() {
		DeskClockPlusPrefs p = Search("New York");
		WaitFor(() -> Options.GetStaticLocWOEID(p).equals("2459115"));
		WaitFor(() -> p.findPreference("StaticLoc").getTitle().toString().endsWith("New York, New York"));
	}

	@Test
	public void StaticLocationUnknownStoresNothing() {
		DeskClockPlusPrefs p = Search("Atlantis");
		assertEquals("", Options.GetStaticLocWOEID(p));
	}

	private static DeskClockPlus StartWithWeather() {
		DeskClockPlus a = StartMain().get();
		WaitFor(() -> Options.CurrWeather != null);
		return a;
	}

	private static View WeatherPane(DeskClockPlus a) {
		return ((MyViewFlipper) a.findViewById(R.id.RightViewFlipper)).getChildAt(2);
	}

	@Test
	public void StaticLocationWeatherFillsPane() {
		Application app = RuntimeEnvironment.getApplication();
		Options.SetStaticLocWOEID(app, "2488042");
		Options.SetStrPreference(app, "UseStaticLoc", Options.STATIC_WEATHER_LOC_ALWAYS);
		DeskClockPlus a = StartWithWeather();
		View w = WeatherPane(a);
		assertEquals("68", Text(w, R.id.Temp));
		// The text and the icon are both chosen by the condition code, giving the resources named
		// c30 and w30.
		assertEquals(a.getString(R.string.c30), Text(w, R.id.Condition));
		assertEquals("Springfield,", Text(w, R.id.City));
		assertEquals("Illinois", Text(w, R.id.Region));
		assertEquals("74", Text(w, R.id.High));
		assertEquals("55", Text(w, R.id.Low));
		assertEquals(View.VISIBLE, w.findViewById(R.id.Temp).getVisibility());
		ImageView Icon = (ImageView) w.findViewById(R.id.Weather);
		// sameAs compares size, configuration and pixels, so the pane must hold exactly the
		// decoded w30 drawable.
		assertTrue(((BitmapDrawable) Icon.getDrawable()).getBitmap().sameAs(Options.GetBMPFromResource(a, R.drawable.w30)));
		DeskClockPlusPrefs p = Robolectric.buildActivity(DeskClockPlusPrefs.class).setup().get();
		// The settings screen's lastPollDate summary must match the poll date of the weather just
		// loaded.
		assertEquals(Options.CurrWeather.getlastPollDate(), p.findPreference("lastPollDate").getSummary());
	}

	@Test
	public void CelsiusUnits() {
		Application app = RuntimeEnvironment.getApplication();
		Options.SetStaticLocWOEID(app, "2488042");
		Options.SetStrPreference(app, "UseStaticLoc", Options.STATIC_WEATHER_LOC_ALWAYS);
		Options.SetPreference(app, "WeatherUnits", "c");
		View w = WeatherPane(StartWithWeather());
		// These are 68, 74 and 55 °F rounded to Celsius: (68−32)×5/9 = 20, (74−32)×5/9 ≈ 23.3 →
		// 23, and (55−32)×5/9 ≈ 12.8 → 13.
		assertEquals("20", Text(w, R.id.Temp));
		assertEquals("23", Text(w, R.id.High));
		assertEquals("13", Text(w, R.id.Low));
	}

	/**
	 * The host's geocoder, fed by the test with the place of every location.
	 */
	@Implements(Geocoder.class)
	public static class FedGeocoder {
		/**
		 * Static, so it outlives each test; every locating test sets it through FeedGeocoder
		 * before starting the main screen.
		 */
		static Address Place;

		@Implementation
		protected List<Address> getFromLocation(double Latitude, double Longitude, int Max) {
			// Ignores the coordinates and Max, so every lookup yields the same single address.
			return Arrays.asList(Place);
		}
	}

	private static void FeedGeocoder(String Locality, String Postal) {
		FedGeocoder.Place = new Address(Locale.US);
		FedGeocoder.Place.setLocality(Locality);
		FedGeocoder.Place.setPostalCode(Postal);
	}

	@Test
	public void IPLocationFindsWeather() {
		// IPLoc makes the app locate itself by its IP address, whereas the provider test below
		// leaves it unset.
		Options.SetPreference(RuntimeEnvironment.getApplication(), "IPLoc", true);
		FeedGeocoder("Springfield", "62701");
		View w = WeatherPane(StartWithWeather());
		// These coordinates must come from the IP lookup, since the fed address carries none.
		assertEquals(39.80, Options.CurrLoc.getLatitude(), 0.001);
		assertEquals(-89.64, Options.CurrLoc.getLongitude(), 0.001);
		assertEquals("2488042", Options.WOEID);
		assertEquals("Illinois", Text(w, R.id.Region));
	}

	@Test
	public void LocationProviderFindsWeather() {
		Application app = RuntimeEnvironment.getApplication();
		FeedGeocoder("Paris", "75001");
		ActivityController<DeskClockPlus> c = StartMain();
		DeskClockPlus a = c.get();
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// Waits until the app has asked for location updates, because a location simulated earlier
		// would reach no listener.
		WaitFor(() -> Options.UpdateLoc);
		Location Here = new Location(lm.getBestProvider(new Criteria(), false));
		Here.setLatitude(48.86);
		Here.setLongitude(2.35);
		shadowOf(lm).simulateLocation(Here);
		WaitFor(() -> Options.CurrWeather != null);
		assertEquals("615702", Options.WOEID);
		assertEquals("77", Text(WeatherPane(a), R.id.Temp));
		c.pause().stop().destroy();
		// Destroying the screen must remove every location listener it registered.
		assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void PostalCodeAloneFindsWeather() {
		Options.SetPreference(RuntimeEnvironment.getApplication(), "IPLoc", true);
		// A null locality leaves only the postal code to find the place by.
		FeedGeocoder(null, "65806");
		View w = WeatherPane(StartWithWeather());
		assertEquals("2488183", Options.WOEID);
		assertEquals("Missouri", Text(w, R.id.Region));
	}
}
