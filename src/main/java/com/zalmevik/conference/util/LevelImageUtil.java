/*
 * Maps audio volume and network quality values to drawable resource ids, clamping each computed
 * index into its icon array.
 */
package com.zalmevik.conference.util;

import com.zalmevik.conferencebase.R;
import com.zalmevik.zalnovia.android.kit.engine.HiCloudRTCBase;

public class LevelImageUtil {

    private static final int[] VR_ICONS = {
            R.drawable.ic_vr_volumn_0,
            R.drawable.ic_vr_volumn_1,
            R.drawable.ic_vr_volumn_2,
            R.drawable.ic_vr_volumn_3,
            R.drawable.ic_vr_volumn_4,
            R.drawable.ic_vr_volumn_5
    };

    private static final int[] NET_ICONS = {
            R.drawable.weak_net_1,
            R.drawable.weak_net_2,
            R.drawable.weak_net_3,
    };

    public static int getVolumeIcon(int volume) {
        // Levels past the last index clamp to the loudest icon. With six icons, a volume of 192 or
        // more gives volume/6 of at least 32, which is level 6 and selects the last icon.
        int level = genVolumeLvl(volume);
        int resId = 0;
        if (level <= 0) {
            resId = VR_ICONS[0];
        } else if (level >= VR_ICONS.length){
            resId = VR_ICONS[VR_ICONS.length - 1];
        } else {
            resId = VR_ICONS[level];
        }
        return resId;
    }

    public static int genVolumeLvl(int volume){
        // The level is the bit length of volume/6. For example, 100 gives 16, which halves to 0 in
        // five steps, so the level is 5; any volume below 6, including negatives, gives 0.
        volume/=6;
        int id = 0;
        while (volume > 0) {
            volume /= 2;
            id++;
        }
        return id;
    }

    public static int getNetStatusIcon(int level) {
        // The index is the distance above Vbad, clamped to the three icons. Vbad itself or
        // anything below gives the first icon; two or more above gives the last.
        int id = level - HiCloudRTCBase.NetworkQuality.Vbad.ordinal();
        if (id < 0) {
            id = 0;
        } else if (id >= NET_ICONS.length){
            id = NET_ICONS.length - 1;
        }
        return NET_ICONS[id];
    }

}
