/*
 * Reads a photo feed with dom4j and maps each entry to one BackgroundFile, choosing its image URL
 * by the quality flag. The Background and SlideShow flags are copied unchanged onto every file.
 */
package com.TelriVo.DeskClockPlus;

import java.io.InputStream;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class PicasaParser {

	/**
	 * Returns one URL BackgroundFile per "entry" of the photo feed, in feed order, flagged as
	 * asked. HighQuality takes the media group's content, else its last thumbnail. Parse errors
	 * reach the caller.
	 */
	public BackgroundFile[] parse(InputStream Feed, boolean HighQuality, boolean Background, boolean SlideShow) throws Exception {
		SAXReader xmlReader = new SAXReader();
		// Do not resolve external entities from the downloaded feed
		xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		Document doc = xmlReader.read(Feed);
		// Only direct children of the root are taken, so a feed without entries gives an empty
		// array.
		List<Element> Entries = doc.getRootElement().elements("entry");
		BackgroundFile[] Files = new BackgroundFile[Entries.size()];
		for (int CurrElem = 0; CurrElem < Entries.size(); CurrElem++) {
			// An entry without a group child, or a group without the element chosen below, throws
			// out of parse instead of being skipped.
			Element Group = Entries.get(CurrElem).element("group");
			String URL;
			if (HighQuality) {
				URL = Group.element("content").attributeValue("url");
			} else {
				List<Element> Thumbnails = Group.elements("thumbnail");
				// With three thumbnails this takes index 2. A group with no thumbnails gives index
				// -1, which throws.
				URL = Thumbnails.get(Thumbnails.size() - 1).attributeValue("url");
			}
			Files[CurrElem] = new BackgroundFile(URL, Background, SlideShow);
		}
		return Files;
	}
}
