// A stand-in, written for this project, for Google Play services' location client library (the
// fused location provider). The real client only binds to the phone's Play services host, which
// can't run here.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FusedLocationProviderClient {

    private final Context context;

    FusedLocationProviderClient(Context context) {
        this.context = context;
    }

    /**
     * The device's last known fix, GPS first, then network; null when there is none. The task is
     * already complete: listeners added without an executor run on the main thread.
     */
    public Task<Location> getLastLocation() {
        LocationManager manager =
                (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location fix = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (fix == null) {
            fix = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        return Tasks.forResult(fix);
    }
}
