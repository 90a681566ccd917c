/*
 * Extends MediaPlayer with track selection, subtitle settings and play-speed control, each sent to
 * the native player as an invoke request whose first int names a command from 8001 to 8010.
 * doInvoke turns every request into a status, 0 meaning success, and the track and capability
 * queries then read their data from the same reply. The can methods re-query the capability flags
 * on every call before answering. The subtitle on/off pair relies on mSubtitleTrack remembering
 * the last accepted track.
 */
package com.fenmevik.media;

import android.media.MediaPlayer;
import android.media.Metadata;
import android.os.Parcel;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Extended media player that adds audio/subtitle track selection,
 * play speed/mode control, and some metadata.
 *
 */
public class ExtMediaPlayer extends MediaPlayer
{
	public final String TAG = "ExtMediaPlayer";

    /**
     * toString prefixes each description, so PAUSED prints as "player state: Playback is paused".
     */
    public enum PlayerState
    {
        NEW("Just created"),
        PREPARING("Preparing resources"),
        PREPARED("Prepared to play media"),
        STARTED("Playing media"),
        STOPPED("Playback is stopped"),
        PAUSED("Playback is paused"),
        REWINDING("Rewinding media"),
        FAST_FORWARDING("Fast Forwarding media"),
        ERROR("Error in player");

        private String mDescription;

        private PlayerState(String description)
        {
            mDescription = description;
        }

        @Override
        public String toString()
        {
            return "player state: " + mDescription;
        }
    }

    public static final String MEDIA_PLAYER_DMR = "com.fenmevik.tv.mediacenter";
    public static final String MEDIA_PLAYER_MC  = "media_player_mc";
    /**
     * Unmodifiable lists whose negative values rewind and positive values fast-forward, using the
     * same numbers as the PLAY_MODE constants; the AUDIO lists hold fewer steps than the COMMON
     * ones.
     */
    public static final List<Integer> AUDIO_REW_SPEEDS = Collections.unmodifiableList(Arrays.asList(-1, -4));
    public static final List<Integer> AUDIO_FF_SPEEDS = Collections.unmodifiableList(Arrays.asList(4, 8));
    public static final List<Integer> COMMON_REW_SPEEDS = Collections.unmodifiableList(Arrays.asList(-1, -2, -4, -8, -16, -32));
    public static final List<Integer> COMMON_FF_SPEEDS = Collections.unmodifiableList(Arrays.asList(2, 4, 8, 16, 32));

	public static final int PLAY_MODE_FAST_32        = 32;
	public static final int PLAY_MODE_FAST_16        = 16;
	public static final int PLAY_MODE_FAST_8         = 8;
	public static final int PLAY_MODE_FAST_4         = 4;
	public static final int PLAY_MODE_FAST_2         = 2;
	public static final int PLAY_MODE_NORMAL         = 1;
    public static final int PLAY_MODE_REWIND_32      = -32;
    public static final int PLAY_MODE_REWIND_16      = -16;
    public static final int PLAY_MODE_REWIND_8       = -8;
    public static final int PLAY_MODE_REWIND_4       = -4;
    public static final int PLAY_MODE_REWIND_2       = -2;
    public static final int PLAY_MODE_REWIND_NORMAL  = -1;

    /**
     * Command ids written first into each invoke request; subtracting the base gives the index
     * into the capability array, e.g. EXTMP_SET_PLAY_MODE 8002 maps to index 2.
     */
    private static final int EXTMP_COMMAND_ID_BASE = 8000;
    private static final int EXTMP_GET_CAPABILITIES = EXTMP_COMMAND_ID_BASE + 1;
    private static final int EXTMP_SET_PLAY_MODE    = EXTMP_COMMAND_ID_BASE + 2;
    private static final int EXTMP_GET_AUDIO_TRACKS = EXTMP_COMMAND_ID_BASE + 3;
    private static final int EXTMP_GET_VIDEO_TRACKS = EXTMP_COMMAND_ID_BASE + 4;
    private static final int EXTMP_GET_SUBTITLE_TRACKS = EXTMP_COMMAND_ID_BASE + 5;
    private static final int EXTMP_SET_AUDIO_TRACK  = EXTMP_COMMAND_ID_BASE + 6;
    private static final int EXTMP_SET_VIDEO_TRACK  = EXTMP_COMMAND_ID_BASE + 7;
    private static final int EXTMP_SET_SUBTITLE_TRACK = EXTMP_COMMAND_ID_BASE + 8;
    private static final int EXTMP_SET_SUBTITLE_DATA_SOURCE = EXTMP_COMMAND_ID_BASE + 9;
    private static final int EXTMP_SET_SUBTITLE_ATTR = EXTMP_COMMAND_ID_BASE + 10;
    /**
     * canSetPlayMode and canShowSubtitles require at least this many capability entries, covering
     * indexes up to 9; SET_SUBTITLE_ATTR at index 10 is checked separately.
     */
    private static final int EXTMP_NUM_COMMANDS = 10;

