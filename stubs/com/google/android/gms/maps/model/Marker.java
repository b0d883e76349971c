/* Stand-in for Google Maps' Marker (not served here): a pin made by GoogleMap.addMarker. The
   stand-in MapView shows it as a tappable child view; a changed snippet is shown at once in its
   info window (onChange is the map's redraw). Equality is identity, so markers can key maps. */
package com.google.android.gms.maps.model;

public final class Marker {
    /**
     * Position and title are fixed here; the real Marker can change both.
     */
    private final LatLng position;
    private final String title;
    private String snippet;
    private final Runnable onChange;

    public Marker(MarkerOptions options, Runnable onChange) {
        if (options.getPosition() == null) {
            throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        }
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.snippet = options.getSnippet();
        this.onChange = onChange;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
        onChange.run();
    }
}
