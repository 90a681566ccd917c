/*
 * Manages the list of audio algorithm ids offered for selection. resolveAudioAlgo extracts the
 * list from a JSON config, saves it and its default through SPUtil, and then asks PairManager to
 * send it. getAlgoList parses the saved JSON array and caches the result in AUDIO_ALGOS, and the
 * other methods read that cache.
 */
package com.zalmevik.conference.rtc;

import android.content.Context;
import android.text.TextUtils;

import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.pair.PairManager;
import com.zalmevik.conference.util.BaseUtil;
import com.zalmevik.conference.util.JsonUtil;
import com.zalmevik.conferencebase.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RtcUtil {
    private static final String TAG = "RtcUtil";
    private static List<Integer> AUDIO_ALGOS;

    static void resolveAudioAlgo(String jsonTxt) {
        String algos = "";
        int def = -1;
        try {
            JSONArray jsonArray = new JSONArray(jsonTxt);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject1 = (JSONObject) jsonArray.get(i);
                int type = jsonObject1.optInt("type");
                // Only entries of type 12 or 1 are considered, and because of the break below, the
                // first one that holds the version key wins.
                if (type != 12 && type != 1) {
                    continue;
                }

                String ver = BaseUtil.getVersionCode();
                // The key is the version code without its last two characters, so "40521" gives
                // "405". A code shorter than two characters throws, and the catch turns that into
                // an empty list.
                ver = ver.substring(0, ver.length() - 2);
                if (!jsonObject1.has(ver)) {
                    continue;
                }
                jsonObject1 = jsonObject1.getJSONObject(ver);
                algos = jsonObject1.getJSONArray("3A").toString();
                LogUtil.i(TAG, "resolveAudioAlgo, 3A:", algos);
                if (jsonObject1.has("d")) {
                    def = jsonObject1.optInt("d", -1);
                    LogUtil.i(TAG, "resolveAudioAlgo, default:", def);
                }
                break;
            }
        } catch (Throwable e) {
            LogUtil.e(TAG, "resolveAudioAlgo error:", e.getMessage());
        }
        LogUtil.i(TAG, "resolveAudioAlgo, get:", algos, "/", def);

        SPUtil sp = SPUtil.getInstance();
        int select = sp.getAudioAlgSelect();
        sp.setAudioAlg(algos);
        // Clearing the cache first makes getAlgoList re-parse the string just saved; otherwise the
        // check below would test the old list.
        AUDIO_ALGOS = null;
        // A saved selection missing from the new list is reset to -1. This includes -1 itself, and
        // every selection when no entry matched.
        if (!getAlgoList().contains(select)) {
            LogUtil.e(TAG, "resolveAudioAlgo, invalid select, reset:", select);
            sp.setAudioAlgSelect(-1);
        }
        SPUtil.getInstance().setAudioAlgDefault(def);
        PairManager.get().sendAudioAlg();
    }

    public static List<Integer> getAlgoList() {
        return AUDIO_ALGOS != null ? AUDIO_ALGOS : getAlgoList(SPUtil.getInstance().getAudioAlg());
    }

    public static List<Integer> getAlgoList(String algo) {
        return getAlgoList(algo, false);
    }

    /**
     * A cached list is returned as it is unless reset is true, so the algo argument is parsed only
     * when the cache is empty.
     */
    public static List<Integer> getAlgoList(String algo, boolean reset) {
        if (reset) {
            AUDIO_ALGOS = null;
        }
        if (AUDIO_ALGOS != null) {
            return AUDIO_ALGOS;
        }

        List<Integer> algos = TextUtils.isEmpty(algo) ?
                new ArrayList<>() : JsonUtil.fromJsonArray(algo, Integer[].class);
        AUDIO_ALGOS = algos;
        LogUtil.d(TAG, "getAlgoList algos:", algos, ",reset:", reset);
        return algos;
    }

    public static int getFallbackAlg() {
        List<Integer> algos = getAlgoList();
        return algos.size() > 0 ? algos.get(0) : 1; // 1 标准算法
    }

    /**
     * Ids 1 and 2 get named labels and any other id its decimal text, so 7 gives "7", before the
     * name is placed into the audio_algorithm format.
     */
    public static String getAlgDesc(int algo) {
        Context c = BaseUtil.sApp;
        String name = String.valueOf(algo);
        if (algo == 1) {
            name = c.getString(R.string.audio_algorithm_standard);
        } else if (algo == 2) {
            name = c.getString(R.string.audio_algorithm_enhance);
        }
        return c.getString(R.string.audio_algorithm, name);
    }

}
