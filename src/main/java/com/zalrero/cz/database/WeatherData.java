/*
 * Bean for one city's weather as parsed from JSON; both arrays hold one loosely typed map per
 * entry, so every reader has to cast each value.
 */
package com.zalrero.cz.database;

import java.util.Map;

/** A city's weather: index[1] is the car-wash index, weather_data[0] today. */
public class WeatherData {

	private String currentCity;
	/**
	 * Raw map arrays: keys are whatever the JSON carried, with no check on their presence or their
	 * types.
	 */
	private Map<String, Object>[] index;
	private Map<String, Object>[] weather_data;

	public String getCurrentCity() {
		return currentCity;
	}

	public void setCurrentCity(String currentCity) {
		this.currentCity = currentCity;
	}

	public Map<String, Object>[] getIndex() {
		return index;
	}

	public void setIndex(Map<String, Object>[] index) {
		this.index = index;
	}

	public Map<String, Object>[] getWeather_data() {
		return weather_data;
	}

	public void setWeather_data(Map<String, Object>[] weather_data) {
		this.weather_data = weather_data;
	}
}
