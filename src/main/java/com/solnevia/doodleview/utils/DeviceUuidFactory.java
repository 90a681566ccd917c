package com.solnevia.doodleview.utils;

/**
 * 与 com.prilalio.doodle.utils.DeviceUuidFactory 相同
 */
public class DeviceUuidFactory extends com.prilalio.doodle.utils.DeviceUuidFactory {
}
