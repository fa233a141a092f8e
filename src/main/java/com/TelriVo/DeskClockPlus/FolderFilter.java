/*
 * Narrows a directory listing to the entries that are themselves directories, checking each name
 * against its parent folder on disk.
 */
package com.TelriVo.DeskClockPlus;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts the subfolders of a folder.
 */
public class FolderFilter implements FilenameFilter {

	public boolean accept(File dir, String name) {
		return new File(dir, name).isDirectory();
	}
}
