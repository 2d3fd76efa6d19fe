/*
 * Marks whether a track list is LOCAL or REMOTE.
 */
package com.dorvilix.binhtd.musicplayer.constant;

public enum TrackListType {

    LOCAL, REMOTE
}
