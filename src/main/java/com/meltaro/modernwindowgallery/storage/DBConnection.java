/*
 * Wraps a SQLite file with one table, tblFavorites, keyed by picture name. open must run before
 * the query and write methods, since they use the db field it sets; callers open, make their
 * calls, then close through the inherited close.
 */
package com.meltaro.modernwindowgallery.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's database; tblFavorites holds the names of the favorite pictures.
 */
public class DBConnection extends SQLiteOpenHelper {
    private static final String DB_NAME = "ModernWindowGallery.db";
    private SQLiteDatabase db;

    public DBConnection(Context context) {
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file does not exist yet; the primary key rejects duplicate
        // names.
        db.execSQL("CREATE TABLE tblFavorites (image_name TEXT PRIMARY KEY)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void createDataBase() {
        getWritableDatabase();
    }

    public void open() {
        db = getWritableDatabase();
    }

    public long countRecords(String table) {
        return DatabaseUtils.queryNumEntries(db, table);
    }

    public boolean isFavorite(String imageName) {
        // True when at least one row holds the name.
        return DatabaseUtils.queryNumEntries(db, "tblFavorites", "image_name = ?", new String[]{imageName}) > 0;
    }

    public void addFavorite(String imageName) {
        ContentValues values = new ContentValues();
        values.put("image_name", imageName);
        // CONFLICT_IGNORE makes adding an existing favorite a no-op instead of an error.
        db.insertWithOnConflict("tblFavorites", null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public void removeFavorite(String imageName) {
        db.delete("tblFavorites", "image_name = ?", new String[]{imageName});
    }
}
