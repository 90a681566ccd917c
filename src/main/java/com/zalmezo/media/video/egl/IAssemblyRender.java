package com.zalmezo.media.video.egl;

/**
 * Render that draws from a given texture id and exposes its own FBO texture, so a sub render can
 * be chained behind it.
 */
public interface IAssemblyRender extends IGLRender {
    /**
     * 渲染 (纹理 >>>> 图层)
     *
     * @param textureId   纹理ID
     * @param glSurface surface包装类
     */
    void onDrawFrame(int textureId, IGLSurface glSurface);

    /**
     * 设置子图层
     *
     * @param render 图层
     */
    void setSubRender(IAssemblyRender render);

    /**
     * @return FBOtextureId
     */
    int getFboTextureId();
}
