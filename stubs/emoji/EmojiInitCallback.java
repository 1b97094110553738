package emoji;

import android.widget.EditText;

/**
 * Stand-in for EmojiCompat.InitCallback as AndroidX's emoji text watcher implements it (the
 * callback that refreshes the edit text once emoji data has loaded). Only the constructor that
 * crop.EmojiTextWatcher calls; the stand-in androidx.emoji2.text.EmojiCompat never loads, so it
 * is never called back.
 */
public final class EmojiInitCallback {
    public final EditText editText;

    public EmojiInitCallback(EditText editText) {
        this.editText = editText;
    }
}
