// A stand-in, written for this project, for Google Play services' maps client library. The real
// client only binds to the phone's Play services host, which draws the map and can't run here.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/** A camera move: a whole new position, or a new target and zoom that keep bearing and tilt. */
public final class CameraUpdate {

    private final CameraPosition position;
    private final boolean keepsBearingAndTilt;

    CameraUpdate(CameraPosition position, boolean keepsBearingAndTilt) {
        this.position = position;
        this.keepsBearingAndTilt = keepsBearingAndTilt;
    }

    CameraPosition applyTo(CameraPosition camera) {
        if (!keepsBearingAndTilt) {
            return position;
        }
        return new CameraPosition.Builder().target(position.target).zoom(position.zoom)
                .bearing(camera.bearing).tilt(camera.tilt).build();
    }
}
