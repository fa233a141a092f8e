/*
 * Builds the app's settings screen from a preference XML resource and keeps app-wide state in the
 * Options class in step with what the user changes. Click and change listeners route each
 * preference key to a dialog, a child activity or a direct update of Options flags such as
 * DockReady or the image-refresh flags. Results come back through three paths. Child activities
 * report through onActivityResult. Dialogs report through handler classes and the colour listener
 * CC. Background AsyncTasks look up locations, album lists and launcher activities off the UI
 * thread, then update titles and dialogs in onPostExecute. Account-dependent photo settings stay
 * disabled until account data exists or a broadcast announces it.
 */
package com.TelriVo.DeskClockPlus;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.widget.EditText;
import android.widget.Toast;

import java.io.File;
import java.net.URISyntaxException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class DeskClockPlusPrefs extends PreferenceActivity
{
	/**
	 * Request codes for startActivityForResult. Several also serve as Pref values that tell CC
	 * which colour a chooser is editing, so the two uses must keep distinct numbers.
	 */
	private static final int FONTCOLOR = 1;
	private static final int IMAGEFOLDER = 2;
	private static final int DARKCLOCKFONTCOLOR = 3;
	private static final int THEME = 4;
	private static final int DONATE = 5;
	private static final int MUSICPICKER = 6;
	private static final int ALTFONTCOLOR = 7;
	private static final int BACKGROUNDCOLOR = 8;
	/**
	 * Dialog ids for showDialog and removeDialog. They are a separate number space from the
	 * request codes above, so equal values in the two groups do not clash.
	 */
	private static final int DIALOG_PLEASEWAIT = 0;
	private static final int DIALOG_ALBUMSLOADING = 1;
	private static final int DIALOG_ALBUMPICKER = 2;
	private static final int DIALOG_LOCATIONENTRY = 3;
	private static final int DIALOG_LOCATIONCHOOSER = 4;
	private static final int DIALOG_COLORMAIN = 5;
	private static final int DIALOG_COLORALT = 6;
	private static final int DIALOG_COLORDARK = 7;
	private static final int DIALOG_COLORPICKER = 8;
	private static final int DIALOG_MUSIC = 9;
	private static final int DIALOG_PICASAUSERNAMES = 10;
	private static final int DIALOG_COLORBACKGROUND = 11;
	
	/**
	 * Records which colour is being edited. It is set before a colour dialog opens and read later
	 * by CC and by the picker case in onCreateDialog, so it must be assigned before showDialog.
	 */
	private int Pref;
	/**
	 * Holds the dialog most recently built by onCreateDialog. CloseDialog dismisses this object
	 * rather than looking one up by id.
	 */
	private Dialog _Dialog = null;
	/**
	 * Starts as a never-executed task, so the RUNNING check before the first real music selection
	 * finds it in PENDING state and skips cancel.
	 */
	private SetMusicAppTask _smaTask = new SetMusicAppTask(new Intent());
	/**
	 * Stays empty until the unlock prompt accepts input. It is then passed to the Unlocker
	 * activity as an extra.
	 */
	private String _Password = "";
	private BroadcastReceiver _DeskDockPrefReceiver;
	/**
	 * Kept as a field because the preference is removed from the screen at startup and has to be
	 * re-added from this reference after unlocking.
	 */
	private Preference _Hidden;
	
	/**
	 * Written by GetLocationsTask on its worker thread and read on the UI thread by the location
	 * chooser and its click handler. It is set back to null once a choice is made.
	 */
	private LocationInfo[] _Locs = null;
	/**
	 * Filled by GetAlbumsTask. The album picker dialog cannot be built while it is null.
	 */
	private PicasaAlbumList _MyAlbums = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The orientation request and the preference inflation follow this call, because an
		// Activity requires super.onCreate first.
		super.onCreate(savedInstanceState);
		
		//Set Orientation...
		super.setRequestedOrientation(Options.GetStaticOrientation(getBaseContext()));
		
		CommonCode.GetFolder("");
		
		// Every findPreference call below depends on this inflation. A key missing from the XML
		// would make the matching line throw a NullPointerException.
		addPreferencesFromResource(R.xml.pref_screen);
		
		((CheckBoxPreference)findPreference("CurrDockStatus")).setChecked(Options.IsDocked);
		
		// Click listeners are attached to launch dialogs or activities, or to set flags. The
		// change listeners further down can veto or react to a value before it is stored.
		findPreference("FontColor").setOnPreferenceClickListener(onPreferenceClick);
		findPreference("AltFontColor").setOnPreferenceClickListener(onPreferenceClick);
		findPreference("AboutTheme").setOnPreferenceClickListener(onPreferenceClick);
		findPreference("ThemeDownloader").setOnPreferenceClickListener(onPreferenceClick);
		findPreference("UseTheme").setOnPreferenceClickListener(onPreferenceClick);
		findPreference("Theme").setOnPreferenceClickListener(onPreferenceClick);
		findPreference("PicasaUserName").setOnPreferenceClickListener(onPreferenceClick);
		findPreference("PicasaAlbums").setOnPreferenceClickListener(onPreferenceClick);
		findPreference("ImageFolder").setOnPreferenceClickListener(onPreferenceClick);
		findPreference("DarkClockFontColor").setOnPreferenceClickListener(onPreferenceClick);
		findPreference("UseBGColor").setOnPreferenceClickListener(onPreferenceClick);
		findPreference("BGColor").setOnPreferenceClickListener(onPreferenceClick);
		findPreference("Donate").setOnPreferenceClickListener(onPreferenceClick);
		findPreference("DockConfig").setOnPreferenceClickListener(onPreferenceClick);
		findPreference("RotateBackgrounds").setOnPreferenceClickListener(onPreferenceClick);
		findPreference("PicasaFeatured").setOnPreferenceClickListener(onPreferenceClick);
		findPreference("Picasa").setOnPreferenceClickListener(onPreferenceClick);
		findPreference("SSLocalFiles").setOnPreferenceClickListener(onPreferenceClick);
		findPreference("SSFeatured").setOnPreferenceClickListener(onPreferenceClick);
		findPreference("SSPicasa").setOnPreferenceClickListener(onPreferenceClick);
		findPreference("MusicPlayerURI").setOnPreferenceClickListener(onPreferenceClick);
		findPreference("ForceImageRefresh").setOnPreferenceClickListener(onPreferenceClick);
		findPreference("Translate_Help").setOnPreferenceClickListener(onPreferenceClick);
		findPreference("Support").setOnPreferenceClickListener(onPreferenceClick);
		findPreference("StaticLoc").setOnPreferenceClickListener(onPreferenceClick);
		findPreference("LaunchExitApp").setOnPreferenceClickListener(onPreferenceClick);
    	
		findPreference("DockCount").setOnPreferenceChangeListener(onPreferenceChange);
		findPreference("UseTheme").setOnPreferenceChangeListener(onPreferenceChange);
		findPreference("TabletDock").setOnPreferenceChangeListener(onPreferenceChange);
		findPreference("WeatherUnits").setOnPreferenceChangeListener(onPreferenceChange);
		findPreference("WeatherUpdate").setOnPreferenceChangeListener(onPreferenceChange);
		findPreference("StaticLoc").setOnPreferenceChangeListener(onPreferenceChange);
		findPreference("UseStaticLoc").setOnPreferenceChangeListener(onPreferenceChange);
		findPreference("IPLoc").setOnPreferenceChangeListener(onPreferenceChange);
		findPreference("DynamicFontColor").setOnPreferenceChangeListener(onPreferenceChange);
		findPreference("LaunchExitApp").setOnPreferenceChangeListener(onPreferenceChange);
		
		findPreference("UseBGColor").setOnPreferenceChangeListener(onPreferenceChange);
		findPreference("UsePicasa").setOnPreferenceChangeListener(onPreferenceChange);
		
		// Starts the background lookup that titles the static-location preference. It also enables
		// UseStaticLoc only if a location id is already saved.
		UpdateUseStaticLoc();
		
		String LaunchExitApp = Options.GetLaunchExitAppName(getBaseContext());
		
		// An empty saved name falls back to the generic title string, so the preference is never
		// left with a blank title.
		if(LaunchExitApp.equalsIgnoreCase(""))
		{
			LaunchExitApp = getString(R.string.LaunchExitApp_Title);
		}
		
		findPreference("LaunchExitApp").setTitle(LaunchExitApp);
		findPreference("About").setTitle(getString(R.string.sAppName) + " " + getString(R.string.app_version));
		
		// Weather data exists only after a poll has run. Otherwise the poll-date summaries keep
		// their XML defaults.
		if(Options.CurrWeather != null)
		{
			findPreference("lastPollDate").setSummary(Options.CurrWeather.getlastPollDate());
			findPreference("lastBuildDate").setSummary(Options.CurrWeather.getlastBuildDate());
		}
		
		//Hidden Preference, after 5 clicks, prompt for the password...
		findPreference("About").setOnPreferenceClickListener(onHiddenPreferenceClick);
		// Wires the Hidden preference's click listener and then removes it from the screen. It
		// becomes visible only after the unlock prompt reached through the About preference
		// succeeds.
		_Hidden = findPreference("Hidden");
		_Hidden.setOnPreferenceClickListener(onPreferenceClick);
		getPreferenceScreen().removePreference(_Hidden);
		
		// A saved URI is parsed back into an Intent to look up the app label. A malformed URI is
		// only printed, so the preference keeps its XML title.
		if(Options.GetMusicPlayerURI(getBaseContext()).equalsIgnoreCase("") == false)
		{
			//Set Title of Preference
			try { findPreference("MusicPlayerURI").setTitle("Music Button - " +GetName(Intent.getIntent(Options.GetMusicPlayerURI(getBaseContext())))); } 
			catch (URISyntaxException e) { e.printStackTrace(); }
		}
		
		if(Options.GetTheme(getBaseContext()).equalsIgnoreCase("") == false)
		{
			findPreference("Theme").setTitle("Theme - " + Options.GetTheme(getBaseContext()));
		}
		
		// MyAccounts is null until accounts have been loaded elsewhere. In that case the photo
		// screen is disabled and the receiver waits for the broadcast that calls SetupAccountInfo.
		if(Options.MyAccounts != null)
		{
    		SetupAccountInfo();
    	}
    	else
    	{
    		//Disable Photo Preferences until the AccountsLoaded message arrives
    		((PreferenceScreen)findPreference("PhotoPrefsScreen")).setEnabled(false);
    		
    		//Register Receiver.
    		RegisterReceiver();
    	}
		
		// The enabled states of the background and photo-source preferences are applied from the
		// stored flags, so they match saved settings on first display.
		UpdatePrefScreen(Options.GetUseBGColor(getBaseContext()), Options.GetUsePicasa(getBaseContext()));
		
	}
	
    @Override
	public void onRestart()
    {
		super.onRestart();
		// Re-applies enabled states on return from child activities such as DockConfig, whose
		// changes may affect this screen.
		UpdatePrefScreen(Options.GetUseBGColor(getBaseContext()), Options.GetUsePicasa(getBaseContext()));
		// The accounts receiver is dropped at onStop: accounts loaded meanwhile are set up now,
		// else the screen waits for them again.
		if (!findPreference("PhotoPrefsScreen").isEnabled()) {
			if (Options.MyAccounts != null)
				SetupAccountInfo();
			else
				RegisterReceiver();
		}
	}
    
    /**
     * Each key is tested in turn. Returning true lets the preference store newValue, while
     * returning false rejects it.
     */
    Preference.OnPreferenceChangeListener onPreferenceChange = new Preference.OnPreferenceChangeListener()
	{	
		public boolean onPreferenceChange(Preference preference, Object newValue)
		{
			if(preference.getKey().equalsIgnoreCase("DockCount"))
			{
				DockButton[] Temp;
				// Each dock holds five buttons, so the button count is the chosen dock count times
				// five. For example, newValue "2" gives 10 buttons. A value that does not parse as
				// an integer throws here.
				int ButtonCount = Integer.parseInt(newValue.toString()) * 5;

				Options.SetDockCount(getBaseContext(), Integer.parseInt(newValue.toString()));
				
				Temp = new DockButton[ButtonCount];
				
				// Growing copies every existing button and fills the new slots with fresh
				// DockButton objects. For example, going from 5 to 10 keeps buttons 0 to 4 and
				// creates buttons 5 to 9.
				if(ButtonCount > Options.DockButtons.length)
				{
					System.arraycopy(Options.DockButtons, 0, Temp, 0, Options.DockButtons.length);
					for(int i=Options.DockButtons.length;i<ButtonCount;i++)
					{
						Temp[i] = new DockButton(getBaseContext());
					}
				}
				
				// Shrinking keeps only the first ButtonCount buttons. For example, going from 15
				// to 10 drops buttons 10 to 14.
				if(ButtonCount < Options.DockButtons.length)
				{
					System.arraycopy(Options.DockButtons, 0, Temp, 0, ButtonCount);
				}
				// With an unchanged count there is nothing to save, so the change is rejected and
				// the dock arrays are left as they are.
				if(ButtonCount == Options.DockButtons.length)
				{
					return false;
				}
				
				//Save Docks
				Options.DockButtons = new DockButton[Temp.length];
				// A new array is built and filled instead of assigning Temp, so
				// Options.DockButtons gets an array sized exactly to the new count.
				System.arraycopy(Temp, 0, Options.DockButtons, 0, Temp.length);
				
				//Save to File
				Options.SaveDockButtons(getBaseContext());
				// Clearing DockReady tells the dock display that its buttons changed and must be
				// set up again.
				Options.DockReady = false;
			}
			
			if(preference.getKey().equalsIgnoreCase("UseTheme"))
			{
				Options.DockReady = false;
			}
			
			// Units, update interval and the location options all affect weather lookups. Each
			// change discards cached location and weather data so the next poll starts over.
			if(preference.getKey().equalsIgnoreCase("WeatherUnits")){
				ClearLocationInfo();
			}
			
			if(preference.getKey().equalsIgnoreCase("WeatherUpdate")){
				ClearLocationInfo();
			}
			
			if(preference.getKey().equalsIgnoreCase("StaticLoc")){
				ClearLocationInfo();
			}
			
			if(preference.getKey().equalsIgnoreCase("UseStaticLoc")){
				ClearLocationInfo();
			}

			if(preference.getKey().equalsIgnoreCase("IPLoc")){
				ClearLocationInfo();
			}
			
			if(preference.getKey().equalsIgnoreCase("DynamicFontColor")){
				// The -1 font colour appears to act as a "not yet resolved" marker, so the colour
				// is worked out again under the new dynamic setting.
				Options.FontColor = -1;
			}
			
			if(preference.getKey().equalsIgnoreCase("LaunchExitApp")){
				findPreference("LaunchExitApp").setTitle(Options.GetLaunchExitAppName(getBaseContext()));
			}
			
			if(preference.getKey().equalsIgnoreCase("TabletDock")){
				Options.DockReady = false;
			}
			
			if(preference.getKey().equalsIgnoreCase("UseBGColor")){
				// Change listeners run before the new value is stored, so the stored flag is
				// inverted to pass the value about to take effect. For example, stored false plus
				// a click means true is being set, which disables the image-rotation options.
				UpdatePrefScreen(!Options.GetUseBGColor(getBaseContext()), Options.GetUsePicasa(getBaseContext()));
			}
			
			if(preference.getKey().equalsIgnoreCase("UsePicasa")){
				UpdatePrefScreen(Options.GetUseBGColor(getBaseContext()), !Options.GetUsePicasa(getBaseContext()));
			}
			
			return true;
		}
	};
    
    /**
     * A click listener fires after a checkbox has already toggled and stored its new state.
     * Branches are separate ifs rather than else-ifs, but each key matches only one of them.
     */
    Preference.OnPreferenceClickListener onPreferenceClick = new Preference.OnPreferenceClickListener()
	{
		public boolean onPreferenceClick(Preference preference)
		{
			if(preference.getKey().equalsIgnoreCase("FontColor")){
				Pref = FONTCOLOR;
				showDialog(DIALOG_COLORMAIN);
			}
			
			if(preference.getKey().equalsIgnoreCase("AltFontColor")){
				Pref = ALTFONTCOLOR;
				showDialog(DIALOG_COLORALT);
			}
			
			if(preference.getKey().equalsIgnoreCase("PicasaUserName")){
				showDialog(DIALOG_PICASAUSERNAMES);
			}
			
			if(preference.getKey().equalsIgnoreCase("PicasaAlbums")){
				// The loading dialog is shown first. GetAlbumsTask closes it in onPostExecute and
				// then opens the album picker.
				showDialog(DIALOG_ALBUMSLOADING);
				GetAlbumsTask gaTask = new GetAlbumsTask();
				gaTask.execute();
			}
			
			if(preference.getKey().equalsIgnoreCase("ImageFolder")){
				Intent mainIntent = new Intent(preference.getContext(), FolderBrowser.class);
				startActivityForResult(mainIntent, IMAGEFOLDER);
			}
        	
			if(preference.getKey().equalsIgnoreCase("AboutTheme")){
				Intent mainIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://themes-site.example/p/desk-clock-plus-themes.html"));  
				// A negative request code makes startActivityForResult behave like startActivity,
				// so no result comes back for this browser launch.
				startActivityForResult(mainIntent, -1);
			}
        	
			if(preference.getKey().equalsIgnoreCase("UseTheme")){
				// The checkbox has already toggled, so false here means theming was just turned
				// off. The saved theme is then cleared and the title reset.
				if(Options.GetUseTheme(preference.getContext()) == false){
					Options.SetTheme(preference.getContext(), "");
	    			findPreference("Theme").setTitle("Theme - ");
				}else{
					//Reset FontColor
					Options.FontColor = -1;
				}
			}
        	
			if(preference.getKey().equalsIgnoreCase("ThemeDownloader")){
				Intent mainIntent = new Intent(preference.getContext(), ThemeDownloader.class);
				startActivityForResult(mainIntent, THEME);
			}
        	
			if(preference.getKey().equalsIgnoreCase("Theme")){
				Intent mainIntent = new Intent(preference.getContext(), FolderBrowser.class);
				mainIntent.putExtra("ThemeBrowser", true);
				startActivityForResult(mainIntent, THEME);
			}
			
			if(preference.getKey().equalsIgnoreCase("DarkClockFontColor")){
				Pref = DARKCLOCKFONTCOLOR;
				showDialog(DIALOG_COLORDARK);
			}
			
			// Key matching ignores case, so this matches the preference registered as BGColor.
			if(preference.getKey().equalsIgnoreCase("BGCOLOR")){
				Pref = BACKGROUNDCOLOR;
				showDialog(DIALOG_COLORBACKGROUND);
			}
			
			if(preference.getKey().equalsIgnoreCase("Donate")){
				Intent mainIntent = new Intent(preference.getContext(), Donate.class);
				startActivityForResult(mainIntent, DONATE);
			}
        	
			if(preference.getKey().equalsIgnoreCase("RotateBackgrounds")){
				// Each of these image-source toggles forces an image refresh, because the set of
				// images to show has changed.
				SetForceCheck();
			}
			if(preference.getKey().equalsIgnoreCase("PicasaFeatured")){
				SetForceCheck();
			}
			if(preference.getKey().equalsIgnoreCase("Picasa")){
				SetForceCheck();
			}
			if(preference.getKey().equalsIgnoreCase("SSLocalFiles")){
				SetForceCheck();
			}
			if(preference.getKey().equalsIgnoreCase("SSFeatured")){
				SetForceCheck();
			}
			if(preference.getKey().equalsIgnoreCase("SSPicasa")){
				SetForceCheck();
			}
			if(preference.getKey().equalsIgnoreCase("UseBGColor")){
				SetForceCheck();
			}
        	
			if(preference.getKey().equalsIgnoreCase("MusicPlayerURI")){
				MusicChooserER2();
			}
			
			if(preference.getKey().equalsIgnoreCase("ForceImageRefresh"))
			{
				CheckBoxPreference cbp = ((CheckBoxPreference)findPreference("ForceImageRefresh"));
				
				//If it is true, refresh images
				if(cbp.isChecked())
				{
					Options.ImagesForceRefresh = true;
				}
				else
				{
					Options.ImagesForceRefresh = false;
				}
			}
			
			if(preference.getKey().equalsIgnoreCase("DockConfig")){
				Intent mainIntent = new Intent(preference.getContext(), DockConfig.class);
				startActivity(mainIntent);
				// DockReady is cleared when the configuration activity starts, so the dock is
				// rebuilt when the clock screen returns.
				Options.DockReady = false;
			}
			
			if(preference.getKey().equalsIgnoreCase("LaunchExitApp")){
				Intent mainIntent = new Intent(preference.getContext(), AppList.class);
				// Passes the button number that AppList should assign the chosen app to, taken
				// from Options.LaunchAppBtn.
				mainIntent.putExtra("ButtonNo", Options.LaunchAppBtn);
				startActivity(mainIntent);
			}
			
			if(preference.getKey().equalsIgnoreCase("Translate_Help")){
				Intent mainIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://goo.gl/mNeqO"));  
				startActivityForResult(mainIntent, -1);
			}
			
			if(preference.getKey().equalsIgnoreCase("Support")){
				Intent mainIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://goo.gl/0DJbs"));  
				startActivityForResult(mainIntent, -1);
			}
			
			if(preference.getKey().equalsIgnoreCase("StaticLoc")){
				showDialog(DIALOG_LOCATIONENTRY);
			}
			
			if(preference.getKey().equalsIgnoreCase("Hidden")){
				Intent mainIntent = new Intent(preference.getContext(), Unlocker.class);
				mainIntent.putExtra("PassWord", _Password);
				startActivity(mainIntent);
			}

			return true;
		}
	};
	
	/**
	 * The counter lives in this listener instance, so it persists across clicks for as long as the
	 * activity does. The sixth click opens the prompt: clicks one to five raise it from 0 to 5,
	 * and the sixth sees 5, resets it to 0 and shows the dialog.
	 */
	Preference.OnPreferenceClickListener onHiddenPreferenceClick = new Preference.OnPreferenceClickListener(){
		private int _ClickCount = 0;
		@Override
		public boolean onPreferenceClick(Preference preference){
			if(_ClickCount < 5){
				_ClickCount++;
			}else{
				_ClickCount = 0;
				AlertDialog.Builder alert = new AlertDialog.Builder(preference.getContext());

				alert.setTitle("Unlocker");
				alert.setMessage("Enter Password:");

				// Set an EditText view to get user input 
				final EditText input = new EditText(preference.getContext());
				alert.setView(input);

				alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// Only a matching entry (compared without regard to case) stores the password
					// and re-adds the Hidden preference. Any other entry closes the dialog with no
					// effect.
					String value = input.getText().toString();
					if(value.equalsIgnoreCase("NUFC")){
						_Password = value;
						getPreferenceScreen().addPreference(_Hidden);
					}
				}
				});

				alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Canceled.
				  }
				});

				alert.show();
			}
			return true;
		}
	};
    
	@Override
	public void onStop() {
    	// The receiver is unregistered and nulled here, so a later stop does not unregister it
    	// twice. onRestart decides whether to register a new one.
    	super.onStop();
    	
    	if(_DeskDockPrefReceiver != null)
    	{
    		unregisterReceiver(_DeskDockPrefReceiver);
    		_DeskDockPrefReceiver = null;
    	}
    	
    	//Force Image Load when returning to DeskClock Screen
    	Options.SetForceImageReload(getBaseContext());
    }
	
	/**
	 * showDialog calls this only once per id and reuses the cached dialog after that. Any dialog
	 * whose contents depend on current state is therefore removed with removeDialog before it is
	 * shown again.
	 */
	protected Dialog onCreateDialog(int id) {
        CharSequence[] OptColorItems = {getResources().getString(R.string.sWhite), getResources().getString(R.string.sBlack), getResources().getString(R.string.sCustom)};
        // -999 marks that no colour case matched. The colour cases replace it, which makes the
        // code after the switch build the white, black or custom chooser. Ids that match nothing
        // return null.
        int defaultcolor = -999;
        Dialog Dialog = null;
        
        switch (id){
        case DIALOG_PLEASEWAIT:
        	_Dialog = new ProgressDialog(this);
            ((ProgressDialog)_Dialog).setMessage(getResources().getString(R.string.sPleaseWaitDialog));
            ((ProgressDialog)_Dialog).setIndeterminate(true);
            _Dialog.setCancelable(false);
            return _Dialog;
        	
        case DIALOG_ALBUMSLOADING:
        	_Dialog = new ProgressDialog(this);
            ((ProgressDialog)_Dialog).setMessage(getResources().getString(R.string.sAlbums_Loading));
            ((ProgressDialog)_Dialog).setIndeterminate(true);
            _Dialog.setCancelable(false);
            return _Dialog;
            
         case DIALOG_ALBUMPICKER:
        	 // Returns null while no album list has loaded, which gives showDialog no dialog to
        	 // display.
        	 if(_MyAlbums != null)
        	 {
	        	 _Dialog = new AlertDialog.Builder(this)
	             .setTitle(getResources().getString(R.string.sAlbums_Title))  
	             .setMultiChoiceItems(_MyAlbums.GetAlbumNames(), _MyAlbums.GetSelected(), new DialogSelectionClickHandler())
	             .setPositiveButton(getResources().getString(R.string.sOK), new DialogButtonClickHandler())  
	             .create();
	             
	            return _Dialog;
        	 }
        	 return null;
        	 
        case DIALOG_LOCATIONENTRY:
        	
	        // Set an EditText view to get user input 
	        final EditText input = new EditText(this);
	      
	        AlertDialog.Builder sDialog = new AlertDialog.Builder(this)
	        .setTitle(getString(R.string.StatLoc_Title))
	        .setMessage(getString(R.string.StatLoc_Msg))
	        .setView(input)
	        .setPositiveButton(getResources().getString(R.string.sOK), new DialogInterface.OnClickListener() {
	        	public void onClick(DialogInterface dialog, int whichButton) {
	        		// Spaces are replaced with %20 so the typed place name can go into the lookup
	        		// query. For example, "New York" becomes "New%20York".
	        		String value = input.getText().toString().trim().replaceAll(" ", "%20");
	        		// The wait dialog is shown before the task starts. GetLocationsTask dismisses
	        		// it in onPostExecute.
	        		showDialog(DIALOG_PLEASEWAIT);
	        		GetLocationsTask glTask = new GetLocationsTask(value);
	        		glTask.execute(new String[] {});
	        	}
	        })
	        .setNegativeButton(getResources().getString(R.string.sCancel), new DialogInterface.OnClickListener() {
	        	public void onClick(DialogInterface dialog, int whichButton) {
	        	}
	        });
	        
	        _Dialog = sDialog.create();
        	return _Dialog;
        	
        case DIALOG_LOCATIONCHOOSER:
        	
        	// Starts as an empty array, so the chooser can still be built when no locations are
        	// held.
        	CharSequence[] items = new CharSequence[0];
        	
        	if(_Locs != null)
        	{
        		items = new CharSequence[_Locs.length];
            
	            for(int i=0;i<_Locs.length;i++)
	            {
	            	// Each row reads as "place, state - country code", in the same order as _Locs,
	            	// so the clicked index maps straight back to its LocationInfo.
	            	items[i] = _Locs[i].Location + ", " + _Locs[i].State + " - " + _Locs[i].CountryCode;
	            }
        	}
            
            _Dialog = new AlertDialog.Builder(this)
            .setTitle(getResources().getString(R.string.sLocations))
            .setItems(items, new DialogLocationClickHandler())
            .create();
        	
        	return _Dialog;
        	
        case DIALOG_COLORMAIN:
        	defaultcolor = Options.GetFontColor(this);
        	break;
        	
        case DIALOG_COLORALT:
        	defaultcolor = Options.GetAltFontColor(this);
        	break;
        	
        case DIALOG_COLORDARK:
        	defaultcolor = Options.GetDarkClockFontColor(this);
        	break;
        	
        case DIALOG_COLORPICKER:
        	// Starts at the colour being edited, which Pref names.
        	ColorPickerDialog CPD = new ColorPickerDialog(this, CC, Pref == ALTFONTCOLOR ? Options.GetAltFontColor(this)
        			: Pref == DARKCLOCKFONTCOLOR ? Options.GetDarkClockFontColor(this) : Pref == BACKGROUNDCOLOR ? Options.GetBGColor(this) : Options.GetFontColor(this)); 
            _Dialog = CPD;
            return _Dialog;
            
        case DIALOG_MUSIC:
        	Intent[] OptIntent = GetIntents("audio/mp3");
            
            CharSequence[] OptMusicItems = new CharSequence[OptIntent.length];
            for(int i=0;i<OptIntent.length;i++){
            // Row i shows the label of OptIntent[i], so the click index selects the matching
            // intent.
            OptMusicItems[i] = GetName(OptIntent[i]);
        }
            
        	 AlertDialog.Builder builder = new AlertDialog.Builder(this);
        	 builder.setTitle(getResources().getString(R.string.sPickApplication));
        	 builder.setItems(OptMusicItems, new DialogInterface.OnClickListener() {
    			    public void onClick(DialogInterface dialog, int item) {
    			    	findPreference("MusicPlayerURI").setTitle(getBaseContext().getResources().getString(R.string.sMusicButton) + " - " + GetName(OptIntent[item]));
    			    	// Any earlier selection still running is cancelled before a new task
    			    	// replaces the field. The cancelled task then skips its save in
    			    	// onPostExecute.
    			    	if(_smaTask.getStatus() == AsyncTask.Status.RUNNING){_smaTask.cancel(true);}
    			        _smaTask = new SetMusicAppTask(OptIntent[item]);
    			        _smaTask.execute();
    			    }
    			});
        	 
        	 _Dialog = builder.create();
        	return _Dialog;
        	
        case DIALOG_PICASAUSERNAMES:
        	// MyAccounts must be non-null here. This dialog is reached only through the
        	// PicasaUserName preference, which sits in the photo screen that stays disabled until
        	// accounts are set up.
        	CharSequence[] itemsA = new CharSequence[Options.MyAccounts.length];
            
            for(int i=0;i<Options.MyAccounts.length;i++)
            {
            	itemsA[i] = Options.MyAccounts[i].GetUserName();
            }
            
            _Dialog = new AlertDialog.Builder(this)
            .setTitle(getResources().getString(R.string.Picasa_Account_Title))
            .setItems(itemsA, new DialogAccountClickHandler())
            .create();
            return _Dialog;
            
        case DIALOG_COLORBACKGROUND:
        	defaultcolor = Options.GetBGColor(this);
        	break;
        }
        
        // One chooser is shared by all four colour targets. CC applies the choice to whichever
        // colour Pref names.
        if(defaultcolor != -999)
        {
	        AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getResources().getString(R.string.sChooseColor));
			builder.setItems(OptColorItems, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					switch(item){
					case 0:
						// White and black are read from colour resources and applied at once,
						// without opening the full picker.
						CC.colorChanged(getBaseContext().getResources().getColor(R.color.cWhite)); 
						break;
					case 1:
						CC.colorChanged(getBaseContext().getResources().getColor(R.color.cBlack)); 
						break;
					case 2:
						// The chooser is removed before the picker opens. Otherwise showDialog
						// would reuse the cached chooser on the next click. The picker is rebuilt
						// too, to start at the colour being edited.
						CloseDialog(id);
						removeDialog(DIALOG_COLORPICKER);
						showDialog(DIALOG_COLORPICKER);
						break;
					}
				}
			});
			
			_Dialog = builder.create();
        	Dialog = _Dialog;
        }
        
		return Dialog;
    }
	
	/**
	 * Dismisses the dialog held in _Dialog and drops the cached dialog for the given id, so the
	 * next showDialog for that id builds it again.
	 */
	public void CloseDialog(int Dialog)
	{
		_Dialog.dismiss();
		removeDialog(Dialog);
	}
	
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
    	super.onActivityResult(reqCode, resultCode, data);
    	
        // Cancelled or failed child activities return other result codes and are ignored.
        if (resultCode == RESULT_OK) {
			switch(reqCode){
			case MUSICPICKER:
				// The activity picker returns an Intent naming the chosen component. Its package
				// and class are used to build a launcher-style intent.
				String Package = data.getComponent().getPackageName();
				String ClassName = data.getComponent().getClassName();
				
				Intent i = GetIntent(Package, ClassName);
				
				// As with the music dialog, a running task is cancelled so only the newest choice
				// is saved.
				if(_smaTask.getStatus() == AsyncTask.Status.RUNNING){_smaTask.cancel(true);}
		    	_smaTask = new SetMusicAppTask(i);
		    	_smaTask.execute(new String[] {});
		    	Options.DockReady = false;
		    	break;
			case IMAGEFOLDER:
        		// The folder browser returns its choice as the "Folder" extra. The theme case
        		// reads the same extra because it uses the same browser.
        		String ImageFolder = data.getExtras().getString("Folder");
        		Options.SetImageFolder(this, ImageFolder);
        		break;
			case THEME:
				String Theme = data.getExtras().getString("Folder");
				Options.SetTheme(this, Theme);
				Preference ThemePref = findPreference("Theme");
    			ThemePref.setTitle("Theme - " + Theme);
    			Options.DockReady = false;
    			break;
			}
        	
        }
    }
    
    /**
     * The ForceImageRefresh box is checked and then disabled, so the user cannot clear a refresh
     * that a source change requires. Both image pipelines are also marked not ready.
     */
    private void SetForceCheck(){
		CheckBoxPreference cbp = ((CheckBoxPreference)findPreference("ForceImageRefresh"));
		cbp.setChecked(true);
		cbp.setEnabled(false);
		Options.SlideShowReady = false;
		Options.BackGroundReady = false;
		Options.ImagesForceRefresh = true;
    }
    
    /**
     * Resets the location id, location, weather and location-update flag together, so no stale
     * piece survives a location or units change.
     */
    private void ClearLocationInfo(){
    	//Force Weather Update
	    Options.WOEID = "";
	    Options.CurrLoc = null;
	    Options.CurrWeather = null;
	    Options.UpdateLoc = false;
    }
    
    public void MusicChooserER()
    {
    	Intent intent = new Intent(Intent.ACTION_PICK_ACTIVITY);
        intent.setType("audio/mp3");
        intent.setAction(Intent.ACTION_GET_CONTENT);

        // Let the user pick an activity for the intent...
        Intent pickIntent = new Intent(Intent.ACTION_PICK_ACTIVITY);
        pickIntent.putExtra(Intent.EXTRA_INTENT, intent);
        startActivityForResult(pickIntent, MUSICPICKER);
    }
    
    public void MusicChooserER2()
    {
    	// The file path only gives the intent audio data for matching. Activity resolution uses
    	// the URI scheme and type, so the file does not need to exist.
    	String MP3_FILE = Environment.getExternalStorageDirectory().getPath() + "/media_api/music/SHORTMP3.mp3";
    	
    	Intent intent = new Intent();
    	intent.setAction(android.content.Intent.ACTION_VIEW);
    	File file = new File(MP3_FILE);
    	intent.setDataAndType(Uri.fromFile(file), "audio/*");

        // Let the user pick an activity for the intent...
        Intent pickIntent = new Intent(Intent.ACTION_PICK_ACTIVITY);
        pickIntent.putExtra(Intent.EXTRA_INTENT, intent);
        startActivityForResult(pickIntent, MUSICPICKER);
    }
    
    /**
     * Requires Options.MyAccounts to be non-null. It is called from onCreate, onRestart, the
     * accounts broadcast and the account chooser, and each time it re-derives the enabled states
     * from the current accounts and saved name.
     */
    private void SetupAccountInfo()
    {
    	//Enable Photo Preferences Screen
		((PreferenceScreen)findPreference("PhotoPrefsScreen")).setEnabled(true);

		CheckBoxPreference UsePicasaPref = (CheckBoxPreference)findPreference("UsePicasa");
		
		//If no Accounts found, then disable options
		if(Options.MyAccounts.length == 0)
		{
			findPreference("PicasaUserName").setEnabled(false);
			UsePicasaPref.setChecked(false);
			UsePicasaPref.setEnabled(false);
			findPreference("PicasaAlbums").setEnabled(false);
		}
		else
		{
			//Enable / Disable Picasa UserName option
			if(Options.MyAccounts.length > 1)findPreference("PicasaUserName").setEnabled(true);
			else findPreference("PicasaUserName").setEnabled(false);
			
			//Established selected Account name
			if(Options.GetPicasaUserName(getBaseContext()).equalsIgnoreCase(""))
			{
				//If only one Account is found, then default to that one...
				if(Options.MyAccounts.length == 1)
				{
					if(Options.MyAccounts[0].HasPicasa())
					{
						Options.SetPicasaUserName(getBaseContext(), Options.MyAccounts[0].GetUserName());
						findPreference("PicasaUserName").setTitle("Picasa Account - " + Options.GetPicasaUserName(getBaseContext()));
						findPreference("PicasaUserName").setEnabled(false);
					}
					else
					{
						UsePicasaPref.setChecked(false);
						UsePicasaPref.setEnabled(false);
						findPreference("PicasaAlbums").setEnabled(false);
						findPreference("PicasaUserName").setEnabled(false);
					}
					
				}
			}
			else
			{
				//Set the Title of the Picasa User Name Preference
				findPreference("PicasaUserName").setTitle("Picasa Account - " + Options.GetPicasaUserName(getBaseContext()));
				
				//If the account no longer has a Picasa Account, then disable the Picasa Prefs...
				for(int i=0; i<Options.MyAccounts.length;i++)
				{
					// Account names are compared without regard to case. If no account matches the
					// saved name, no branch runs and the options keep their current state.
					if(Options.MyAccounts[i].GetUserName().equalsIgnoreCase(Options.GetPicasaUserName(getBaseContext())))
					{
						if(Options.MyAccounts[i].HasPicasa() == true)
						{
							// Saving the account's own spelling of the name replaces a saved name
							// that differed only in case.
							Options.SetPicasaUserName(getBaseContext(), Options.MyAccounts[i].GetUserName());
							findPreference("PicasaUserName").setTitle("Picasa Account - " + Options.GetPicasaUserName(getBaseContext()));
						}
						else
						{
							//Disable all Picasa Prefs...
							UsePicasaPref.setChecked(false);
							UsePicasaPref.setEnabled(false);
							findPreference("PicasaAlbums").setEnabled(false);
						}
					}
				}
				
			}
		}
    }
    
    private void RegisterReceiver()
    {
    	//If the AccountsPref hasn't been set, then register the Receiver to wait for it...
		_DeskDockPrefReceiver = new BroadcastReceiver() {
		      @Override
		      public void onReceive(Context context, Intent intent) {
		    	  // The same receiver handles both actions, which it tells apart by the action
		    	  // string.
		    	  if(intent.getAction().equals("com.TelriVo.DeskClockPlus.ACCOUNTSLOADED"))
		    	  {
		    		  //Setup Accounts Info
		    		  SetupAccountInfo();
		    	  }
		    	  
		    	  if(intent.getAction().equals("com.TelriVo.DeskClockPlus.UPDATEPREFS"))
		    	  {
		    		  Toast.makeText(getBaseContext(), getString(R.string.sPrefScreenUpdated), Toast.LENGTH_LONG).show();
		    		  // Refreshes enabled states when the rest of the app announces that
		    		  // preferences changed, with a toast so the user sees the update.
		    		  UpdatePrefScreen(Options.GetUseBGColor(getBaseContext()), Options.GetUsePicasa(getBaseContext()));
		    	  }
		      }
        };
    	
        IntentFilter AccountsLoadedFilter = new IntentFilter("com.TelriVo.DeskClockPlus.ACCOUNTSLOADED");
        // One receiver is registered under two filters. A single unregisterReceiver call in onStop
        // removes both registrations.
        registerReceiver(_DeskDockPrefReceiver, AccountsLoadedFilter);
        
        IntentFilter UpdatePrefsFilter = new IntentFilter("com.TelriVo.DeskClockPlus.UPDATEPREFS");
        registerReceiver(_DeskDockPrefReceiver, UpdatePrefsFilter);
    }
	
