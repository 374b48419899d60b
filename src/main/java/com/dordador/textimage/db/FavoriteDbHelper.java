/*
 * Opens the named database file directly, creates the mytextfavorite table if it does not exist,
 * and closes that handle, all in the constructor. onCreate and onUpgrade are empty, so the table
 * exists only because of this constructor step.
 */
package com.dordador.textimage.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** 处理喜爱记录数据表的SQLiteOpenHelper */
public final class FavoriteDbHelper extends SQLiteOpenHelper {
	/** 数据库版本号，用于升级。RELEASE版务必>=1。 */
	private static final int VERSION = 1;

	/**
	 * Instantiates a new favorite db helper.
	 * 
	 * @param context
	 *            the context
	 * @param name
	 *            the name
	 */
	// name：数据库文件名，包含路径信息。如果为null则使用内存数据库。
	public FavoriteDbHelper(Context context, String name) {
		super(context, name, null, VERSION);
		SQLiteDatabase db = (name == null) ? SQLiteDatabase.create(null)
				: context.openOrCreateDatabase(name, Context.MODE_PRIVATE,
						null);

		// IF NOT EXISTS lets this run on every construction without touching existing rows.
		db.execSQL("CREATE TABLE IF NOT EXISTS mytextfavorite (_id INTEGER PRIMARY KEY,_index TEXT,_name TEXT,_body TEXT,_reserve TEXT)");
		db.close();
	}

	/** {@inheritDoc} */
	@Override
	public final void onCreate(SQLiteDatabase db) {

	}

	/** {@inheritDoc} */
	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {

	}
}
