// Stand-in for the Mobvista SDK (not served here): it only logs what it is given; see README, "Stand-ins".
package com.mobvista.msdk.out;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/** Opens the app wall; the stand-in logs the wall's properties under "MobVista" instead. */
public class MvWallHandler {
    private final Map<String, Object> properties;

    public MvWallHandler(Map<String, Object> properties, Context context) {
        this.properties = properties;
    }

    public static Map<String, Object> getWallProperties(String unitId) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("unit_id", unitId);
        return properties;
    }

    public void startWall() {
        Log.i("MobVista", "startWall " + properties);
    }
}
