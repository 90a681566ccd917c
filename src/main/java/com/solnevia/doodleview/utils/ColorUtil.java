package com.solnevia.doodleview.utils;

/**
 * 与 com.prilalio.doodle.utils.ColorUtil 相同
 */
public class ColorUtil extends com.prilalio.doodle.utils.ColorUtil {
}
