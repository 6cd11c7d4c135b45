/*
 * Turns a text into a square barcode Bitmap of a chosen ZXing format: the constructor fixes data,
 * MIME type, format and size, and encode sets the charset hint, has ZXing build the bit matrix and
 * paints each module black or white.
 */
package com.elvavan.scrossapp.util;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.EnumMap;
import java.util.Map;

/**
 * Draws data as a square barcode (black on white) of the given format and size, through ZXing.
 */
public class QrCodeEncoder {

    private final String data;
    private final String type;
    private final BarcodeFormat format;
    private final int dimension;

    /** bundle: extra contact fields, unused for plain text; type: a MIME type, its charset is used. */
    public QrCodeEncoder(String data, Bundle bundle, String type, String format, int dimension) {
        this.data = data;
        this.type = type;
        // The format name must match a BarcodeFormat constant exactly, such as "QR_CODE"; any
        // other name throws IllegalArgumentException here, before encode runs.
        this.format = BarcodeFormat.valueOf(format);
        this.dimension = dimension;
    }

    public Bitmap encode() throws WriterException {
        Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
        // For type "text/plain; charset=UTF-8", the index plus 8 (the length of "charset=") skips
        // past the key, and trim leaves "UTF-8" as the hint.
        int charsetIndex = type.indexOf("charset=");
        if (charsetIndex >= 0) {
            hints.put(EncodeHintType.CHARACTER_SET, type.substring(charsetIndex + 8).trim());
        }
        BitMatrix matrix = new MultiFormatWriter().encode(data, format, dimension, dimension, hints);
        // The size comes from the matrix, not from dimension, since the writer may return a size
        // other than the one requested.
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Row-major layout: with width 200, the module at x=3, y=1 fills index 1 * 200 + 3
                // = 203.
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
