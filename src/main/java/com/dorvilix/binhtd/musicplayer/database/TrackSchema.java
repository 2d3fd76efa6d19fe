/*
 * Holds the track table's name, column names and the SQL to create and drop it. Each row has its
 * own integer primary key plus a playlist_id pointing at a playlist row. No foreign-key constraint
 * backs that link, so deleting a playlist leaves its tracks.
 */
package com.dorvilix.binhtd.musicplayer.database;

class TrackSchema {
    public static String TABLE_TRACK = "track";
    public static String TRACK_ID = "id";
    public static String PLAYLIST_ID = "playlist_id";
    public static String TRACK_TITLE = "title";
    public static String TRACK_ARTWORK_URL = "artwork_url";
    public static String TRACK_STREAM_URL = "stream_url";
    /**
     * DatabaseManager never writes or reads these two count columns, so they stay null for
     * inserted rows.
     */
    public static String TRACK_PLAYBACK_COUNT = "playback_count";
    public static String TRACK_FAVORITINGS_COUNT = "favoritings_count";

    public static String COMMAND_CREATE_TABLE = "CREATE TABLE " + TABLE_TRACK + " (" +
            TRACK_ID + " INTEGER PRIMARY KEY UNIQUE," +
            PLAYLIST_ID + " INTEGER, " +
            TRACK_TITLE + " VARCHAR, " +
            TRACK_ARTWORK_URL + " VARCHAR, " +
            TRACK_STREAM_URL + " VARCHAR, " +
            TRACK_PLAYBACK_COUNT + " INTEGER, " +
            TRACK_FAVORITINGS_COUNT + " INTEGER )";

            public static String COMMAND_DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_TRACK + ";";
}
