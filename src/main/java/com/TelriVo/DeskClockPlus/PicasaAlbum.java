/*
 * Mutable record whose Selected flag PicasaAlbumList.GetAlbumList rewrites.
 */
package com.TelriVo.DeskClockPlus;

/**
 * One album of a Picasa user: its name, its feed link and whether it feeds the backgrounds.
 */
public class PicasaAlbum {
	public String AlbumName = "";
	public String AlbumID = "";
	public boolean Selected = false;
}
