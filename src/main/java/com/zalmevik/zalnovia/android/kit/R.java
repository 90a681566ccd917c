package com.zalmevik.zalnovia.android.kit;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static final int bg_matting = 0x7f070092;

        private drawable() {
        }
    }

    public static final class string {
        public static final int app_name = 0x7f0f005c;
        public static final int rights_insufficient = 0x7f0f04c9;

        private string() {
        }
    }

    public static final class attr {
        public static final int bkColor = 0x7f030068;
        public static final int clearColor = 0x7f0300d3;
        public static final int dynamicLargeBuffer = 0x7f030154;
        public static final int refreshWhenLayoutChanged = 0x7f0302fb;

        private attr() {
        }
    }

    public static final class styleable {
        public static final int HiCloudSurfaceView_clearColor = 0;
        public static final int[] HiCloudSurfaceView = {
                0x7f0300d3
        };
        public static final int HiCloudTextureView_bkColor = 0;
        public static final int HiCloudTextureView_dynamicLargeBuffer = 1;
        public static final int HiCloudTextureView_refreshWhenLayoutChanged = 2;
        public static final int[] HiCloudTextureView = {
                0x7f030068, 0x7f030154, 0x7f0302fb
        };

        private styleable() {
        }
    }
}
