package com.fenmevik.tv.system;

import com.fenmevik.tv.common.ConfigValue;

/**
 * Told of a command read from the external control port, with its command type.
 */
public interface IExternalCommandListenerExternal {
    void onReadFromExternalControl(int type, ConfigValue configValue, int commandType);
}
