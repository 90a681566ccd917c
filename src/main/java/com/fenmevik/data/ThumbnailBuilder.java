package com.fenmevik.data;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.fenmevik.media.ExtMediaMetadataRetriever;

import java.io.ByteArrayInputStream;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

/**
 * A class defining a number of helper functions for working with thumbnails.
 * Contains both methods of fetching thumbnails from Android CP as well as 
 * utility functions that form specific required structures.
 * 
 * When fetching thumbnails it is possible to request a specific aspect ratio,
 * see {@link #getThumbnail(Uri, int, int, boolean, float, boolean, boolean)}.
 * In the "crop" mode thumbnails are cropped in the middle of the image to the
 * target aspect ratio and then scaled. Predefined aspect ratios are 1:1, 2:3, 3:4, 3:2 and 4:3
 * (see {@link ThumbnailAspectRatio}); the value 0.0f disables the predefined aspect ratio handling.
 * {@code forceThumbnailIntoAspectRatio} defines whether the required aspect ratio is used as is
 * or may be rotated to suit the orientation of the thumbnail.
 */
public class ThumbnailBuilder {
    
    /** Tag for logging. */
    private static final String TAG = ThumbnailBuilder.class.getSimpleName();
    
    /** Connection timeout for obtaining images over HTTP. */
    private static final int TIMEOUT_CONNECT = 5000;

    /** Read timeout obtaining images over HTTP. */
    private static final int TIMEOUT_READ = 5000;
    

    /** Time position to fetch video thumbnail */
    private static final int THUMBNAIL_POSITION = 10000000;
    
    /** Tolerance to which aspect ratio ranges should be employed. */
    private static final float EQUAL_TOLERANCE = 0.0000001f;
    
    /** Maximum size of the picture. For pictures larger than this limit thumbnails will not be generated. */
    private static final int MAX_SUPPORTED_PIC_SIZE = 30 * 1024 * 1024;      
    
    /** Enables detailed logging when set to {@code TRUE}. */
    private static final boolean DEBUG = true;    
    
    /**
     * String used to define file URI.
     */
    private static final String SCHEME_FILE = "file://";    
    
    /**
     * Every cached-thumbnail lookup opens its file descriptor through this resolver.
     */
    private final ContentResolver mResolver;
    
    /**
     * Constructs an instance of the class for given context.
     * 
     * @param context Represents the context.
     */
	public ThumbnailBuilder(Context context) {
		mResolver = context.getContentResolver();
	}
		
	/**
	 * Contains definitions of available thumbnail domains. 
	 */
	public static class ThumbnailDomain {
	    /**
	     * Values accepted by getThumbnailUri; each selects one ThumbnailEngineContract content
	     * URI.
	     */
	    public static final int MEDIA = 1;
	    public static final int EPG_EVENT_POSTERS = 2;
	    public static final int EPG_CHANNEL_LOGOS = 3;
	    public static final int VOD = 4;
	    public static final int MEDIA_SOURCE = 5;
	}
	
	/**
	 * Predefined thumbnail aspect ratios. 
	 */
	public static class ThumbnailAspectRatio {
	    /**
	     * Predefined value used for thumbnails that want to use a custom aspect ratio. 
	     * This value will produce cropping with the application specific aspect ratio.
	     */
	    public static final float ASPECT_RATIO_CUSTOM = 0.0f;
	    
	    /**
	     * These use the same float divisions as calculateThumbnailAspectRatio, so exact ==
	     * comparisons against them succeed.
	     */
	    public static final float ASPECT_RATIO_1x1 = 1.0f;
	    public static final float ASPECT_RATIO_4x3 = 4.0f / 3.0f;
	    public static final float ASPECT_RATIO_3x2 = 3.0f / 2.0f;
	    public static final float ASPECT_RATIO_3x4 = 3.0f / 4.0f;
	    public static final float ASPECT_RATIO_2x3 = 2.0f / 3.0f;
	}
	
	/**
	 * Fetches the thumbnail for a media identified by Uri.
	 * 
	 * @param domain: The domain for which the thumbnail is requested.
	 * @param id: The ID of the media for which the thumbnail is requested.
	 * @param width: The maximum allowed width of the returned thumbnail.
	 * @param height: The maximum allowed height of the returned thumbnail.
	 * @param crop: Indicates whether if the thumbnail is necessary the image can be cropped.
	 */
	public Bitmap getThumbnail(int domain, long id, int width, int height, boolean crop) {
	    // An unsupported domain makes getThumbnailUri return null.
	    return getThumbnail(getThumbnailUri(domain, id), width, height, crop);
	}
	
	/**
	 * Retrieves thumbnail with specific one to handle crop and scaling.
	 * 
	 * @param uri {@link Uri} for the thumbnail.
	 * @param maxWidth Max width of the thumbnail
	 * @param maxHeight Max height of the thumbnail
	 * @param cropEnabled Should thumbnail be scaled, cropped.
	 */
	public Bitmap getThumbnail(Uri uri, int maxWidth, int maxHeight, boolean cropEnabled) {
	    try {
	        // Zero disables aspect-ratio handling, which makes the last two flags irrelevant.
	        return getThumbnail(uri, maxWidth, maxHeight, cropEnabled, 0.0f, false, false);
	    } catch(FileNotFoundException e) {
	        return null;
	    }
	}
	
