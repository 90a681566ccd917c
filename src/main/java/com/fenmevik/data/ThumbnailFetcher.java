/*
 * Fetches thumbnail bitmaps in the background for content, resource, file, http/https and
 * media-browser item URIs, and reports each result to a listener. getThumbnail checks the request
 * on the caller's thread, wraps it in a ThumbnailFetcherContent and hands it to a fixed-size
 * thread pool whose work queue is a BlockingLifoQueue, so the newest request is served first and
 * the oldest are dropped when the queue overflows. A worker's run() resolves the URI, decodes
 * through ThumbnailBuilder and posts itself as a Message to mThumbnailsHandler, which reads the
 * bitmap and error code and calls the listener if it is still valid. keepPoolAlive compares the
 * queue's last-activity time against MAX_DECODING_TIME and rebuilds the pool when busy workers
 * seem stuck. All callers share one instance obtained from getThumbnailFetcher.
 */
package com.fenmevik.data;

import android.content.ContentResolver;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fenmevik.tv.ResourceManager;

import java.io.FileNotFoundException;
import java.lang.ref.WeakReference;
import java.net.SocketException;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThumbnailFetcher {
    private static final boolean DEBUG = true;
    private static final String TAG = ThumbnailFetcher.class.getSimpleName();

    /**
     * Scale type definition for bitmap
     */
    public enum Scale {
        FIT_CONTENT, ///< fit the bitmap into the specified width and height
        CENTER_CROP  ///< crop the bitmap according to specified width and height
    }

    /**
     * Source content definition to be fetched
     */
    public enum SourceContentType {
        IMAGE, ///< the content is an image
        VIDEO, ///< the content is a video
        AUDIO, ///< the content is an audio
        APPLICATION ///< the content is an application
    }

    /**
     * Success indicator of fetching thumbnail
     */
    public static final int THUMBNAIL_FETCHER_SUCCESS = 0;
    /**
     * Failed indicator of fetching thumbnail in #ThumbnailFetcherListener#onThumbnailFetchingError(int)
     */
    public static final int THUMBNAIL_FETCHER_FAILED = 1;
    /**
     * Error indicator when passed parameters are wrong in #ThumbnailFetcherListener#onThumbnailFetchingError(int)
     */
    public static final int THUMBNAIL_FETCHER_WRONG_INPUT_PARAMETERS = 2;
    /**
     * Error indicator when socket exception happened in #ThumbnailFetcherListener#onThumbnailFetchingError(int)
     */
    public static final int THUMBNAIL_FETCHER_IO_ERROR = 3;

    /**
     * Twice the processor count, so a 4-core device gets 8 decoding threads; it is used as both
     * core and maximum pool size.
     */
    private final static int SIMULTANEOUS_DECODING_THREADS_MAX_NUMBER = getMaxThreadsNumber();
    private static final String HTTP_SCHEME = "http";
    private static final String HTTPS_SCHEME = "https";
    /**
     * Milliseconds the queue may go without a worker taking a task, while some worker is busy,
     * before keepPoolAlive rebuilds the pool.
     */
    private static final long MAX_DECODING_TIME = 20 * 1000; // 20 sec

    /**
     * Replaced on every start(); getThumbnail reads it without synchronization.
     */
    private ThreadPoolExecutor mThumbnailDecodingThreadPool;
    /**
     * Created once in the constructor and handed to every pool that start() builds, so it also
     * carries the last-activity time across restarts.
     */
    private final BlockingLifoQueue<Runnable> mDecodingQueue;
    /**
     * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
     * first calls getThumbnailFetcher; that thread must have a Looper or the construction throws,
     * and every listener callback from a worker runs on that thread.
     */
    private final Handler mThumbnailsHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Only messages whose obj is a ThumbnailFetcherContent, the ones run() posts, are
            // handled.
            if (msg == null || !(msg.obj instanceof ThumbnailFetcherContent)) {
                return;
            }
            Log.i(TAG, "ThumbnailsHandler: message");
            try {
                ThumbnailFetcherContent fetctherContent = (ThumbnailFetcherContent) msg.obj;
                final ThumbnailFetcherListener listener = fetctherContent.getThumbnailFetcherListener();
                final Bitmap bitmap = fetctherContent.getDecodedBitmap();
                final int err = fetctherContent.getErrorCode();

                Log.d(TAG, "handle ThumbnailFetcherCallback, uri="+fetctherContent.getUri()+
                        " errorCode=" + fetctherContent.getErrorCode()+
                        " bitmap="+fetctherContent.getDecodedBitmap());
                // getThumbnailFetcherListener already returns null for a collected or invalid
                // listener; a listener that went away while decoding gets no callback.
                if (listener != null && listener.isValid()) {
                    // A missing bitmap with a non-success code is reported as an error; anything
                    // else, including a bitmap, goes to onThumbnailFetched.
                    if(bitmap==null && err!=THUMBNAIL_FETCHER_SUCCESS) {
                        listener.onThumbnailFetchingError(err);
                    } else {
                        listener.onThumbnailFetched(bitmap);
                    }
                } else {
                    Log.d(TAG, "unable to deliever thumbFetcherContent message because listener="+listener);
                }
            } catch (Exception e) {
                Log.e(TAG, "handleMessage(): " + String.valueOf(e.getClass()) + " thrown " + e.getMessage());
                Log.e(TAG, e.toString());
            }

        }
    };

    /**
     * The queue must exist before start(), because start() passes it to the ThreadPoolExecutor.
     */
    private ThumbnailFetcher() {
        mDecodingQueue = new BlockingLifoQueue<Runnable>();
        Log.i(TAG, "Creating ThreadPoolExecutor with threads max num = " + SIMULTANEOUS_DECODING_THREADS_MAX_NUMBER);
        start();
    }

    /**
     * Bit values combined with OR, for example ALLOW_ASPECT_RATIO_ROTATION |
     * FORCE_THUMBNAIL_INTO_ASPECT_RATIO = 3; run() tests each bit with a mask. DECODE_ONLY is read
     * only for content-scheme URIs.
     */
    public static class ThumbnailFetchingFlags {
        public static final int DEFAULT = 0;
        public static final int ALLOW_ASPECT_RATIO_ROTATION = 1;
        public static final int FORCE_THUMBNAIL_INTO_ASPECT_RATIO = 2;
        public static final int DECODE_ONLY = 4;
    }

    @Deprecated
    private int calculateCacheSize() {
        return 0;
    }

    /**
     * The holder class is loaded on the first access to INSTANCE, so the fetcher, its pool and its
     * Handler are created lazily on that caller's thread.
     */
    private static class SingletonHolder {
        private static ThumbnailFetcher INSTANCE = new ThumbnailFetcher();
    }

    public synchronized static ThumbnailFetcher getThumbnailFetcher() {
        // Recreates the instance if the field has been set to null.
        if (SingletonHolder.INSTANCE == null) {
            SingletonHolder.INSTANCE = new ThumbnailFetcher();
        }
        return SingletonHolder.INSTANCE;
    }

    /**
     * Get Thumbnail by specified Uri content as a Bitmap to #ThumbnailFetcherListener
     * @param context     the Context
     * @param contentUri  the URI for decoding
     * @param width       the required width after scaling
     * @param height      the required height after scaling
     * @param scaleType   the scale type to be used for decoding
     * @param listener    listener of fetching thumbnail
     */
    public void getThumbnail(Context context, Uri contentUri, int width, int height, Scale scaleType,
            ThumbnailFetcherListener listener) {

        // Treats the source as an image with no required aspect ratio and default flags.
        getThumbnail(context, contentUri, width, height, scaleType, listener,
            SourceContentType.IMAGE, 0, ThumbnailFetchingFlags.DEFAULT);
    }

    /**
     * Get Thumbnail by specified Uri content as a Bitmap to #ThumbnailFetcherListener
     * @param context     the Context
     * @param contentUri  the URI for decoding
     * @param width       the required width after scaling
     * @param height      the required height after scaling
     * @param scaleType   the scale type to be used for decoding
     * @param listener    listener of fetching thumbnail
     * @param mediaType   IMAGE/VIDEO/AUDIO/APPLICATION
     * @param requiredAspectRatio width/height
     * @param fetchingFlags bitmask from ThumbnailFetchingFlags.XXX
     */
    public void getThumbnail(Context context, Uri contentUri, int width, int height, Scale scaleType,
            ThumbnailFetcherListener listener, SourceContentType mediaType,
            float requiredAspectRatio, int fetchingFlags) {

        // Passes null additional headers.
        getThumbnail(context, contentUri, null, width, height, scaleType, listener,
                mediaType, requiredAspectRatio, fetchingFlags);
    }

    /**
     * stop background thread
     */
    public void stop() {
        // shutdownNow interrupts running workers; a worker that ignores the interrupt may still
        // finish and post its result.
        if(mThumbnailDecodingThreadPool!=null) {
            mThumbnailDecodingThreadPool.shutdownNow();
        }
    }

    /**
     * start background thread
     */
    public void start() {
        // Stopping first means a second call, such as the restart from keepPoolAlive, never leaves
        // the previous pool running beside the new one.
        stop();
        // Core and maximum sizes are equal and the keep-alive is Long.MAX_VALUE, so the thread
        // count stays fixed once all threads have started.
        mThumbnailDecodingThreadPool = new ThreadPoolExecutor(
            SIMULTANEOUS_DECODING_THREADS_MAX_NUMBER,
            SIMULTANEOUS_DECODING_THREADS_MAX_NUMBER, Long.MAX_VALUE,
            TimeUnit.NANOSECONDS, mDecodingQueue);
    }

    /**
     * Restarts the pool when no worker has taken a task for more than MAX_DECODING_TIME while some
     * worker is still busy. For example, if take() last returned 25 000 ms ago and
     * getActiveCount() is 2, delta exceeds 20 000 and the pool is rebuilt. If all workers are
     * idle, numActive is 0 and nothing happens.
     */
    private void keepPoolAlive() {
        long now = System.currentTimeMillis();
        long delta = now-mDecodingQueue.getLastActiveTime();

        int numActive = mThumbnailDecodingThreadPool.getActiveCount();
        if(delta>MAX_DECODING_TIME && numActive>0) {
            Log.w(TAG, "Restart decoding thread pool to keep it alive");
            // Resetting the time first keeps the next calls from restarting again before a worker
            // takes a task from the new pool.
            mDecodingQueue.setLastActiveTime(now);
            start();
        }
    }

    public void getThumbnail(Context context, Uri contentUri, Map<String, String> additionalHeaders, int width, int height, Scale scaleType,
            ThumbnailFetcherListener listener, SourceContentType mediaType, float requiredAspectRatio,
            int fetchingFlags) {
        try {
            // These checks throw so that the IllegalArgumentException handler below reports
            // WRONG_INPUT_PARAMETERS.
            if (contentUri == null) {
                throw new IllegalArgumentException("Uri must not be null");
            }

            if(width <= 0 || height <= 0) {
                throw new IllegalArgumentException("Width and height must be > 0");
            }
            if(DEBUG) Log.d(TAG, "Requested Bitmap Uri : " + contentUri);

            // For thumbnail-engine URIs the provider's row is checked first; a thumbnail_status of
            // 1 fails the request at once on the caller's thread, without queueing any work.
            if("com.fenmevik.data.thumbnailengine".equals(contentUri.getAuthority())) {
                Cursor cursor = context.getContentResolver().query(contentUri, null, null, null, null);
                try {
                    if (cursor != null && cursor.moveToFirst()) {
                        // getColumnIndex returns -1 for a missing column, and getInt(-1) then
                        // throws; the generic handler below turns that into
                        // THUMBNAIL_FETCHER_FAILED.
                        int status = cursor.getInt(cursor.getColumnIndex("thumbnail_status"));
                        if (status == 1) {
                            listener.onThumbnailFetchingError(ThumbnailFetcher.THUMBNAIL_FETCHER_FAILED);
                            return;
                        }
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
            // Checked on each request, so stuck workers are only noticed when a new request
            // arrives.
            keepPoolAlive();
            // The executor starts a new thread while fewer than the core number are running; after
            // that the task is offered to mDecodingQueue, which may drop older queued tasks.
            mThumbnailDecodingThreadPool.execute(
                new ThumbnailFetcherContent(context, contentUri, additionalHeaders, mThumbnailsHandler, width, height, scaleType,
                    listener, mediaType, requiredAspectRatio, fetchingFlags));

        } catch (IllegalArgumentException e) {
            // Errors found before queueing are reported synchronously on the caller's thread, not
            // through mThumbnailsHandler.
            if (listener != null && listener.isValid()) {
                listener.onThumbnailFetchingError(THUMBNAIL_FETCHER_WRONG_INPUT_PARAMETERS);
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            if (listener != null && listener.isValid()) {
                listener.onThumbnailFetchingError(THUMBNAIL_FETCHER_FAILED);
            }
        }
        if (DEBUG)
            Log.d(TAG, "put request to thread pool  : " + contentUri);
    }

    /**
     * Returns the thumbnail_path column for a thumbnail-engine URI that has a row. Otherwise it
     * returns the URI's string form, or null when the URI is null.
     */
    public static String getThumbnailPath(Context context, Uri contentUri) {
        if(contentUri != null && "com.fenmevik.data.thumbnailengine".equals(contentUri.getAuthority())) {
            Cursor cursor = context.getContentResolver().query(contentUri, null, null, null, null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(cursor.getColumnIndex("thumbnail_path"));
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return contentUri == null ? null : contentUri.toString();
    }

    /**
     * Builds a URI that carries the requested width and height as two extra path segments, so the
     * same source asked for at different sizes gets different URIs.
     */
    private static Uri getBitmapIdentificationUri(Uri url, int width, int height) {
        return Uri.withAppendedPath(Uri.withAppendedPath(url, "//width=" + width), "//height="
                + height);
    }

    /**
     * A callback interface which listens the result of thumbnail fetching.
     */
    public static interface ThumbnailFetcherListener {
        /**
         * Called when thumbnail is fetched.
         */
        void onThumbnailFetched(Bitmap bitmap);

        /**
         * Called when failed to fetch thumbnail.
         */
        void onThumbnailFetchingError(int error);

        /**
         * Check listener is still valid.
         */
        boolean isValid();
    }

    /**
     * Serves as the pool task and also as the result carrier: run() fills mDecodeBitmap and
     * mErrorCode, then sends itself to the handler, which reads them back through the getters.
     */
    public static class ThumbnailFetcherContent implements Runnable {
        /**
         * Milliseconds to wait for the video decoder resource before giving up on a video
         * thumbnail.
         */
        private final static int VIDEO_DECODER_TIMEOUT = 15000; //15s

        /**
         * Matches media-browser item URIs of the form item/<a>/<b>/<c>; run() uses the three
         * wildcard segments as lookup keys.
         */
        private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        static {
            sUriMatcher.addURI("com.fenmevik.data.mediabrowser", "item/*/*/*", 0);
        }

        private final Context mContext;
        /**
         * Not final because run() may replace a media-browser URI with a thumbnail-engine URI or a
         * direct media URL.
         */
        private Uri mUri;
        private Map<String, String> mHttpHeaders;
        private final ThumbnailBuilder mThumbnailBuilder;
        private final Handler mResultHdlr;
        private final Integer mRequiredHeight;
        private final Integer mRequiredWidth;
        private final Scale mScaleType;
        private Bitmap mDecodeBitmap = null;
        private int mErrorCode = THUMBNAIL_FETCHER_SUCCESS;
        private SourceContentType mContentType = SourceContentType.IMAGE;
        private float mRequiredAspectRatio;
        private int mFlags;
        /**
         * A weak reference, so a queued request does not keep the listener object alive; once it
         * is collected, run() skips decoding.
         */
        private WeakReference<ThumbnailFetcherListener> mThumbnailFetcherListenerRef;

        public ThumbnailFetcherContent(Context context, Uri uri, Map<String, String> httpHeaders, Handler resultHdlr, int requiredWidth,
            int requiredHeight, Scale scaleType, ThumbnailFetcherListener listener, SourceContentType mediaType,
            float requiredAspectRatio, int fetchingFlags) {
            mContext = context;
            mUri = uri;
            mHttpHeaders = httpHeaders;
            mResultHdlr = resultHdlr;
            mRequiredHeight = requiredHeight;
            mRequiredWidth = requiredWidth;
            mScaleType = scaleType;
            mThumbnailBuilder = new ThumbnailBuilder(mContext);
            mContentType = mediaType;
            mRequiredAspectRatio = requiredAspectRatio;
            mFlags = fetchingFlags;
            // With a null listener the reference stays null, and run() treats the listener as
            // invalid.
            if(listener!=null) {
                mThumbnailFetcherListenerRef = new WeakReference<ThumbnailFetcherListener>(listener);
            }
        }

        public void run() {
            // The message is prepared before any work so that the finally block can send it on
            // every path, including early returns and exceptions.
            Message resultMsg = Message.obtain();
            resultMsg.obj = this;
            resultMsg.setTarget(mResultHdlr);
            // Integer fields are unboxed into arg1 and arg2; the handler shown here does not read
            // them.
            resultMsg.arg1 = mRequiredWidth;
            resultMsg.arg2 = mRequiredHeight;
            Cursor cursor = null;
            ResourceManager.Resource videoDecoderResource = null;
            try {
                // A null URI or a gone listener skips decoding; the null bitmap then sets
                // THUMBNAIL_FETCHER_FAILED below.
                if (mUri == null || !isThumbnailFetcherListenerValid()) {
                    Log.w(TAG, "skip loading thumbnail for "+mUri);
                } else {
                    if(DEBUG) Log.d(TAG, "Fetch image with URI: " + mUri);

                    // Media-browser items are first looked up in the media table by source_type,
                    // source_orig_id and orig_id taken from path segments 1 to 3; segment 0 is
                    // "item".
                    if (sUriMatcher.match(mUri) != UriMatcher.NO_MATCH) {
                        List<String> uriSegments = mUri.getPathSegments();
                        cursor = mContext.getContentResolver().query(MediaDataContract.Media.CONTENT_URI_SIMPLE,
                            new String[] {"_id"},
                            "source_type = ? AND source_orig_id = ? AND orig_id = ?",
                            new String[] {uriSegments.get(1), uriSegments.get(2), uriSegments.get(3)},
                            null);
                        if (cursor != null && cursor.moveToFirst()) {
                            // A known item is redirected to the thumbnail engine by its _id, and
                            // then follows the content-scheme path below. This cursor stays open
                            // until the finally block.
                            mUri = Uri.withAppendedPath(ThumbnailEngineContract.Media.CONTENT_URI,
                                                        cursor.getString(0));
                        } else {
                            if (cursor != null) cursor.close();
                            cursor = mContext.getContentResolver().query(mUri,
                                    new String[] {
                                            "type",
                                            "url",
                                            "preview_url",
                                            "thumbnail_url",
                                            "headers"
                                    }, null, null, null);

                            if (cursor != null && cursor.moveToFirst()) {
                                // The smaller requested side picks the source: above 350 uses url,
                                // above 70 uses preview_url, otherwise thumbnail_url. For example,
                                // 800x600 gives 600 and url, 400x300 gives 300 and preview_url,
                                // and 64x64 gives 64 and thumbnail_url.
                                int maxSide = Math.min(mRequiredWidth, mRequiredHeight);
                                int mediaType = cursor
                                        .getInt(cursor.getColumnIndex("type"));
                                String headers = cursor
                                        .getString(cursor.getColumnIndex("headers"));

                                String url;
                                if (maxSide > 70 * 5) {
                                    url = cursor.getString(cursor.getColumnIndex("url"));
                                } else if (maxSide > 70) {
                                    url = cursor
                                            .getString(cursor.getColumnIndex("preview_url"));
                                } else {
                                    url = cursor
                                            .getString(cursor.getColumnIndex("thumbnail_url"));
                                }
                                // Closed and set to null here so the finally block does not close
                                // it again after the early returns below.
                                cursor.close();
                                cursor = null;

                                // The provider's type codes map 1 to AUDIO, 2 to IMAGE and 3 to
                                // VIDEO; any other code ends the run with WRONG_INPUT_PARAMETERS.
                                switch (mediaType) {
                                    case 1: mContentType = SourceContentType.AUDIO; break;
                                    case 2: mContentType = SourceContentType.IMAGE; break;
                                    case 3: mContentType = SourceContentType.VIDEO; break;
                                    default:
                                        mErrorCode = THUMBNAIL_FETCHER_WRONG_INPUT_PARAMETERS;
                                        return;
                                }
                                if (url == null) {
                                    mErrorCode = THUMBNAIL_FETCHER_FAILED;
                                    return;
                                }
                                // The chosen URL and the headers string are parsed into the URI
                                // and the HTTP headers that the extractors below use.
                                MediaAccessInfo accessInfo = new MediaAccessInfo(url, headers);
                                mUri = accessInfo.getUrl();
                                mHttpHeaders = accessInfo.getHeaders();
                            } else {
                                mErrorCode = THUMBNAIL_FETCHER_FAILED;
                                return;
                            }
                        }
                    }

                    // Dispatches on the possibly rewritten URI's scheme; any scheme not handled
                    // below leaves the bitmap null, which becomes THUMBNAIL_FETCHER_FAILED.
                    String scheme = mUri.getScheme();
                    if (ContentResolver.SCHEME_ANDROID_RESOURCE.equals(scheme)) {
                        try {
                            final ContentResolver.OpenResourceIdResult res = mContext.getContentResolver().getResourceId(mUri);
                            // Resolves the android.resource URI to a resource id, decodes it and
                            // scales or crops it to the requested size, aspect ratio and flags.
                            mDecodeBitmap = ThumbnailBuilder.scaleCropThumbnail(
                                BitmapFactory.decodeResource(mContext.getResources(), res.id),
                                mRequiredWidth, mRequiredHeight,
                                mScaleType==Scale.CENTER_CROP, mRequiredAspectRatio,
                                (mFlags & ThumbnailFetchingFlags.ALLOW_ASPECT_RATIO_ROTATION)>0,
                                (mFlags & ThumbnailFetchingFlags.FORCE_THUMBNAIL_INTO_ASPECT_RATIO)>0);

                        } catch (Exception e) {
                            // Failures here are only logged; the null bitmap is then reported as
                            // THUMBNAIL_FETCHER_FAILED rather than as an exception.
                            Log.w(TAG, "Unable to open content: " + mUri, e);
                        }
                    } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
                        // With DECODE_ONLY only the builder's cached thumbnail is used; otherwise
                        // the builder produces one with the requested scaling.
                        if((mFlags & ThumbnailFetchingFlags.DECODE_ONLY)>0) {
                            mDecodeBitmap = mThumbnailBuilder.getCachedThumbnail(mUri, mRequiredWidth, mRequiredHeight);
                        } else {
                            mDecodeBitmap = mThumbnailBuilder.getThumbnail(mUri,
                                mRequiredWidth, mRequiredHeight, mScaleType == Scale.CENTER_CROP,
                                mRequiredAspectRatio,
                                (mFlags & ThumbnailFetchingFlags.ALLOW_ASPECT_RATIO_ROTATION)>0,
                                    (mFlags & ThumbnailFetchingFlags.FORCE_THUMBNAIL_INTO_ASPECT_RATIO)>0);
                        }

                    } else if (ContentResolver.SCHEME_FILE.equals(scheme) ||
                        HTTP_SCHEME.equals(scheme) || HTTPS_SCHEME.equals(scheme)) {
                        // For file and network URIs the content type, either passed in or set from
                        // the media-browser row, picks the extractor, which is given the smaller
                        // requested side.
                        if (mContentType == SourceContentType.IMAGE)
                            mDecodeBitmap = ThumbnailBuilder.extractPictureThumbnail(mUri.toString(), mHttpHeaders,
                                    Math.min(mRequiredWidth, mRequiredHeight));
                        else if (mContentType == SourceContentType.VIDEO) {
                            // No ResourceManager is obtained without a context and an application
                            // context, and then no video decoding is attempted.
                            final ResourceManager rm;
                            if (mContext == null || mContext.getApplicationContext() == null) {
                                rm=null;
                            } else {
                                rm=ResourceManager.getInstance(mContext);
                            }
                            if (rm != null) {
                                videoDecoderResource = rm.getResource(0, TAG, 10);
                            }
                            // Decoding happens only when the decoder resource is acquired within
                            // VIDEO_DECODER_TIMEOUT; otherwise the bitmap stays null.
                            if (videoDecoderResource != null && videoDecoderResource.acquire(
                                    VIDEO_DECODER_TIMEOUT)) {
                                mDecodeBitmap = ThumbnailBuilder.extractVideoThumbnail(mUri.toString(), mHttpHeaders,
                                        Math.min(mRequiredWidth, mRequiredHeight));
                                videoDecoderResource.release();
                            }
                            // only a failure while decoding leaves the resource to be released below
                            videoDecoderResource = null;
                        } else if (mContentType == SourceContentType.AUDIO) {
                            mDecodeBitmap = ThumbnailBuilder.extractAudioThumbnail(mUri.toString(), mHttpHeaders,
                                    Math.min(mRequiredWidth, mRequiredHeight));
                        } else if(mContentType == SourceContentType.APPLICATION) {
                            mDecodeBitmap = ThumbnailBuilder.extractAudioThumbnail(mUri.toString(), mHttpHeaders,
                                    Math.min(mRequiredWidth, mRequiredHeight));
                        }
                    }
                }
                Log.i(TAG, "Fetch image with URI: " + mUri + " DONE");
                // Any path that produced no bitmap, including skipped requests, ends as
                // THUMBNAIL_FETCHER_FAILED.
                if (mDecodeBitmap == null) {
                    Log.w(TAG, "Fetched null bitmap for "+mUri);
                    mErrorCode = THUMBNAIL_FETCHER_FAILED;
                }
            } catch (IllegalArgumentException | FileNotFoundException e) {
                // A FileNotFoundException caused by a SocketException is reported as
                // THUMBNAIL_FETCHER_IO_ERROR; any other one is reported as
                // THUMBNAIL_FETCHER_FAILED.
                if (e instanceof FileNotFoundException) {
                    Log.e(TAG, "run(): " + String.valueOf(e.getClass()) + " thrown " + e.getMessage());
                    Throwable cause = e.getCause();
                    mErrorCode = (cause != null && cause instanceof SocketException) ?
                            THUMBNAIL_FETCHER_IO_ERROR : THUMBNAIL_FETCHER_FAILED;
                } else {
                    Log.e(TAG, "run(): " + String.valueOf(e.getClass()) + " thrown " + e.getMessage());
                    mErrorCode = THUMBNAIL_FETCHER_WRONG_INPUT_PARAMETERS;
                }
            } catch (Throwable e) {
                // Catching Throwable also turns Errors, such as running out of memory while
                // decoding, into THUMBNAIL_FETCHER_FAILED, so the result message is still sent.
                Log.e(TAG, "run(): " + String.valueOf(e.getClass()) + " thrown " + e.getMessage());
                mErrorCode = THUMBNAIL_FETCHER_FAILED;
            } finally {
                // The result is sent before the decoder resource and cursor are released; the
                // handler reads only this object's fields, not the cursor.
                resultMsg.sendToTarget();
                if (videoDecoderResource != null) {
                    videoDecoderResource.release();
                }
                if (cursor != null) cursor.close();
            }

        }

        public Bitmap getDecodedBitmap() {
            return mDecodeBitmap;
        }

        public Uri getUri() {
            return mUri;
        }

        public ThumbnailFetcherListener getThumbnailFetcherListener() {
            // Returns null when the listener has been collected or reports itself invalid.
            final ThumbnailFetcherListener listener = mThumbnailFetcherListenerRef.get();
            return (listener!=null && listener.isValid()) ? listener : null;
        }

        /**
         * Used by run() to skip work whose listener is gone; it logs the listener when it is
         * invalid.
         */
        private boolean isThumbnailFetcherListenerValid() {
            boolean isValid = false;
            if (mThumbnailFetcherListenerRef != null) {
                final ThumbnailFetcherListener listener = mThumbnailFetcherListenerRef.get();
                isValid = (listener!=null && listener.isValid());
            }
            if (!isValid) {
                Log.d(TAG, "ThumbnailFetcherListener is not valid: "
                        + (mThumbnailFetcherListenerRef != null ? mThumbnailFetcherListenerRef.get() : null));
            }

            return isValid;
        }

        public int getErrorCode() {
            return mErrorCode;
        }
    }

    private static int getMaxThreadsNumber() {
        int count = Runtime.getRuntime().availableProcessors();
        // Shifting left by one doubles the count; the fallback of 1 guards against a result of
        // zero or less.
        count = count << 1;
        return (count <= 0) ? 1 : count;
    }

    /**
     * Adapts a LinkedBlockingDeque into a stack for ThreadPoolExecutor: inserts go to the tail and
     * removals come from the tail, so the newest request is decoded first. It also records when
     * workers last took a task.
     */
    public final class BlockingLifoQueue<T> implements BlockingQueue<T> {
        private final BlockingDeque<T> mDequeue = new LinkedBlockingDeque<T>();
        private long mLastActiveTime = System.currentTimeMillis();
        /**
         * offer trims the head, which holds the oldest requests, until at most this many entries
         * remain before adding.
         */
        private static final int MAX_QUEUE_SIZE = 128;

        public long getLastActiveTime() {
            return mLastActiveTime;
        }
        public void setLastActiveTime(long time) {
            mLastActiveTime = time;
        }

        @Override
        public boolean add(T e) {
            mDequeue.addLast(e);
            return true;
        }

        @Override
        public boolean contains(Object o) {
            return mDequeue.contains(o);
        }

        @Override
        public int drainTo(Collection<? super T> c) {
            return mDequeue.drainTo(c);
        }

        @Override
        public int drainTo(Collection<? super T> c, int maxElements) {
            return mDequeue.drainTo(c, maxElements);
        }

        /**
         * Dropped tasks are never run, so their listeners receive no callback.
         */
        private void limitSize() {
            while(mDequeue.size()>MAX_QUEUE_SIZE) {
                mDequeue.pollFirst();
            }
        }

        @Override
        public boolean offer(T e) {
            // Trimming happens before the insert, so the size can reach 129. With 128 queued
            // nothing is dropped and the size becomes 129; the next offer drops one to get back to
            // 128 and then adds one.
            limitSize();
             return mDequeue.offerLast(e);
        }

        @Override
        public boolean offer(T e, long timeout, TimeUnit unit) throws InterruptedException {
            // The timed offer does not trim.
            return mDequeue.offerLast(e, timeout, unit);
        }

        @Override
        public T poll(long timeout, TimeUnit unit) throws InterruptedException {
            // Timed polls also remove from the tail, so newest-first order holds for every way a
            // worker takes tasks.
            return mDequeue.pollLast(timeout, unit);
        }

        @Override
        public void put(T e) throws InterruptedException {
            mDequeue.putLast(e);
        }

        @Override
        public int remainingCapacity() {
             return mDequeue.size();
        }

        @Override
        public boolean remove(Object o) {
            return mDequeue.remove(o);
        }

        @Override
        public T take() throws InterruptedException {
            // Records when a worker last asked for and received a task; keepPoolAlive() compares
            // against this.
            mLastActiveTime = System.currentTimeMillis();
            // Blocks until a task is queued; the time is written again after the wait so that a
            // long idle wait does not count as a stuck pool.
            T task = mDequeue.takeLast();
            mLastActiveTime = System.currentTimeMillis();
            return task;
        }

        @Override
        public T element() {
            if(mDequeue.isEmpty()) {
                throw new NoSuchElementException("empty stack");
            }
            return mDequeue.pollLast();
        }

        @Override
        public T peek() {
            return mDequeue.peekLast();
        }

        @Override
        public T poll() {
            return mDequeue.pollLast();
        }

        @Override
        public T remove() {
            if(mDequeue.isEmpty()) {
                throw new NoSuchElementException("empty stack");
            }
            return mDequeue.pollLast();
        }

        @Override
        public boolean addAll(Collection<? extends T> c) {
            // Appends each element at the tail, as add does, without trimming.
            for (T e : c) {
                mDequeue.add(e);
            }
            return true;
        }

        @Override
        public void clear() {
            mDequeue.clear();
        }

        @Override
        public boolean containsAll(Collection<?> c) {
            return mDequeue.containsAll(c);
        }

        @Override
        public boolean isEmpty() {
             return mDequeue.isEmpty();
        }

        @Override
        public Iterator<T> iterator() {
            // Iterates from the tail, in the same order in which tasks are removed.
            return mDequeue.descendingIterator();
        }

        @Override
        public boolean removeAll(Collection<?> c) {
            return mDequeue.removeAll(c);
        }

        @Override
        public boolean retainAll(Collection<?> c) {
            return mDequeue.retainAll(c);
        }

        @Override
        public int size() {
            return mDequeue.size();
        }

        @Override
        public Object[] toArray() {
            return mDequeue.toArray();
        }

        @Override
        public <T> T[] toArray(T[] array) {
            return mDequeue.toArray(array);
        }

    }

}
