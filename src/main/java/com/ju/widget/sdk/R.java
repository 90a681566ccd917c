package com.ju.widget.sdk;

public final class R {
    private R() {}

    public static final class mipmap {
        private mipmap() { }

        public static final int widget_base_icon_notification = 0x7f0c0000;

    }
}