	/**
     * Retrieves thumbnail with specific one to handle crop and scaling.
     * 
     * @param uri {@link Uri} for the thumbnail.
     * @param maxWidth Max width of the thumbnail
     * @param maxHeight Max height of the thumbnail
     * @param cropEnabled Should thumbnail be scaled, cropped.
     * @param aspectRatio a default aspect ratio which should be adjusted while scaling and cropping.
     *                    0.0f if user does not want to use any specific aspect ratio.
     * @param aspectRatioRotation is a flag which indicates whether vertical or horizontal version of the aspect ratio 
     *                            should be used if it mathces a requered one.
     * @param forceThumbnailIntoAspectRatio indicates whether aspect ratio used must be forced or if the one natural for 
     *                                      the thumbnail should be used. 
     */
    public Bitmap getThumbnail(Uri uri, int maxWidth, int maxHeight, boolean cropEnabled, 
            float aspectRatio, boolean aspectRatioRotation, boolean forceThumbnailIntoAspectRatio) 
            throws FileNotFoundException {
        
        // The cached image is decoded at or above the box size and then cropped or scaled to fit.
        Bitmap thumb = getCachedThumbnail(uri, maxWidth, maxHeight);
        if (thumb != null) {
            return scaleCropThumbnail(thumb, maxWidth, maxHeight, cropEnabled,
                                      aspectRatio, aspectRatioRotation, forceThumbnailIntoAspectRatio);
        }
        return null;
	}
	
	/**
	 * Retrieves thumbnail bitmap in the exact size specified.
	 * 
	 * @param uri Uri of the image for thumbnail creation.
	 * @param width Desired thumbnail width.
	 * @param height Desired thumbnail height
	 */
	public Bitmap getCachedThumbnail(Uri uri, int width, int height) {
	    try {
            long timeStart = System.currentTimeMillis();

            // The descriptor is closed only after readCachedThumbnail has finished both decode
            // passes on it.
            ParcelFileDescriptor source = mResolver.openFileDescriptor(uri, "r");
            Bitmap thumb;
            try {
                thumb = readCachedThumbnail(source, width, height); 
            } finally {
                source.close();
            }
            
            long timeFinish = System.currentTimeMillis();
            Log.d(TAG, "Thumbnail with uri: " + uri + " fetched in " + (timeFinish - timeStart) + " ms");
            return thumb;
        } catch (IOException e) {
            // Any I/O failure, including a missing entry, is logged and yields null.
            Log.e(TAG, e.getMessage());
        }
        return null;
    }
	
	public static Uri getThumbnailUri(int domain, long id) {
        // Stays null for an unsupported domain; only a log entry marks the failure.
        Uri thumbnailUri = null;
        
        switch (domain) {
            case ThumbnailDomain.MEDIA:
                thumbnailUri = Uri.withAppendedPath(ThumbnailEngineContract.Media.CONTENT_URI, Long.toString(id));
                break;
            case ThumbnailDomain.MEDIA_SOURCE:
                thumbnailUri = Uri.withAppendedPath(ThumbnailEngineContract.MediaSource.CONTENT_URI, Long.toString(id));
                break;
            case ThumbnailDomain.EPG_CHANNEL_LOGOS:
                thumbnailUri = Uri.withAppendedPath(ThumbnailEngineContract.EPGChannelLogos.CONTENT_URI, Long.toString(id));
                break;
            case ThumbnailDomain.EPG_EVENT_POSTERS:
                thumbnailUri = Uri.withAppendedPath(ThumbnailEngineContract.EPGEventPosters.CONTENT_URI, Long.toString(id));
                break;
            case ThumbnailDomain.VOD:
                thumbnailUri = Uri.withAppendedPath(ThumbnailEngineContract.Vod.CONTENT_URI, Long.toString(id));
                break;
            default:
                Log.e(TAG, "Unsupported thumbnail domain " + domain);
        }
        
        return thumbnailUri;
    }
	
	/**
	 * Creates the thumbnail out of the image                  
	 * 
	 * @param thumbnail
	 * @param maxWidth
	 * @param maxHeight
	 * @param cropEnabled
	 */
	public static Bitmap scaleCropThumbnail(Bitmap thumbnail, int maxWidth, int maxHeight, boolean cropEnabled) {
	    // Zero disables aspect-ratio handling.
	    return scaleCropThumbnail(thumbnail, maxWidth, maxHeight, cropEnabled, 0.0f, false, false);
	}
	
	/**
	 * Chooses the aspect ratio for the thumbnail, optionally rotating the required one
	 * to match the orientation of the image.
	 */
	public static float calculateThumbnailAspectRatio(int thumbWidth, int thumbHeight, 
	        float requiredAspectRatio, boolean allowAspectRatioRotation, boolean forceThumbnailIntoAspectRatio) {
	    
	    if (DEBUG) {
	        Log.d(TAG, "calculateThumbnailAspectRatio "
	                + " thumbWidth = " + thumbWidth + " thumbHeight = " + thumbHeight
	                + " requiredAspectRatio " + requiredAspectRatio
	                + " allowAspectRatioRotation " + allowAspectRatioRotation
	                + " forceThumbnailIntoAspectRatio " + forceThumbnailIntoAspectRatio);
	    }
	    
	    if (forceThumbnailIntoAspectRatio) {
	        // the aspect ratio specified by the user will be used as is
	    } else {
	        // A square image counts as wide here, so 3:4 becomes 4:3 for it when rotation is
	        // allowed.
	        if (thumbHeight > thumbWidth) {
	            // initial image is high
	            Log.d(TAG, "calculateThumbnailAspectRatio: initial image is high");
	            // Exact float equality works because each literal is the same float division as
	            // the matching ThumbnailAspectRatio constant. Any other ratio is returned
	            // unchanged, as is a ratio that already suits the orientation.
	            if (requiredAspectRatio == 3.0f / 4 || requiredAspectRatio == 2.0f / 3 || requiredAspectRatio == 1) {
	                // thumbnail is already similar to the required aspect ratio
	            } else if (requiredAspectRatio == 4.0f / 3) {
	                // A 300x600 image asked for 4:3 with rotation allowed gets 3:4 and keeps its
	                // portrait shape. Without rotation it stays 4:3 and is cropped to a wide
	                // strip.
	                if (allowAspectRatioRotation) requiredAspectRatio = 3.0f / 4;
	            } else if (requiredAspectRatio == 3.0f / 2) {
	                if (allowAspectRatioRotation) requiredAspectRatio = 2.0f / 3;
	            }
	        } else {
	            // initial image is wide or square
	            Log.d(TAG, "calculateThumbnailAspectRatio: initial image is wide or square");
	            if (requiredAspectRatio == 4.0f / 3 || requiredAspectRatio == 3.0f / 2 || requiredAspectRatio == 1) {
	                // thumbnail is already similar to the required aspect ratio
	            } else if (requiredAspectRatio == 3.0f / 4) {
	                if (allowAspectRatioRotation) requiredAspectRatio = 4.0f / 3;
	            } else if (requiredAspectRatio == 2.0f / 3) {
	                if (allowAspectRatioRotation) requiredAspectRatio = 3.0f / 2;
	            }
	        }
	    }
	    return requiredAspectRatio;
	}
	
