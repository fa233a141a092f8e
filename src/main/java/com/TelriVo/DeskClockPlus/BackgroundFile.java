/*
 * Describes one background or slideshow image that lives either in a local file or at a URL, and
 * decodes it into a Bitmap or Drawable. Decoding first tries full size; if that runs out of
 * memory, it retries with growing inSampleSize values until a bitmap decodes or the sample limit
 * is reached. Local and remote sources share the flags and the limit but use separate loaders.
 */
package com.TelriVo.DeskClockPlus;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BackgroundFile  {
	
	/**
	 * Makes skip keep going until n bytes are skipped or the stream ends: when the wrapped stream
	 * skips zero bytes, one byte is read and counted instead.
	 */
	static class FlushedInputStream extends FilterInputStream {
	    public FlushedInputStream(InputStream inputStream) {
	        super(inputStream);
	    }

	    @Override
	    public long skip(long n) throws IOException {
	        long totalBytesSkipped = 0L;
	        while (totalBytesSkipped < n) {
	            long bytesSkipped = in.skip(n - totalBytesSkipped);
	            if (bytesSkipped == 0L) {
	                  int MyByte = read();
	                  if (MyByte < 0) {
	                      break;  // we reached EOF
	                  } else {
	                      bytesSkipped = 1; // we read one byte
	                  }
	           }
	            totalBytesSkipped += bytesSkipped;
	        }
	        return totalBytesSkipped;
	    }
	}	 

	private File _File;
	private String _URL;
	private boolean _IsLocal;
	/**
	 * Exclusive upper bound for the sample retry loops and the largest size the sample loaders
	 * accept.
	 */
	private final int LARGESTSAMPLE = 400;
	
	public boolean Background = false;
	public boolean SlideShow = false;
	
	public BackgroundFile(File f, boolean BG, boolean SS) {
		_File = f;
		_IsLocal = true;
		Background = BG;
		SlideShow = SS;
	}
	
	public BackgroundFile(String URL, boolean BG, boolean SS) {
		_URL = URL;
		_IsLocal = false;
		Background = BG;
		SlideShow = SS;
	}
	
	public boolean IsLocal() {
		return _IsLocal;
	}
	
	/**
	 * Local entries give their absolute path, remote ones the URL.
	 */
	public String GetFile() {
		String Ret;
		if(_IsLocal)
			Ret = _File.getAbsolutePath();
		else
			Ret = _URL;
		return Ret;
	}
	
	/**
	 * A remote entry has no separate file name, so the whole URL is returned.
	 */
	public String GetFileName() {
		String Ret;
		if(_IsLocal)
			Ret = _File.getName();
		else
			Ret = _URL;
		return Ret;
	}
	
	public Drawable GetDrawable() {
		return IsLocal() ? new BitmapDrawable(GetLocalImage()): new BitmapDrawable(GetHTTPImage());
	}
	
	public Bitmap GetLocalImage() {
		Bitmap Image;
		
		// A missing file gives null without any decode attempt.
		if(!_File.exists())
			return null;

		int Sample;
		
		try (BufferedInputStream BuffIS = new BufferedInputStream(new FileInputStream(this._File.getAbsolutePath()), 8192)) {
			Image = BitmapFactory.decodeStream(BuffIS);
		} catch (IOException e) {
			Image = null;
		} catch (OutOfMemoryError e) {
			// We ran out of memory so attempt to find the best sample size
			Image = null;
			Sample = 2;
			// Tries samples 2, 3, 4 and so on up to 399; the first non-null bitmap ends the loop,
			// and any exception or further OutOfMemoryError returns what was found so far, which
			// is null.
			while ( Image == null && Sample < LARGESTSAMPLE) {
				try {
					System.out.println("Sample: " + Integer.toString(Sample));
					Image = LoadLocalImageSample(Sample);
				} catch (Exception e1) {
					return Image;
				} catch (OutOfMemoryError e1) {
					return Image;
				}
				Sample++;
			}
		}
		return Image;		
	}
	
	public Bitmap GetHTTPImage() {
		
		Bitmap Image = null;
		int Sample;
		try {
			// Up to three attempts, each made only when the previous one gave null: openStream
			// through FlushedInputStream, an explicit HttpURLConnection, then a plain
			// URLConnection.
			try (InputStream In = new URL(_URL).openStream()) {
				Image = BitmapFactory.decodeStream(new FlushedInputStream(In));
			}
			if (Image == null) {
				HttpURLConnection hConn = (HttpURLConnection) new URL(_URL).openConnection();
				hConn.setDoInput(true);
				hConn.connect();
				try (InputStream In = hConn.getInputStream()) {
					Image = BitmapFactory.decodeStream(new BufferedInputStream(In, 8192));
				}
				hConn.disconnect();
			}
			if (Image == null)
				try (InputStream In = new URL(_URL).openConnection().getInputStream()) {
					Image = BitmapFactory.decodeStream(new BufferedInputStream(In, 8192));
				}
		} catch (IOException e) {
			Image = null;
		} catch (OutOfMemoryError e) {
			Image = null;					
			Sample = 2;
			// Unlike the local loader, failures here are swallowed and the next sample is tried,
			// so up to 398 downloads can happen.
			while ( Image == null && Sample < LARGESTSAMPLE) {
				try {
					Image = LoadHTTPImageSample(_URL, Sample);
				} catch (Exception e1) {
				} catch (OutOfMemoryError e1) {
				}
				Sample++;
			}
		}
		return Image;
	}
	
	private Bitmap LoadLocalImageSample(int SampleSize) {
		Bitmap Image = null;
		if(SampleSize > LARGESTSAMPLE)
			return null;
		// Sizes above 50 are squared, so 51 becomes 2601 and later retries shrink the image much
		// faster.
		if(SampleSize > 50)
			SampleSize = SampleSize * SampleSize;
		BitmapFactory.Options options = new BitmapFactory.Options();
		// An inSampleSize of N decodes roughly 1/N of the width and height, cutting memory by
		// about N squared.
		options.inSampleSize = SampleSize; 
		try{
			Image = BitmapFactory.decodeFile(_File.getAbsolutePath(), options);
		} catch (OutOfMemoryError e){
			return null;
		}
		return Image;
	}	
	
	private Bitmap LoadHTTPImageSample(String url, int SampleSize) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		Bitmap Image = null;
		if(SampleSize > LARGESTSAMPLE)
			return null;
		if(SampleSize > 50)
			SampleSize = SampleSize * SampleSize;
		options.inSampleSize = SampleSize; 	
		try (InputStream In = new URL(url).openConnection().getInputStream()) {
			Image = BitmapFactory.decodeStream(new BufferedInputStream(In, 8192), null , options);
		} catch (Exception e) {
			return null;
		} catch (OutOfMemoryError e) {
			return null;	
		}
		return Image;
	}	
	
	public static BackgroundFile[] JoinArrays(BackgroundFile[] List1, BackgroundFile[] List2) {
		// Copies List1 then List2 into a new array of their combined length; neither argument may
		// be null.
		BackgroundFile[] Ret = new BackgroundFile[List1.length + List2.length];
		System.arraycopy( List1, 0, Ret, 0, List1.length );
		System.arraycopy( List2, 0, Ret, List1.length, List2.length );
		return Ret;
	}
	
}
