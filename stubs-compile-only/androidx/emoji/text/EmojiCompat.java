// Stand-in for androidx.emoji:emoji (not served). Compile-only: removed from the class path after
// compiling, so InitProcess's Class.forName check finds the bundled emoji support absent, as on a
// device build without it.
package androidx.emoji.text;

public class EmojiCompat {
    private static EmojiCompat sInstance;
    private final Config mConfig;

    private EmojiCompat(Config config) {
        mConfig = config;
    }

    public static EmojiCompat init(Config config) {
        sInstance = new EmojiCompat(config);
        return sInstance;
    }

    public static EmojiCompat get() {
        if (sInstance == null) throw new IllegalStateException("EmojiCompat is not initialized");
        return sInstance;
    }

    public CharSequence process(CharSequence text) {
        return text;
    }

    public abstract static class Config {
        boolean mReplaceAll;

        public Config setReplaceAll(boolean replaceAll) {
            mReplaceAll = replaceAll;
            return this;
        }
    }
}
