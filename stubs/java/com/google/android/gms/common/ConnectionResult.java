// Stand-in for Google Play services (not served by a public registry): a connection outcome.
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int SUCCESS = 0;
}
