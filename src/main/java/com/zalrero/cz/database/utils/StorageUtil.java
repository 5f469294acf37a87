/*
 * Maps the SU_BRAND and SU_REGION ids to the carbrand and region tables, with StorageCarBrand and
 * StorageRegion as row prototypes. It then forwards each query to the StorageManager singleton and
 * unwraps every Storable into its Data. Callers pick a table by id and get plain Data back, and a
 * fresh row object is created on each call only for its readFrom. StorageUtil is itself a lazily
 * created singleton that holds the manager.
 */
package com.zalrero.cz.database.utils;

import android.content.ContentValues;

import com.zalrero.cz.database.Data;
import com.zalrero.cz.database.storage.StorageCarBrand;
import com.zalrero.cz.database.storage.StorageRegion;

import java.util.ArrayList;
import java.util.List;

public class StorageUtil {
	public final static int SU_USER = 0;
	public final static int SU_BRAND = 1;
	public final static int SU_REGION = 2;
	
	public static StorageUtil instance = null;
	
	private StorageManager manager;
	
	private StorageUtil() {
		manager = StorageManager.getInstance();
	}
	
	public static StorageUtil getInstance() {
		if (instance == null) {
			instance = new StorageUtil();
		}
		return instance;
	}
	
	public boolean isExist(int id, String userId, String orderId) {
		boolean result = false;
		return result;
	}
	
	public void delete(int id, Data data) {
	}
	
	public void deleteAll(int id) {
		String table = "";
		manager.delete(table, null, null);
	}
	
	public void insert(int id, Data data) {
		Storable insertData = null;
		{
			String table = "";
			
			if (isExist(id, table, data.id)) {
				update(id, table, insertData);
			}
			else {
				manager.insert(insertData);
			}
		}
	}
	
	/**
	 * Forwards to the transactional list insert and drops the sum it returns.
	 */
	public void insert(List<Storable> dataList) {
			manager.insert(dataList);
	}
	
	public void update(int id, ContentValues values, Data data) {
	}
	
	public void update(int id, ContentValues values, String where, String[] args) {
	}
	
	private void update(int id, String table, Storable data) {
		new ContentValues();
	}
	
	public List<Data> getListData(int id, String where, String[] args) {
		return getListData(id, where, args, null, null);
	}
	
	/**
	 * columns is null, so every column is read and readFrom can take what it needs. orderBy and
	 * limit pass through unchanged; for example, limit "10" returns at most ten rows in the given
	 * order.
	 */
	public List<Data> getListData(int id, String where, String[] args, String orderBy, String limit) {
		List<Storable> dataList = null;
		List<Data> result = new ArrayList<Data>();
		switch (id) {
		case SU_BRAND:
			dataList = manager.query(new StorageCarBrand(), "carbrand", null, where, args, null, null, orderBy, limit);
			break;
		case SU_REGION:
			dataList = manager.query(new StorageRegion(), "region", null, where, args, null, null, orderBy, limit);
			break;
		default:
			break;
		}
		for (Storable storData : dataList) {
			Data data = storData.getData();
			result.add(data);
		}
		return result;
	}
	
	/**
	 * Runs the whole statement given, so the table and the filter come from sql itself and id only
	 * picks the row type; a null sql returns an empty list.
	 */
	public List<Data> getListData(int id, String sql) {
		Storable data = null;
		List<Data> result = new ArrayList<Data>();
		switch (id) {
		case SU_BRAND:
			data = new StorageCarBrand();
			break;
		case SU_REGION:
			data = new StorageRegion();
			break;
		default:
			break;
		}
		if (sql != null) {
			result = manager.rawQuery(data, sql);
		}
		
		return result;
	}
	
	public List<String> getIdList(int id, String where, String[] args, String orderBy) {
		Storable data = null;
		String table = "";
		List<String> result = new ArrayList<String>();
		switch (id) {
		default:
			break;
		}
		List<Storable> data_list = manager.query(data, table, null, where, args, null, null, orderBy, null);
		for (Storable storData : data_list) {
			// Each row adds its Data.id, in query order.
			String dic = storData.getData().id;
			result.add(dic);
		}
		return result;
	}
	
	public Data getSingleData(int id, String where, String[] args) {
		return getSingleData(id, where, args, null, null);
	}
	
	/**
	 * Null when no row matches; otherwise the Data of the first row in orderBy order.
	 */
	public Data getSingleData(int id, String where, String[] args, String orderBy, String limit) {
		Data result = null;
		Storable data = null;
		switch (id) {
		case SU_BRAND:
			data = manager.querySingle(new StorageCarBrand(), "carbrand", null, where, args, null, null, orderBy, limit);
			break;
		case SU_REGION:
			data = manager.querySingle(new StorageRegion(), "region", null, where, args, null, null, orderBy, limit);
			break;
		default:
			break;
		}
		if (data != null) {
			result = data.getData();
		}
		return result;
	}
	
	/**
	 * Passes 0 to select the StorageManager overload that reads the first row only; a null sql
	 * gives null.
	 */
	public Data getSingleData(int id, String sql) {
		Data result = null;
		Storable data = null;
		switch (id) {
		case SU_BRAND:
			data = new StorageCarBrand();
			break;
		case SU_REGION:
			data = new StorageRegion();
			break;
		default:
			break;
		}
		if (sql != null) {
			result = manager.rawQuery(data, sql, 0);
		}
		
		return result;
	}
}
