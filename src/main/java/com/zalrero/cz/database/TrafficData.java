/*
 * Plain bean for one traffic notice, filled through its setters; start and end times stay as text
 * exactly as received, with no parsing and no check that one precedes the other.
 */
package com.zalrero.cz.database;

/** A traffic notice. */
public class TrafficData {

	private String title;
	private String startTime;
	private String endTime;
	private String description;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
