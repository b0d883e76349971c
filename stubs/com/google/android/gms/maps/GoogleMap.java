/* Stand-in for Google Maps' GoogleMap (play-services-maps is not served here, and draws nothing
   without Google Play services): keeps the markers and circles added to it and the camera, and
   calls the app's listeners when its MapView's marker views, info window, circles or camera are
   touched. A marker tap the listener does not consume shows the marker's info window and centres
   the camera on it, as the real map does. Camera changes are reported once the view has run its
   queue, so a listener set after moveCamera still hears of it. */
package com.google.android.gms.maps;

import android.Manifest;
import android.content.pm.PackageManager;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    static final float MIN_ZOOM = 2f;
    static final float MAX_ZOOM = 21f;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnCircleClickListener {
        void onCircleClick(Circle circle);
    }

    private final MapView view;
    final List<Marker> markers = new ArrayList<>();
    final List<Circle> circles = new ArrayList<>();
    Marker infoWindowMarker;
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0, 0);
    private boolean myLocationEnabled;
    private OnMarkerClickListener markerClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnCameraChangeListener cameraChangeListener;
    private OnCircleClickListener circleClickListener;

    GoogleMap(MapView view) {
        this.view = view;
    }

    public final Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, view::refresh);
        markers.add(marker);
        view.addMarkerView(marker, options.getIcon());
        return marker;
    }

    public final Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options, circles, view::refresh);
        circles.add(circle);
        view.refresh();
        return circle;
    }

    public final void clear() {
        markers.clear();
        circles.clear();
        infoWindowMarker = null;
        view.removeMarkerViews();
    }

    public final void moveCamera(CameraUpdate update) {
        setCamera(update.applyTo(camera));
    }

    public final CameraPosition getCameraPosition() {
        return camera;
    }

    /** Like the real map, turning the my-location layer on needs a location permission. */
    public final void setMyLocationEnabled(boolean enabled) {
        if (enabled
                && view.getContext().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && view.getContext().checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("my location requires permission ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
        }
        // Only stored: this stub draws no location dot or button, unlike the real map.
        myLocationEnabled = enabled;
    }

    public final void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public final void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public final void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public final void setOnCircleClickListener(OnCircleClickListener listener) {
        circleClickListener = listener;
    }

    void setCamera(CameraPosition position) {
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, position.zoom));
        camera = new CameraPosition(position.target, zoom, position.tilt, position.bearing);
        view.cameraMoved();
    }

    void fireCameraChange() {
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChange(camera);
        }
    }

    void markerTapped(Marker marker) {
        if (markerClickListener != null && markerClickListener.onMarkerClick(marker)) {
            return;
        }
        infoWindowMarker = (marker.getTitle() != null || marker.getSnippet() != null) ? marker : null;
        setCamera(new CameraPosition(marker.getPosition(), camera.zoom, camera.tilt, camera.bearing));
    }

    void infoWindowTapped() {
        if (infoWindowMarker != null && infoWindowClickListener != null) {
            infoWindowClickListener.onInfoWindowClick(infoWindowMarker);
        }
    }

    /** A tap on the map itself: the topmost clickable circle under it, else it closes the info window. */
    void mapTapped(LatLng point) {
        // Topmost here means last added, since this stub has no z-index for circles, unlike the
        // real map.
        for (int i = circles.size() - 1; i >= 0; i--) {
            Circle circle = circles.get(i);
            if (circle.isClickable() && MapView.distanceMeters(point, circle.getCenter()) <= circle.getRadius()) {
                if (circleClickListener != null) {
                    circleClickListener.onCircleClick(circle);
                }
                return;
            }
        }
        infoWindowMarker = null;
        view.refresh();
    }
}
