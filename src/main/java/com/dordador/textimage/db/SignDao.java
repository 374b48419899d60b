/*
 * Stores signature strings in the mytextsign table of textimage.db, the same file TextImageDao
 * uses. The constructor creates the table through the helper and keeps one writable handle until
 * close(). To replace the stored signs, call clearSigns and then insertSigns, since insertSigns
 * only appends.
 */
package com.dordador.textimage.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/** 操作签名记录的数据访问对象 */
public final class SignDao {
    /** The context. */
    Context context = null;
    /** The db helper. */
    SignDbHelper dbHelper = null;
    /** The db. */
    SQLiteDatabase db = null;

    /**
     * Instantiates a new sign dao.
     * 
     * @param context
     *            the context
     */
    public SignDao(Context context) {
	this.context = context;
	dbHelper = new SignDbHelper(this.context, "textimage.db");
	db = dbHelper.getWritableDatabase();
    }

    /**
     * Gets the all signs.
     * 
     * @return the all signs
     */
    public final List getAllSigns() {
	List list = new ArrayList();
	Cursor cursor = db.query("mytextsign", null, null, null, null,
		null, null);
	try {
	    if (cursor != null && cursor.getCount() > 0) {
		while (cursor.moveToNext()) {
		    cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
		    String sign = cursor.getString(cursor
			    .getColumnIndexOrThrow("_sign"));
		    // Null values are skipped, so the list can be shorter than the row count.
		    if (sign != null) {

			list.add(sign);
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
     * Insert signs.
     * 
     * @param signs
     *            the signs
     * @return true, if successful
     */
    public final boolean insertSigns(List signs) {
	// A null list throws here, outside the try, so the exception reaches the caller instead of
	// returning false.
	Log.d("textiamge", " " + signs.size());
	try {
	    
	    db.beginTransaction();
	    for (int i = 0; i < signs.size(); i++) {
		ContentValues values = new ContentValues();
		// Every element must be a String; any other type throws ClassCastException, which rolls
		// back all rows inserted so far and returns false.
		values.put("_sign", (String) signs.get(i));
		db.insert("mytextsign", "_id", values);
	    }
	    db.setTransactionSuccessful();

	} catch (Exception e) {
	    return false;
	} finally {
	    db.endTransaction();
	}

	return true;
    }

  


    /** 关闭所有的 */
    public final void close() {
	if (db != null && db.isOpen()) {
	    db.close();
	}
    }

	/**
	 * Deletes every row with no transaction, so if a later insertSigns fails the table stays
	 * empty.
	 */
	public final void clearSigns() {
		db.delete("mytextsign", null, null);
	}


}