	/**
	 * Scales different thumbnails.           
	 * 
	 * @param thumbnail
	 * @param maxWidth
	 * @param maxHeight
	 * @param cropEnabled
	 * @param requiredAspectRatio
	 * @param allowAspectRatioRotation
	 * @param forceThumbnailIntoAspectRatio
	 */
	public static Bitmap scaleCropThumbnail(Bitmap thumbnail, int maxWidth, int maxHeight, boolean cropEnabled, 
	        float requiredAspectRatio, boolean allowAspectRatioRotation, boolean forceThumbnailIntoAspectRatio) {

	    int thumbWidth = thumbnail.getWidth();
        int thumbHeight = thumbnail.getHeight();
        
        float maxAspectRatio = (float)maxWidth/(float)maxHeight;
        // Without a matching required ratio, cropping targets the box's own ratio.
        float newAspectRatio = maxAspectRatio;
        
      Log.i(TAG, "scaleCropThumbnail for bitmap "
              + thumbnail.hashCode()
              + "requiredAspectRatio" + requiredAspectRatio
              + " | allowAspectRationRotation" + allowAspectRatioRotation
              + " | allowAspectRationRotation " + allowAspectRatioRotation
              + " | forceThumbnailIntoAspectRatio = " + forceThumbnailIntoAspectRatio);

        // Aspect-ratio handling applies only when a nonzero required ratio equals
        // maxWidth/maxHeight within EQUAL_TOLERANCE, and it always forces cropping. For example, a
        // 400x300 box gives 1.333, which matches ASPECT_RATIO_4x3; a 400x400 box does not, so the
        // same request falls through to plain max-box handling.
        if (requiredAspectRatio != 0 && Math.abs(maxAspectRatio-requiredAspectRatio) < EQUAL_TOLERANCE) {
            requiredAspectRatio = calculateThumbnailAspectRatio(thumbWidth, thumbHeight, 
                    requiredAspectRatio, allowAspectRatioRotation, forceThumbnailIntoAspectRatio);
            newAspectRatio = requiredAspectRatio;
            // Cropping is forced even when the caller passed cropEnabled false.
            cropEnabled = true;
        }

        Log.i(TAG, "scaleCropThumbnail for bitmap "
                + thumbnail.hashCode()
                + "targetAspectRatio" + newAspectRatio
                + " | scaleCrop " + cropEnabled
                + " | thumbWidth" + thumbWidth
                + " | thumbHeight " + thumbHeight
                + " | width " + maxWidth
                + " |height = " + maxHeight);
        
        if (cropEnabled) {
            Bitmap cropped;
            
            // The crop is centred. For example, 1920x1080 cut to 1:1 keeps width (int)(1080 * 1.0)
            // = 1080 from x = (1920 - 1080) / 2 = 420.
            if ((float)thumbWidth/thumbHeight > newAspectRatio) {
                // Drop the image to the left and right
                int newWidth = (int)(thumbHeight * newAspectRatio);
                
                Log.d(TAG, "Cropping " + thumbWidth + "x" + thumbHeight + " to " + newWidth + "x" + thumbHeight);
                cropped = Bitmap.createBitmap(thumbnail, ((thumbWidth - newWidth)/2), 0, newWidth, thumbHeight); 
                thumbWidth = newWidth;
            } else {
                // Drop the image to the top and bottom 
                int newHeight = (int)(thumbWidth / newAspectRatio);
                
                Log.d(TAG, "Cropping " + thumbWidth + "x" + thumbHeight + " to " + thumbWidth + "x" + newHeight);
                cropped = Bitmap.createBitmap(thumbnail, 0, ((thumbHeight - newHeight)/2), thumbWidth, newHeight); 
                thumbHeight = newHeight;
            }
            
            // The crop is returned unscaled when it fits, so crop mode never enlarges small
            // images.
            if (maxWidth >= thumbWidth && maxHeight >= thumbHeight) {
                // Everything ok just dump the crop.
                return cropped;
            }
            
            // With a zero required ratio the crop already has the box's own ratio, so scaling
            // straight to maxWidth x maxHeight keeps proportions.
            if (requiredAspectRatio != 0) {
                // Not so easy case - going to scale to the required thumbnail aspect ratio
                Log.d(TAG, "Adjust size limits in accordance with required aspect ratio");
                // The box is shrunk on one side only, so the result matches the possibly rotated
                // ratio. For example, max 400x300 with new ratio 0.75 gives maxWidth = round(300 *
                // 0.75) = 225, so the scale target is 225x300.
                if (maxAspectRatio < newAspectRatio) {
                    maxHeight = Math.round(maxWidth / newAspectRatio);
                } else {
                    maxWidth = Math.round(maxHeight * newAspectRatio);
                }
            }
            
            Log.d(TAG, "Scaling to " + maxWidth + "x" + maxHeight);
            return Bitmap.createScaledBitmap(cropped, maxWidth, maxHeight, true); 
        }
        
        // Integer arithmetic truncates. For example, 1920x1080 into a 400x300 box gives height
        // 1080 * 400 / 1920 = 225, so 400x225. A wide image is bounded by maxWidth only, and a
        // tall one by maxHeight only.
        int width = maxWidth;
        int height = maxHeight;
        
        // Figure out the destination thumbnail size while preserving aspect
        // ratio.
        if (thumbWidth > thumbHeight) {
            height = (thumbHeight * width) / thumbWidth;
        } else if (thumbWidth < thumbHeight) {
            width = (thumbWidth * height) / thumbHeight;
        } else {
            width = Math.min(width, height);
            height = width;
        }
        
        Log.d(TAG, "Scaling " + thumbWidth + "x" + thumbHeight + " to " + width + "x" + height);
        Bitmap result;
        // The original is kept only when it is smaller than the target on both sides; if either
        // side is at least as big, it is rescaled.
        if (thumbWidth >= width || thumbHeight >= height) {
            result = Bitmap.createScaledBitmap(thumbnail, width, height, true); 
        } else {
            // Keep original thumbnail since its size is less than requested. There is no point in having a bigger image.
            result = thumbnail;
        }
        
        return result;
    }
	  
