/*
 * Maps region rows between the SQLite table region and RegionData through Storable, as the car
 * brand storage does but without a letter column. Each read builds a fresh RegionData and leaves
 * the wrapped one untouched.
 */
package com.zalrero.cz.database.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalrero.cz.database.Data;
import com.zalrero.cz.database.RegionData;
import com.zalrero.cz.database.utils.Storable;

/** Table region: provinces, cities and districts by 6-digit code. */
public class StorageRegion implements Storable {

	private final RegionData mData;

	public StorageRegion() {
		this(new RegionData());
	}

	public StorageRegion(RegionData data) {
		mData = data;
	}

	@Override
	public void checkStructure(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS region (parent TEXT, child TEXT, name TEXT)");
	}

	@Override
	public Storable readFrom(Cursor c) {
		RegionData data = new RegionData();
		data.setParent(c.getString(c.getColumnIndexOrThrow("parent")));
		data.setChild(c.getString(c.getColumnIndexOrThrow("child")));
		data.setName(c.getString(c.getColumnIndexOrThrow("name")));
		data.id = data.getChild();
		return new StorageRegion(data);
	}

	@Override
	public long insertTo(SQLiteDatabase db) {
		ContentValues values = new ContentValues();
		values.put("parent", mData.getParent());
		values.put("child", mData.getChild());
		values.put("name", mData.getName());
		// Returns the new rowid, or -1 when the insert fails; the table has no key, so inserting
		// the same code twice gives two rows.
		return db.insert("region", null, values);
	}

	@Override
	public Data getData() {
		return mData;
	}
}
