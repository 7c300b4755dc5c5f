// A stand-in for the Google Maps Android SDK, which needs the Play services host these machines lack.
package com.google.android.gms.maps;

import android.content.Context;

/**
 * Nothing to initialise.
 */
public final class MapsInitializer {

    private MapsInitializer() {
    }

    public static void initialize(Context context) {
    }
}