	/**
	 * Extract video thumbnail and scale it to the maximum size        
	 * 
	 * @param url
	 * @param headers
	 * @param maxWidth
	 */
	public static Bitmap extractVideoThumbnail(String url, Map<String, String> headers, int maxWidth) {
	    // A null map is replaced by an empty one before it reaches setDataSource.
	    if (headers == null) {
	        headers = new HashMap<String, String>(1);
	    }
	    Bitmap thumbnail = null;
	    ExtMediaMetadataRetriever mmr = null;
	    try {
	        mmr = new ExtMediaMetadataRetriever();
	        // The file scheme is stripped so the retriever gets a plain path.
	        if (url.startsWith(SCHEME_FILE)) {
	            url = url.substring(SCHEME_FILE.length());
	        }
	        Log.d(TAG, "Requesting bitmap from Stagefright MMR url: " + url);
	        mmr.setDataSource(url, headers);
	        thumbnail = extractVideoThumbnail(maxWidth, mmr);
	    } catch (Exception e) {
	        Log.d(TAG, "Unable to fetch thumbnail for video " + url + " : " + e.getMessage());
	    } finally {
	        if (mmr != null) {
	            // The retriever is released on both success and failure.
	            mmr.release();
	        }
	    }
	    return thumbnail;
	}
	
	/**
	 * Extract video thumbnail and scale it to the maximum size        
	 * 
	 * @param url
	 * @param maxWidth
	 */
	public static Bitmap extractVideoThumbnail(final String url, int maxWidth) {
	    // An empty header map is passed so the overload never sees null.
	    return extractVideoThumbnail(url, new HashMap<String, String>(), maxWidth);
	}
	    
	/**
	 * Module to extract a thumbnail from the video.
	 *  
	 * @param maxWidth Maximum width of the thumbnail to be extracted.
	 * @param mmr Retriever with the video data source set.
	 * @return requested bitmap.
	 */
    public static Bitmap extractVideoThumbnail(int maxWidth, ExtMediaMetadataRetriever mmr) {
        Bitmap thumbnail = null;
        long tsStart = System.currentTimeMillis();
        
        if (mmr != null) {
            long thumbnailTPos = findVideoThumbnailTimePosition(mmr);
            
            if (DEBUG) {
                Log.d(TAG, "Fetching video thumbnail at " + (thumbnailTPos / 1000000) + " sec");
            }
            try {
                thumbnail = mmr.getFrameAtTime(thumbnailTPos, 2);
            } catch (Exception e) {
                Log.d(TAG, "Unable to fetch thumbnail for video : " + e.getMessage());
            }
        }
        
        if (thumbnail != null) {
            // The frame is only scaled down, so its smaller side is at most maxWidth.
            thumbnail = normalizeBitmap(thumbnail, maxWidth);
        }
        
        if (DEBUG) {
            long tsFinish = System.currentTimeMillis();
            Log.d(TAG, "Thumbnail fetched in " + (tsFinish - tsStart) + " ms");
        }
        return thumbnail;
    }
    
    /**
     * Find time position from which the video thumbnail should be extracted
     * @param mmr Video MediaMetadataRetriever
     * @return Time position from which thumbnail should be extracted. Then this time value need to be used
     * as parameter for MediaMetadataRetriever::getFrameAtTime() method.
     */
    public static long findVideoThumbnailTimePosition(ExtMediaMetadataRetriever mmr) {
        // The time is in microseconds, so 10,000,000 is 10 s.
        long thumbnailTPos = THUMBNAIL_POSITION; // 10 Seconds
        // Extract duration
        String durationMs = mmr.extractMetadata(9);
        long durationUs = 0;
        try {
            if (durationMs != null && durationMs.length() > 0) {
                durationUs = Long.parseLong(durationMs) * 1000;
                // Duration is parsed in milliseconds and converted to microseconds; the frame is
                // taken at 10% of it. For example, 300000 ms gives 30,000,000 µs, so 30 s.
                // Unparseable text keeps the default.
                thumbnailTPos = durationUs / 10; // Take 10% pos for thumbnail
            }
        } catch (Exception e) {
            // Just return default thumbnail position
        }
        // The position is never earlier than 10 s, even for clips shorter than that. For example,
        // 60000 ms gives 6 s, which is raised to 10 s.
        if (thumbnailTPos < THUMBNAIL_POSITION) {
            thumbnailTPos = THUMBNAIL_POSITION; // Take 10 seconds if duration is less then it 
        }
        return thumbnailTPos;
    }
    
