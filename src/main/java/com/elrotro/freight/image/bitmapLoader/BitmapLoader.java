/*
 * Loads images from URLs for callers that do not wait on them. Each request runs on one of two
 * worker threads, downloads to a temporary file in the app's cache directory, and decodes it
 * within the requested bounds through BitmapUtils. The result is posted to the main thread, and
 * the returned LoadBitmapHandle can stop that delivery. The file is deleted after each attempt, so
 * the directory only holds images while they are being decoded.
 */
package com.elrotro.freight.image.bitmapLoader;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.elrotro.freight.image.bitmapLoader.utils.BitmapUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads images into the cache directory and decodes them within a bound, off the main thread.
 */
public class BitmapLoader {

    private static BitmapLoader mInstance;

    private File mCacheDir;
    /**
     * Two threads, so at most two downloads run at once and any further loads wait in the
     * executor's queue.
     */
    private ExecutorService mExecutor = Executors.newFixedThreadPool(2);
    /**
     * Bound to the main looper, so listeners always run on the UI thread whichever worker
     * finished.
     */
    private Handler mMainHandler = new Handler(Looper.getMainLooper());

    private BitmapLoader(Context context) {
        mCacheDir = context.getApplicationContext().getCacheDir();
    }

    public static BitmapLoader getInstance(Context context) {
        if (mInstance == null) {
            synchronized (BitmapLoader.class) {
                if (mInstance == null) {
                    mInstance = new BitmapLoader(context);
                }
            }
        }
        return mInstance;
    }

    /**
     * Loads the image at url within width x height (0: no bound) and hands it to the listener on
     * the main thread; null for an empty or failing url.
     */
    public LoadBitmapHandle loadBitmap(final String url, final int width, final int height, final OnLoadBitmapListener listener) {
        final LoadBitmapHandle handle = new LoadBitmapHandle();
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = download(url, width, height);
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The check runs on the main thread just before the listener, so a
                        // cancel() made on the main thread before this runnable runs stops the
                        // call. The download itself still completes.
                        if (!handle.isCancelled()) {
                            listener.onLoadBitmap(bitmap);
                        }
                    }
                });
            }
        });
        return handle;
    }

    private Bitmap download(String url, int width, int height) {
        if (url == null || url.equals("")) {
            return null;
        }
        // Recreates the cache directory in case it was removed since the loader was built.
        mCacheDir.mkdirs();
        // The worker's thread id is part of the name, so the two workers never write the same
        // file, even when they load the same URL at the same time.
        File file = new File(mCacheDir, "bitmap_" + Integer.toHexString(url.hashCode()) + "_" + Thread.currentThread().getId());
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                // Any status other than 200, redirects included, gives null without reading the
                // body.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return null;
                }
                InputStream in = connection.getInputStream();
                OutputStream out = new FileOutputStream(file);
                try {
                    byte[] buffer = new byte[8192];
                    int count;
                    while ((count = in.read(buffer)) > 0) {
                        out.write(buffer, 0, count);
                    }
                } finally {
                    out.close();
                    in.close();
                }
            } finally {
                connection.disconnect();
            }
            // Decodes from the file rather than the stream, because BitmapUtils reads the file
            // twice: once for the size and once for the pixels.
            return BitmapUtils.getBitmap(file.getPath(), width, height);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs on every path, success, early return or exception, so no temporary file is left
            // behind.
            file.delete();
        }
    }
}
