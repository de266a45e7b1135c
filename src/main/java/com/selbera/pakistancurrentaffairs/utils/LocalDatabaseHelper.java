/*
 * Stores favourite talk shows in the favorites table of pca.db, which SQLiteOpenHelper opens when
 * a readable or writable database is first requested, calling onCreate if the table is new. Reads
 * return rows in pk_id order, which is insertion order, and writes are keyed by the talk show id.
 */
package com.selbera.pakistancurrentaffairs.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.selbera.pakistancurrentaffairs.model.Talkshow;

import java.util.ArrayList;

/**
 * The user's favourite talk shows, kept in a local SQLite table.
 */
public class LocalDatabaseHelper extends SQLiteOpenHelper {

    public LocalDatabaseHelper(Context context) {
        super(context, "pca.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // pk_id AUTOINCREMENT gives the read order; the UNIQUE talkshow_id is the conflict that
        // addFavorite's CONFLICT_IGNORE skips.
        db.execSQL("CREATE TABLE favorites (pk_id INTEGER PRIMARY KEY AUTOINCREMENT, talkshow_id TEXT UNIQUE, name TEXT, image TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public ArrayList<Talkshow> getFavoriteTalkshows() {
        ArrayList<Talkshow> talkshows = new ArrayList<>();
        // A null column list returns the columns in table order (pk_id, talkshow_id, name, image),
        // which is the order the getString(0..3) calls pass them to Talkshow.
        Cursor cursor = getReadableDatabase().query("favorites", null, null, null, null, null, "pk_id");
        while (cursor.moveToNext()) {
            talkshows.add(new Talkshow(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3)));
        }
        cursor.close();
        return talkshows;
    }

    public boolean isFavorite(String talkshowId) {
        Cursor cursor = getReadableDatabase().query("favorites", null, "talkshow_id = ?", new String[]{talkshowId}, null, null, null);
        // talkshow_id is UNIQUE, so the count is 0 or 1.
        boolean found = cursor.getCount() > 0;
        cursor.close();
        return found;
    }

    public void addFavorite(Talkshow talkshow) {
        ContentValues values = new ContentValues();
        values.put("talkshow_id", talkshow.getTalkshowId());
        values.put("name", talkshow.getName());
        values.put("image", talkshow.getImageUrl());
        // One row per talk show: adding a show that is already stored keeps the stored row.
        getWritableDatabase().insertWithOnConflict("favorites", null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public void removeFavorite(String talkshowId) {
        // Removing an id that is not stored deletes no rows and raises no error.
        getWritableDatabase().delete("favorites", "talkshow_id = ?", new String[]{talkshowId});
    }

    public void removeFavoriteByPkId(String pkId) {
        // The id arrives as a string; SQLite converts it to the column's integer affinity for the
        // comparison, so "5" matches row 5.
        getWritableDatabase().delete("favorites", "pk_id = ?", new String[]{pkId});
    }
}
