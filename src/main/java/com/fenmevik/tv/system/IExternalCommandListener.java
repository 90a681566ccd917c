package com.fenmevik.tv.system;

import com.fenmevik.tv.common.ConfigValue;

/**
 * Told of a command read from the external control port.
 */
public interface IExternalCommandListener {
    void onReadFromExternalControl(int type, ConfigValue configValue);
}
