// Stand-in for Crashlytics (not served by a public registry), no crash-reporting service.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
