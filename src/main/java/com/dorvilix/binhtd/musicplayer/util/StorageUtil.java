package com.dorvilix.binhtd.musicplayer.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorvilix.binhtd.musicplayer.model.Track;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the track list being played and the index of the current track, so that the service and
 * the players read the same ones across instances.
 */
public class StorageUtil {
    private static final String STORAGE = "com.dorvilix.binhtd.musicplayer.STORAGE";
    private static final String TRACK_LIST = "trackList";
    private static final String AUDIO_INDEX = "audioIndex";
    private final SharedPreferences preferences;

    public StorageUtil(Context context) {
        preferences = context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
    }

    public void storeTracks(List<Track> tracks) {
        preferences.edit().putString(TRACK_LIST, new Gson().toJson(tracks)).apply();
    }

    /**
     * Null when no list was stored.
     */
    public ArrayList<Track> loadAudio() {
        return new Gson().fromJson(preferences.getString(TRACK_LIST, null),
                new TypeToken<ArrayList<Track>>() {
                }.getType());
    }

    public void storeAudioIndex(int index) {
        preferences.edit().putInt(AUDIO_INDEX, index).apply();
    }

    /**
     * -1 when no index was stored.
     */
    public int loadAudioIndex() {
        return preferences.getInt(AUDIO_INDEX, -1);
    }
}
