/*
 * Maps car brand rows between the SQLite table carbrand and CarBrandData objects through the
 * Storable contract. checkStructure creates the table when it is missing, readFrom turns the
 * cursor's current row into a new wrapper, and insertTo writes the wrapped object as a new row.
 */
package com.zalrero.cz.database.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalrero.cz.database.CarBrandData;
import com.zalrero.cz.database.Data;
import com.zalrero.cz.database.utils.Storable;

/** Table carbrand: brands and their models, each with its sort letter. */
public class StorageCarBrand implements Storable {

	private final CarBrandData mData;

	public StorageCarBrand() {
		this(new CarBrandData());
	}

	public StorageCarBrand(CarBrandData data) {
		mData = data;
	}

	@Override
	public void checkStructure(SQLiteDatabase db) {
		// IF NOT EXISTS makes this harmless to repeat on every open, but it never alters the
		// columns of a table that already exists.
		db.execSQL("CREATE TABLE IF NOT EXISTS carbrand (parent TEXT, child TEXT, name TEXT, letter TEXT)");
	}

	@Override
	public Storable readFrom(Cursor c) {
		CarBrandData data = new CarBrandData();
		data.setParent(c.getString(c.getColumnIndexOrThrow("parent")));
		data.setChild(c.getString(c.getColumnIndexOrThrow("child")));
		data.setName(c.getString(c.getColumnIndexOrThrow("name")));
		data.setLetter(c.getString(c.getColumnIndexOrThrow("letter")));
		// The child code doubles as the object's id, so each row read back is keyed by its own
		// code.
		data.id = data.getChild();
		return new StorageCarBrand(data);
	}

	@Override
	public long insertTo(SQLiteDatabase db) {
		ContentValues values = new ContentValues();
		values.put("parent", mData.getParent());
		values.put("child", mData.getChild());
		values.put("name", mData.getName());
		values.put("letter", mData.getLetter());
		return db.insert("carbrand", null, values);
	}

	@Override
	public Data getData() {
		return mData;
	}
}
