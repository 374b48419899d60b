/*
 * Stores favorite texts in the mytextfavorite table of the textimagefavorite.db file. The
 * constructor builds the helper, which creates the table if it is missing, then keeps one writable
 * handle that every method uses, so close() should be the last call. Reads scan the whole table in
 * Java and turn rows into FavoriteItem objects. Removal and lookup match on the body text rather
 * than _id, and insertion runs in a transaction.
 */
package com.dordador.textimage.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dordador.textimage.model.FavoriteItem;

import java.util.ArrayList;
import java.util.List;

/** 操作喜爱记录的数据访问对象 */
public final class FavoriteDao {
	/** The context. */
	Context context = null;
	/** The db helper. */
	FavoriteDbHelper dbHelper = null;
	/** The db. */
	SQLiteDatabase db = null;

	/**
	 * Instantiates a new favorite dao.
	 * 
	 * @param context
	 *            the context
	 */
	public FavoriteDao(Context context) {
		this.context = context;
		dbHelper = new FavoriteDbHelper(this.context,
				"textimagefavorite.db");
		// The table already exists at this point because the helper's constructor created it;
		// onCreate does nothing.
		db = dbHelper.getWritableDatabase();
	}

	/**
	 * Gets the all favorites.
	 * 
	 * @return the all favorites
	 */
	public final List getAllFavorites() {
		List list = new ArrayList();
		Cursor cursor = db.query("mytextfavorite", null, null, null,
				null, null, null);
		try {
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
					String name = cursor.getString(cursor
							.getColumnIndexOrThrow("_name"));
					String body = cursor.getString(cursor
							.getColumnIndexOrThrow("_body"));
					String index = cursor.getString(cursor
							.getColumnIndexOrThrow("_index"));
					// Rows with a null name or body are skipped, while a null index is kept and
					// passed to FavoriteItem as is.
					if (name != null && body != null) {
						FavoriteItem item = new FavoriteItem(name, body, index);
						list.add(item);
					}
				}
			}
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}

		return list;
	}

	/**
	 * Insert favorite.
	 * 
	 * @param item
	 *            the item
	 * @return true, if successful
	 */
	public final boolean insertFavorite(FavoriteItem item) {
		try {
			// Any exception skips setTransactionSuccessful, so endTransaction in finally rolls the
			// row back and the method returns false; the row id returned by insert is not checked.
			db.beginTransaction();
			ContentValues values = new ContentValues();
			values.put("_name", item.name);
			values.put("_body", item.body);
			values.put("_index", item.index);
			// _id is the null-column hack, letting insert write a row even if every value is null.
			db.insert("mytextfavorite", "_id", values);
			db.setTransactionSuccessful();

		} catch (Exception e) {
			return false;
		} finally {
			db.endTransaction();
		}

		return true;
	}

	/**
	 * Removes the favorite.
	 * 
	 * @param body
	 *            the body
	 * @return true, if successful
	 */
	public final boolean removeFavorite(String body) {

		boolean removed = false;
		Cursor cursor = db.query("mytextfavorite", null, null, null,
				null, null, null);
		try {

			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					long id = cursor.getLong(cursor
							.getColumnIndexOrThrow("_id"));
					String bodyString = cursor.getString(cursor
							.getColumnIndexOrThrow("_body"));

					// Only the first row whose body matches is deleted, because break stops the
					// scan. For example, two rows with body "hi" need two calls to remove both.
					if (bodyString.equals(body)) {
						db.delete("mytextfavorite", "_id =" + id, null);
						removed = true;
						break;
					}
				}
			}
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return removed;
	}

	/** 关闭所有的 */
	public final void close() {
		if (db != null && db.isOpen()) {
			db.close();
		}
	}

	public final boolean containsFavorite(String body) {
		boolean result = false;
		Cursor cursor = db.query("mytextfavorite", null, null, null,
				null, null, null);
		try {
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
					String bodyString = cursor.getString(cursor
							.getColumnIndexOrThrow("_body"));

					// A null argument never equals a stored string, so the result is false.
					if (bodyString.equals(body)) {
						result = true;
						break;
					}
				}
			}
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return result;
	}


}
