package com.dordador.textimage.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** 处理文字图片数据表的SQLiteOpenHelper */
public final class TextImageDbHelper extends SQLiteOpenHelper {
    /**
     * 数据库版本号，用于升级。RELEASE版务必>=1。
     */
    private static final int VERSION = 1;


    // name：数据库文件名，包含路径信息。如果为null则使用内存数据库。
    /**
     * Instantiates a new text image db helper.
     * 
     * @param context
     *            the context
     * @param name
     *            the name
     */
    public TextImageDbHelper(Context context, String name) {
        // The table is created here on every construction, and again in onCreate for a new database
        // of the helper's own. This file can also hold mytextsign.
        super(context, name, null, VERSION);
        SQLiteDatabase db = (name == null) ? SQLiteDatabase.create(null) : context
                .openOrCreateDatabase(name, Context.MODE_PRIVATE, null);
        // IF NOT EXISTS keeps an existing table as is. Changes to this column list do not alter
        // tables already created.
        db.execSQL("CREATE TABLE IF NOT EXISTS mytextimage (_id INTEGER PRIMARY KEY,_index TEXT,_name TEXT,_body TEXT,_reserve TEXT)");
        db.close();
    }

    /** {@inheritDoc} */
    @Override
    public final void onCreate(SQLiteDatabase db) {
	// The helper's own database: an in-memory one (null name) is not the one the constructor made.
	db.execSQL("CREATE TABLE IF NOT EXISTS mytextimage (_id INTEGER PRIMARY KEY,_index TEXT,_name TEXT,_body TEXT,_reserve TEXT)");
    }


    /** {@inheritDoc} */
    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
