// A stand-in, written for this project, for Google Play services' location client library (the
// fused location provider). The real client only binds to the phone's Play services host, which
// can't run here.
package com.google.android.gms.location;

import android.app.Activity;

public final class LocationServices {

    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        return new FusedLocationProviderClient(activity);
    }
}
