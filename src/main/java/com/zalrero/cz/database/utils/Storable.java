/*
 * Contract for a table row type: check its table, build an instance from a Cursor row, insert
 * itself, and expose its Data.
 */
package com.zalrero.cz.database.utils;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalrero.cz.database.Data;

public interface Storable {
	// 检测表结构
	public void checkStructure(SQLiteDatabase db);
	// 从Cursor数据中读取数据
	public Storable readFrom(Cursor c);
	// 插入数据
	public long insertTo(SQLiteDatabase db);
	// 获取Data
	public Data getData();
}
