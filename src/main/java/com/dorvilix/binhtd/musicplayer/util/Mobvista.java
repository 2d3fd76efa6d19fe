/*
 * Wraps the Mobvista SDK for an app wall. init stores a Context and sets up the SDK with the app
 * ID and API key from string resources. preloadWall asks the SDK to fetch the wall unit ahead of
 * time, and openWall builds styling properties and launches the wall. init must run first, since
 * the other methods read resources through the stored context.
 */
package com.dorvilix.binhtd.musicplayer.util;

import android.content.Context;
import android.util.Log;

import com.mobvista.msdk.MobVistaSDK;
import com.mobvista.msdk.out.MobVistaSDKFactory;
import com.mobvista.msdk.out.MvWallHandler;
import com.dorvilix.binhtd.musicplayer.R;

import java.util.HashMap;
import java.util.Map;

public class Mobvista {
    private static Mobvista instance = null;

    private MvWallHandler mvHandler;

    private Context context;

    private Mobvista() {
    }

    public static synchronized Mobvista getInstance() {
        if (instance == null) {
            instance = new Mobvista();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context;
        initialize();
    }

    public void initialize() {

        MobVistaSDK sdk = MobVistaSDKFactory.getMobVistaSDK();
        // Both keys come from string resources, so changing accounts means editing the resources,
        // not this code.
        Map<String, String> configurationMap = sdk.getMVConfigurationMap(context.getResources().getString(R.string.mobvista_app_id), context.getResources().getString(R.string.mobvista_api_key));

        sdk.init(configurationMap, context);
    }

    public void openWall() {
        try {
            // Any exception from building or starting the wall is caught and logged under
            // "MVActivity", so a failure only skips the wall.
            Map<String, Object> properties = MvWallHandler.getWallProperties(context.getResources().getString(R.string.mobvista_ad_unit_app_wall_id));

            // Colours are passed as resource IDs, except the unselected tab text, which is given
            // as a hex string.
            properties.put("wall_tab_background_id", R.color.colorPrimary);
            properties.put("wall_status_color", R.color.colorPrimaryDark);
            properties.put("wall_navigation_color", R.color.colorPrimary);
            properties.put("wall_title_background_color", R.color.colorPrimary);
            properties.put("wall_tab_unselected_text_color", "#ffffff");
            properties.put("wall_tab_line_background_id", R.color.mobvista_white);

            // A new handler is built for each opening.
            MvWallHandler mvHandler = new MvWallHandler(properties, context);

            mvHandler.startWall();
        } catch (Exception e) {
            Log.e("MVActivity", "", e);
        }
    }

    public void preloadWall() {
        MobVistaSDK sdk = MobVistaSDKFactory.getMobVistaSDK();
        Map<String, Object> preloadMap = new HashMap<>();
        // layout type 3 is the app wall
        preloadMap.put("layout_type", 3);
        // Uses the same wall unit ID as openWall, so the preloaded content matches the wall that
        // is later opened.
        preloadMap.put("unit_id", context.getResources().getString(R.string.mobvista_ad_unit_app_wall_id));
        sdk.preload(preloadMap);
    }

}
