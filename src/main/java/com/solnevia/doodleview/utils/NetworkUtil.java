package com.solnevia.doodleview.utils;

/**
 * 与 com.prilalio.doodle.utils.NetworkUtil 相同
 */
public class NetworkUtil extends com.prilalio.doodle.utils.NetworkUtil {
}
