/*
 * Keeps playlists and their tracks in a local SQLite database through a single enum instance
 * holding one DatabaseHelper. init must run before any other method, because every query goes
 * through mDatabaseHelper and it stays null until then. Playlists and tracks live in two tables
 * described by PlaylistSchema and TrackSchema. Each track row is linked to its playlist by a
 * playlist_id column. Each method gets the database from the helper and runs one insert, query,
 * update or delete, mapping cursor rows into Playlist or Track objects where it reads.
 */
package com.dorvilix.binhtd.musicplayer.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorvilix.binhtd.musicplayer.model.Playlist;
import com.dorvilix.binhtd.musicplayer.model.Track;

import java.util.ArrayList;
import java.util.List;

/**
 * Use enum way to create a singleton class.
 */
public enum DatabaseManager {
    /**
     * The only instance, created once by the JVM, so all callers share one helper.
     */
    INSTANCE;

    public static final String NAME = "music.db";
    public static final int VERSION = 1;
    private DatabaseHelper mDatabaseHelper;

    /**
     * Later calls are ignored once a helper exists, so the first Context passed is the one kept.
     */
    public static void init(Context context) {
        // If null, create a new DatabaseHelper for us.
        if (INSTANCE.mDatabaseHelper == null) {
            INSTANCE.mDatabaseHelper = new DatabaseHelper(context);
        }
    }

    /**
     * Returns the new row id from SQLiteDatabase.insert, or -1 when the insert fails; a null
     * playlist also yields -1 without touching the database. The id and created_at columns are
     * left for the table to fill.
     */
    public long addPlaylist(Playlist playlist) {
        if (playlist == null) {
            return -1;
        }
        ContentValues values = new ContentValues();
        values.put(PlaylistSchema.PLAYLIST_NAME, playlist.name);
        values.put(PlaylistSchema.PLAYLIST_THUMBNAIL, playlist.thumbnail);
        SQLiteDatabase database = mDatabaseHelper.getWritableDatabase();
        return database.insert(PlaylistSchema.TABLE_PLAYLIST, null, values);
    }

    /**
     * Reads every playlist row, newest created_at first, into a new list; an empty table gives an
     * empty list.
     */
    public List<Playlist> getPlaylists() {
        List<Playlist> playlists = new ArrayList<>();

        SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
        Playlist playlist;

        String[] projection = {
                PlaylistSchema.PLAYLIST_ID,
                PlaylistSchema.PLAYLIST_NAME,
                PlaylistSchema.PLAYLIST_THUMBNAIL
        };

        String sortOrder =
                PlaylistSchema.PLAYLIST_CREATED_AT + " DESC";

        Cursor cursor = db.query(
                PlaylistSchema.TABLE_PLAYLIST, projection, null, null, null, null, sortOrder
        );

        while (cursor.moveToNext()) {
            String playlistId = cursor.getString(cursor.getColumnIndexOrThrow(PlaylistSchema.PLAYLIST_ID));
            String playlistName = cursor.getString(cursor.getColumnIndexOrThrow(PlaylistSchema.PLAYLIST_NAME));
            String playlistThumbnail = cursor.getString(cursor.getColumnIndexOrThrow(PlaylistSchema.PLAYLIST_THUMBNAIL));

            // The id column is read as text and parsed back to an int, so row id 7 comes back as
            // "7" and then as 7.
            playlist = new Playlist(Integer.parseInt(playlistId), playlistName, playlistThumbnail);
            playlists.add(playlist);
        }
        cursor.close();

        return playlists;
    }

    /**
     * Ties the track to its playlist via playlistID. The track's own id is not written, so the
     * table assigns a new one. The result is that row id, or -1 for a null track or a failed
     * insert.
     */
    public long addTrack(Track track, int playlistID) {
        if (track == null) {
            return -1;
        }
        ContentValues values = new ContentValues();
        values.put(TrackSchema.PLAYLIST_ID, playlistID);
        values.put(TrackSchema.TRACK_TITLE, track.title);
        values.put(TrackSchema.TRACK_ARTWORK_URL, track.artworkUrl);
        values.put(TrackSchema.TRACK_STREAM_URL, track.streamUrl);
        values.put(TrackSchema.TRACK_STREAM_URL, track.streamUrl);
        SQLiteDatabase database = mDatabaseHelper.getWritableDatabase();
        return database.insert(TrackSchema.TABLE_TRACK, null, values);
    }

