/*
 * Collects per-image timing for Glide loads in one process-wide instance, keyed by the SHA-256 hex
 * of the image URL. hook() reads Glide's private fields by reflection and registers instrumented
 * data load providers, plus an instrumented URL loader when a system property asks for it. During
 * a load, beginRequest opens an entry, the HTTP fetcher reports each connection through
 * updateRequestNet, the file decoder reports its decode window through updateRequestDecode, and
 * endRequest closes entries that never decoded. Nothing is recorded unless startAna has been
 * called, and dump logs the aggregates and the slowest entries.
 */
package com.ju.lib.utils.glide.ana;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.ParcelFileDescriptor;
import android.os.SystemProperties;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ImageVideoWrapper;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.load.resource.gifbitmap.GifBitmapWrapper;
import com.bumptech.glide.provider.DataLoadProviderRegistry;
import com.bumptech.glide.util.Util;
import com.ju.lib.utils.log.LogUtil;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.ConcurrentHashMap;

public class GlideAna {

    /**
     * Values stored in RequestEntity.state; an entry holds -1 until one of these is set, and dump
     * counts only SUCCESS entries.
     */
    public static final int SUCCESS = 0;
    public static final int CLEAR = 1;
    public static final int FAILED = 2;
    /**
     * Gates the TraceCompat sections opened by the fetcher and the decoder.
     */
    public static boolean sEnableTrace = true;

    /**
     * True when the system property persist.test.glide.size is non-empty; it makes
     * updateRequestNet remember each thread's URL in sThreadLocalMap.
     */
    public static boolean sNeedDetectPicSize;
    /**
     * Keyed by getKey(url); stopAna replaces the whole map rather than clearing it.
     */
    private ConcurrentHashMap<String, RequestEntity> mRequestMap;
    /**
     * Every recording method and dump return early while this is false.
     */
    private boolean mStartAna = false;
    private static final String TAG = "GlideAna";
    /**
     * Keyed by thread name; each value is a ThreadLocal whose value, set on that thread, is the
     * last URL that thread fetched.
     */
    public static ConcurrentHashMap<String, ThreadLocal<String>> sThreadLocalMap = new ConcurrentHashMap<>();

    /**
     * Holder idiom: the instance, and with it the system property reads, is created on the first
     * getInstance call.
     */
    private static class SingletonHolder {
        public static GlideAna sInstance = new GlideAna();
    }

    /**
     * Timing record for one URL key; all times are System.currentTimeMillis values or differences
     * of them in milliseconds.
     */
    public static class RequestEntity implements Comparable<RequestEntity> {
        /**
         * Decode end minus timeBegin, set in updateRequestDecode; zero means the entry never
         * decoded.
         */
        long timeAll;
        long timeNet;
        String url;
        /**
         * Stays -1 while the entry is open; endRequest sets it once.
         */
        int state = -1;
        long timeBegin;
        long timeDecodeBegin;
        long timeDecodeEnd;
        long timeNetBegin;
        long timeNetEnd;
        long timeEnd;
        /**
         * timeEnd minus timeDecodeEnd.
         */
        long showTime;
        /**
         * Gap between the end of the network fetch and the start of decoding; set only when a
         * network time was recorded.
         */
        long timeEncode;
        long timeDecode;
        /**
         * Once true, the net, decode and end updates all skip the entry; it is also set when the
         * same URL begins again.
         */
        boolean over;

        @Override
        public String toString() {
            return "RequestEntity{" +
                    "timeAll=" + timeAll +
                    ", timeNet=" + timeNet +
                    ", timeEncode=" + timeEncode +
                    ", timeDecode=" + timeDecode +
                    ", url='" + url + '\'' +
                    ", timeBegin=" + timeBegin +
                    ", timeDecodeBegin=" + timeDecodeBegin +
                    ", timeDecodeEnd=" + timeDecodeEnd +
                    ", timeNetBegin=" + timeNetBegin +
                    ", timeNetEnd=" + timeNetEnd +
                    ", timeEnd=" + timeEnd +
                    ", state=" + state +
                    ", showTime=" + showTime +
                    ", over=" + over +
                    '}';
        }

        /**
         * Orders by timeAll descending, so an entry with 300 sorts before one with 120; dumpMax
         * relies on this to list the slowest first.
         */
        @Override
        public int compareTo(@NonNull RequestEntity o) {
            if (timeAll > o.timeAll) {
                return -1;
            } else if (timeAll < o.timeAll) {
                return 1;
            }
            return 0;
        }
    }

