/*
 * Holds one theme's image URLs and downloads them as PNG files into a folder named after the
 * theme. Download resets two static counters and starts nine SaveImageTasks, one per URL field. It
 * then polls until the last task's onPostExecute sets _Done. Each task decodes its bitmap off the
 * caller's thread, then counts itself and writes the file in onPostExecute. The counters are
 * static, so every Themes instance shares them. Check and ThemeName are only used when an instance
 * serves as a list-row view holder.
 */
package com.TelriVo.DeskClockPlus;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.CheckBox;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class Themes {
	public String _Name = "";
	public String _Demo = "";
	public String _Alarm = "";
	public String _Dock = "";
	public String _TabletDock = "";
	public String _BackGround = "";
	public String _DarkClock = "";
	public String _Home = "";
	public String _Music = "";
	public String _SlideShow = "";
	
	public CheckBox Check;
	public TextView ThemeName;
	public boolean Download;
	
	/**
	 * Must equal the number of tasks Download starts. A larger value leaves _Done false and
	 * Download's wait loop never ends.
	 */
	public static int _MaxFiles = 9;
	public static volatile int _FilesDone = 0;
	public static volatile boolean _Done = false;
	
	public Bitmap LoadDemoImage(){
		Bitmap result = null;
		// Any exception from the fetch is swallowed, so the caller just gets null.
		BackgroundFile bgf = new BackgroundFile(_Demo, false, false);
		try {
			result = bgf.GetHTTPImage();		
		} catch (Exception e) {
		}
		
		return result;
		
	}

    /**
     * Returns null on an IOException, or when BitmapFactory cannot decode the stream.
     */
    public Bitmap LoadImage(String imageUrl){
	  Bitmap bmp = null;
	  // it is executed on Background thread
	  try {
	    URL url = new URL(imageUrl);
	    URLConnection ucon = url.openConnection();

	    // Define InputStreams to read from the URLConnection.
	    InputStream is = ucon.getInputStream();
	    BufferedInputStream bis = new BufferedInputStream(is);
	 
	    bmp = BitmapFactory.decodeStream(bis);
	    bis.close();

	    } catch (IOException e) {
	    }

	  return bmp; 	  
	}
	
	public boolean Download() {

		
		// Reset before any task starts, so counts left from an earlier Download cannot end this
		// wait early.
		_FilesDone = 0;
		_Done = false;
		
		File fl = CommonCode.GetFolder(_Name);

		SaveImageTask DemoTask = new SaveImageTask();
		SaveImageTask BackGroundTask = new SaveImageTask();
		SaveImageTask DockTask = new SaveImageTask();
		SaveImageTask TabletDockTask = new SaveImageTask();
		SaveImageTask AlarmTask = new SaveImageTask();
		SaveImageTask SlideShowTask = new SaveImageTask();
		SaveImageTask DarkClockTask = new SaveImageTask();
		SaveImageTask MusicTask = new SaveImageTask();
		SaveImageTask HomeTask = new SaveImageTask();
		
		DemoTask.execute(_Demo, fl.getAbsolutePath() + "/" + "demo.png");
		BackGroundTask.execute(_BackGround, fl.getAbsolutePath() + "/" + "background.png");
		DockTask.execute(_Dock, fl.getAbsolutePath() + "/" + "dock.png");
		TabletDockTask.execute(_TabletDock, fl.getAbsolutePath() + "/" + "tabletdock.png");
		AlarmTask.execute(_Alarm, fl.getAbsolutePath() + "/" + "alarm.png");
		SlideShowTask.execute(_SlideShow, fl.getAbsolutePath() + "/" + "slideshow.png");
		DarkClockTask.execute(_DarkClock, fl.getAbsolutePath() + "/" + "darkclock.png");
		MusicTask.execute(_Music, fl.getAbsolutePath() + "/" + "music.png");
		HomeTask.execute(_Home, fl.getAbsolutePath() + "/" + "home.png");	

		// Blocks the caller in one-second steps until the ninth onPostExecute sets _Done; an
		// interrupt is only printed and the loop keeps waiting.
		while (_Done == false) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}			
		return true;	
	}	

	private class ImageInfo {
		public Bitmap BMP = null;
		public String Name = "";
	}

	private class SaveImageTask extends AsyncTask<String, Void, ImageInfo> {

		@Override
		protected ImageInfo doInBackground(String... params) {

			ImageInfo Ret = new ImageInfo();
			Ret.Name = params[1];

			// An empty URL skips the network and gives a null bitmap. The task still counts toward
			// _FilesDone but writes no file.
			if(params[0].equalsIgnoreCase("") == true){
				Ret.BMP = null;
			}else{
				Ret.BMP = LoadImage(params[0]);
			}

			return Ret;
			
		}

		@Override
		protected void onPostExecute(ImageInfo ImgInfo) {
			// Counted before the save, so skipped, cancelled or failed files still advance the
			// count; for example, the ninth call moves it from 8 to 9 and sets _Done.
			_FilesDone++;
			if (isCancelled()) {
				ImgInfo.BMP = null;
			}			
			if (ImgInfo.BMP != null) {
				try {
					File file = new File(ImgInfo.Name);
					try (OutputStream outStream = new FileOutputStream(file)) {
						// PNG is lossless, so the quality value 90 has no effect.
						ImgInfo.BMP.compress(Bitmap.CompressFormat.PNG, 90, outStream);
						outStream.flush();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if(_FilesDone == _MaxFiles){
				_Done = true;
			}
		}
	}

}
