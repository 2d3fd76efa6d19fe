package com.dorvilix.binhtd.musicplayer.constant;

/**
 * Source of a playlist: featured, by genre, or the user's own.
 */
public enum PlaylistType {
    /**
     * Featured list
     */
    FEATURED,
    /**
     * Genre
     */
    GENRE,
    /**
     * User personalize list
     */
    MY_PLAYLIST
}
