/* Stand-in for the Places SDK's RectangularBounds (not served here): the box a location
   restriction limits the stand-in autocomplete to. Corners may be given in either order. */
package com.google.android.libraries.places.api.model;

import com.google.android.gms.maps.model.LatLng;

public final class RectangularBounds {
    private final LatLng southwest;
    private final LatLng northeast;

    private RectangularBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public static RectangularBounds newInstance(LatLng southwest, LatLng northeast) {
        return new RectangularBounds(southwest, northeast);
    }

    public LatLng getSouthwest() {
        return southwest;
    }

    public LatLng getNortheast() {
        return northeast;
    }

    public boolean contains(LatLng point) {
        double south = Math.min(southwest.latitude, northeast.latitude);
        double north = Math.max(southwest.latitude, northeast.latitude);
        double west = Math.min(southwest.longitude, northeast.longitude);
        double east = Math.max(southwest.longitude, northeast.longitude);
        return point.latitude >= south && point.latitude <= north
                && point.longitude >= west && point.longitude <= east;
    }
}
