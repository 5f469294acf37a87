package com.zalrero.cz.database;

/** A row of table carbrand: a brand (parent "00000") or a model (parent = its brand's child), with its sort letter. */
public class CarBrandData extends Data {

	private String parent;
	private String child;
	private String name;
	private String letter;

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

	public String getLetter() {
		return letter;
	}

	public void setLetter(String letter) {
		this.letter = letter;
	}
}
