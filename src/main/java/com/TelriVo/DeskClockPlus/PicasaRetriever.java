/*
 * Opens a plain URL connection to the stored feed link and returns its body stream unread.
 */
package com.TelriVo.DeskClockPlus;

import java.io.InputStream;
import java.net.URL;

public class PicasaRetriever {

	/**
	 * Returns the raw stream of an album's photo feed; AlbumID is the feed link AlbumParser
	 * stores. The caller must close it, and connection errors propagate.
	 */
	public InputStream retrieve(String AlbumID) throws Exception {
		return new URL(AlbumID).openConnection().getInputStream();
	}
}
