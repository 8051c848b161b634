// Stand-in for Google Play services' Api (com.google.android.gms.common.api): Play services needs
// its app on a device; names an API a GoogleApiClient is built with.
package com.google.android.gms.common.api;

public final class Api {
    private final String mName;

    public Api(String name) {
        mName = name;
    }

    @Override
    public String toString() {
        return mName;
    }
}
