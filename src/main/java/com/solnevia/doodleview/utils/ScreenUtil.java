package com.solnevia.doodleview.utils;

/**
 * 与 com.prilalio.doodle.utils.ScreenUtil 相同
 */
public class ScreenUtil extends com.prilalio.doodle.utils.ScreenUtil {
}
