/*
 * Wraps the SQLiteDatabase that a StorageOpenHelper supplies through getDatabase, and makes it
 * reachable through a lazily created singleton. Reads run a query or raw SQL and pass each Cursor
 * row to the readFrom of a Storable prototype that the caller supplies, collecting what it
 * returns. Writes either call the Storable's own insertTo or pass straight through to
 * SQLiteDatabase. The list inserts run all their rows in one transaction, so an exception leaves
 * none of them stored.
 */
package com.zalrero.cz.database.utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalrero.cz.database.Data;

import java.util.ArrayList;
import java.util.List;

public class StorageManager {
	public static StorageManager instance = null;
	private StorageOpenHelper helper = null;
	
	private StorageManager() {
		if (helper == null) {
			helper = new StorageOpenHelper();
		}
	}
	
	public static StorageManager getInstance() {
		if (instance == null) {
			instance = new StorageManager();
		}
		return instance;
	}
	
	public SQLiteDatabase getDatabase() {
		return helper.getDatabase();
	}
	
	// 插入数据
	public long insert(Storable data) {
		return data.insertTo(getDatabase());
	}
	
	/**
	 * Sums what each insertTo returns, so rows given ids 3, 4 and 5 yield 12, and returns 0 if any
	 * insert throws. Every step calls getDatabase again, so this relies on it returning the
	 * database the transaction was begun on.
	 */
	public long insert(List<Storable> dataList) {
		long result = 0;
		if (dataList != null && dataList.size() >= 0) {
			try {
				getDatabase().beginTransaction();

				for (Storable data : dataList) {
					long id = data.insertTo(getDatabase());
					result += id;
				}

				// Reached only if no insert threw; without this mark, endTransaction in the
				// finally block rolls every inserted row back.
				getDatabase().setTransactionSuccessful();

			} catch (Exception e) {
				// 失败时返回0
				result = 0;
			} finally {
				getDatabase().endTransaction();
			}
		}

		return result;
	}
	
	/**
	 * Replaces rows one for one: for item i it first deletes the table rows matching where, bound
	 * with args[i], and then inserts the item, all in one transaction. args needs at least one
	 * entry per item; a shorter array throws inside the try, so the result is 0 and nothing is
	 * kept.
	 */
	public long insert(List<Storable> dataList, String table, String where, String[][] args) {
		long result = 0;
		if (dataList != null && dataList.size() >= 0) {
			SQLiteDatabase db = getDatabase();
			try {
				getDatabase().beginTransaction();
				for (int i = 0; i < dataList.size(); i++) {
					Storable data = dataList.get(i);
						db.delete(table, where, args[i]);
						long id = data.insertTo(db);
						result += id;
				}

				getDatabase().setTransactionSuccessful();

			} catch (Exception e) {
				// 失败时返回0
				result = 0;
			} finally {
				getDatabase().endTransaction();
			}
		}

		return result;
	}
	
	// 查询多条数据
	public List<Storable> query(Storable data, String table, String[] columns, String where, String[] args, String 
			groupBy, String having, String orderBy, String limit) {
		SQLiteDatabase db = getDatabase();
		List<Storable> result = new ArrayList<Storable>();
		if (db != null) {
			Cursor c = db.query(table, columns, where, args, groupBy, having, orderBy, limit);
			if (c.getCount() > 0)
			{
			  // moveToFirst before the do-while lets the loop read the first row before moveToNext
			  // advances, and the getCount check keeps it from reading an empty cursor.
			  c.moveToFirst();
			  do
			  {
				  Storable tableData = data.readFrom(c);
				  result.add(tableData);
			  } while (c.moveToNext());
			}
			c.close();
		}
		return result;
	}
	
	/**
	 * Runs the full query and keeps the first row, or null if none; unless limit is given, every
	 * matching row is still read.
	 */
	public Storable querySingle(Storable data, String table, String[] columns, String where, String[] args, String 
			groupBy, String having, String orderBy, String limit) {
		List<Storable> tableDatas = query(data, table, columns, where, args, groupBy, having, orderBy, limit);
		Storable result = null;
		if (tableDatas != null && tableDatas.size() > 0) {
			result = tableDatas.get(0);
		}
		return result;
	}
	
	public Storable querySingle(Storable data, String table, String[] columns, String where, String[] args) {
		return querySingle(data, table, columns, where, args, null, null, null, null);
	}
	
	// 删除数据
	public int delete(String table, String where, String[] args) {
		return getDatabase().delete(table, where, args);
	}
	
	// 更新数据
	public int update(String table, ContentValues values, String where, String[] args) {
		return getDatabase().update(table, values, where, args);
	}
	
	// 插入或更新数据
	public long replace(Storable data, String table, String nullColumnHack, ContentValues values) {
		return getDatabase().replace(table, nullColumnHack, values);
	}
	
	// 直接用sql语句查询
	public List<Storable> rawQuery(Storable data, String sql, String[] selectionArgs) {
		Cursor c = getDatabase().rawQuery(sql, selectionArgs);
		List<Storable> result = new ArrayList<Storable>();
		if (c.getCount() > 0)
		{
		  c.moveToFirst();
		  do
		  {
			  Storable tableData = data.readFrom(c);
			  result.add(tableData);
		  } while (c.moveToNext());
		}
		c.close();
		return result;
	}
	
	/**
	 * Like the form above but without bind arguments, and it unwraps each row into its Data.
	 */
	public List<Data> rawQuery(Storable data, String sql) {
		Cursor c = getDatabase().rawQuery(sql, null);
		List<Data> result = new ArrayList<Data>();
		if (c.getCount() > 0)
		{
		  c.moveToFirst();
		  do
		  {
			  Storable tableData = data.readFrom(c);
			  result.add(tableData.getData());
		  } while (c.moveToNext());
		}
		c.close();
		return result;
	}
	
	/**
	 * Reads only the first row's Data, or null if the query returns nothing; the int argument
	 * tells this overload apart from the list form.
	 */
	public Data rawQuery(Storable data, String sql, int desp) {
		Cursor c = getDatabase().rawQuery(sql, null);
		Data result = null;
		if (c.getCount() > 0)
		{
		  c.moveToFirst();
		  Storable tableData = data.readFrom(c);
		  result = tableData.getData();
		}
		c.close();
		return result;
	}
	
	/**
	 * Returns column 0 of the first row as an int, or 0 with no rows; for example, SELECT COUNT(*)
	 * FROM region returns that table's row count.
	 */
	public int rawQuery(String sql)
	{
		Cursor c = getDatabase().rawQuery(sql, null);
		int result = 0;
		if (c.getCount() > 0)
		{
		  c.moveToFirst();
		  result = c.getInt(0);
		}
		c.close();
		return result;
	}
	
	public void execsql(String sql, Object[] bindArgs)
	{
		getDatabase().execSQL(sql, bindArgs);
	}
}
