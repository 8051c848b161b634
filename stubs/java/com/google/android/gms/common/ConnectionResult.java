// Stand-in for Google Play services' ConnectionResult (com.google.android.gms.common): Play services
// needs its app on a device; the stand-in always connects, so SUCCESS is what callers see.
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
    public static final int SERVICE_VERSION_UPDATE_REQUIRED = 2;
    public static final int SERVICE_DISABLED = 3;
}