    /**
     * Last track the player accepted, kept while subtitles are off; -1 until one is set.
     */
    private int mSubtitleTrack = -1;

    /**
     * Filled from the reply to EXTMP_GET_CAPABILITIES, one flag per command index; null until the
     * first successful query and left unchanged by a failed one.
     */
    private boolean [] mCapabilities = null;

    public ExtMediaPlayer() {

        try {
            Method m = MediaPlayer.class.getMethod("setPlayerType", new Class[] {int.class});
            // Reflection avoids a compile-time dependency on setPlayerType; any failure is
            // swallowed and the player keeps its default type.
            m.invoke(this, Integer.valueOf(6));
        } catch (Exception e) {
        }
    }

    /**
     * Queries the player on every call, then reads index 2 (8002 minus 8000); false when no
     * capability array was ever received or it has fewer than ten entries.
     */
    public boolean canSetPlayMode ()
    {
        // Check capabilities
        getCapabilities();
        if ((null == mCapabilities) || (EXTMP_NUM_COMMANDS > mCapabilities.length)) return false;
        return (mCapabilities[EXTMP_SET_PLAY_MODE - EXTMP_COMMAND_ID_BASE]);
    }

    public boolean canShowSubtitles()
    {
        // Check capabilities
        getCapabilities();
        if ((null == mCapabilities) || (EXTMP_NUM_COMMANDS > mCapabilities.length)) return false;
        // Both listing (index 5) and selecting (index 8) subtitle tracks must be supported.
        return (mCapabilities[EXTMP_GET_SUBTITLE_TRACKS - EXTMP_COMMAND_ID_BASE] &
                mCapabilities[EXTMP_SET_SUBTITLE_TRACK - EXTMP_COMMAND_ID_BASE]);
    }

    public boolean canSetSubtitleAttr()
    {
        // Check capabilities
        getCapabilities();
        // Index 10 needs at least 11 entries, so a reply of exactly ten flags gives false here
        // while the other checks can still pass.
        if ((null == mCapabilities) || (EXTMP_SET_SUBTITLE_ATTR - EXTMP_COMMAND_ID_BASE >= mCapabilities.length)) return false;
        return (mCapabilities[EXTMP_SET_SUBTITLE_ATTR - EXTMP_COMMAND_ID_BASE]);
    }

    public void setPlayMode(int mode)
    {
        // Values outside -32..32 are logged and dropped without contacting the player; any value
        // inside, such as 3 or 0, is sent as is.
        if ((mode < -32) || (mode > 32)) {
            Log.w("ExtMediaPlayer", "Unsupported play mode " + mode);
            return;
        }

        // Each command follows this pattern: newRequest() starts the request, the command id and
        // arguments follow, doInvoke sends it and reads the status, and both parcels are recycled
        // afterwards.
        Parcel request = newRequest();
        Parcel reply = Parcel.obtain();
        request.writeInt(EXTMP_SET_PLAY_MODE);
        request.writeInt(mode);
        int ret = doInvoke(request, reply);
        if (ret != 0) {
            Log.v("ExtMediaPlayer", "setPlayMode failed : " + ret);
        }
        request.recycle();
        reply.recycle();
    }

    public List<SubtitleTrackInfo> getAllSubtitleTrackInfo()
    {
        List<SubtitleTrackInfo> subtitleTrackList = new LinkedList<SubtitleTrackInfo>();
        Parcel request = newRequest();
        Parcel reply = Parcel.obtain();
        request.writeInt(EXTMP_GET_SUBTITLE_TRACKS);
        int ret = doInvoke(request, reply);
        if (ret == 0) {
            // The typed array follows the status int that doInvoke already read, so it is read
            // from the reply only after that.
            SubtitleTrackInfo trackInfos[] = reply.createTypedArray(SubtitleTrackInfo.CREATOR);
            subtitleTrackList.addAll(Arrays.asList(trackInfos));
        } else {
            Log.v("ExtMediaPlayer", "getAllSubtitleTrackInfo failed : " + ret);
        }
        request.recycle();
        reply.recycle();
        return subtitleTrackList;
    }

    public void setSubtitleDataSource(String subtitleFile)
    {
        Parcel request = newRequest();
        Parcel reply = Parcel.obtain();
        request.writeInt(EXTMP_SET_SUBTITLE_DATA_SOURCE);
        request.writeString(subtitleFile);
        int ret = doInvoke(request, reply);
        if (ret != 0) {
            Log.v("ExtMediaPlayer", "setSubtitleDataSource failed : " + ret);
        }
        request.recycle();
        reply.recycle();
    }

