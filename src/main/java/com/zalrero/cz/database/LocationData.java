/*
 * The stored location: the city name and id, the area id, the manual flag, and a latitude and
 * longitude pair.
 */
package com.zalrero.cz.database;

/** Where the user is: the city, and the district when chosen by hand (manual). */
public class LocationData {

	private String cityname;
	private String cityid;
	private String areaid;
	/**
	 * SelectCityActivity clears this flag when a city is picked from its list.
	 */
	private boolean manual;
	/**
	 * Both doubles default to 0 until set.
	 */
	private double lat;
	private double lng;

	public String getCityname() {
		return cityname;
	}

	public void setCityname(String cityname) {
		this.cityname = cityname;
	}

	public String getCityid() {
		return cityid;
	}

	public void setCityid(String cityid) {
		this.cityid = cityid;
	}

	public String getAreaid() {
		return areaid;
	}

	public void setAreaid(String areaid) {
		this.areaid = areaid;
	}

	public boolean isManual() {
		return manual;
	}

	public void setManual(boolean manual) {
		this.manual = manual;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}
}
