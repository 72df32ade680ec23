// Stand-in for Google Play services (not served by a public registry).
package com.google.android.gms.common.api;

public interface ResultCallback<R> {
    void onResult(R result);
}
