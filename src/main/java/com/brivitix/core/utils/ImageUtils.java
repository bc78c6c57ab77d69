package com.brivitix.core.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageUtils {

    /**
     * Longest side, in pixels, that lessenUriImage aims for.
     */
    static final int LESSEN_SIZE = 500;

    /**
     * Decodes the photo file at a sample size that brings its longest side near LESSEN_SIZE.
     * Returns null when the file can't be decoded.
     */
    public static Bitmap lessenUriImage(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int longest = Math.max(options.outWidth, options.outHeight);
        if (longest <= 0) {
            return null;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = Math.max(1, longest / LESSEN_SIZE);
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Scales the bitmap to the given width, keeping its aspect ratio.
     */
    public static Bitmap fitWidthBitmap(Bitmap bitmap, int width) {
        int height = bitmap.getHeight() * width / bitmap.getWidth();
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

}