    /**
     * An empty persist.test.glide.url leaves the custom URL loader unregistered in hook().
     */
    private GlideAna() {
        mRequestMap = new ConcurrentHashMap<>();
        String glideUrl = SystemProperties.get("persist.test.glide.url");
        String glideSize = SystemProperties.get("persist.test.glide.size");
        LogUtil.i(TAG, "persist.test.glide.url:" + glideUrl + ",persist.test.glide.size:" + glideSize);
        mNotUseUrlFetcher = TextUtils.isEmpty(glideUrl);
        sNeedDetectPicSize = !TextUtils.isEmpty(glideSize);
    }

    public static GlideAna getInstance() {
        return SingletonHolder.sInstance;
    }

    /**
     * True when persist.test.glide.url was empty at construction.
     */
    private boolean mNotUseUrlFetcher;

    /**
     * The three fields are read before any registration, so a missing field name throws before
     * anything is replaced.
     */
    public void hook(Context context) {
        try {
            Context appContext = context.getApplicationContext();
            Glide glide = Glide.get(appContext);

            Field format = Glide.class.getDeclaredField("decodeFormat");
            format.setAccessible(true);
            DecodeFormat decodeFormat = (DecodeFormat) format.get(glide);

            Field bp = Glide.class.getDeclaredField("bitmapPool");
            bp.setAccessible(true);
            BitmapPool bitmapPool = (BitmapPool) bp.get(glide);

            Field drp = Glide.class.getDeclaredField("dataLoadProviderRegistry");
            drp.setAccessible(true);
            DataLoadProviderRegistry registry =
                    (DataLoadProviderRegistry) drp.get(glide);

            // Both Bitmap providers share Glide's own pool and decode format, read above.
            MyStreamBitmapDataLoadProvider hooked_provider =
                    new MyStreamBitmapDataLoadProvider(bitmapPool, decodeFormat);
            registry.register(InputStream.class, Bitmap.class, hooked_provider);

            MyFileDescriptorBitmapDataLoadProvider hooked_provider2 =
                    new MyFileDescriptorBitmapDataLoadProvider(bitmapPool, decodeFormat);
            registry.register(ParcelFileDescriptor.class, Bitmap.class, hooked_provider2);

            /**
             * 图片来源于InputStream和FileDescriptor，所以这里是一个组合
             */
            MyImageVideoDataLoadProvider hooked_provider3 =
                    new MyImageVideoDataLoadProvider(hooked_provider, hooked_provider2);
            // Wraps the stream and file-descriptor providers so ImageVideoWrapper sources go
            // through the instrumented decoders.
            registry.register(ImageVideoWrapper.class, Bitmap.class, hooked_provider3);

            MyImageVideoGifDrawableLoadProvider hooked_provider4 =
                    new MyImageVideoGifDrawableLoadProvider(hooked_provider3,
                            registry.get(InputStream.class, GifDrawable.class), bitmapPool);

            registry.register(ImageVideoWrapper.class, GifBitmapWrapper.class, hooked_provider4);

            MyGifDrawableLoadProvider hooked_provider5 =
                    new MyGifDrawableLoadProvider(appContext, bitmapPool);
            registry.register(InputStream.class, GifDrawable.class, hooked_provider5);

            // Registered for the same ImageVideoWrapper to GifBitmapWrapper pair as
            // hooked_provider4; it differs only in using the instrumented GIF provider.
            MyImageVideoGifDrawableLoadProvider hooked_provider6 =
                    new MyImageVideoGifDrawableLoadProvider(hooked_provider3, hooked_provider5, bitmapPool);
            registry.register(ImageVideoWrapper.class, GifBitmapWrapper.class, hooked_provider6);

            MyStreamFileDataLoadProvider hooked_provider7 =
                    new MyStreamFileDataLoadProvider();
            registry.register(InputStream.class, File.class, hooked_provider7);

            // Registers the instrumented URL loader only when persist.test.glide.url is set.
            if (!mNotUseUrlFetcher) {
                Glide.get(appContext).register(GlideUrl.class, InputStream.class, new MyHttpUrlGlideUrlLoader.Factory());
            }

        } catch (Exception e) {
            // Any failure is printed and stops the hook; registrations made before it stay in
            // effect.
            e.printStackTrace();
        }

    }

