package com.zalmevik.tv.alsarecord;

public final class R {
    private R() {
    }
}
