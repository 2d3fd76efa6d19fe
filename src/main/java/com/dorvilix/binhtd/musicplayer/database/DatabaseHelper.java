/*
 * Opens the database named and versioned by DatabaseManager; SQLiteOpenHelper calls onCreate when
 * the file is new and onUpgrade when the stored version is lower than VERSION.
 */
package com.dorvilix.binhtd.musicplayer.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates both tables on first use and recreates them, empty, on a version change.
 */
class DatabaseHelper extends SQLiteOpenHelper {

    DatabaseHelper(Context context) {
        super(context, DatabaseManager.NAME, null, DatabaseManager.VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(PlaylistSchema.COMMAND_CREATE_TABLE);
        db.execSQL(TrackSchema.COMMAND_CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(PlaylistSchema.COMMAND_DROP_TABLE);
        db.execSQL(TrackSchema.COMMAND_DROP_TABLE);
        // Dropping before recreating means every saved playlist and track is lost on an upgrade.
        onCreate(db);
    }
}
