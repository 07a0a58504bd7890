/*
 * Decodes image files no larger than a given box, and writes bitmaps out as JPEG. getBitmap reads
 * the size first, decodes at the largest power-of-two reduction that still covers the box, and
 * then scales the rest of the way with the shared scale helper.
 */
package com.elrotro.freight.image.bitmapLoader.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {

    /**
     * Decodes the image file within maxWidth x maxHeight (0: no bound), keeping its proportions;
     * null when the file can't be read as an image.
     */
    public static Bitmap getBitmap(String path, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds only outWidth and outHeight are filled and no pixels are loaded.
        // A file that is not an image leaves them at zero or below.
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        float scale = scale(options.outWidth, options.outHeight, maxWidth, maxHeight);
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        // Picks the largest power of two no greater than 1/scale, so the decoded image is never
        // smaller than the bound. For 3000x2000 in a 1000x1000 box, scale is 1/3, so inSampleSize
        // stops at 2 and the image decodes at 1500x1000.
        while (options.inSampleSize * 2 <= 1 / scale) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        // Measured again on the decoded bitmap. Continuing the example, 1500 > 1000 gives 0.667,
        // and the bitmap is scaled to 1000x666 with the fraction dropped. At 4000x3000, sampling
        // by 4 already gives 1000x750, so no scaling happens.
        scale = scale(bitmap.getWidth(), bitmap.getHeight(), maxWidth, maxHeight);
        if (scale < 1) {
            // Math.max keeps each side at least one pixel when a very thin image is scaled down.
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
                    Math.max(1, (int) (bitmap.getHeight() * scale)), true);
            // Frees the larger decode right away, since only the scaled copy is returned.
            bitmap.recycle();
            bitmap = scaled;
        }
        return bitmap;
    }

    /**
     * Returns the factor, at most 1, that fits width x height inside the box while keeping the
     * proportions. A bound of 0 or below is ignored, and 1 means no reduction is needed.
     */
    private static float scale(int width, int height, int maxWidth, int maxHeight) {
        float scale = 1;
        if (maxWidth > 0 && width > maxWidth) {
            scale = (float) maxWidth / width;
        }
        if (maxHeight > 0 && height > maxHeight) {
            scale = Math.min(scale, (float) maxHeight / height);
        }
        return scale;
    }

    /**
     * Writes the bitmap to path as JPEG; true on success.
     */
    public static boolean saveBitmap(String path, Bitmap bitmap) {
        try {
            FileOutputStream out = new FileOutputStream(path);
            try {
                // Quality 90 of 100. The compress result is returned after the stream is closed,
                // and an IOException from opening or closing gives false.
                return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
