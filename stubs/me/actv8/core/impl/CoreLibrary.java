/*
 * Stand-in for the core library's CoreLibrary, which is not served: only the members this UI
 * library calls. getResources does the media pool's work for real: it loads and decodes images.
 * report and revealOffer stand for calls to the offers server, which is not rebuilt: they log what
 * they are given.
 */
package me.actv8.core.impl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import me.actv8.core.CoreInterface;
import me.actv8.core.classes.DigitalOffer;
import me.actv8.core.util.CLog;

import module.MediaPool.MediaPoolInterface;
import module.MediaPool.impl.Resource;

public class CoreLibrary {

    private static final String TAG = "CoreLibrary";
    private static CoreLibrary instance;

    private final Map<String, Bitmap> loaded = new ConcurrentHashMap<String, Bitmap>();

    public static synchronized CoreLibrary getInstance() {
        if (instance == null) {
            instance = new CoreLibrary();
        }
        return instance;
    }

    /**
     * Returns at once a Resource for each URL already loaded. Each other URL is loaded on a worker
     * thread, decoded at the requested size and handed to the callback's onMedia; a URL that is
     * null or fails to load gives a Resource holding null. The last argument changes nothing here.
     */
    public Resource[] getResources(final MediaPoolInterface.MediaPoolCallbackInterface callback, List<String> urls,
                                   final MediaPoolInterface.ImageResource size, boolean flag) {
        List<Resource> ready = new ArrayList<Resource>();
        for (final String url : urls) {
            Bitmap bitmap = url == null ? null : loaded.get(url);
            if (bitmap != null) {
                ready.add(new Resource(bitmap));
                continue;
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    callback.onMedia(new Resource(load(url, size)));
                }
            }).start();
        }
        return ready.toArray(new Resource[0]);
    }

    private Bitmap load(String url, MediaPoolInterface.ImageResource size) {
        if (url == null) {
            return null;
        }
        try (InputStream in = new URL(url).openStream()) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                return null;
            }
            bitmap = Bitmap.createScaledBitmap(bitmap, size.width, size.height, true);
            loaded.put(url, bitmap);
            return bitmap;
        } catch (Exception e) {
            CLog.w(TAG, "Cannot load " + url + ": " + e);
            return null;
        }
    }

    public void report(String type, String message) {
        CLog.w(TAG, "report " + type + ": " + message);
    }

    public void revealOffer(DigitalOffer offer, CoreInterface.Offer_origin origin) {
        CLog.i(TAG, "revealOffer " + offer.getOfferId() + " from " + origin);
    }
}
