/*
 * Gson model of the app's server configuration: access token, ad network and rate settings, flags
 * held as ints, the playlists and a premium text, each mapped from the JSON key named in its
 * annotation.
 */
package com.dorvilix.binhtd.musicplayer.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class App {
    @SerializedName("access_token")
    public String access_token;

    @SerializedName("ads_network")
    public String ads_network;

    @SerializedName("ads_rate")
    public int ads_rate;

    @SerializedName("inters_resume_time")
    public int inters_resume_time;

    @SerializedName("ads_rate_v2")
    public int ads_rate_v2;

    @SerializedName("is_ads")
    public int is_ads;

    @SerializedName("is_on_maintain")
    public int is_on_maintain;

    @SerializedName("is_app_wall")
    public int is_app_wall;

    @SerializedName("playlists")
    public List<Playlist> playlists;

    @SerializedName("premium_text")
    public String premium_text;

    /**
     * No-argument constructor that Gson can use to create the object before filling its fields.
     */
    public App(){

    }
}
