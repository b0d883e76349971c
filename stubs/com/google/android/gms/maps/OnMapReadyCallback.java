/* Stand-in for Google Maps' OnMapReadyCallback (not served here): MapView.getMapAsync hands the
   map to it on the main thread. */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
