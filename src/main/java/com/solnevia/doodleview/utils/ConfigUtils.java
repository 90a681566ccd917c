package com.solnevia.doodleview.utils;

/**
 * 与 com.prilalio.doodle.utils.ConfigUtils 相同
 */
public class ConfigUtils extends com.prilalio.doodle.utils.ConfigUtils {
}
