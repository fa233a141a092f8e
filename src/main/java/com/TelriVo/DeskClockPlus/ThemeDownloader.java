/*
 * Lists downloadable themes from a remote XML feed and lets the user preview or save one. Every
 * onResume shows a progress dialog and runs LoadThemeListTask. That task groups feed entries into
 * Themes objects by their keywords text, records a URL for each known file title, and binds the
 * result to a ListView. A tap runs LoadImageTask to show the theme's demo image, and a long press
 * runs SaveThemeTask to download the theme. Each task closes the dialog its caller opened, and
 * _Dialog always holds the most recently built dialog.
 */
package com.TelriVo.DeskClockPlus;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class ThemeDownloader extends Activity {
	
	/**
	 * Themes built by LoadThemeListTask; list positions index straight into this array.
	 */
	Themes[] _Themes;
	/**
	 * The three values below are dialog ids passed to showDialog, onCreateDialog and CloseDialog.
	 */
	final int PreviewTheme = 0;
	final int SaveTheme = 1;
	final int RetrieveTheme = 2;
	final String ThemeURL = "https://picasaweb.google.com/data/feed/base/user/sampleuser/albumid/1234567890123456789";
	ProgressDialog _Dialog = null;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate( Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setRequestedOrientation(Options.GetStaticOrientation(getBaseContext()));
		setContentView(R.layout.theme_download);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The list is fetched again on every resume, including a return from another screen.
		showDialog(RetrieveTheme);
		LoadThemeListTask ltlTask = new LoadThemeListTask();
		ltlTask.execute();
	}
	
	AdapterView.OnItemClickListener ListClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> av, View v, int pos, long id) {

			LoadImage(pos);
		}
	};
	
	AdapterView.OnItemLongClickListener ListLongPress = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> av, View v, int pos, long id) {
			SaveTheme(pos);
			// The long press is consumed, so no item click (preview) follows it.
			return true;
		}
	};
	
	public void LoadImage(int index){
		showDialog(PreviewTheme);
		LoadImageTask LIT = new LoadImageTask();
		LIT.execute(index);
	}
	
	public void SaveTheme(int index){
		showDialog(SaveTheme);
		SaveThemeTask STT = new SaveThemeTask();
		// Saving runs on the thread pool rather than the default serial executor, so it does not
		// queue behind other tasks.
		STT.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, index);
	}
	
    @Override
    protected Dialog onCreateDialog(int id) { 	

    	switch(id) {
		case PreviewTheme:
			_Dialog = new ProgressDialog(this);
			_Dialog.setMessage(getResources().getString(R.string.sThemeDownloader_Wait));
			_Dialog.setIndeterminate(true);
			_Dialog.setCancelable(false);
			return _Dialog;
		case SaveTheme:
			_Dialog = new ProgressDialog(this);
			_Dialog.setMessage(getResources().getString(R.string.sThemeDownloader_Save));
			_Dialog.setIndeterminate(true);
			_Dialog.setCancelable(false);
			return _Dialog;
		case RetrieveTheme:
			_Dialog = new ProgressDialog(this);
			_Dialog.setMessage(getResources().getString(R.string.sThemeDownloader_Retreive));
			_Dialog.setIndeterminate(true);
			_Dialog.setCancelable(false);
			return _Dialog;
	    default:
	    	return null;
    	}
    }
    
	/**
	 * Dismisses _Dialog, the last dialog built, and removes the cached one so the next showDialog
	 * with this id creates it again.
	 */
	public void CloseDialog(int Dialog) {
		_Dialog.dismiss();
		removeDialog(Dialog);
	}
    
	private class LoadThemeListTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... url) {
			
			int CurrTheme = 0;
			boolean Result = true;
			// A failed refetch keeps the themes the list still shows.
			Themes[] Shown = _Themes;
			SAXReader xmlReader = new SAXReader();
			// Never resolve external entities from the downloaded feed
			xmlReader.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			
    		List<String> ThemeList = new ArrayList<String>();
    		List<String> DemoList = new ArrayList<String>();
    		List<Element> elems;
    		String temp;
    		Element elem;
    		
    		try {
    			// Starts from a single unnamed theme, which FindTheme names when the first entry
    			// is read.
    			_Themes = new Themes[1];
    			_Themes[0] = new Themes();
	    		URLConnection conn = new URL(ThemeURL).openConnection();
		            InputStream dataIn = conn.getInputStream();
		            Document doc;
		            try {
		            	doc = xmlReader.read(dataIn);
		            } finally {
		            	dataIn.close();
		            }
		            // Each <entry> element holds one file of one theme; its group child carries
		            // the keywords and the title.
		            elems = doc.getRootElement().elements("entry");
		            for (int CurrElem = 0; CurrElem < elems.size(); CurrElem++){
		            	//Each Element is an entry item
		            	elem = elems.get(CurrElem).element("group");
		            	temp = elem.element("keywords").getText();
		            	// Runs of entries with the same keywords reuse CurrTheme; only a change
		            	// calls FindTheme. For keywords A, A, B, A: slot 0 is named A, B is added
		            	// as slot 1, and the last A is found again at 0.
		            	if (!_Themes[CurrTheme]._Name.equalsIgnoreCase(temp))
		            	{
		            		CurrTheme = FindTheme(temp);
		            	}
		            	
		            	temp = elem.element("title").getText();
		            	if (temp.equalsIgnoreCase("demo.png")) {
		            		//Find the <thumbnail> tag
		            		//get "url" attrib
		            		List<Element> Thumbnails = elem.elements("thumbnail");
		            		// The demo URL comes from the last thumbnail element in the group; the
		            		// other files use the content element's url.
		            		_Themes[CurrTheme]._Demo = Thumbnails.get(Thumbnails.size() - 1).attributeValue("url");
		            	}
		            	if (temp.equalsIgnoreCase("alarm.png")){
		            		_Themes[CurrTheme]._Alarm = elem.element("content").attributeValue("url");
		            	}
		            	if (temp.equalsIgnoreCase("dock.png")){
		            		_Themes[CurrTheme]._Dock = elem.element("content").attributeValue("url");
		            	}
		            	if (temp.equalsIgnoreCase("tabletdock.png")){
		            		_Themes[CurrTheme]._TabletDock = elem.element("content").attributeValue("url");
		            	}
		            	if (temp.equalsIgnoreCase("background.png")){
		            		_Themes[CurrTheme]._BackGround = elem.element("content").attributeValue("url");
		            	}
		            	if (temp.equalsIgnoreCase("darkclock.png")){
		            		_Themes[CurrTheme]._DarkClock = elem.element("content").attributeValue("url");
		            	}
		            	if (temp.equalsIgnoreCase("home.png")){
		            		_Themes[CurrTheme]._Home = elem.element("content").attributeValue("url");
		            	}
		            	if (temp.equalsIgnoreCase("music.png")){
		            		_Themes[CurrTheme]._Music = elem.element("content").attributeValue("url");
		            	}
		            	if (temp.equalsIgnoreCase("slideshow.png")){
		            		_Themes[CurrTheme]._SlideShow = elem.element("content").attributeValue("url");
		            	}
		            }
    		}catch (Exception e) {
    			 e.printStackTrace();
    			// Restores the array saved in Shown, so a failed fetch leaves the earlier themes
    			// in place.
    			_Themes = Shown;
    			Result = false;
    		}
			return Result;
		}
		
		@Override
		protected void onPostExecute(Boolean bool) {

			// The adapter and listeners are bound only after a successful parse; otherwise an
			// error toast is shown.
			if (bool && !isCancelled()){
				ListView lv = (ListView) findViewById(R.id.ThemeList);
				lv.setAdapter(new ThemeDownloaderEA(getBaseContext(), _Themes, R.layout.theme_downloader_row));
				lv.setOnItemClickListener(ListClick);
				lv.setLongClickable(true);
				lv.setOnItemLongClickListener(ListLongPress);
			}else{
				Toast.makeText(getBaseContext(), getBaseContext().getString(R.string.sThemeDownloader_Error),
						Toast.LENGTH_LONG).show();				
			}
			// The retrieve dialog is closed on both success and failure.
			CloseDialog(RetrieveTheme);
		}
		
		/**
		 * Returns the index of the theme whose name matches ignoring case. An unnamed first slot
		 * is named and reused as index 0; otherwise an unknown name is appended as a new theme.
		 */
		private int FindTheme(String ThemeName){
			int i = 0;
			if (!_Themes[0]._Name.equalsIgnoreCase("")) {
				//Tring to find the theme...
				for (i = 0; i < _Themes.length; i++)
				{
					//Theme Found
					if (_Themes[i]._Name.equalsIgnoreCase(ThemeName)){
						return i;
					}
				}
				//Did not find theme
				//Add new Theme
				i = AddNewTheme(ThemeName);
				return i;
			}else{
				//Empty theme
				//Add new Theme
				_Themes[0]._Name = ThemeName;
				return i;
			}
		}
		
		/**
		 * Grows _Themes by one slot and returns the new index, which equals the old length. For
		 * example, a length of 2 becomes 3, and 2 is returned.
		 */
		private int AddNewTheme(String ThemeName) {
			int i;
			Themes[] ThemeCopy = new Themes[_Themes.length];
			for (i = 0; i < _Themes.length; i++)
			{
				ThemeCopy[i] = _Themes[i];
			}
			_Themes = new Themes[ThemeCopy.length + 1];
			for (i = 0; i < ThemeCopy.length; i++)
			{
				_Themes[i] = ThemeCopy[i];
			}
			_Themes[i] = new Themes();
			_Themes[i]._Name = ThemeName;
			return i;
		}
	}
	
	private class LoadImageTask extends AsyncTask<Integer, Void, Bitmap> {

		@Override
		protected Bitmap doInBackground(Integer... index) {
			
			Bitmap Ret = null;
			try{
				// Any exception leaves Ret null, so no preview is shown.
				Ret = _Themes[index[0]].LoadDemoImage();
			}catch (Exception e) {}
			return Ret;
		}
    	
		@Override
        protected void onPostExecute(Bitmap bmp) {
			CloseDialog(PreviewTheme);
			// The dialog is already closed, so a cancelled task simply discards its image.
			if (isCancelled()) {bmp = null;}
			if (bmp != null) {
				ImageView iv = (ImageView)findViewById(R.id.Preview);
				iv.setImageBitmap(bmp);
			}
        }
	}
	
	private class SaveThemeTask extends AsyncTask<Integer, Void, Boolean> {
		
		@Override
		protected Boolean doInBackground(Integer... index) {
			// The result is always true, and onPostExecute only closes the save dialog.
			_Themes[index[0]].Download();
			return true;
		}
    	
		@Override
        protected void onPostExecute(Boolean bool) {
			CloseDialog(SaveTheme);
        }
	}
}