    /**
     * Extract picture thumbnail and scale it, orientation correction will be chosen automatically
     * 
     * @param url
     * @param maxWidth 
     */
    public static Bitmap extractPictureThumbnail(String url, int maxWidth) throws FileNotFoundException {
        return extractPictureThumbnail(url, new HashMap<String, String>(), maxWidth);    
    }
    
    /**
     * Extract picture thumbnail and scale it, orientation correction will be chosen automatically
     * 
     * @param url
     * @param headers
     * @param maxWidth
     */
    public static Bitmap extractPictureThumbnail(String url, Map<String, String> headers, int maxWidth) throws FileNotFoundException {
        // -1 asks for the angle to be read from EXIF data.
        return extractPictureThumbnail(url, headers, maxWidth, -1);
    }
    
    /**
     * Extract picture thumbnail and scale it and rotate by specified angle 
     * 
     * @param url
     * @param headers
     * @param maxWidth
     * @param rotate angle in degrees, use -1 if sniffer should find the angle 
     */
    public static Bitmap extractPictureThumbnail(String url, Map<String, String> headers, int maxWidth, int rotate) 
            throws FileNotFoundException {

        // A non-positive size returns null before any I/O.
        if (maxWidth <= 0) return null;
        Bitmap thumbnail = null;

        long tsStart = System.currentTimeMillis();
        if (DEBUG) Log.d(TAG, "Extracting picture thumbnail from " + url);

        // Anything that is neither an absolute path nor a file URL is opened as a URL. The stream
        // factory reconnects on every getStream() call, so the image is downloaded twice.
        if (!url.startsWith("/") && !url.startsWith(SCHEME_FILE)) {
            
            try {
                final URL urlConn = new URL(url);
                thumbnail = extractThumbnailFromStream(new ImageDecodeFactory(maxWidth) {
                    @Override
                    public InputStream getStream() throws IOException {
                        URLConnection conn = urlConn.openConnection();
                        setConnectionParams(conn, headers);
                        return conn.getInputStream();
                    }
                });
            } catch (IOException e) {
                Log.d(TAG, "Unable to extract thumbnail for picture " + url, e);
                // Network IOExceptions reach callers as FileNotFoundException with the original as
                // cause. Any other exception is only logged and yields null.
                throw (FileNotFoundException) new FileNotFoundException("Network error while extracting thumbnail for picture").initCause(e);
            } catch (Exception e) {
                Log.d(TAG, "Unable to extract thumbnail for picture " + url, e);
            }

            if (thumbnail != null) {
                if (rotate == -1) {
                    // For a network URL this yields 0, since only file-scheme URLs are read for
                    // EXIF.
                    rotate = getPictureOrientation(url);   // extract the angle from EXIF data 
                }
                thumbnail = normalizeBitmap(thumbnail, maxWidth, rotate);
            }
        } else {
            thumbnail = extractPictureThumbnailFromFile(url, maxWidth);
            if (thumbnail != null) {
                if (rotate == -1) {
                    rotate = getPictureOrientation(url);   // extract the angle from EXIF data 
                }
                thumbnail = normalizeBitmap(thumbnail, maxWidth, rotate);
            }
        }

        long tsFinish = System.currentTimeMillis();
        if (DEBUG) Log.d(TAG, "Thumbnail for " + url + " extracted in " + (tsFinish - tsStart) + " ms");
        return thumbnail;
    }

