/*
 * Lists the subfolders of one folder at a time and returns a chosen folder to the caller as an
 * activity result. ShowFolder rebuilds _Folders and the adapter together, so the positions the
 * click handlers receive index that same sorted array. A tap either descends by calling ShowFolder
 * again or ends the screen through ChooseFolder, which sets RESULT_OK and finishes.
 */
package com.TelriVo.DeskClockPlus;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.io.File;

/**
 * Browses folders and returns the choice in the "Folder" extra. A tap opens a folder and a long
 * press chooses it, giving its path. With the "ThemeBrowser" extra it lists the theme folders
 * under Options.ThemeFolder, and a tap or a long press chooses a theme, giving its name.
 */
public class FolderBrowser extends Activity {

	private boolean _ThemeBrowser;
	private File[] _Folders;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setRequestedOrientation(Options.GetStaticOrientation(getBaseContext()));
		setContentView(R.layout.folder_browser);

		// Plain folder mode is the default when the extra is absent.
		_ThemeBrowser = getIntent().getBooleanExtra("ThemeBrowser", false);

		ListView lv = (ListView) findViewById(R.id.ListView);
		lv.setOnItemClickListener(FolderClick);
		lv.setLongClickable(true);
		lv.setOnItemLongClickListener(FolderLongClick);

		// Only subfolders are listed and there is no entry for going up, so browsing only goes
		// deeper from the start folder.
		if (_ThemeBrowser)
			ShowFolder(CommonCode.GetFolder(""));
		else
			ShowFolder(Environment.getExternalStorageDirectory());
	}

	private void ShowFolder(File Folder) {
		setTitle(Folder.getAbsolutePath());
		// FileList's filter is shared by every instance, so it is given the image filter it
		// always has; getSubFolders applies FolderFilter itself.
		_Folders = new FileList(new ImageFilter(), false).getSubFolders(Folder.getAbsolutePath());
		// The bounds are inclusive, so an empty folder passes 0 and -1.
		CommonCode.QuickSort(_Folders, 0, _Folders.length - 1);
		((ListView) findViewById(R.id.ListView)).setAdapter(new FolderAdapter(this, _Folders));
	}

	private void ChooseFolder(File Folder) {
		Intent Result = new Intent();
		// For example, theme mode returns just Night, while plain mode returns the folder's
		// absolute path.
		Result.putExtra("Folder", _ThemeBrowser ? Folder.getName() : Folder.getAbsolutePath());
		setResult(RESULT_OK, Result);
		finish();
	}

	AdapterView.OnItemClickListener FolderClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// A tap chooses only in theme mode; in plain mode it opens the folder and replaces the
			// list.
			if (_ThemeBrowser)
				ChooseFolder(_Folders[position]);
			else
				ShowFolder(_Folders[position]);
		}
	};

	AdapterView.OnItemLongClickListener FolderLongClick = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			ChooseFolder(_Folders[position]);
			// Returning true consumes the long press, so no ordinary click follows it.
			return true;
		}
	};
}
