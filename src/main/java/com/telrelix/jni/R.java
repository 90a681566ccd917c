package com.telrelix.jni;

public final class R {
    private R() {}
}
