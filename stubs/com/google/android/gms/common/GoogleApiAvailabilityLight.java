// Stand-in for Google Play services (com.google.android.gms.common): Play services availability (base class).
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailabilityLight {
    GoogleApiAvailabilityLight() {
    }

    /** The stand-in is the Play services here, so they are always available. */
    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
