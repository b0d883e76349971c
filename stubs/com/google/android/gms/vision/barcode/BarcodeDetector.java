/* Stand-in for Google Mobile Vision's BarcodeDetector (play-services-vision is not served here, and
   its native detector comes from Google Play services): decodes the frame's bitmap with zxing,
   finding every code of the requested formats (the stand-in knows DATA_MATRIX and QR_CODE; with
   none requested it looks for both). It runs in-process, so it is always operational. */
package com.google.android.gms.vision.barcode;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;

import com.google.android.gms.vision.Frame;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class BarcodeDetector {
    private static final int[] VISION_FORMATS = {Barcode.DATA_MATRIX, Barcode.QR_CODE};
    private static final BarcodeFormat[] ZXING_FORMATS = {BarcodeFormat.DATA_MATRIX, BarcodeFormat.QR_CODE};

    private final Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);

    private BarcodeDetector(int formats) {
        List<BarcodeFormat> wanted = new ArrayList<>();
        for (int i = 0; i < VISION_FORMATS.length; i++) {
            if (formats == 0 || (formats & VISION_FORMATS[i]) != 0) {
                wanted.add(ZXING_FORMATS[i]);
            }
        }
        hints.put(DecodeHintType.POSSIBLE_FORMATS, wanted);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
    }

    public boolean isOperational() {
        return true;
    }

    public SparseArray<Barcode> detect(Frame frame) {
        // Only the frame's bitmap is read, so a Frame built from image bytes has nothing to decode
        // here, and any rotation in the frame's metadata is ignored.
        Bitmap bitmap = frame.getBitmap();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        SparseArray<Barcode> found = new SparseArray<>();
        Result[] results;
        try {
            results = new GenericMultipleBarcodeReader(new MultiFormatReader()).decodeMultiple(image, hints);
        } catch (NotFoundException e) {
            return found;
        }
        for (Result result : results) {
            int format = 0;
            for (int i = 0; i < ZXING_FORMATS.length; i++) {
                if (ZXING_FORMATS[i] == result.getBarcodeFormat()) {
                    format = VISION_FORMATS[i];
                }
            }
            // displayValue repeats the raw text, whereas the real detector may give a formatted
            // display value.
            found.append(found.size(), new Barcode(format, result.getText(), result.getText()));
        }
        return found;
    }

    public static class Builder {
        private int formats;

        public Builder(Context context) {
        }

        public Builder setBarcodeFormats(int formats) {
            this.formats = formats;
            return this;
        }

        public BarcodeDetector build() {
            return new BarcodeDetector(formats);
        }
    }
}