     /**
     * Download thumbnail from URL
     * 
     * @param url
     * @param maxSize
     * @param modifiedDates single element array receiving the last modified date, may be null
     */    
    public static Bitmap downloadThumbnail(final String url, int maxSize, long modifiedDates[]) {
        HttpURLConnection urlConnection = null;
        InputStream ins = null;
        long tsStart = System.currentTimeMillis();
        Bitmap thumbnail = null;
        if (DEBUG) Log.d(TAG, "Fetching picture thumbnail from " + url);
        
        final String actualImageUrl;
        // A bare path gets the file scheme so URL can open it and getPictureOrientation reads its
        // EXIF data.
        if (url.startsWith("/")) {
            actualImageUrl = SCHEME_FILE + url;
        } else {
            actualImageUrl = url;
        }
        
        try {
            // Extract size 
            
            URL imageUrl = new URL(actualImageUrl);
            URLConnection conn = imageUrl.openConnection();
            if (conn instanceof HttpURLConnection) {
                urlConnection = (HttpURLConnection) conn;
            }
            conn.setConnectTimeout(TIMEOUT_CONNECT);
            conn.setReadTimeout(TIMEOUT_READ);
            ins = conn.getInputStream();
            int imageWidth, imageHeight;
            
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(ins, null, options);
            imageWidth = options.outWidth;
            imageHeight = options.outHeight;
            ins.close();

            // The first connection is closed before the second is opened.
            if (urlConnection != null) {
                urlConnection.disconnect();
                urlConnection = null;
            }

            if (imageWidth <= 0 || imageHeight <= 0) {
                Log.w(TAG, "Unable to measure image " + actualImageUrl);
                return null;
            }

            // A second connection is opened because the bounds decode consumed the first stream.
            conn = imageUrl.openConnection();
            if (conn instanceof HttpURLConnection) {
                urlConnection = (HttpURLConnection) conn;
            }
            conn.setConnectTimeout(TIMEOUT_CONNECT);
            conn.setReadTimeout(TIMEOUT_READ);
            if (modifiedDates != null && modifiedDates.length == 1) {
                // The last-modified value is stored only when the caller passes an array of
                // exactly one element.
                modifiedDates[0] = conn.getLastModified();   
            }
            ins = conn.getInputStream();
            
            // Calculate scale factor
            int desidedPixels;
            // The factor is the smaller side divided by maxSize. For example, 4000x3000 with
            // maxSize 500 gives 6, which the decoder takes as 4. normalizeBitmap then sets the
            // exact size. A maxSize of 0 throws inside the try, so the method returns null.
            if (imageWidth > imageHeight) {
                desidedPixels = imageHeight / maxSize;
            } else {
                desidedPixels = imageWidth / maxSize;
            }

            if (desidedPixels > 1) {
                // Pre Downsample 
                options.inJustDecodeBounds = false;
                options.inSampleSize = desidedPixels;
                thumbnail = BitmapFactory.decodeStream(ins, null, options);
            } else {
                thumbnail = BitmapFactory.decodeStream(ins);
            }
            
        } catch (Exception e) {
            Log.d(TAG, "Unable to fetch thumbnail for picture " + actualImageUrl + " : " + e.getMessage());
            return null;
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            if (ins != null) {
                try {
                    ins.close();
                } catch (Exception e) {
                    Log.e(TAG, "Exception found when close in", e);
                }
            }
        }
        if (thumbnail != null) {
            // EXIF rotation is applied only for file URLs; getPictureOrientation returns 0 for any
            // other scheme.
            thumbnail = normalizeBitmap(thumbnail, maxSize, getPictureOrientation(actualImageUrl));
        }

        long tsFinish = System.currentTimeMillis();
        if (DEBUG) Log.d(TAG, "Thumbnail for " + actualImageUrl + " fetched in " + (tsFinish - tsStart) + " ms");
        return thumbnail;
    }    

    /**
     * Set parameters for UrlConnection
     * 
     * @param urlConnection
     * @param headers
     */
    public static void setConnectionParams(URLConnection urlConnection, Map<String, String> headers) {
        // A null header map is allowed; the timeouts are set either way.
        if (headers != null) {
            for (Map.Entry<String, String> ent : headers.entrySet()) {
                urlConnection.addRequestProperty(ent.getKey(), ent.getValue());
            }
        }
        urlConnection.setConnectTimeout(TIMEOUT_CONNECT);
        urlConnection.setReadTimeout(TIMEOUT_READ);
    }
    
    /**
     * Extract picture thumbnail from file and scale it, orientation correction will be chosen automatically
     * @param maxWidth 
     */
    private static Bitmap extractPictureThumbnailFromFile(String url, int maxWidth) throws FileNotFoundException {
        Bitmap thumbnail = null;
        final String fileUrl;
        if (url.startsWith(SCHEME_FILE)) {
            fileUrl = url.substring(SCHEME_FILE.length());
        } else {
            fileUrl = url;
        }
        
        try {
            thumbnail = extractThumbnailFromStream(new ImageDecodeFactory(maxWidth) {
                @Override
                public InputStream getStream() throws IOException {
                    return new FileInputStream(fileUrl);
                }
            });
        } catch (IOException e) {
            Log.e(TAG, "Unable to fetch thumbnail for picture " + url, e);   
        }   
        
        return thumbnail;
    }
    
