/* Stand-in for Google Maps' BitmapDescriptor (not served here): the image a marker is drawn
   with. getBitmap() is the stand-in MapView's way to read it back. */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
