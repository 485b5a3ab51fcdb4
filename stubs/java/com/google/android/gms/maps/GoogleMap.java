// A stand-in, written for this project, for Google Play services' maps client library. The real
// client only binds to the phone's Play services host, which draws the map and can't run here.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Location;
import android.location.LocationManager;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * A map: its camera, markers and click listener, shown by a plain view (a background, markers as
 * dots, the open info window's title, and the device's position when my-location is on). Points
 * map to the view by Web Mercator with 256-pixel tiles, the camera target at the view's centre;
 * bearing and tilt are kept but not drawn.
 */
public final class GoogleMap {

    public interface OnMapClickListener {

        void onMapClick(LatLng point);
    }

    private static final double TILE_SIZE = 256.0;

    final View view;
    private final List<Marker> markers = new ArrayList<>();
    private CameraPosition camera =
            new CameraPosition.Builder().target(new LatLng(0.0, 0.0)).build();
    private OnMapClickListener onMapClickListener;
    private boolean myLocationEnabled;

    GoogleMap(Context context) {
        view = new MapView(context);
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        view.invalidate();
    }

    /** The device's last known fix, GPS first, then network; null while my-location is off. */
    public Location getMyLocation() {
        if (!myLocationEnabled) {
            return null;
        }
        LocationManager manager =
                (LocationManager) view.getContext().getSystemService(Context.LOCATION_SERVICE);
        Location fix = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (fix == null) {
            fix = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        return fix;
    }

    /** Moves the camera at once; there is no animation to wait for. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.applyTo(camera);
        view.invalidate();
    }

    public Marker addMarker(MarkerOptions options) {
        return new Marker(options, markers, view);
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    private double worldSize() {
        return TILE_SIZE * Math.pow(2.0, camera.zoom);
    }

    private double worldX(LatLng point) {
        return (point.longitude + 180.0) / 360.0 * worldSize();
    }

    private double worldY(LatLng point) {
        double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(point.latitude))));
        return (0.5 - Math.log((1.0 + sin) / (1.0 - sin)) / (4.0 * Math.PI)) * worldSize();
    }

    private float screenX(LatLng point) {
        return (float) (view.getWidth() / 2.0 + worldX(point) - worldX(camera.target));
    }

    private float screenY(LatLng point) {
        return (float) (view.getHeight() / 2.0 + worldY(point) - worldY(camera.target));
    }

    private LatLng pointAt(float x, float y) {
        double worldX = worldX(camera.target) + x - view.getWidth() / 2.0;
        double worldY = worldY(camera.target) + y - view.getHeight() / 2.0;
        double mercator = Math.PI * (1.0 - 2.0 * worldY / worldSize());
        double latitude = Math.toDegrees(Math.atan(Math.sinh(mercator)));
        return new LatLng(latitude, worldX / worldSize() * 360.0 - 180.0);
    }

    private final class MapView extends View {

        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final float dp;

        MapView(Context context) {
            super(context);
            dp = context.getResources().getDisplayMetrics().density;
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(14 * dp);
            setBackgroundColor(0xFFE8E4DA);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            Location myLocation = getMyLocation();
            if (myLocation != null) {
                LatLng point = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
                drawDot(canvas, point, 0xFF4285F4);
            }
            for (Marker marker : markers) {
                drawDot(canvas, marker.getPosition(), 0xFFDB4437);
                if (marker.isInfoWindowShown() && marker.getTitle() != null) {
                    float x = screenX(marker.getPosition());
                    float y = screenY(marker.getPosition());
                    float halfWidth = paint.measureText(marker.getTitle()) / 2 + 6 * dp;
                    paint.setColor(Color.WHITE);
                    canvas.drawRect(x - halfWidth, y - 36 * dp, x + halfWidth, y - 10 * dp, paint);
                    paint.setColor(Color.BLACK);
                    canvas.drawText(marker.getTitle(), x, y - 18 * dp, paint);
                }
            }
        }

        private void drawDot(Canvas canvas, LatLng point, int color) {
            paint.setColor(color);
            canvas.drawCircle(screenX(point), screenY(point), 6 * dp, paint);
        }

        /** A touch that ends on the map is a tap on the point under it. */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP && onMapClickListener != null) {
                onMapClickListener.onMapClick(pointAt(event.getX(), event.getY()));
            }
            return true;
        }
    }
}