private void UpdateUseStaticLoc()
{
	// The task reads the stored id on its worker thread and sets the StaticLoc title when it
	// finishes. The enable check below uses the same stored id and runs at once.
	new GetWOEIDNameTask().execute();
	if(Options.GetStaticLocWOEID(getBaseContext()).equalsIgnoreCase("")){
		findPreference("UseStaticLoc").setEnabled(false);
	}else{
		findPreference("UseStaticLoc").setEnabled(true);
	}
}

//Enable / Disable Background Image Preferences based on Background Color and Picasa values
private void UpdatePrefScreen(Boolean BGColorOn, Boolean UsePicasa)
{
	// The dock preference screen is enabled, and its launch-app title refreshed, only when the
	// dock configuration option is on.
	if(Options.GetDockConfig(getBaseContext()))
	{
		((PreferenceScreen)findPreference("DockPrefsScreen")).setEnabled(true);
		findPreference("LaunchExitApp").setTitle(Options.GetLaunchExitAppName(getBaseContext()));
	}
	
	findPreference("BackgroundFlipRate").setEnabled(!BGColorOn);
	findPreference("BGAnim").setEnabled(!BGColorOn);
	findPreference("RotateBackgrounds").setEnabled(!BGColorOn);
	
	// A background colour disables both Picasa sources whatever UsePicasa says. Otherwise they
	// follow UsePicasa. For example, BGColorOn false with UsePicasa true enables them.
	if(BGColorOn)
	{
		//If using a Background Color, disable the Picasa options
		findPreference("PicasaFeatured").setEnabled(!BGColorOn);
		findPreference("Picasa").setEnabled(!BGColorOn);
	}
	else
	{
		findPreference("PicasaFeatured").setEnabled(UsePicasa);
		findPreference("Picasa").setEnabled(UsePicasa);
	}
}
    
