/*
 * Gson model of one track that maps JSON keys to its id, its artwork and stream URLs, its title
 * and its counts.
 */
package com.dorvilix.binhtd.musicplayer.model;

import com.google.gson.annotations.SerializedName;

public class Track{
    @SerializedName("id")
    public int id;

    @SerializedName("artwork_url")
    public String artworkUrl;

    @SerializedName("stream_url")
    public String streamUrl;

    @SerializedName("title")
    public String title;

    @SerializedName("playback_count")
    public int playbackCount;

    @SerializedName("favoritings_count")
    public int favoritingsCount;

    public Track() {
    }

    /**
     * Swaps the large.jpg suffix for t500x500.jpg, so a-large.jpg becomes a-t500x500.jpg; a null
     * URL gives an empty string.
     */
    public String getHighArtworkUrl() {
        return (artworkUrl != "" && artworkUrl != null)? artworkUrl.replace("large.jpg", "t500x500.jpg"): "";
    }
}
