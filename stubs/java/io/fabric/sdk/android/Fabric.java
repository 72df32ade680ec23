// Stand-in for Fabric (not served by a public registry), no crash-reporting service: with()
// starts nothing and reports nowhere.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    private static final Fabric SINGLETON = new Fabric();

    public static Fabric with(Context context, Kit... kits) {
        return SINGLETON;
    }
}
