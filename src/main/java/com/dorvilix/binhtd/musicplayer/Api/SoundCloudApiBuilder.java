package com.dorvilix.binhtd.musicplayer.Api;

import com.dorvilix.binhtd.musicplayer.model.Track;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The SoundCloud-style track API. Its base URL is the setting "musicplayer.soundcloud_url" (a
 * system property), which points at the stub server on this machine unless set.
 */
public class SoundCloudApiBuilder {
    public static final String BASE_URL_SETTING = "musicplayer.soundcloud_url";
    private static final String DEFAULT_BASE_URL = "http://127.0.0.1:8089/soundcloud/";

    public interface SCService {
        @GET("tracks")
        Call<List<Track>> searchTracks(@Query("q") String query, @Query("limit") int limit,
                                       @Query("offset") int offset, @Query("client_id") String clientId);

        @GET("playlists/{playlistId}/tracks")
        Call<List<Track>> getPlaylistTracks(@Path("playlistId") int playlistId, @Query("client_id") String clientId);
    }

    public static SCService getService() {
        return ApiBuilder.build(System.getProperty(BASE_URL_SETTING, DEFAULT_BASE_URL)).create(SCService.class);
    }
}
