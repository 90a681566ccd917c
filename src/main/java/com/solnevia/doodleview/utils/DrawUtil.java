package com.solnevia.doodleview.utils;

/**
 * 与 com.prilalio.doodle.utils.DrawUtil 相同
 */
public class DrawUtil extends com.prilalio.doodle.utils.DrawUtil {
}
