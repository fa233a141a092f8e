/*
 * Every field of this plain holder starts as an empty string, never null.
 */
package com.TelriVo.DeskClockPlus;

/**
 * One place found by YahooGeoWS.GetLocations.
 */
public class LocationInfo {
	public String Location = "";
	public String City = "";
	public String State = "";
	public String CountryCode = "";
	public String Lat = "";
	public String Long = "";
	public String WOEID = "";
}