    /**
     * Hashes the UTF-8 bytes of the URL with SHA-256 and hex-encodes them; on an exception it
     * returns an empty string, so such URLs would all share one map key.
     */
    private static String getKey(String url) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(url.getBytes("UTF-8"));
            return Util.sha256BytesToHex(digest.digest());
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * The first call for a URL creates the entry and its start time; a later call for the same URL
     * only marks the existing entry over, so each URL is timed once per session.
     */
    public void beginRequest(String url) {
        if (!mStartAna || TextUtils.isEmpty(url)) {
            return;
        }
        String key = getKey(url);
        RequestEntity requestEntity = mRequestMap.get(key);
        if (requestEntity == null) {
            requestEntity = new RequestEntity();
            requestEntity.timeBegin = System.currentTimeMillis();
            requestEntity.url = url;
            mRequestMap.put(key, requestEntity);
        } else {
            requestEntity.over = true;
        }
    }

    /**
     * The URL is hashed here, so it must match the string given to beginRequest; the fetcher calls
     * this once per redirect hop with that hop's URL. With timeBegin 1000 and timeEnd 1250,
     * timeNet becomes 250; later calls for the same entry are ignored once timeNet is non-zero.
     */
    public void updateRequestNet(String url, long timeBegin, long timeEnd) {
        if (!mStartAna) {
            return;
        }
        String key = getKey(url);
        RequestEntity requestEntity = mRequestMap.get(key);
        if (requestEntity != null && requestEntity.timeNet == 0 && !requestEntity.over) {
            requestEntity.timeNetBegin = timeBegin;
            requestEntity.timeNetEnd = timeEnd;
            requestEntity.timeNet = timeEnd - timeBegin;
            if (sNeedDetectPicSize) {
                String name = Thread.currentThread().getName();
                ThreadLocal<String> threadLocal = sThreadLocalMap.get(name);
                // A new ThreadLocal is created when this thread name has none; set stores the URL
                // only for the calling thread.
                if (threadLocal == null) {
                    threadLocal = new ThreadLocal<>();
                }
                threadLocal.set(url);
                sThreadLocalMap.put(name, threadLocal);
            }
        }
    }

    /**
     * The key is used as given, without hashing, so it must equal the hex digest getKey produced
     * for the URL. Example: timeBegin 1000, net end 1250, decode 1300 to 1400 gives timeDecode
     * 100, timeAll 400, timeEncode 50, and the entry then closes as SUCCESS.
     */
    public void updateRequestDecode(String key, long timeBegin, long timeEnd) {
        if (!mStartAna) {
            return;
        }
        RequestEntity requestEntity = mRequestMap.get(key);
        if (requestEntity != null && requestEntity.timeDecode == 0 && !requestEntity.over) {
            requestEntity.timeDecodeBegin = timeBegin;
            requestEntity.timeDecodeEnd = timeEnd;
            requestEntity.timeDecode = timeEnd - timeBegin;
            requestEntity.timeAll = timeEnd - requestEntity.timeBegin;
            // Without a recorded network time timeEncode stays 0 and dump leaves it out of the
            // encode figures.
            if (requestEntity.timeNet != 0) {
                requestEntity.timeEncode = timeBegin - requestEntity.timeNetEnd;
            }
            endRequest(requestEntity, timeEnd);
        }
    }

    /**
     * Closes only an open entry; since timeEnd equals the decode end passed in, showTime comes out
     * 0 on this path.
     */
    private void endRequest(RequestEntity requestEntity, long timeEnd) {
        if (requestEntity.state == -1) {
            requestEntity.timeEnd = timeEnd;
            requestEntity.showTime = requestEntity.timeEnd - requestEntity.timeDecodeEnd;
            requestEntity.state = SUCCESS;
            requestEntity.over = true;
        }
    }

    /**
     * Acts only on String models, trimmed before hashing, and only on entries still open and not
     * over, so entries already closed by a decode keep their SUCCESS state.
     */
    public void endRequest(Object model, int state) {
        if (!mStartAna) {
            return;
        }
        if (model instanceof String) {
            String key = getKey(((String) model).trim());
            RequestEntity requestEntity = mRequestMap.get(key);
            if (requestEntity != null && requestEntity.state == -1 && !requestEntity.over) {
                requestEntity.timeEnd = System.currentTimeMillis();
                requestEntity.showTime = requestEntity.timeEnd - requestEntity.timeDecodeEnd;
                requestEntity.state = state;
                requestEntity.over = true;
            }
        }
    }

