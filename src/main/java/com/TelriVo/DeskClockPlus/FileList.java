package com.TelriVo.DeskClockPlus;

import android.os.Environment;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Date;
import java.util.Random;

/**
 * Collects the files matching a filter under a folder, searching subfolders breadth-first when
 * recursion is on.
 */
public class FileList {
	
	public static final int None = 0, Sort = 1, Rand = 2;

	private final boolean _Recurse;
	/**
	 * Static, so constructing any FileList replaces the filter for every instance.
	 */
	private static FilenameFilter _Filter;

	public FileList(FilenameFilter Filter) {
		_Filter = Filter;
		_Recurse = true;
	}

	public FileList(FilenameFilter Filter, boolean Recurse) {
		_Filter = Filter;
		_Recurse = Recurse;
	}

	public File[] getListing(String startingDir,int SortOrder) {
		/* Start off with one item to search */
		File[] Folders;
		Folders = new File[1];
		
		/* Array to hold results */
		File[] Files = new File[0];
		
		/* Check that we have a valid starting directory, if not use external storage */
		File dir = new File(startingDir);
		boolean HasFolder = (dir.exists() && dir.isDirectory());
		// A missing, non-directory or empty path falls back to external storage when it is
		// mounted, otherwise to the system root directory.
		if (!HasFolder || startingDir.equals("")) {
			if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				startingDir = Environment.getExternalStorageDirectory()
						.toString();
			} else {
				startingDir = Environment.getRootDirectory().toString();
			}
		}
		
		/* Seed Array with starting information */
		Folders[0] = new File(startingDir); 
			
		/* Loop through all folders adding to Folders until complete */
		int i = 0;
		// Subfolders are appended to Folders as they are found, so the loop walks the tree level
		// by level. Without recursion, only the starting folder is scanned.
		do {
			Folders = joinArrays(Folders, getSubFolders(Folders[i].getAbsolutePath()));
			
			/* Get files within the current Folder */
			File[] NewFiles = new File(Folders[i].getAbsolutePath()).listFiles(_Filter);
			
			/* Only combine if there were results */
			if(NewFiles!=null){	
				Files = joinArrays(Files,NewFiles);	
			}
			
			i++;
			
		} while (i < Folders.length && _Recurse);
		
		/* Sort the files if requested*/
		switch(SortOrder){
			case Sort:
				// None, or any unknown value, keeps the listing order.
				CommonCode.QuickSort(Files, 0, Files.length-1);
				break;
				
			case Rand:
				Files = Shuffle(Files);
				break;
		}
				
		/* Return the files*/
		return Files;
	}
	
	public BackgroundFile[] getBGListing(String startingDir,int SortOrder,boolean BGLocalFiles,boolean SSLocalFiles) {
		//Call the regular method to get a files array
		File[] files = getListing(startingDir,SortOrder);
		BackgroundFile[] Ret = new BackgroundFile[files.length];

		for (int i = 0; i < files.length; i++) {
			Ret[i] = new BackgroundFile(files[i],BGLocalFiles,SSLocalFiles);
		}			

		return Ret;
	}
	
	public File[] getSubFolders(String startingDir) {					
			File[] files = new File[0];
			try{
				File fl = new File(startingDir);
				File[] Subfolders = fl.listFiles(new FolderFilter());
				if(Subfolders != null){
					files = Subfolders;
				}				
			}catch (Exception e){
				files = new File[0];
			}
			return files;		
	}


	/**
	 * On an exception, File1 is returned alone and File2's entries are dropped.
	 */
	private File[] joinArrays(File[] File1, File[] File2) {
		File[] Ret;
		//Join the arrays, falling back to the first one on failure
		
		System.gc();
			try{
				Ret = new File[File1.length+File2.length];
			
				System.arraycopy(File1, 0, Ret, 0, File1.length);
				System.arraycopy(File2, 0, Ret, File1.length, File2.length);
			}catch (Exception e){
				Ret = File1;
			}
		
		return Ret;		
	}
	 
	private File[] Shuffle(File[] Files) {
		
		Random rgen = new Random(new Date().getTime());
        	
		// Each slot is swapped with a random slot, using a time-seeded generator.
		for (int i=0; i < Files.length; i++) {
			int randomPosition = rgen.nextInt(Files.length);
			File temp = Files[i];
			Files[i] = Files[randomPosition];
			Files[randomPosition] = temp;
		    
		}
		return Files;
	}
}
