/* Stand-in for the Google Play Services class of the same name (not served by any registry). */
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int SUCCESS = 0;
}
