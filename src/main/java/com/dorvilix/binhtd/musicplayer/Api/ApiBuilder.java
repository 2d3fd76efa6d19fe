package com.dorvilix.binhtd.musicplayer.Api;

import android.os.Handler;
import android.os.Looper;

import com.dorvilix.binhtd.musicplayer.model.App;

import java.util.concurrent.Executor;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The app's config server. Its base URL is the setting "musicplayer.config_url" (a system
 * property), which points at the stub server on this machine unless set.
 */
public class ApiBuilder {
    public static final String BASE_URL_SETTING = "musicplayer.config_url";
    private static final String DEFAULT_BASE_URL = "http://127.0.0.1:8089/config/";

    public interface Service {
        @GET("apps/{appId}/config")
        Call<App> getAppConfig(@Path("appId") String appId);

        @GET("apps/{appId}")
        Call<App> getApp(@Path("appId") String appId, @Query("access_token") String accessToken);
    }

    public static Service getService() {
        return build(System.getProperty(BASE_URL_SETTING, DEFAULT_BASE_URL)).create(Service.class);
    }

    /**
     * Callbacks run on the main thread, where they touch views.
     */
    static Retrofit build(String baseUrl) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Executor() {
                    private final Handler mainHandler = new Handler(Looper.getMainLooper());

                    @Override
                    public void execute(Runnable runnable) {
                        mainHandler.post(runnable);
                    }
                })
                .build();
    }
}
