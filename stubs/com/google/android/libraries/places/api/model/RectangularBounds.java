/* Stand-in for the Places SDK's RectangularBounds (not served here): the box a location
   restriction would limit the search to. The stand-in autocomplete searches nothing, so the box
   is not kept. */
package com.google.android.libraries.places.api.model;

import com.google.android.gms.maps.model.LatLng;

public final class RectangularBounds {
    private RectangularBounds() {
    }

    public static RectangularBounds newInstance(LatLng southwest, LatLng northeast) {
        return new RectangularBounds();
    }
}
