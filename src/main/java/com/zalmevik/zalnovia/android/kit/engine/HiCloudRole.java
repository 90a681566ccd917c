package com.zalmevik.zalnovia.android.kit.engine;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * A user's role in a room, as enterRoom and switchRole take it and onRoleChanged reports it. Only
 * a presenter may publish.
 */
@IntDef({HiCloudRole.PRESENTER, HiCloudRole.AUDIENCE})
@Retention(RetentionPolicy.SOURCE)
public @interface HiCloudRole {
    int PRESENTER = 0;
    int AUDIENCE = 1;
}
