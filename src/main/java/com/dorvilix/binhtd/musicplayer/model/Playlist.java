package com.dorvilix.binhtd.musicplayer.model;

import com.google.gson.annotations.SerializedName;

/**
 * A playlist, from the config server or the user's own. The flags are 1 when set.
 */
public class Playlist {
    @SerializedName("id")
    public int id;

    @SerializedName("name")
    public String name;

    @SerializedName("thumbnail")
    public String thumbnail;

    @SerializedName("is_featured")
    public int is_featured;

    @SerializedName("is_best_playlist")
    public int is_best_playlist;

    public Playlist() {
    }

    public Playlist(int id, String name, String thumbnail) {
        this.id = id;
        this.name = name;
        this.thumbnail = thumbnail;
    }
}
