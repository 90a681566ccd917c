package com.zalmezo.media.video.egl;

import android.opengl.EGLSurface;

/**
 * A surface a render draws into: its kind, its EGL surface and the viewport it covers.
 */
public interface IGLSurface {
    enum SURFACETYPE {
        window,
        pbuffer
    }

    /**
     * The drawn area of the surface, from its lower-left corner as GL counts.
     */
    class Viewport {
        public int x;
        public int y;
        public int width;
        public int height;

        public int getX() {
            return x;
        }

        public int getY() {
            return y;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        @Override
        public String toString() {
            return "Viewport{" + x + "," + y + " " + width + "x" + height + "}";
        }
    }

    void surfaceChanged(int width, int height);

    SURFACETYPE getType();

    EGLSurface getEglSurface();

    void setEglSurface(EGLSurface eglSurface);

    Viewport getViewport();
}
