/*
 * Stores text items in the mytextimage table of textimage.db, which SignDao shares. Each row keeps
 * a name, a body and an _index string that groups rows. getAllTexts returns the first row of each
 * group, and getTextsByIndex returns every row of one group. Both read the whole table and filter
 * in Java. To replace the stored set, call clearTexts and then insertTexts, which appends in one
 * transaction.
 */
package com.dordador.textimage.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.dordador.textimage.model.FavoriteItem;

import java.util.ArrayList;
import java.util.List;

/** 操作文字图片记录的数据访问对象 */
public final class TextImageDao {
    /** The context. */
    Context context = null;
    /** The db helper. */
    TextImageDbHelper dbHelper = null;
    /** The db. */
    SQLiteDatabase db = null;

    /**
     * Instantiates a new text image dao.
     * 
     * @param context
     *            the context
     */
    public TextImageDao(Context context) {
	this.context = context;
	dbHelper = new TextImageDbHelper(this.context, "textimage.db");
	db = dbHelper.getWritableDatabase();
    }

    /**
     * Gets the all texts, one per index.
     * 
     * @return the all texts
     */
    public final List getAllTexts() {
	List list = new ArrayList();
	// Indexes already seen; contains() is a linear scan, so the work grows with the square of the
	// row count.
	List index = new ArrayList();
	Cursor cursor = db.query("mytextimage", null, null, null,
		null, null, null);
	try {
	    if (cursor != null && cursor.getCount() > 0) {
		while (cursor.moveToNext()) {
		    cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
		    String name = cursor.getString(cursor
			    .getColumnIndexOrThrow("_name"));
		    String body = cursor.getString(cursor
			    .getColumnIndexOrThrow("_body"));
		    String textIndex = cursor.getString(cursor
			    .getColumnIndexOrThrow("_index"));
		    if (name != null && body != null) {
			// Keeps the first row of each index in cursor order. For example, rows with indexes
			// "a", "a", "b" give two items. A null index counts as one group, since
			// ArrayList.contains accepts null.
			if (!index.contains(textIndex)) {
			    FavoriteItem item = new FavoriteItem(name, body,
				    textIndex);

			    list.add(item);
			    index.add(textIndex);
			}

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
     * Gets the texts with the given index.
     * 
     * @return the texts
     */
    public final List getTextsByIndex(String index) {
	List texts = new ArrayList();
	Cursor cursor = db.query("mytextimage", null, null, null,
		null, null, null);
	try {
	    if (cursor != null && cursor.getCount() > 0) {
		while (cursor.moveToNext()) {
		    cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
		    String name = cursor.getString(cursor
			    .getColumnIndexOrThrow("_name"));
		    String body = cursor.getString(cursor
			    .getColumnIndexOrThrow("_body"));
		    String textIndex = cursor.getString(cursor
			    .getColumnIndexOrThrow("_index"));
		    // TextUtils.equals treats two nulls as equal, so a null argument returns the rows with
		    // a null _index. Unlike getAllTexts, a null name is allowed here.
		    if (TextUtils.equals(textIndex, index) && body != null) {
			FavoriteItem item = new FavoriteItem(name, body, textIndex);
			texts.add(item);
		    }
		}
	    }
	} finally {
	    if (cursor != null && !cursor.isClosed()) {
		cursor.close();
	    }
	}

	return texts;

    }

    /**
     * Insert texts.
     * 
     * @param texts
     *            the texts
     * @return true, if successful
     */
    public final boolean insertTexts(List texts) {
	// A null list throws here, before the transaction starts.
	Log.d("textiamge", " " + texts.size());
	try {

	    db.beginTransaction();
	    for (int i = 0; i < texts.size(); i++) {
		ContentValues values = new ContentValues();
		// Each element must be a FavoriteItem; any other type throws ClassCastException, rolls
		// back the whole batch and returns false.
		values.put("_name", ((FavoriteItem) texts.get(i)).name);
		values.put("_body", ((FavoriteItem) texts.get(i)).body);
		values.put("_index", ((FavoriteItem) texts.get(i)).index);
		db.insert("mytextimage", "_id", values);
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

    public final void clearTexts() {
	db.delete("mytextimage", null, null);
    }

}
