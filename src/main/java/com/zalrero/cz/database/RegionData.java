package com.zalrero.cz.database;

/** A row of table region: a province, city or district by its 6-digit code. */
public class RegionData extends Data {

	private String parent;
	private String child;
	private String name;

	public String getParent() {
		return parent;
	}

	public void setParent(String parent) {
		this.parent = parent;
	}

	public String getChild() {
		return child;
	}

	public void setChild(String child) {
		this.child = child;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
