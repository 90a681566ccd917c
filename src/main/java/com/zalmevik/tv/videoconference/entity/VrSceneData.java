/*
 * Wraps a VRScene from the signaling library and adds background and desk image URLs taken from
 * its param JSON. Building one copies the base fields and starts image preloading at the px_400 by
 * px_225 dimension sizes. trans() turns an array into a list that always starts with one empty
 * entry, which the scene dialog treats as scene 0.
 */
package com.zalmevik.tv.videoconference.entity;

import android.text.TextUtils;

import com.zalnovia.himtgsig.Parameter;
import com.zalmevik.conference.img.ImgUtil;
import com.zalmevik.conference.util.BaseUtil;
import com.zalmevik.tv.videoconference.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 虚拟场景
 */
public class VrSceneData extends Parameter.VRScene {
    private static final String TAG = "VrSceneData";
    public String urlBg;
    public String urlDesk;

    public VrSceneData(Parameter.VRScene vrScene) {
        id = vrScene.id;
        mode = vrScene.mode;
        title = vrScene.title;
        param = vrScene.param;
        int width = BaseUtil.sApp.getResources().getDimensionPixelSize(R.dimen.px_400);
        int height = BaseUtil.sApp.getResources().getDimensionPixelSize(R.dimen.px_225);
        // With no param, or with param that is not valid JSON, urlBg and urlDesk stay null; the
        // dialog treats null and empty alike.
        if (!TextUtils.isEmpty(vrScene.param)) {
            try {
                JSONObject jsonObject = new JSONObject(vrScene.param);
                // A missing key yields "" rather than null.
                urlBg = jsonObject.optString("scene_url", "");
                urlDesk = jsonObject.optString("scene_desk", "");
                ImgUtil.preload(BaseUtil.sApp, urlBg, width, height);
                ImgUtil.preload(BaseUtil.sApp, urlDesk, width, height);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public VrSceneData() {

    }

    public static List<VrSceneData> trans(Parameter.VRScene[] vrScenes) {
        // A null array counts as length 0, so the result then holds only the empty first entry;
        // otherwise it holds len + 1 entries.
        int len = vrScenes == null ? 0 : vrScenes.length;
        List<VrSceneData> scenes = new ArrayList<>(len + 1);
        scenes.add(new VrSceneData());
        for (int i = 0; i < len; i++) {
            scenes.add(new VrSceneData(vrScenes[i]));
        }
        return scenes;
    }
}
