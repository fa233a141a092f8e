/*
 * Downloads the public Picasa album feed for a user name and turns each Atom entry into a
 * PicasaAlbum that holds the entry's title and the href of its feed link. Network and parse errors
 * reach the caller as exceptions; AccountInfo.HasPicasa treats any of them as no account.
 */
package com.TelriVo.DeskClockPlus;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class AlbumParser {

	public PicasaAlbum[] parse(String UserName) throws Exception { 
	  URLConnection conn = new URL("http://picasaweb.google.com/data/feed/base/user/" + UserName).openConnection(); 
	  InputStream inputStream = conn.getInputStream(); 
	  SAXReader xmlReader = new SAXReader(); 
	  // Do not resolve external entities from the downloaded feed
	  xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
	  xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	  Document doc;
	  try {
		  doc = xmlReader.read(inputStream);
	  } finally {
		  // Closing in finally releases the connection stream even when parsing throws.
		  inputStream.close();
	  }

	  PicasaAlbum[] _Albums;

	  List<Element> Entries = doc.getRootElement().elements("entry");
	  
	  // One slot per entry, so a feed with no entries yields an empty array, which HasPicasa reads
	  // as false.
	  _Albums = new PicasaAlbum[Entries.size()];
	  
	  // get album name and album id info
	  for(int CurrElem = 0 ; CurrElem < Entries.size(); CurrElem++) {
		  _Albums[CurrElem] = new PicasaAlbum();
		  _Albums[CurrElem].AlbumName = Entries.get(CurrElem).element("title").getText();
		  List<Element> Links = Entries.get(CurrElem).elements("link");
		  for (int CurrLink = 0; CurrLink < Links.size(); CurrLink++) {
			  String rel = Links.get(CurrLink).attributeValue("rel");
		      String type = Links.get(CurrLink).attributeValue("type");
		      // AlbumID is set only from a link whose rel and type both match; if several match,
		      // the last one wins, and if none match it keeps its default.
		      if(rel.equalsIgnoreCase("http://schemas.google.com/g/2005#feed") && type.equalsIgnoreCase("application/atom+xml")) {
		    	  _Albums[CurrElem].AlbumID = Links.get(CurrLink).attributeValue("href");
		      }
		    }
	  }
	  
	  return _Albums;
    }
}
