/*
 * Pairs an album array with a parallel tick array for a multi-choice list. The constructor ticks
 * the saved albums, the dialog edits the ticks, and GetAlbumList copies them back onto the albums.
 */
package com.TelriVo.DeskClockPlus;

/**
 * A user's albums for the album picker, ticked where their feed link is among the saved ones.
 */
public class PicasaAlbumList {

	private PicasaAlbum[] _Albums;
	/**
	 * The picker's multi-choice dialog ticks this array in place.
	 */
	private boolean[] _Selected;

	/**
	 * SavedIDs may be null when no album is saved.
	 */
	public PicasaAlbumList(PicasaAlbum[] Albums, String[] SavedIDs) {
		_Albums = Albums;
		_Selected = new boolean[Albums.length];
		for (int i = 0; i < Albums.length; i++) {
			if (SavedIDs != null) {
				for (int j = 0; j < SavedIDs.length; j++) {
					// Matching uses the exact feed link. A saved ID that matches no album is
					// ignored, and a duplicate only ticks the same entry again.
					if (Albums[i].AlbumID.equals(SavedIDs[j]))
						_Selected[i] = true;
				}
			}
		}
	}

	public String[] GetAlbumNames() {
		String[] Names = new String[_Albums.length];
		for (int i = 0; i < _Albums.length; i++)
			Names[i] = _Albums[i].AlbumName;
		return Names;
	}

	public boolean[] GetSelected() {
		return _Selected;
	}

	/**
	 * The albums with Selected as ticked now.
	 */
	public PicasaAlbum[] GetAlbumList() {
		for (int i = 0; i < _Albums.length; i++)
			_Albums[i].Selected = _Selected[i];
		// This is the same array passed to the constructor, so the caller's albums change too.
		return _Albums;
	}
}
