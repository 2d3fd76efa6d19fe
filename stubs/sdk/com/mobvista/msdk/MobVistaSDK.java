// Stand-in for the Mobvista SDK (not served here): it only logs what it is given; see README, "Stand-ins".
package com.mobvista.msdk;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/** The SDK's entry point: configuration, start-up and preloading, each logged under "MobVista". */
public class MobVistaSDK {
    public Map<String, String> getMVConfigurationMap(String appId, String apiKey) {
        Map<String, String> configuration = new HashMap<>();
        configuration.put("app_id", appId);
        configuration.put("api_key", apiKey);
        return configuration;
    }

    public void init(Map<String, String> configuration, Context context) {
        Log.i("MobVista", "init " + configuration);
    }

    public void preload(Map<String, Object> properties) {
        Log.i("MobVista", "preload " + properties);
    }
}
