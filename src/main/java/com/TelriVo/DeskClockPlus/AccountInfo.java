/*
 * Wraps an account name such as user@domain, keeping the full string as the email and the part
 * before the first '@' as the user name, and records whether that user has at least one Picasa
 * album.
 */
package com.TelriVo.DeskClockPlus;

public class AccountInfo  {
	 private String _UserName = "";
	 private String _Email = "";
	 private Boolean _HasPicasa = false;
	 
	 public AccountInfo(String Name) {
		 // With no '@' in the name, temp[0] is the whole string, so user name and email are equal.
		 String[] temp = Name.split("@");
		 _Email = Name;
		 _UserName = temp[0];
		 // This constructor fetches the album feed over the network, while the two-argument form
		 // takes the flag as given.
		 _HasPicasa = HasPicasa(_UserName);		 
	 }
	 
	 public AccountInfo(String Name, Boolean HasPicasa) {
		 String[] temp = Name.split("@");
		 _Email = Name;
		 _UserName = temp[0];
		 _HasPicasa = HasPicasa;		 
	 }
	 
	 public static boolean HasPicasa(String Name) {
		 // Any failure while fetching the album feed counts as no Picasa account
		 boolean HasPicasa = false;
		 String UserName = Name.split("@")[0];
		 try{
			 PicasaAlbum[] MyAlbums = new AlbumParser().parse(UserName);
			 if(MyAlbums.length > 0)
				 HasPicasa = true;
		 }catch (Exception e) {
		 }
		 return HasPicasa;
	 }
	 
	 public String GetUserName() {
		 return _UserName;
	 }
	 
	 public String GetEmail() {
		 return _Email;
	 }
	 
	 public boolean HasPicasa() { 
		 return _HasPicasa; 
	 }
	 
}