    /**    
     * Method that extract thumbnail from image file by the provided context factory.
     * 
     * The scale factor will be choosen automatically
     * based on the intermediate image dimensions and provided aximum size of the returned image.
     * Downsampling will be performed to save the memory.
     * @param imageFactory: Provides the image stream and the scale factor.
     * @throws IOException: In case if there are problems with accessing the file.
     */
    private static Bitmap extractThumbnailFromStream(ImageDecodeFactory imageFactory) throws IOException {
        // A null factory or null stream yields null instead of an exception.
        if (imageFactory == null) return null;
        InputStream imageStream = imageFactory.getStream();

        if (imageStream == null) {
            return null;
        }

        // Streams reporting more than 30 MiB (31,457,280 bytes) available are rejected before any
        // decoding. This stream is closed here because the finally below is not yet in effect.
        if (imageStream.available() > MAX_SUPPORTED_PIC_SIZE) {
            imageStream.close();
            return null;
        }

        Bitmap thumbnail = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(imageStream, null, options);
            int imageWidth = options.outWidth;
            int imageHeight = options.outHeight;
            
            // This return still closes the stream through the finally.
            if (imageWidth <= 0 || imageHeight <= 0) {
                Log.w(TAG, "Unable to measure image");
                return null;
            }

            int desidedPixels = imageFactory.getScale(imageWidth, imageHeight);
            
            // The bounds pass consumed the stream, so a second, fresh stream is needed. Every
            // getStream() implementation must therefore return a stream positioned at the start of
            // the data on each call.
            imageStream.close();
            imageStream = imageFactory.getStream();
            
            BitmapFactory.Options bOptions = new BitmapFactory.Options();
            // Values of 1 or less become 0, which BitmapFactory treats as no subsampling. Larger
            // values are rounded down by the decoder to a power of two, so the result may still be
            // larger than requested.
            bOptions.inSampleSize = desidedPixels <= 1 ? 0 : desidedPixels;
            // RGB_565 uses two bytes per pixel and drops any alpha channel.
            bOptions.inPreferredConfig = Bitmap.Config.RGB_565;
            
            // decode file streams through their FileDescriptor.
            // FIXME: decide whether the file descriptor must be closed.
            if (imageStream instanceof FileInputStream) {
                FileDescriptor bitmapFd = ((FileInputStream) imageStream).getFD();
                thumbnail = BitmapFactory.decodeFileDescriptor(bitmapFd, null, bOptions);
            } else {
                // handle other streams here
                thumbnail = BitmapFactory.decodeStream(imageStream, null, bOptions);
            }
        } finally {
            if (imageStream != null) {
                try {
                    imageStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return thumbnail;
    }
    
    /**
     * Extract audio embedded album-art.
     * 
     * @param maxWidth
     * @param retriever
     * @return
     */
    public static Bitmap extractAudioThumbnail(int maxWidth, final ExtMediaMetadataRetriever retriever) {
        if (DEBUG) Log.d(TAG, "Fetching audio thumbnail");
        Bitmap thumbnail = null;
        if (retriever != null) {
            try {
                final byte[] embeddedAlbumArtBinary = retriever.getEmbeddedPicture();
                if (embeddedAlbumArtBinary != null) {
                    thumbnail = extractThumbnailFromStream(new ImageDecodeFactory(maxWidth) {
                        @Override
                        public InputStream getStream() throws IOException {
                            return new ByteArrayInputStream(embeddedAlbumArtBinary);
                        }
                    });    
                }    
            } catch (Exception e) {
                Log.d(TAG, "Unable to fetch thumbnail for audio", e);
            }
        }
        if (thumbnail != null) {
            // Album art is only scaled down, so its smaller side is at most maxWidth.
            thumbnail = normalizeBitmap(thumbnail, maxWidth);
        }
        return thumbnail;
    }
    
    /**
     * Extract audio embedded album-art.
     * 
     * @param maxWidth
     * @param path
     * @return
     */
    public static Bitmap extractAudioThumbnail(String path, int maxWidth) {
        return extractAudioThumbnail(path, new HashMap<String, String>(), maxWidth);
    }    
    
    /**
     * Extract audio embedded album-art.
     * 
     * @param path
     * @param headers
     * @param maxWidth
     * @return
     */
    public static Bitmap extractAudioThumbnail(String path, Map<String, String> headers, int maxWidth) {
        ExtMediaMetadataRetriever retriever = null;
        Bitmap thumbnail = null;
        try {
            retriever = new ExtMediaMetadataRetriever();
            if (headers == null) {
                headers = new HashMap<String, String>(1);
            }
            // The caller's map is modified when one is passed in.
            headers.put("X-Use-Sf", "1");
            
            // The file scheme is stripped so the retriever gets a plain path.
            if (path.startsWith(SCHEME_FILE)) {
                path = path.substring(SCHEME_FILE.length());
            }
            retriever.setDataSource(path, headers);
            thumbnail = extractAudioThumbnail(maxWidth, retriever);
        } catch (Exception e) {
            Log.d(TAG, "Unable to fetch thumbnail for audio " + path + " : " + e.getMessage());
        } finally {
            if (retriever != null) {
                retriever.release();
            }
        }
        return thumbnail;
    }    
    
    /**
     * Extract APK icon.
     * 
     * @param uri
     * @param maxWidth
     * @param context
     * @return
     */
    public static Bitmap extractApkThumbnail(Uri uri, int maxWidth, Context context) {
        if (DEBUG) Log.d(TAG, "Fetching APK thumbnail");
        String path = uri.getPath();
        Bitmap thumbnail = null;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageArchiveInfo(path, 1);
            if (packageInfo != null) {
                ApplicationInfo app = packageInfo.applicationInfo;
                // Pointing both source dirs at the archive lets loadIcon read resources from a
                // package that is not installed.
                app.sourceDir = path;
                app.publicSourceDir = path;
    
                // An icon that is not a BitmapDrawable throws ClassCastException; it is caught
                // here and yields null.
                thumbnail = ((BitmapDrawable) app.loadIcon(context.getPackageManager())).getBitmap();
            }
        } catch (Exception e) {
            Log.d(TAG, "Unable to fetch thumbnail fom APK", e);
        }
        if (thumbnail != null) {
            thumbnail = normalizeBitmap(thumbnail, maxWidth);
        }
        return thumbnail;
    }
    
    /**
     * Normalize thumbnail for maxWidth dimension
     * 
     * @param thumbnail Original thumbnail to normalize
     * @param maxWidth Maximum width of the thumbnail, do not allow any size more then this value.
     * @return
     */
    public static Bitmap normalizeBitmap(Bitmap thumbnail, int maxWidth) {
        // Zero rotation returns the input unchanged when it already fits.
        return normalizeBitmap(thumbnail, maxWidth, 0);
    }

    /**
     * Normalize thumbnail for maxWidth dimension
     * 
     * @param thumbnail Original thumbnail to normalize
     * @param maxWidth Maximum size of the smaller thumbnail dimension, do not allow any size more then this value.
     * @param rotate Rotation angle in degrees
     * @return
     */
    public static Bitmap normalizeBitmap(Bitmap thumbnail, int maxWidth, int rotate) {
        // The thumbnail must be non-null, since its size is read before any check.
        int w = thumbnail.getWidth();
        int h = thumbnail.getHeight();
        
        if (maxWidth <= 0) {
            return null;
        }
        int newW, newH;
        if (w > h) {
            // maxWidth bounds the smaller side. For example, 1920x1080 with maxWidth 540 gives
            // 960x540. An image already small enough is returned as is unless it must be rotated;
            // in that case its size is kept.
            if (h <= maxWidth) {
                if (rotate == 0) return thumbnail;
                else maxWidth = h;
            }
            newH = maxWidth;
            newW = (w * newH) / h;
        } else {
            if (w <= maxWidth) {
                if (rotate == 0) return thumbnail;
                else newW = w;
            } else {
                newW = maxWidth;
            }
            newH = (h * newW) / w;
        }
        Bitmap res;
        
        if (rotate == 0) {
            Log.d(TAG, "Scaling " + w + "x" + h + " to " + newW + "x" + newH);
            res = Bitmap.createScaledBitmap(thumbnail, newW, newH, true);
        } else {
            Log.d(TAG, "Scaling " + w + "x" + h + " to " + newW + "x" + newH + " and rotating " + rotate + " degrees");
            Matrix matrix = new Matrix();
            matrix.setScale((float)newW / (float) thumbnail.getWidth(), (float)newH / (float)thumbnail.getHeight());
            // The rotation pivot is the centre of the scaled image. createBitmap sizes the output
            // to the transformed bounds, so 90 and 270 degrees swap width and height.
            matrix.postRotate(rotate, newW / 2, newH / 2);
            res = Bitmap.createBitmap(thumbnail, 0, 0, w, h, matrix, true);
        }
        return res;
    }

    
    /**
     * Method that reads an image decoded form file descriptor.
     *
     * @param fd File descriptor.
     * @param width Maximum size of the thumbnail to fetch.
     * @return Decoded bitmap.
     */
    public static Bitmap readCachedThumbnail(ParcelFileDescriptor fd, int width) {

        try {
            return extractThumbnailFromStream(new ImageDecodeFactory(width) {
                public InputStream getStream() throws IOException {
                    // The shared descriptor is rewound so both decode passes read from the start.
                    fd.seekTo(0);
                    return new FileInputStream(fd.getFileDescriptor());
                }
            });
        } catch (IOException e) {
            Log.e(TAG, "Unable to decode image", e);
        }
        return null;
    }
    
    /**
     * Method that reads an image decoded form file descriptor.
     *
     * @param fd File descriptor.
     * @param width Maximum width of the thumbnail to fetch.
     * @param height Maximum height of the thumbnail to fetch.
     * @return Decoded bitmap.
     */
    private Bitmap readCachedThumbnail(ParcelFileDescriptor fd, int width, int height) {

        // An empty file yields null without attempting a decode.
        if (fd.getStatSize() == 0) {
            return null;
        }
        
        try {
            return extractThumbnailFromStream(new ImageDecodeFactory() {
                public InputStream getStream() throws IOException {
                    // Both streams share one descriptor, so it is rewound before each pass.
                    // Otherwise the second decode would start where the bounds pass stopped.
                    fd.seekTo(0);
                    return new FileInputStream(fd.getFileDescriptor());
                }
                
                // The factor is the smaller of the two per-axis ratios, so the decoded image stays
                // at least as big as the box on both axes. For example, 1920x1080 into 480x270
                // gives min(4, 4) = 4.
                public int getScale(int imageWidth, int imageHeight) {
                    return Math.min(imageWidth/width, imageHeight/height);
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "Unable to decode image, width=" + width + " height=" + height, e);
        }
        return null; 
    }

    /**
     * Supplies the image stream, possibly several times, and the subsampling factor for
     * extractThumbnailFromStream.
     */
    private static abstract class ImageDecodeFactory {
        private final int mSize;
        
        public ImageDecodeFactory() {
            // Size 0 makes the default getScale return 0, meaning no subsampling, unless getScale
            // is overridden.
            mSize = 0;
        }
        
        public ImageDecodeFactory(int size) {
            mSize = size;
        }
        
        public abstract InputStream getStream() throws IOException;
        
        /**
         * Mode 0 means no subsampling. Otherwise the smaller image side sets the factor. For
         * example, 3000x2000 with size 500 gives 2000 / 500 = 4.
         */
        public int getScale(int imageWidth, int imageHeight) {
            int desidedPixels = mSize == 0 ? 0 :
                                            imageWidth > imageHeight ? imageHeight / mSize : imageWidth / mSize;
            return desidedPixels;
        }
    }
    
    /**
     * Extract orientation from EXIF data from a picture (using android.media.ExifInterface)
     * @param url
     * @return
     */
    public static int getPictureOrientation(String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        int degrees = 0;
        // Only file-scheme URIs are examined; content, http and scheme-less paths always give 0.
        if (scheme != null && scheme.equals("file")) {
            try {
                ExifInterface exif = new ExifInterface(uri.getPath());
                int orientAttr = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
                // Mirrored orientations are mapped to the nearest plain rotation, and the
                // mirroring is not applied. A missing tag (-1) or any other value leaves 0.
                switch (orientAttr) {
                    case ExifInterface.ORIENTATION_NORMAL:
                        degrees = 0;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        degrees = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        degrees = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        degrees = 270;
                        break;
                    case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                        degrees = 0;
                    break;
                    case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                        degrees = 180;
                    break;
                    case ExifInterface.ORIENTATION_TRANSPOSE:
                        degrees = 90;
                    break;
                    case ExifInterface.ORIENTATION_TRANSVERSE:
                        degrees = 270;
                    break;
                }
            } catch (Exception e) {
                // Unreadable EXIF data, no rotation
            }
        } else {
            Log.i(TAG, "getPictureOrientation: not local uri: " + url);
        }
        return degrees;
    }
    
}