    /**
     * Matches on both track id and playlist id, so the same track id under another playlist gives
     * no match. Returns null when no row fits; the returned Track has only id and title filled in.
     */
    public Track getTrack(String trackID, String playlistID) {
        Track track = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase database = mDatabaseHelper.getReadableDatabase();
            // These column names are written out by hand and must stay in step with TrackSchema's
            // TRACK_ID and PLAYLIST_ID.
            String query = "SELECT * FROM track WHERE id=? and playlist_id=?";
            cursor = database.rawQuery(query, new String[]{trackID, playlistID});
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                trackID = cursor.getString(cursor.getColumnIndexOrThrow(TrackSchema.TRACK_ID));
                String trackName = cursor.getString(cursor.getColumnIndexOrThrow(TrackSchema.TRACK_TITLE));
                track = new Track();
                track.id = Integer.parseInt(trackID);
                track.title = trackName;
            }
        } finally {
            cursor.close();
        }
        return track;
    }

    /**
     * Returns one playlist's tracks ordered by title descending; for example, titles B, A, C come
     * back as C, B, A. An unknown playlist id gives an empty list.
     */
    public List<Track> getTracks(String playlistId) {
        Track track;
        List<Track> tracks = new ArrayList<>();

        SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();

        String[] projection = {
                TrackSchema.TRACK_ID,
                TrackSchema.TRACK_TITLE,
                TrackSchema.TRACK_ARTWORK_URL,
                TrackSchema.TRACK_STREAM_URL,

        };
        String sortOrder = TrackSchema.TRACK_TITLE + " DESC";

        String selection = TrackSchema.PLAYLIST_ID + " = ?";
        String[] selectionArgs = {playlistId};
        Cursor cursor = db.query(
                TrackSchema.TABLE_TRACK,   // The table to query
                projection,             // The array of columns to return (pass null to get all)
                selection,              // The columns for the WHERE clause
                selectionArgs,          // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                sortOrder               // The sort order
        );

        while (cursor.moveToNext()) {
            track = new Track();
            // The id is read as a long and narrowed to int.
            track.id = (int) cursor.getLong(cursor.getColumnIndexOrThrow(TrackSchema.TRACK_ID));
            track.title = cursor.getString(cursor.getColumnIndexOrThrow(TrackSchema.TRACK_TITLE));
            track.artworkUrl = cursor.getString(cursor.getColumnIndexOrThrow(TrackSchema.TRACK_ARTWORK_URL));
            track.streamUrl = cursor.getString(cursor.getColumnIndexOrThrow(TrackSchema.TRACK_STREAM_URL));
            tracks.add(track);
        }
        cursor.close();

        return tracks;
    }

    /**
     * Deletes the row matching both ids and returns the number of rows deleted, which is 0 if none
     * matched.
     */
    public long removeTrack(int trackID, int playlistID) {
        String selection = TrackSchema.TRACK_ID + " = ? and " + TrackSchema.PLAYLIST_ID + "=?";
        String[] selectionArgs = {String.valueOf(trackID), String.valueOf(playlistID)};
        return mDatabaseHelper.getReadableDatabase().delete(TrackSchema.TABLE_TRACK, selection, selectionArgs);
    }

    /**
     * Deletes every track of the playlist and returns the deleted row count.
     */
    public long removeTrackByPlaylist(int playlistID) {
        String selection = TrackSchema.PLAYLIST_ID + "=?";
        String[] selectionArgs = {String.valueOf(playlistID)};
        return mDatabaseHelper.getReadableDatabase().delete(TrackSchema.TABLE_TRACK, selection, selectionArgs);
    }

    /**
     * Deletes only the playlist row; its tracks stay unless removeTrackByPlaylist is also called,
     * since the schema has no cascading delete.
     */
    public long removePlaylist(int playlistID) {
        String selection = PlaylistSchema.PLAYLIST_ID + " = ?";
        String[] selectionArgs = {String.valueOf(playlistID)};
        return mDatabaseHelper.getReadableDatabase().delete(PlaylistSchema.TABLE_PLAYLIST, selection, selectionArgs);
    }

    /**
     * Returns the number of rows updated, which is 0 when no playlist has that id.
     */
    public long renamePlaylist(int playlistID, String newName) {
        ContentValues values = new ContentValues();
        values.put(PlaylistSchema.PLAYLIST_NAME, newName);
        String selection = PlaylistSchema.PLAYLIST_ID + " = ?";
        String[] selectionArgs = {String.valueOf(playlistID)};
        SQLiteDatabase database = mDatabaseHelper.getWritableDatabase();
        return database.update(PlaylistSchema.TABLE_PLAYLIST, values, selection, selectionArgs);
    }

    /**
     * Returns null when no row has the id; otherwise a Playlist whose only field set here is its
     * name.
     */
    public Playlist getPlaylist(String id) {
        Playlist playlist = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase database = mDatabaseHelper.getReadableDatabase();
            String query = "SELECT * FROM playlist WHERE id=?";
            cursor = database.rawQuery(query, new String[]{id});
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                String playlistName = cursor.getString(cursor.getColumnIndexOrThrow(PlaylistSchema.PLAYLIST_NAME));
                playlist = new Playlist();
                playlist.name = playlistName;
            }
        } finally {
            cursor.close();
        }
        return playlist;
    }
}
