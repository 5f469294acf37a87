package com.zalrero.cz.database;

/** Base of the rows read from the app's database. */
public class Data {

	public String id;
}
