/*
 * Opens the SQLite file zcsdk.bin in a ZCSDK folder at the external storage root, creating the
 * folder and the logged_user table when they are missing. The readable and writable accessors both
 * return a fresh connection from the same routine, and the caller must close it. Either returns
 * null when the file path cannot be built or the open fails.
 */
package com.ellelix.zcgamesdk.model.data;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.support.annotation.Nullable;

import java.io.File;

public class ZCSDKDatabase {
    private static final String DB_DIR = "ZCSDK";
    private static final String DB_NAME = "zcsdk.bin";

    private static final int DATABASE_VERSION = 1;

    /**
     * The UNIQUE uid allows at most one row per user id; _id is the integer row key.
     */
    private static final String SQL_CREATE_LOGGED = "CREATE TABLE IF NOT EXISTS "
            + "logged_user" + " ("
            + "_id" + " INTEGER PRIMARY KEY,"
            + "uid" + " TEXT UNIQUE,"
            + "account" + " TEXT,"
            + "password" + " TEXT,"
            + "app_id" + " TEXT,"
            + "app_name" + " TEXT,"
            + "addtime" + " TEXT" + ")";

    @Nullable
    public static SQLiteDatabase readableDatabase() {
        return openOrCreateDatabase();
    }

    @Nullable
    public static SQLiteDatabase writableDatabase() {
        return openOrCreateDatabase();
    }

    @Nullable
    private static SQLiteDatabase openOrCreateDatabase() {
        // The table statement uses IF NOT EXISTS, so it is harmless to run on every open.
        File dbFile = databaseFile(DB_NAME);
        if (dbFile == null) return null;
        SQLiteDatabase db = null;
        try {
            db = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
            db.setVersion(DATABASE_VERSION);
            db.execSQL(SQL_CREATE_LOGGED);

        } catch (SQLException e){
            e.printStackTrace();
        }
        return db;
    }

    @Nullable
    static File databaseFile(String dbName) {
        try {
            File sdRoot = Environment.getExternalStorageDirectory();
            File dbRoot = new File(sdRoot, DB_DIR);
            if (!dbRoot.exists()) dbRoot.mkdirs();
            return new File(dbRoot, dbName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
