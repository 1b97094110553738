package androidx.emoji2.text;

import emoji.EmojiInitCallback;

import java.util.ArrayList;

/**
 * Stand-in for AndroidX EmojiCompat (emoji2), which can't be had here. It has only the members
 * crop.EmojiTextWatcher mode 1 calls. No emoji font is ever loaded and no instance is made, so
 * isConfigured() stays false and that mode does nothing.
 */
public final class EmojiCompat {
    public static final int LOAD_STATE_LOADING = 0;
    public static final int LOAD_STATE_SUCCEEDED = 1;
    public static final int LOAD_STATE_DEFAULT = 3;

    /** The initialised instance; nothing sets it here. */
    private static volatile EmojiCompat sInstance;

    private int loadState = LOAD_STATE_DEFAULT;
    private final ArrayList<EmojiInitCallback> callbacks = new ArrayList<>();

    private EmojiCompat() {
    }

    public static boolean isConfigured() {
        return sInstance != null;
    }

    public static EmojiCompat get() {
        EmojiCompat instance = sInstance;
        if (instance == null) {
            throw new IllegalStateException("no emoji data in this build");
        }
        return instance;
    }

    public int getLoadState() {
        return loadState;
    }

    /** Without emoji data the text stays as it is. */
    public CharSequence process(CharSequence text, int start, int end) {
        return text;
    }

    /** Kept until a load that never comes here. */
    public void registerInitCallback(EmojiInitCallback callback) {
        callbacks.add(callback);
    }
}
