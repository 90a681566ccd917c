package com.zalmevik.videoconference.libdelegate;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;

/**
 * Crops images to a circle (Glide's own circle crop).
 */
public class CircleTransform extends CircleCrop {
}
