// A stand-in, written for this project, for Google Play services' maps client library. The real
// client only binds to the phone's Play services host, which draws the map and can't run here.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        CameraPosition position = new CameraPosition.Builder().target(latLng).zoom(zoom).build();
        return new CameraUpdate(position, true);
    }

    public static CameraUpdate newCameraPosition(CameraPosition cameraPosition) {
        return new CameraUpdate(cameraPosition, false);
    }
}
