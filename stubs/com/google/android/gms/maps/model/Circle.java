/* Stand-in for Google Maps' Circle (not served here): a circle made by GoogleMap.addCircle, drawn
   by the stand-in MapView; remove() takes it off the map's list and redraws (onChange). A
   clickable circle reports taps inside it to GoogleMap.OnCircleClickListener. */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Circle {
    /**
     * Unlike the real Circle, centre, radius and colours cannot be changed later.
     */
    private final LatLng center;
    private final double radius;
    private final int strokeColor;
    private final int fillColor;
    private final float strokeWidth;
    private boolean clickable;
    private final List<Circle> owner;
    private final Runnable onChange;

    public Circle(CircleOptions options, List<Circle> owner, Runnable onChange) {
        if (options.getCenter() == null) {
            throw new IllegalArgumentException("center cannot be null");
        }
        this.center = options.getCenter();
        this.radius = options.getRadius();
        this.strokeColor = options.getStrokeColor();
        this.fillColor = options.getFillColor();
        this.strokeWidth = options.getStrokeWidth();
        this.owner = owner;
        this.onChange = onChange;
    }

    public void remove() {
        owner.remove(this);
        onChange.run();
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public boolean isClickable() {
        return clickable;
    }

    public LatLng getCenter() {
        return center;
    }

    public double getRadius() {
        return radius;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public int getFillColor() {
        return fillColor;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }
}
