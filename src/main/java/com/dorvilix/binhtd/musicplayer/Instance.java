package com.dorvilix.binhtd.musicplayer;

/**
 * This app's id on the config server.
 */
public class Instance {
    public static final String appId = "musicplayer";
}
