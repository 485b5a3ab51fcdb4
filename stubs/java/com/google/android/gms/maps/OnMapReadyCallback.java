// A stand-in, written for this project, for Google Play services' maps client library. The real
// client only binds to the phone's Play services host, which draws the map and can't run here.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