/**
 * Opens the music app chooser dialog, which lists one row per intent returned by GetIntents.
 */
public void DisplayOptions()
{
	showDialog(DIALOG_MUSIC);
}

private Intent[] GetIntents(String Mime) {
	Queue<Intent> IntentList = new LinkedList<Intent>();

	String MP3_FILE = Environment.getExternalStorageDirectory().getPath() + "/media_api/music/SHORTMP3.mp3";
	Intent viewIntent = new Intent(Intent.ACTION_VIEW);
	Uri uri = Uri.fromParts("file", MP3_FILE, null);
    viewIntent.setDataAndType(uri, Mime);
    // Queries the activities that can view an audio file of the given type, and prints their class
    // names to standard output.
    List<ResolveInfo> list = getPackageManager().queryIntentActivities(viewIntent, PackageManager.GET_ACTIVITIES);
    for (int i = 0; i < list.size(); i++) {
    	System.out.println(list.get(i).activityInfo.name);
    }

    //Intent Array
 	Intent[] IntentArray = new Intent[IntentList.size()];
 	for(int i=0;i<IntentList.size();i++){
 		IntentArray[i] = IntentList.remove();
 	}
 	return IntentArray;
}

private Intent[] GetMusicIntents() {
	
	String MP3_FILE = Environment.getExternalStorageDirectory().getPath() + "/media_api/music/SHORTMP3.mp3";
	
    Intent viewIntent = new Intent();
    Queue<Intent> IntentList = new LinkedList<Intent>();

    viewIntent.setAction(android.content.Intent.ACTION_VIEW);
    
    File file = new File(MP3_FILE);
    viewIntent.setDataAndType(Uri.fromFile(file), "audio/*");
   	// Resolves handlers for an audio view intent on a file URI, the same form of intent that
   	// MusicChooserER2 gives to the activity picker.
   	List<ResolveInfo> list = getPackageManager().queryIntentActivities(viewIntent, PackageManager.GET_ACTIVITIES);
    
    for (int i = 0; i < list.size(); i++) {
    	System.out.println(list.get(i).activityInfo.name);
    }
    
    //Intent Array
 	Intent[] IntentArray = new Intent[IntentList.size()];
 	for(int i=0;i<IntentList.size();i++){
 		IntentArray[i] = IntentList.remove();
 	}
 	return IntentArray;
}

