/* Stand-in for Google Maps' MapView (play-services-maps is not served here, and its renderer needs
   Google Play services): a plain view with no map tiles. It places its GoogleMap's markers as
   tappable image views and draws its circles, both by Web Mercator projection around the camera
   (256dp world at zoom 0, as the real map); a tapped marker goes to GoogleMap's click handling,
   its info window (title and snippet) is a tappable text view. Dragging pans and pinching zooms
   the camera. getMapAsync hands the map to the callback on the main looper. */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Draws a flat, north-up map. Tilt and bearing travel with the camera but are never used by the
 * projection or the gestures, and they are not saved, so onCreate restores them as 0. The real
 * view rotates and tilts with the camera.
 */
public class MapView extends FrameLayout {
    private static final String STATE_KEY = "com.google.android.gms.maps.MapView.camera";
    private static final double EARTH_RADIUS_METERS = 6371009.0;

    private final GoogleMap map = new GoogleMap(this);
    private final Map<Marker, ImageView> markerViews = new LinkedHashMap<>();
    private final TextView infoWindow;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private boolean cameraChangePending;
    private boolean cameraChangePosted;
    private boolean paused;
    private boolean destroyed;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = context.getResources().getDisplayMetrics().density;
        setWillNotDraw(false);
        setBackgroundColor(0xFFE5E3DF);
        infoWindow = new TextView(context);
        infoWindow.setBackgroundColor(Color.WHITE);
        infoWindow.setTextColor(Color.BLACK);
        int pad = Math.round(6 * density);
        infoWindow.setPadding(pad, pad, pad, pad);
        infoWindow.setVisibility(GONE);
        infoWindow.setOnClickListener(v -> map.infoWindowTapped());
        addView(infoWindow, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                CameraPosition c = map.getCameraPosition();
                // The camera target stays fixed, so a pinch zooms about the centre of the view
                // rather than about the pinch focus point as in the real map. For example, a scale
                // factor of 2 adds exactly one zoom level.
                float zoom = c.zoom + (float) (Math.log(detector.getScaleFactor()) / Math.log(2));
                map.setCamera(new CameraPosition(c.target, zoom, c.tilt, c.bearing));
                return true;
            }
        });
        // Only pans and single taps are handled here. The real map also zooms in one level on a
        // double tap and keeps panning after a fling.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                CameraPosition c = map.getCameraPosition();
                LatLng target = fromScreen(getWidth() / 2f + dx, getHeight() / 2f + dy);
                map.setCamera(new CameraPosition(target, c.zoom, c.tilt, c.bearing));
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                map.mapTapped(fromScreen(e.getX(), e.getY()));
                return true;
            }
        });
    }

    /** Restores the camera saved by onSaveInstanceState. */
    public void onCreate(Bundle savedInstanceState) {
        Bundle state = savedInstanceState == null ? null : savedInstanceState.getBundle(STATE_KEY);
        if (state != null) {
            map.setCamera(new CameraPosition(new LatLng(state.getDouble("lat"), state.getDouble("lng")),
                    state.getFloat("zoom"), 0, 0));
        }
    }

    /** Camera changes made while paused are reported on resume. */
    public void onResume() {
        paused = false;
        scheduleCameraChange();
    }

    public void onPause() {
        paused = true;
    }

    /** Drops the map's content; callbacks still queued by getMapAsync are not run. */
    public void onDestroy() {
        destroyed = true;
        map.clear();
    }

    public void onSaveInstanceState(Bundle outState) {
        CameraPosition c = map.getCameraPosition();
        Bundle state = new Bundle();
        state.putDouble("lat", c.target.latitude);
        state.putDouble("lng", c.target.longitude);
        state.putFloat("zoom", c.zoom);
        outState.putBundle(STATE_KEY, state);
    }

    /** The stand-in keeps no tile cache, so there is nothing to free. */
    public void onLowMemory() {
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!destroyed) {
                callback.onMapReady(map);
            }
        });
    }

    void addMarkerView(Marker marker, BitmapDescriptor icon) {
        ImageView view = new ImageView(getContext());
        if (icon != null && icon.getBitmap() != null) {
            view.setImageBitmap(icon.getBitmap());
        } else {
            GradientDrawable pin = new GradientDrawable();
            pin.setShape(GradientDrawable.OVAL);
            pin.setColor(Color.RED);
            int size = Math.round(16 * density);
            pin.setSize(size, size);
            view.setImageDrawable(pin);
        }
        view.setContentDescription(marker.getTitle());
        view.setOnClickListener(v -> map.markerTapped(marker));
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        markerViews.put(marker, view);
        infoWindow.bringToFront();
        refresh();
    }

    void removeMarkerViews() {
        for (View view : markerViews.values()) {
            removeView(view);
        }
        markerViews.clear();
        refresh();
    }

    /** Re-reads markers, info window and circles from the map and lays them out again. */
    void refresh() {
        Marker shown = map.infoWindowMarker;
        if (shown != null && map.markers.contains(shown)) {
            String title = shown.getTitle() == null ? "" : shown.getTitle();
            infoWindow.setText(shown.getSnippet() == null ? title : title + "\n" + shown.getSnippet());
            infoWindow.setVisibility(VISIBLE);
        } else {
            infoWindow.setVisibility(GONE);
        }
        requestLayout();
        invalidate();
    }

    void cameraMoved() {
        refresh();
        cameraChangePending = true;
        scheduleCameraChange();
    }

    private void scheduleCameraChange() {
        if (paused || cameraChangePosted || !cameraChangePending) {
            return;
        }
        cameraChangePosted = true;
        post(() -> {
            cameraChangePosted = false;
            if (!paused && !destroyed && cameraChangePending) {
                cameraChangePending = false;
                map.fireCameraChange();
            }
        });
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        for (Map.Entry<Marker, ImageView> entry : markerViews.entrySet()) {
            PointF p = toScreen(entry.getKey().getPosition());
            ImageView view = entry.getValue();
            // Anchored at the bottom centre of the icon, as real markers are by default.
            view.setTranslationX(p.x - view.getWidth() / 2f - view.getLeft());
            view.setTranslationY(p.y - view.getHeight() - view.getTop());
            if (entry.getKey() == map.infoWindowMarker) {
                infoWindow.setTranslationX(p.x - infoWindow.getWidth() / 2f - infoWindow.getLeft());
                infoWindow.setTranslationY(p.y - view.getHeight() - infoWindow.getHeight() - infoWindow.getTop());
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Circle circle : map.circles) {
            PointF c = toScreen(circle.getCenter());
            float r = (float) (circle.getRadius() / metersPerPixel(circle.getCenter().latitude));
            if (Color.alpha(circle.getFillColor()) != 0) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(circle.getFillColor());
                canvas.drawCircle(c.x, c.y, r, paint);
            }
            if (circle.getStrokeWidth() > 0) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(circle.getStrokeWidth());
                paint.setColor(circle.getStrokeColor());
                canvas.drawCircle(c.x, c.y, r, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(event.getActionMasked() != MotionEvent.ACTION_UP);
        }
        return true;
    }

    private double worldSize() {
        return 256.0 * density * Math.pow(2, map.getCameraPosition().zoom);
    }

    private static double mercatorX(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    private static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.0511, Math.min(85.0511, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    PointF toScreen(LatLng point) {
        LatLng target = map.getCameraPosition().target;
        double world = worldSize();
        double dx = mercatorX(point.longitude) - mercatorX(target.longitude);
        if (dx > 0.5) dx -= 1;
        if (dx < -0.5) dx += 1;
        return new PointF((float) (getWidth() / 2.0 + dx * world),
                (float) (getHeight() / 2.0 + (mercatorY(point.latitude) - mercatorY(target.latitude)) * world));
    }

    LatLng fromScreen(float x, float y) {
        LatLng target = map.getCameraPosition().target;
        double world = worldSize();
        double mx = mercatorX(target.longitude) + (x - getWidth() / 2.0) / world;
        double my = mercatorY(target.latitude) + (y - getHeight() / 2.0) / world;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * my))));
        // The longitude is not wrapped, so panning past the antimeridian can give values outside
        // -180..180. The stub LatLng keeps them as they are, while the real LatLng normalises
        // longitude into that range.
        return new LatLng(latitude, mx * 360.0 - 180.0);
    }

    private double metersPerPixel(double latitude) {
        return 2 * Math.PI * EARTH_RADIUS_METERS * Math.cos(Math.toRadians(latitude)) / worldSize();
    }

    /** Great-circle (haversine) distance in metres. */
    static double distanceMeters(LatLng a, LatLng b) {
        double dLat = Math.toRadians(b.latitude - a.latitude);
        double dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(a.latitude))
                * Math.cos(Math.toRadians(b.latitude)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS_METERS * Math.asin(Math.min(1, Math.sqrt(h)));
    }
}