    public void startAna() {
        mStartAna = true;
    }

    /**
     * Replacing the map drops every entry, so a later startAna begins with no history.
     */
    public void stopAna() {
        mStartAna = false;
        mRequestMap = new ConcurrentHashMap<>();
    }

    /**
     * Entries with timeAll zero or a state other than SUCCESS only add to invalidCount. Minimums
     * start at 99999 and stay there when no sample exists; averages use integer division, so net
     * times 250 and 131 average to 190.
     */
    public void dump() {
        if (!mStartAna) {
            return;
        }
        long averageNoNetTime = 0;
        long averageNet = 0;
        long averageEncode = 0;
        long averageDecode = 0;

        long averageTime = 0;
        long maxTime = 0;

        long maxNet = 0;
        long minNet = 99999;

        long maxEncode = 0;
        long minEncode = 99999;

        long maxDecode = 0;
        long minDecode = 99999;

        int validNet = 0;
        int validEncode = 0;
        int validDecode = 0;

        int invalidCount = 0;
        int validCount = 0;

        for (RequestEntity requestEntity : mRequestMap.values()) {
            if (requestEntity.timeAll != 0 && requestEntity.state == SUCCESS) {
                if (requestEntity.timeNet != 0) {
                    maxNet = Math.max(requestEntity.timeNet, maxNet);
                    minNet = Math.min(requestEntity.timeNet, minNet);
                    averageNet += requestEntity.timeNet;
                    validNet++;
                }
                if (requestEntity.timeEncode != 0) {
                    maxEncode = Math.max(requestEntity.timeEncode, maxEncode);
                    minEncode = Math.min(requestEntity.timeEncode, minEncode);
                    averageEncode += requestEntity.timeEncode;
                    validEncode++;
                }
                if (requestEntity.timeDecode != 0) {
                    maxDecode = Math.max(requestEntity.timeDecode, maxDecode);
                    minDecode = Math.min(requestEntity.timeDecode, minDecode);
                    averageDecode += requestEntity.timeDecode;
                    validDecode++;
                }
                maxTime = Math.max(requestEntity.timeAll, maxTime);
                averageTime += requestEntity.timeAll;
                // Entries without network time add their full timeAll, since timeNet is 0.
                averageNoNetTime += requestEntity.timeAll - requestEntity.timeNet;
                validCount++;
            } else {
                invalidCount++;
            }
        }
        // Each average is divided only when it has samples, avoiding division by zero.
        if (validCount != 0) {
            averageTime /= validCount;
            averageNoNetTime /= validCount;
        }
        if (validNet != 0) {
            averageNet /= validNet;
        }
        if (validEncode != 0) {
            averageEncode /= validEncode;
        }
        if (validDecode != 0) {
            averageDecode /= validDecode;
        }
        LogUtil.i(TAG, "maxTime=", maxTime, ",averageTime=", averageTime, ",averageNoNetTime=", averageNoNetTime,
                ",averageNet=", averageNet, ",maxNet=", maxNet, ",minNet=", minNet, ",netCount=", validNet,
                ",averageEncode=", averageEncode, ",maxEncode=", maxEncode, ",minEncode=", minEncode, ",encodeCount=", validEncode,
                ",averageDecode=", averageDecode, ",maxDecode=", maxDecode, ",minDecode=", minDecode, ",decodeCount=", validDecode,
                ",count=", validCount, ",invalidCount=", invalidCount);

        // Passes all entries, including the invalid ones, so open or failed requests with timeAll
        // 0 can appear among the listed ones when there are fewer than ten.
        dumpMax(mRequestMap.values(), 10);
    }

    /**
     * Copies the values into a list before sorting, leaving the map untouched, then logs the first
     * max entries, or all of them when there are fewer.
     */
    private void dumpMax(Collection<RequestEntity> collection, int max) {
        ArrayList<RequestEntity> requestEntities = new ArrayList<>(collection);
        Collections.sort(requestEntities);
        if (requestEntities.size() >= max) {
            for (int i = 0; i < max; i++) {
                LogUtil.i(TAG, requestEntities.get(i).toString());
            }
        } else {
            for (RequestEntity requestEntity : requestEntities) {
                LogUtil.i(TAG, requestEntity.toString());
            }
        }
    }
}
