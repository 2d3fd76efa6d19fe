// Stand-in for the Mobvista SDK (not served here): it only logs what it is given; see README, "Stand-ins".
package com.mobvista.msdk.out;

import com.mobvista.msdk.MobVistaSDK;

/** Hands out the one SDK instance. */
public class MobVistaSDKFactory {
    private static final MobVistaSDK SDK = new MobVistaSDK();

    public static MobVistaSDK getMobVistaSDK() {
        return SDK;
    }
}
