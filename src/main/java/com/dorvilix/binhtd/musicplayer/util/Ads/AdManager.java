/*
 * Chooses and holds the one ad network object the app uses, picking Admob or FAN from the
 * "ADS_NETWORK" server config. init must run before getNetwork, because the stored Context goes
 * both to the config lookup and to the network's constructor. The first getNetwork call builds the
 * network, and later calls return that same object.
 */
package com.dorvilix.binhtd.musicplayer.util.Ads;

import android.content.Context;

import com.dorvilix.binhtd.musicplayer.ServerConfig;
import com.dorvilix.binhtd.musicplayer.util.Ads.networks.Admob;
import com.dorvilix.binhtd.musicplayer.util.Ads.networks.FAN;

public class AdManager {

    private static AdManager instance = null;
    private Context context;

    private AdsNetwork adsNetwork;

    private AdManager() {
    }

    public static synchronized AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context;
    }

    public AdsNetwork getNetwork(){
        String adsNetworkStr = ServerConfig.getConfigString(context, "ADS_NETWORK");
        if (adsNetwork == null){
            setNetwork(adsNetworkStr);
        }
        return adsNetwork;
    }

    public void setNetwork(String adsNetwork){
        // Matching is exact and case-sensitive, so "fan" or any unknown value gives Admob, and a
        // null string throws NullPointerException from the String switch. Every call builds a new
        // network, and its constructor starts loading ads at once.
        switch (adsNetwork){
            case "admob":
                this.adsNetwork = new Admob(context);
                break;
            case "FAN":
                this.adsNetwork = new FAN(context);
                break;
            default:
                this.adsNetwork = new Admob(context);
                break;
        }
    }

}
