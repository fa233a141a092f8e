/*
 * Builds a Weather from the weather.forecast query for the WOEID stored in Options and the user's
 * units. It reads location, wind chill, humidity, current condition and the first forecast
 * element, stores the feed's build date, and stamps the local poll time. A WOEID of "-1" skips the
 * network and returns the defaults. Network, parse, missing-element and number errors all reach
 * the caller.
 */
package com.TelriVo.DeskClockPlus;

import android.content.Context;

import java.io.StringReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.util.Date;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class YahooWeatherWS {

	// Resolves every external entity to empty content so remote XML cannot pull in other resources.
	private static final EntityResolver NO_EXTERNAL_ENTITIES = new EntityResolver() {
		public InputSource resolveEntity(String publicId, String systemId) {
			return new InputSource(new StringReader(""));
		}
	};

	public Weather GetWeather(Context c) throws Exception {
		Weather weather = new Weather();
				
		if(Options.WOEID.equalsIgnoreCase("-1") == false)
		{
		
			// The whole YQL statement is URL-encoded, so spaces and quotes are escaped before
			// joining the URL.
			String query = URLEncoder.encode("select * from weather.forecast where woeid=" + Options.WOEID + " and u=\"" + Options.GetWeatherUnits(c) + "\"", "UTF-8");
			String url =
					"http://query.yahooapis.com/v1/public/yql?q="
					+ query +"&appid=YOUR_YAHOO_APP_ID";
			
			URLConnection conn = new URL(url).openConnection();
			
			SAXReader xmlReader = new SAXReader();
			xmlReader.setEntityResolver(NO_EXTERNAL_ENTITIES);
			
			Document doc = xmlReader.read(conn.getInputStream());
			
			// Each element() call returns null for a missing child, so a reply without this path
			// throws NullPointerException to the caller.
			Element e = doc
			.getRootElement()
			.element("results")
			.element("channel")
			.element("location");
			
			weather.setCity(e.attributeValue("city"));
			weather.setRegion(e.attributeValue("region"));
			weather.setCountry(e.attributeValue("country"));	
			weather.setChill(doc
					.getRootElement()
					.element("results")
					.element("channel")
					.element("wind").attributeValue("chill"));
			weather.setHumidity(doc
			.getRootElement()
			.element("results")
			.element("channel")
			.element("atmosphere")
			.attributeValue("humidity"));


			e = doc.getRootElement().element("results").element("channel")
			.element("item").element("condition");
			

			weather.setCondition(e.attributeValue("text"));
			// The Weather is fresh on every call, so setTemp has no earlier reading and
			// getTempChange always reports 0 here.
			weather.setTemp(e.attributeValue("temp"));
			weather.setCode(e.attributeValue("code"));

			// dom4j's element(name) returns the first matching child, so low and high come from
			// the first forecast entry.
			e = doc.getRootElement().element("results").element("channel")
			.element("item").element("forecast");
			
			weather.setLow(e.attributeValue("low"));
			weather.setHigh(e.attributeValue("high"));
			weather.setlastBuildDate(doc.getRootElement().element("results")
			.element("channel").element("lastBuildDate").getText());
			
			// Formats the current time in the default locale, with a medium date and a short time.
			DateFormat format = DateFormat.getDateTimeInstance(
			DateFormat.MEDIUM, DateFormat.SHORT);
			
			weather.setlastPollDate(format.format(new Date()));
		}
		else
		{
			// Gives the same defaults as the object created above.
			weather = new Weather();	
		}
		
		return weather;

	}

}
