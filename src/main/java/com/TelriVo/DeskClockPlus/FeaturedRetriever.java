package com.TelriVo.DeskClockPlus;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class FeaturedRetriever {
	
	public FeaturedRetriever() {
		// No need to initialise

	}

	/**
	 * Returns the raw stream of the fixed feed, limited to 20 results. The caller must close it,
	 * and connection errors propagate.
	 */
	public InputStream retrieve() throws Exception {
		// Set the URL of the data we want
		
		String url = "https://picasaweb.google.com/data/feed/base/featured?max-results=20";
	
		// Open a connection to that URL
		URLConnection conn = new URL(url).openConnection();

		// Return the InputStream from that connection
		return conn.getInputStream();
	}

}
