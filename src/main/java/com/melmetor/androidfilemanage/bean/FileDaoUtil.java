/*
 * Stores chosen files as rows of one SQLite table keyed by absolute path, through static methods
 * that share a single SQLiteOpenHelper. init must run first, because every other method uses
 * helper and helper is null until then. insert and delete change one row, isContain tests one
 * path, queryAll reads every row, and deleteAll1 empties the table.
 */
package com.melmetor.androidfilemanage.bean;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.melmetor.wanchang.APP;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The picker's selection, kept in a small SQLite table until the caller has read it (queryAll) and cleared it (deleteAll1).
 */
public class FileDaoUtil {
    private static SQLiteOpenHelper helper;

    public static void init() {
        helper = new SQLiteOpenHelper(APP.getInstance(), "file_pick.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE chosen (path TEXT PRIMARY KEY, name TEXT, size INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static List<FileInfo> queryAll() {
        List<FileInfo> list = new ArrayList<>();
        // Rows come back in rowid order, which is the order of the last insert for each path;
        // try-with-resources closes the cursor even if reading fails.
        try (Cursor c = helper.getReadableDatabase().rawQuery("SELECT path, name, size FROM chosen ORDER BY rowid", null)) {
            while (c.moveToNext()) {
                FileInfo f = new FileInfo();
                f.setFilePath(c.getString(0));
                f.setFileName(c.getString(1));
                f.setFileSize(c.getLong(2));
                list.add(f);
            }
        }
        return list;
    }

    public static boolean isContain(String path) {
        try (Cursor c = helper.getReadableDatabase().rawQuery("SELECT 1 FROM chosen WHERE path = ?", new String[]{path})) {
            return c.moveToFirst();
        }
    }

    public static void insert(File file) {
        // Because path is the key, choosing the same file twice keeps one row, refreshed with the
        // file's current name and length.
        helper.getWritableDatabase().execSQL("INSERT OR REPLACE INTO chosen (path, name, size) VALUES (?, ?, ?)",
                new Object[]{file.getAbsolutePath(), file.getName(), file.length()});
    }

    public static void delete(String path) {
        helper.getWritableDatabase().execSQL("DELETE FROM chosen WHERE path = ?", new Object[]{path});
    }

    public static void deleteAll1() {
        helper.getWritableDatabase().execSQL("DELETE FROM chosen");
    }
}
