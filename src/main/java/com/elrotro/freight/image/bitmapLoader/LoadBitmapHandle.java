package com.elrotro.freight.image.bitmapLoader;

/**
 * One pending load of BitmapLoader. After cancel() its listener is not called.
 */
public class LoadBitmapHandle {

    private volatile boolean mCancelled;

    public void cancel() {
        mCancelled = true;
    }

    public boolean isCancelled() {
        return mCancelled;
    }
}
