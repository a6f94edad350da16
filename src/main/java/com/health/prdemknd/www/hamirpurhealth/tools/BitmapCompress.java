package com.health.prdemknd.www.hamirpurhealth.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * Decodes a photo file scaled down, so a camera picture fits in memory and in an upload.
 */
public class BitmapCompress {

    /**
     * Neither side of the decoded bitmap is more than twice this size.
     */
    private static final int MAX_SIZE = 800;

    /**
     * Returns the image scaled down by a power of two, or null when the file is not an image.
     */
    public static Bitmap decodeFile(File file) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), bounds);
        // The bounds-only pass reads no pixels; a size of zero or less means the file is missing
        // or not an image.
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0)
            return null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // Doubles until both sides fit 1600, so a 4000x3000 photo gets inSampleSize 4 and decodes
        // at 1000x750.
        while (bounds.outWidth / options.inSampleSize > MAX_SIZE * 2 || bounds.outHeight / options.inSampleSize > MAX_SIZE * 2)
            options.inSampleSize *= 2;
        return BitmapFactory.decodeFile(file.getPath(), options);
    }
}