/**
 * Builds an explicit MAIN and LAUNCHER intent for one component, with new-task flags so it can be
 * started from outside an activity. It returns null when the component does not resolve.
 */
private Intent GetIntent(String PackageName, String ClassName)
{
	Intent i = new Intent();
	i.setAction("android.intent.action.MAIN");
	i.addCategory("android.intent.category.LAUNCHER");
	i.addCategory("android.intent.category.DEFAULT");
	i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
	i.setComponent(new ComponentName(PackageName, ClassName));
	
	List<ResolveInfo> appList;
	appList = getPackageManager().queryIntentActivities(i, 0);
	if(appList.size() == 0){i = null;}
	
	return i;
}

private String GetName(Intent i)
{
    String Name = "";	
	PackageManager pm = getPackageManager();
	// Returns the label of the first activity that resolves the intent, or an empty string if none
	// does.
	List<ResolveInfo> activities = pm.queryIntentActivities(i, 0);
	Iterator<ResolveInfo> actList = activities.iterator();
    if (actList.hasNext()) {
      ResolveInfo curr = actList.next();
      Name = curr.loadLabel(pm).toString();
    }
    
    return Name;
}	
    /**
     * Routes a picked colour by the current Pref. A background colour also forces an image
     * refresh, because it replaces the background images.
     */
    ColorPickerDialog.OnColorChangedListener CC = new ColorPickerDialog.OnColorChangedListener(){
    	public void colorChanged(int color)
    	{
    		switch(Pref)
    		{
    		case FONTCOLOR:
    			Options.SetFontColor(getBaseContext(), color);
    			break;
    			
    		case DARKCLOCKFONTCOLOR:
    			Options.SetDarkClockFontColor(getBaseContext(), color);
    			break;
    			
    		case ALTFONTCOLOR:
    			Options.SetAltFontColor(getBaseContext(), color);
    			break;
    			
    		case BACKGROUNDCOLOR:
    			Options.SetBGColor(getBaseContext(), color);
    			SetForceCheck();
    			break;
    		}
    	}
    };  
    
    public class DialogButtonClickHandler implements DialogInterface.OnClickListener
    {
    	/**
    	 * Pressing OK stores the album list with the current checked states. Every button also
    	 * closes and drops the picker, so the next open rebuilds it from fresh data.
    	 */
    	public void onClick( DialogInterface dialog, int clicked )
    	{
    		switch( clicked )
    		{
    		case DialogInterface.BUTTON_POSITIVE:
    			Options.SavePicasaAlbums(getBaseContext(), _MyAlbums.GetAlbumList());
				UpdateUseStaticLoc();
    			break;
    		}
    		
    		CloseDialog(DIALOG_ALBUMPICKER);
    	}
    }
    
    public class DialogSelectionClickHandler implements DialogInterface.OnMultiChoiceClickListener
    {
    	public void onClick( DialogInterface dialog, int clicked, boolean selected )
    	{}
    }
    
    /**
     * Receives the chosen app's intent through the constructor, because doInBackground takes no
     * useful arguments. The intent must name a component, since its package is read first.
     */
    private class SetMusicAppTask extends AsyncTask<String, Void, Intent> {
	    
    	private Intent _Intent;
	    
	    public SetMusicAppTask(Intent intent){
	    	_Intent = intent;
	    }
	    
	    protected Intent doInBackground(String... arg0) {
	    	String iPackage = _Intent.getComponent().getPackageName();
	    	
	    	Intent Ret = _Intent;
	    	
	    	//Must Check to see if it is in the Launcher Category
	    	PackageManager pm = getPackageManager();
	    	Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
	    	mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
	        // Lists all launcher activities and takes the first one in the chosen package. For
	        // example, choosing a player's internal view activity saves that player's launcher
	        // entry instead.
	        List<ResolveInfo> appList = pm.queryIntentActivities(mainIntent, 0);
	        
	        for(int i=0; i<appList.size(); i++){
	        	String aPackage = appList.get(i).activityInfo.applicationInfo.packageName;
	        	if(iPackage.equalsIgnoreCase(aPackage)){
	        		Ret = GetIntent(appList.get(i).activityInfo.applicationInfo.packageName, appList.get(i).activityInfo.name);
	        		break;
	        	}
	        }
	    	
	        // If no launcher activity is in that package, the original intent is returned
	        // unchanged.
	        return Ret;
	    }

	    protected void onPostExecute(Intent Result) {
	    	//Write MusicApp Name to MusicAppURI Preference
	    	if(!isCancelled()){
	    		Options.SetMusicPlayerURI(getBaseContext(), Result.toURI());
	    		findPreference("MusicPlayerURI").setTitle("Music Button - " + GetName(Result));
	    	}
	    }
	  
	}
    
    private class GetWOEIDNameTask extends AsyncTask<String, Void, String> {
	    
	    public GetWOEIDNameTask(){
	    }
	    
	    protected String doInBackground(String... params) {
	    	String WOEIDName;
	    	String WOEID = Options.GetStaticLocWOEID(getBaseContext());
	    	// With no stored id there is nothing to look up, and the empty name makes
	    	// onPostExecute show the plain title.
	    	if(WOEID.equalsIgnoreCase("")) 
	    	{
	    		WOEIDName = "";
	    	}
	    	else
	    	{
			    WOEIDName = new YahooGeoWS().GetWOEIDName(WOEID);
	    	}
		    
	        return WOEIDName;
	    }

	    protected void onPostExecute(String WOEIDName) {
	    	// A found name is appended to the title after " - ". An empty result leaves only the
	    	// base title.
	    	if(WOEIDName.equalsIgnoreCase(""))
	    	{
	    	    findPreference("StaticLoc").setTitle(getString(R.string.StatLoc_Title));
	    	}
	    	else
	    	{
	    		findPreference("StaticLoc").setTitle(getString(R.string.StatLoc_Title) + " - " + WOEIDName);
	    	}
	    }
    }
    
    /**
     * Looks up places matching the typed text. One match is saved at once, while several matches
     * open the chooser dialog. A null result shows nothing further.
     */
    private class GetLocationsTask extends AsyncTask<String, Void, Boolean> {
    	
	    private String _value;
	    
	    public GetLocationsTask(String value){
	    	_value = value;
	    }
	    
	    protected Boolean doInBackground(String... params) {
	    	Boolean DispLocs = false;
			
	    	_Locs = new YahooGeoWS().GetLocations(_value);

	    	if(_Locs != null)
	    	{
	    		// Exactly one match needs no choice. Its id is saved and the cached weather state
	    		// cleared straight away.
	    		if(_Locs.length == 1)
	    		{
	    			Options.SetStaticLocWOEID(getBaseContext(), _Locs[0].WOEID);
	    			ClearLocationInfo();
	    		}
	    		else
	    		{
	    			// An empty array also reaches this branch, so the chooser opens with no rows.
	    			DispLocs = true;
	    		}
	    	}
	    	
	    	return DispLocs;
	    }

	    protected void onPostExecute(Boolean DispLocs) {
	    	// The wait dialog is closed first. The static-location title and enabled state are
	    	// then refreshed from whatever id the background step saved.
	    	CloseDialog(DIALOG_PLEASEWAIT);
			UpdateUseStaticLoc();
	    	
			if(DispLocs){
				 showDialog(DIALOG_LOCATIONCHOOSER);
	    	}
	    }
    }
    
    public class DialogLocationClickHandler implements DialogInterface.OnClickListener
    {
    	public void onClick( DialogInterface dialog, int which )
    	{
    		// The index comes from the chooser rows, which were built in _Locs order.
    		Options.SetStaticLocWOEID(getBaseContext(), _Locs[which].WOEID);
    		ClearLocationInfo();
    		UpdateUseStaticLoc();
    	    // Sets an immediate title. The name lookup started by UpdateUseStaticLoc may replace
    	    // it when it finishes.
    	    findPreference("StaticLoc").setTitle(getString(R.string.StatLoc_Title) + " " + _Locs[which].Location);
    		// The list is released after use. The chooser is then closed and dropped, so the next
    		// search builds it from new results.
    		_Locs = null;
    		CloseDialog(DIALOG_LOCATIONCHOOSER);
    	}
    }
    
    public class DialogAccountClickHandler implements DialogInterface.OnClickListener
    {
    	public void onClick( DialogInterface dialog, int which )
    	{
    		// Row indexes match MyAccounts order, because the chooser was built by walking that
    		// array.
    		String UserName = Options.MyAccounts[which].GetUserName();
    		
    		Options.SetPicasaUserName(getBaseContext(), UserName);
    		
    		// Re-runs account setup so the title and Picasa options reflect the newly chosen
    		// account.
    		SetupAccountInfo();
    	}
    }
    
    private class GetAlbumsTask extends AsyncTask<String, Void, Boolean> {
	    protected Boolean doInBackground(String... arg0) {
	    	Boolean Result = true;
	    	String UserName;
	    	
	    	try
	    	{
	    		UserName = Options.GetPicasaUserName(getBaseContext());
	    		// Combines the albums fetched for the saved user name with the saved album
	    		// selection. Any exception, from the fetch or elsewhere, turns into a false
	    		// result.
	    		_MyAlbums = new PicasaAlbumList(new AlbumParser().parse(UserName), Options.LoadPicasaAlbums(getBaseContext()));
	    	}
	    	catch(Exception ex){Result = false;}
	    	
	        return Result;
	    }
	
	    protected void onPostExecute(Boolean Result) {
	    	CloseDialog(DIALOG_ALBUMSLOADING);
	    	// Drops any cached picker, so showDialog builds a new one from the freshly loaded
	    	// _MyAlbums.
	    	CloseDialog(DIALOG_ALBUMPICKER);
	    	
	    	// A failed load or a cancelled task shows the error toast instead of the picker.
	    	if(Result && !isCancelled())
	    	{
	    		 showDialog(DIALOG_ALBUMPICKER);
	    	}
	    	else
	    	{
	    		Toast.makeText(getBaseContext(), getBaseContext().getString(R.string.sAlbums_Error), Toast.LENGTH_LONG).show();
	    	}
	    }
    }
    
}
