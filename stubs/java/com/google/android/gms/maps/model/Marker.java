// A stand-in, written for this project, for Google Play services' maps client library. The real
// client only binds to the phone's Play services host, which draws the map and can't run here.
package com.google.android.gms.maps.model;

import android.view.View;

import java.util.List;

/** A marker on a map; at most one marker of a map shows its info window (its title). */
public final class Marker {

    private final LatLng position;
    private final String title;
    private final List<Marker> markers;
    private final View mapView;
    private boolean infoWindowShown;

    /** Made by GoogleMap.addMarker: joins the map's markers, which its view draws. */
    public Marker(MarkerOptions options, List<Marker> markers, View mapView) {
        this.position = options.position;
        this.title = options.title;
        this.markers = markers;
        this.mapView = mapView;
        markers.add(this);
        mapView.invalidate();
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    public void remove() {
        markers.remove(this);
        infoWindowShown = false;
        mapView.invalidate();
    }

    public void showInfoWindow() {
        for (Marker marker : markers) {
            marker.infoWindowShown = marker == this;
        }
        mapView.invalidate();
    }
}
