/*
 * A plain holder of a merchant's fields, all kept as strings, with a getter and a setter for each.
 */
package com.zalrero.cz.database;

/** A merchant; distance in km, indoor the JSON array text of its indoor photo keys. */
public class MerchData {

	private String spid;
	private String spname;
	/**
	 * Kept as text, not a number, so callers must parse it before any arithmetic.
	 */
	private String distance;
	private String address;
	private String pic;
	private String picture;
	/**
	 * Stored unparsed; a reader must decode the JSON array to get the keys.
	 */
	private String indoor;
	/**
	 * The coordinates are strings here, unlike the doubles of LocationData.
	 */
	private String lat;
	private String lng;
	private String phone;

	public String getSpid() {
		return spid;
	}

	public void setSpid(String spid) {
		this.spid = spid;
	}

	public String getSpname() {
		return spname;
	}

	public void setSpname(String spname) {
		this.spname = spname;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public String getIndoor() {
		return indoor;
	}

	public void setIndoor(String indoor) {
		this.indoor = indoor;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
}
