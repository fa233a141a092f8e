/*
 * The whole lower-cased name must match: it needs a non-empty stem before a png, jpg, jpeg, gif or
 * bmp extension, so a bare ".png" is rejected.
 */
package com.TelriVo.DeskClockPlus;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts the image files a background, slideshow or theme folder may hold.
 */
public class ImageFilter implements FilenameFilter {

	public boolean accept(File dir, String name) {
		return name.toLowerCase().matches(".+\\.(png|jpg|jpeg|gif|bmp)");
	}
}
