package com.TelriVo.DeskClockPlus;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class YahooGeoWS {

	// Resolves every external entity to empty content so remote XML cannot pull in other resources.
	private static final EntityResolver NO_EXTERNAL_ENTITIES = new EntityResolver() {
		public InputSource resolveEntity(String publicId, String systemId) {
			return new InputSource(new StringReader(""));
		}
	};

    /**
     * Reverse-geocodes loc to "locality postal-code", leaving out a part the address lacks, and
     * returns the first matching place's WOEID.
     * Returns "-1" when no address or place is found; Geocoder errors propagate.
     */
    public String GetWOEID(Context c, Location loc) throws Exception {
		
		// Sentinel "-1" is returned when no address, locality or postal code, or place match is
		// found.
		String WOEID = "-1";
		
	    String sLoc = "";
	    Geocoder gcd = new Geocoder(c, Locale.getDefault());
	    List<Address> addresses;
	    addresses = gcd.getFromLocation(loc.getLatitude(), loc.getLongitude(), 1);
	    if (addresses.size() > 0)  {
	    	sLoc = Objects.toString(addresses.get(0).getLocality(), "") + " " + Objects.toString(addresses.get(0).getPostalCode(), "");
	    }
	    sLoc = sLoc.trim();
	    // The text goes into a URL unencoded, so spaces become %20; for example, "Springfield
	    // 12345" becomes "Springfield%2012345". Other special characters pass through unchanged.
	    sLoc = sLoc.replace(" ", "%20");
	    	
		if(sLoc.equals("") == false)
		{
			LocationInfo[] li = GetLocations(sLoc);
			if(li != null && li.length > 0)
			{
				WOEID = li[0].WOEID;
			}
		}

        return WOEID;
		
	}	
	
	/**
	 * Returns null without any network call for a null or empty IPAddr. Any failure is caught and
	 * gives null, such as a missing element, which throws NullPointerException, or unparsable
	 * coordinates.
	 */
	public Location GetLocation(String IPAddr) throws Exception {
		Location Loc = null;
		
		if(IPAddr != null)
		{
			if(IPAddr.equalsIgnoreCase("") == false)
			{
				try{
					SAXReader xmlReader = new SAXReader();
					xmlReader.setEntityResolver(NO_EXTERNAL_ENTITIES);
			
					// The IP is placed into the quoted query without encoding.
					String url = "http://query.yahooapis.com/v1/public/yql?q=select%20*%20from%20pidgets.geoip%20where%20ip%3D'" + IPAddr + "'&env=http%3A%2F%2Fdatatables.org%2Falltables.env";	
			
					URLConnection conn = new URL(url).openConnection();
		
					Document doc = xmlReader.read(conn.getInputStream());
			
					String Lat =  doc
							.getRootElement()
							.element("results")
							.element("Result")
							.element("latitude")
							.getText();
		
					String Long =  doc
							.getRootElement()
							.element("results")
							.element("Result")
							.element("longitude")
							.getText();
		
					// A Location needs a provider name; an empty one is used because these
					// coordinates come from no device provider.
					Loc = new Location("");				
					Loc.setLatitude(Double.valueOf(Lat));
					Loc.setLongitude(Double.valueOf(Long));
				}catch (Exception e){
					Loc = null;
				}
			}
		}
		return Loc;
	}

	/**
	 * Joins every response line with no separator and returns null if the request or read fails.
	 */
	public String GetIPAddr()
	{
		String IPAddr = null;
		try{
			   String url = "http://automation.whatismyip.com/n09230945.asp";

			   URLConnection conn = new URL(url).openConnection();
			   try (BufferedReader r = new BufferedReader(new InputStreamReader(conn.getInputStream()))) {
			   StringBuilder total = new StringBuilder();

				String line;
				while ((line = r.readLine()) != null) {
					total.append(line);
				}
				IPAddr = total.toString();
			   }
		}catch(Exception e){
		}
		return IPAddr;
	}
		
	public LocationInfo[] GetLocations(String Location){
		
		try {
			SAXReader xmlReader = new SAXReader();
			xmlReader.setEntityResolver(NO_EXTERNAL_ENTITIES);
			
			String url = "http://query.yahooapis.com/v1/public/yql?q=select%20*%20from%20geo.places%20where%20text%3D%22" + Location + "%22&appid=YOUR_YAHOO_APP_ID";	
			
			URLConnection conn = new URL(url).openConnection();
		
			Document doc = xmlReader.read(conn.getInputStream());
			
			// Stays -1 when the results element is missing, so the check below returns null rather
			// than an empty array.
			int Results = -1;

			try{
				Results = doc.getRootElement().element("results").elements().size();
			}catch(Exception e){
			}
			
			if(Results > 0)
			{
				LocationInfo Loc[] = new LocationInfo[Results];

				// Each child of results is one place. One missing child element throws, and the
				// outer catch returns null for the whole call, not a partial array.
				List<Element> elemen = doc.getRootElement().element("results").elements();
							
				for(int i=0; i<Results; i++) {	
					Loc[i] = new LocationInfo();	
									
					Loc[i].Location = elemen.get(i).element("name").getText();
					Loc[i].City = elemen.get(i).element("locality1").getText();
					Loc[i].State = elemen.get(i).element("admin1").getText();
					Loc[i].CountryCode = elemen.get(i).element("country").getText();
					Loc[i].Lat = elemen.get(i).element("centroid").element("latitude").getText();
					Loc[i].Long = elemen.get(i).element("centroid").element("longitude").getText();
					Loc[i].WOEID = elemen.get(i).element("woeid").getText();
				} 
				return Loc; 							
										
			} 
			
		
			return null;
			
		}catch(Exception e){
			return null;
		}
		
	}

	/**
	 * Returns the Result/line2 text, or "" if the request fails or either element is missing.
	 */
	public String GetWOEIDName(String WOEID){
		try{
		SAXReader xmlReader = new SAXReader();
		xmlReader.setEntityResolver(NO_EXTERNAL_ENTITIES);
		
		String url = "http://where.yahooapis.com/geocode?woeid=" + WOEID + "&appid=YOUR_YAHOO_APP_ID";
		
		URLConnection conn = new URL(url).openConnection();
	
		Document doc = xmlReader.read(conn.getInputStream());
		
		String LocName =  doc
		.getRootElement()
		.element("Result")
		.element("line2")
		.getText();
		
		return LocName;
		
		}catch(Exception e){
			return "";
		}	
	}	
	

}
