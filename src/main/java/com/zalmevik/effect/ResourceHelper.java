/*
 * Builds absolute paths for the effect engine's files under one folder in the app's internal files
 * directory. init must run first, because every other method resolves against resourceRoot. The
 * licence and model getters only join names and never check that the file exists. The three
 * resource listers share one private helper that lists a sub-folder and sorts it, so callers get a
 * stable order and an empty array instead of null.
 */
package com.zalmevik.effect;

import android.content.Context;

import java.io.File;
import java.util.Arrays;

/**
 * Where the effect engine's files live: one folder in the app's files, with the licence, the
 * models and the beauty, reshape and filter resources in sub-folders.
 */
public class ResourceHelper {
    private static final String ROOT = "effect";
    private static final String LICENSE_DIR = "license";
    private static final String MODEL_DIR = "model";
    private static final String MATTING_MODEL = "portrait_matting.model";
    private static final String FACE_MODEL = "face_detect.model";
    private static final String BEAUTY_DIR = "beauty";
    private static final String RESHAPE_DIR = "reshape";
    private static final String FILTER_DIR = "filter";

    /**
     * Set once by init and read without a lock, so the value written inside the synchronized init
     * is visible to any thread.
     */
    private static volatile String resourceRoot;

    /**
     * Only the first call counts; a later call with another Context leaves the root unchanged.
     */
    public static synchronized void init(Context context) {
        if (resourceRoot == null) {
            resourceRoot = new File(context.getFilesDir(), ROOT).getAbsolutePath();
        }
    }

    public static String getResourceRoot() {
        return resourceRoot;
    }

    public static String getLicensePath(String licenseName) {
        return new File(new File(resourceRoot, LICENSE_DIR), licenseName).getAbsolutePath();
    }

    public static String getModelDir() {
        return new File(resourceRoot, MODEL_DIR).getAbsolutePath();
    }

    public static String getPortraitmattingModelPath() {
        return new File(getModelDir(), MATTING_MODEL).getAbsolutePath();
    }

    public static String getFaceModelPath() {
        return new File(getModelDir(), FACE_MODEL).getAbsolutePath();
    }

    public static File[] getBeautyResources() {
        return list(BEAUTY_DIR);
    }

    public static File[] getReshapeResource() {
        return list(RESHAPE_DIR);
    }

    /** The filter files in name order, which is the order of the filter indices. */
    public static File[] getFilterResources() {
        return list(FILTER_DIR);
    }

    /**
     * listFiles returns null when the folder is missing or is not a directory, so callers get an
     * empty array instead. Arrays.sort orders by File.compareTo, which compares the path strings
     * character by character, so "f10.png" sorts before "f2.png".
     */
    private static File[] list(String dir) {
        File[] files = new File(resourceRoot, dir).listFiles();
        if (files == null) {
            return new File[0];
        }
        Arrays.sort(files);
        return files;
    }
}
