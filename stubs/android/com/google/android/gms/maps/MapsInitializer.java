// A stand-in for the Google Maps Android SDK, which needs the Play services host these machines lack.
package com.google.android.gms.maps;

import android.content.Context;

/**
 * Nothing to initialise; always reports success (0).
 */
public final class MapsInitializer {

    private MapsInitializer() {
    }

    public static int initialize(Context context) {
        return 0;
    }
}
