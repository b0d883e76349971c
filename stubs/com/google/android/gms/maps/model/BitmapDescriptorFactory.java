/* Stand-in for Google Maps' BitmapDescriptorFactory (not served here): wraps a bitmap as a marker
   icon. A null bitmap gives a descriptor the stand-in MapView draws as its default pin. */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor(image);
    }
}
