package androidx.emoji2.text;

import emoji.EmojiInitCallback;

import java.util.ArrayList;

/**
 * Stand-in for AndroidX EmojiCompat (emoji2), which can't be had here. It has only the members
 * crop.EmojiTextWatcher mode 1 calls. No emoji font is ever loaded and no instance is made, so
 * the instance k stays null and that mode does nothing.
 */
public final class l_2 {
    /** The initialised instance (EmojiCompat.get()); nothing sets it here. */
    public static volatile l_2 k;

    /** EmojiCompat's load state: 0 loading, 1 succeeded, 2 failed, 3 not started. */
    public int loadState = 3;
    public final ArrayList<EmojiInitCallback> callbacks = new ArrayList<>();

    private l_2() {
    }

    /** EmojiCompat.get(). */
    public static l_2 a() {
        l_2 instance = k;
        if (instance == null) {
            throw new IllegalStateException("no emoji data in this build");
        }
        return instance;
    }

    /** EmojiCompat.getLoadState(). */
    public int b() {
        return loadState;
    }

    /** EmojiCompat.process(text, start, end): without emoji data the text stays as it is. */
    public CharSequence e(CharSequence text, int start, int end) {
        return text;
    }

    /** EmojiCompat.registerInitCallback(callback): kept until a load that never comes here. */
    public void f(EmojiInitCallback callback) {
        callbacks.add(callback);
    }
}