    public void setSubtitleTrack(int track)
    {
        Parcel request = newRequest();
        Parcel reply = Parcel.obtain();
        request.writeInt(EXTMP_SET_SUBTITLE_TRACK);
        request.writeInt(track);
        int ret = doInvoke(request, reply);
        if (ret == 0) {
            // Only a track the player accepted is remembered, so onSubtitleTrack() re-sends the
            // last good choice.
            mSubtitleTrack = track;
        } else {
            Log.v("ExtMediaPlayer", "setSubtitleTrack failed : " + ret);
        }
        request.recycle();
        reply.recycle();
    }

    public void onSubtitleTrack() {
        // Before any track has been accepted, this sends -1.
        setSubtitleTrack(mSubtitleTrack);
    }

    public void offSubtitleTrack() {
        // Sending -1 would, on success, overwrite mSubtitleTrack, so the saved value is put back.
        // For example, track 2 is saved, -1 is sent, and mSubtitleTrack is 2 again for
        // onSubtitleTrack().
        int track = mSubtitleTrack;
        setSubtitleTrack(-1);
        mSubtitleTrack = track;
    }

    public List<AudioTrackInfo> getAllAudioTrackInfo()
    {
        List<AudioTrackInfo> audioTrackList = new LinkedList<AudioTrackInfo>();
        Parcel request = newRequest();
        Parcel reply = Parcel.obtain();
        request.writeInt(EXTMP_GET_AUDIO_TRACKS);
        int ret = doInvoke(request, reply);
        if (ret == 0) {
            AudioTrackInfo trackInfos[] = reply.createTypedArray(AudioTrackInfo.CREATOR);
            audioTrackList.addAll(Arrays.asList(trackInfos));
        } else {
            Log.v("ExtMediaPlayer", "getAllAudioTrackInfo failed : " + ret);
        }
        request.recycle();
        reply.recycle();
        return audioTrackList;
    }

    public AudioTrackInfo getAudioTrackInfo(boolean multiLangOnly)
    {
        List<AudioTrackInfo> audioTrackList = getAllAudioTrackInfo();
        // The list is never null. With multiLangOnly the first track is returned only when there
        // are at least two, otherwise the first track if any; null when none qualifies.
        if (audioTrackList != null && audioTrackList.size() > (multiLangOnly ? 1 : 0)) {
            return audioTrackList.get(0);
        } else {
            return null;
        }
    }

    public void setAudioTrack(int track)
    {
        Parcel request = newRequest();
        Parcel reply = Parcel.obtain();
        request.writeInt(EXTMP_SET_AUDIO_TRACK);
        request.writeInt(track);
        int ret = doInvoke(request, reply);
        if (ret != 0) {
            Log.v("ExtMediaPlayer", "setAudioTrack failed : " + ret);
        }
        request.recycle();
        reply.recycle();
    }


    public void setSubtitleAttr(SubtitleAttr attr)
    {
        Parcel request = newRequest();
        Parcel reply = Parcel.obtain();
        request.writeInt(EXTMP_SET_SUBTITLE_ATTR);
        // The attribute object writes itself directly after the command id; a null attr throws
        // before anything is sent.
        attr.writeToParcel(request, 0);
        int ret = doInvoke(request, reply);
        if (ret != 0) {
            Log.v("ExtMediaPlayer", "setSubtitleAttr failed : " + ret);
        }
        request.recycle();
        reply.recycle();
    }

    public ExtMetadata getExtMetadata(boolean update_only, boolean apply_filter)
    {
        // A null result from the platform is returned as null rather than wrapped.
        Metadata metadata = getMetadata(update_only, apply_filter);
        if (metadata == null) {
            return null;
        }
        return new ExtMetadata(metadata);
    }

    private void getCapabilities()
    {
        Parcel request = newRequest();
        Parcel reply = Parcel.obtain();
        request.writeInt(EXTMP_GET_CAPABILITIES);
        int ret = doInvoke(request, reply);
        if (ret != 0) {
            Log.v("ExtMediaPlayer", "getCapabilities failed : " + ret +
                  " Assuming standard player");
        } else {
            // The rest of the reply is a boolean array indexed by command id minus the base.
            mCapabilities = reply.createBooleanArray();
            Log.v("ExtMediaPlayer", "Extended player, " + mCapabilities.length +
                  " commands supported");
        }
        request.recycle();
        reply.recycle();
    }

    private int doInvoke(Parcel request, Parcel reply)
    {
        try {
            // invoke reports failures as RuntimeException, which becomes status -1, so callers
            // treat it like any non-zero reply and skip reading the body. Otherwise the first int
            // of the reply is the player's status, and 0 means success to each caller here.
            invoke(request, reply);
        } catch (RuntimeException e) {
            Log.w("ExtMediaPlayer", "doInvoke failure: " + e);
            return -1;
        }
        return reply.readInt();
    }
}
