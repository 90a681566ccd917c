// Stand-in for the native peer that MtgAccountManage creates: binds its JniMtgAccount to a new
// session of the account SDK stand-in (ShadowJniMtgAccount).
package com.zalnovia.account;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MtgAccountManage.class)
public class ShadowMtgAccountManage {
    @Implementation
    protected boolean createNativeObject(Object javaAccObj) {
        ShadowJniMtgAccount.create((JniMtgAccount) javaAccObj);
        return true;
    }
}
