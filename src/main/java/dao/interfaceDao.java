/*
 * Declares SQL-style cache operations: add an object, delete or update rows by where clause and
 * arguments, fetch one or many rows as string maps, and clear the table.
 */
package dao;

import android.content.ContentValues;

import java.util.List;
import java.util.Map;

public interface interfaceDao {
	boolean addCache(Object object);

	boolean deleteCache(String where, String[] whereValue);

	boolean updateCache(ContentValues cv, String where, String[] whereValue);

	Map<String, String> viewCache(String selection, String[] selectionArgs);

	/***
	 * 获取所有信息
	 */
	List<Map<String, String>> listCache(String selection,
			String[] selectionArgs);

	/** 清空表 */
	public void clearFeedTable();
}
