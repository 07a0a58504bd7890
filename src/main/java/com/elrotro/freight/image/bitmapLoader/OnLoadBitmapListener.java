package com.elrotro.freight.image.bitmapLoader;

import android.graphics.Bitmap;

public interface OnLoadBitmapListener {

    /**
     * Called on the main thread with the loaded bitmap, or null when it could not be loaded.
     */
    void onLoadBitmap(Bitmap bitmap);
}
