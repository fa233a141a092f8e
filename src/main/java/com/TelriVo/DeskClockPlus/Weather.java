/*
 * Mutable holder for one weather reading. Free-text fields default to "NA", the code to 3200 and
 * the condition to "Unknown". Temperature, low and high start as null. The numeric setters take
 * strings and parse them with Integer.parseInt, so a null or non-numeric value throws
 * NumberFormatException and leaves the field unchanged. setTemp also records whether the
 * temperature rose or fell since the previous value.
 */
package com.TelriVo.DeskClockPlus;

import android.graphics.drawable.Drawable;

public class Weather {

	private String _city = "NA";
	private String _region = "NA";
	private int _code = 3200; // Not Available
	private String _condition = "Unknown";
	private Integer _temp = null;
	private Integer _tempChange = 0; // -1 down 0 no change 1 up
	private Integer _low = null;
	private Integer _high = null;
	private String _lastBuildDate = "NA";
	private String _lastPollDate = "NA";
	private String _chill = "NA";
	private String _humidity = "NA";
	private String _country = "NA";
	/**
	 * Drawable for the current condition, supplied by callers; nothing in this class sets it.
	 */
	private Drawable _GoogleCondition = null;
	
	public String getCity() {
		return _city;
	}

	public void setCity(String city) {
		_city = city;
	}

	public String getRegion() {
		return _region;
	}

	public void setRegion(String region) {
		_region = region;
	}

	public Integer getCode() {
		return _code;
	}

	public void setCode(String code) {
		_code = Integer.parseInt(code);
	}

	public String getCondition() {
		return _condition;
	}

	public void setCondition(String condition) {
		_condition = condition;
	}

	public Integer getTemp() {
		return _temp;
	}

	public void setTemp(String temp) {
		Integer NewTemp = Integer.parseInt(temp);
		// The first reading leaves _tempChange at its initial 0, because there is nothing to
		// compare against.
		if(_temp != null)
		{
			// For example, with a previous value of 20, a new value of 23 gives 1, 18 gives -1,
			// and 20 gives 0.
			if(NewTemp == _temp)
			{
				_tempChange = 0;
			}else{
				if(NewTemp > _temp)
				{
					_tempChange = 1;
				}else{
					if(NewTemp < _temp)
					{
						_tempChange = -1;
					}
				}
			}
		}

		_temp = NewTemp;
		
	}

	public Integer getTempChange() {
		return _tempChange;
	}
	
	public Integer getLow() {
		return _low;
	}

	public void setLow(String low) {
		_low = Integer.parseInt(low);
	}

	public Integer getHigh() {
		return _high;
	}

	public void setHigh(String high) {
		_high = Integer.parseInt(high);
	}

	public String getlastBuildDate() {
		return _lastBuildDate;
	}

	public void setlastBuildDate(String lastBuildDate) {
		_lastBuildDate = lastBuildDate;
	}
	
	public String getlastPollDate() {
		return _lastPollDate;
	}

	public void setlastPollDate(String lastPollDate) {
		_lastPollDate = lastPollDate;
	}

	public String getChill() {
		return _chill;
	}

	public void setChill(String chill) {
		_chill = chill;
	}

	public String getHumidity() {
		return _humidity;
	}

	public void setHumidity(String humidity) {
		_humidity = humidity;
	}

	public String getCountry() {
		return _country;
	}

	public void setCountry(String country) {
		_country = country;
	}

	public Drawable getGoogleCondition() {
		return _GoogleCondition;
	}
	
	public void setGoogleCondition(Drawable GoogleCondition) {
		_GoogleCondition = GoogleCondition;
	}

}
