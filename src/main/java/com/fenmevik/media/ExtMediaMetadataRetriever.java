/*
 * Wraps the platform metadata retriever so that each setDataSource call carries an extra header
 * naming a player, chosen by file extension, and defines extra metadata key constants.
 */
package com.fenmevik.media;

import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;

import java.util.HashMap;
import java.util.Map;

public class ExtMediaMetadataRetriever extends MediaMetadataRetriever
{
    public static final int METADATA_KEY_VIDEO_MIMETYPE  = 65537;
    public static final int METADATA_KEY_AUDIO_MIMETYPE  = 65538;
    public static final int METADATA_KEY_AUDIO_NUM_CHANNELS = 65539;
    public static final int METADATA_KEY_AUDIO_LANGUAGES = 65540;
    public static final int METADATA_KEY_SUB_LANGUAGES   = 65541;


    @Override
    public void setDataSource(String path, Map<String, String> headers)
        throws IllegalArgumentException {

        // A null map is replaced so the header can always be added; a caller's own map is changed
        // in place.
        if (headers == null) {
            headers = new HashMap<String, String>(1);
        }
        // The header is added only when MediaPlayer has setPlayerType; otherwise getMethod throws,
        // the catch swallows it and the path is passed on unchanged.
        try {
            // Only select a player when the platform supports player types
            MediaPlayer.class.getMethod("setPlayerType", new Class[] {int.class});
            // For example, song.M4A lower-cases to song.m4a and gets STAGEFRIGHT_PLAYER, while any
            // other ending gets CMPB_PLAYER.
            if (path.toLowerCase().endsWith(".m4a")) {
                headers.put("X-tv-Retriever-Player", "STAGEFRIGHT_PLAYER");
            } else {
                headers.put("X-tv-Retriever-Player", "CMPB_PLAYER");
            }
        } catch (Exception e) {
        }
        super.setDataSource(path, headers);
    }

    @Override
    public void setDataSource(String path) throws IllegalArgumentException {
        setDataSource(path, null);
    }
}
