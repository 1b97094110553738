/*
 * Watches text edits in one of two modes fixed by the constructor. Mode 0 checks after each change
 * that the trimmed text parses as an int and writes an error message to its TextView when it does
 * not. Mode 1 runs EmojiCompat over the inserted range of an EditText, or registers an init
 * callback when EmojiCompat is still loading; refreshEmojiSpans reprocesses a whole EditText in
 * mode 1.
 */
package crop;

import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import androidx.emoji2.text.EmojiCompat;

import com.pelnolin.photoresizerhd.R;

import app.editor.EditorState;

import emoji.EmojiInitCallback;

import common.SelectableHolder;

public final class EmojiTextWatcher implements TextWatcher {

    public final TextView textView;
    /**
     * Holds the SelectableHolder in mode 0 and, in mode 1, the EmojiInitCallback created on first
     * need.
     */
    public Object owner;
    public boolean updating;
    public final int mode;

    public EmojiTextWatcher(SelectableHolder holder, TextView view) {
        this.mode = 0;
        this.owner = holder;
        this.updating = false;
        this.textView = view;
    }

    public EmojiTextWatcher(EditText editText) {
        this.mode = 1;
        this.textView = editText;
        // In mode 1, updating works as an enable flag: processEmoji does nothing while it is false.
        updating = true;
    }

    private void afterEmojiTextChanged(Editable editable) {}

    @Override
    public final void afterTextChanged(Editable editable) {
        switch (mode) {
            case 0: {
                checkNumber(editable);
                break;
            }
            case 1: {
                afterEmojiTextChanged(editable);
            }
        }
    }

    private void beforeEmojiTextChanged(int start, int count, int after, CharSequence sequence) {}

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        switch (mode) {
            case 0: {
                break;
            }
            case 1: {
                beforeEmojiTextChanged(start, count, after, charSequence);
            }
        }
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        switch (mode) {
            case 0: {
                break;
            }
            case 1: {
                processEmoji(charSequence, start, before, count);
                break;
            }
        }
    }

    private void checkNumber(Editable s) {
        // updating blocks re-entry while this method sets text, in case that change comes back
        // through the watcher.
        if (updating) return;

        updating = true;

        // The message view is cleared first, so valid input leaves it empty; empty or all-space
        // input counts as valid because nothing is parsed.
        textView.setText("");
        String output = "";
        try {
            if (s.length() > 0) {
                char[] chars = new char[s.length()];
                s.getChars(0, s.length(), chars, 0);
                output = String.valueOf(chars);
                output = output.trim();

                if (!output.isEmpty()) {
                    // only checks that the text is a number
                    Integer.parseInt(output);
                }
            }
        } catch (NumberFormatException e) {
            // Text outside int range also ends up here, for example "3000000000" shows the
            // invalid-value message followed by that text.
            textView.setText(((EditorState)((SelectableHolder)owner).editor).activity.getResources().getString(R.string.invalid_value) + ": " + output);
            updating = false;
            return;
        }

        updating = false;
    }

    private void processEmoji(CharSequence s, int start, int before, int count) {
        // isInEditMode is true only in the layout editor preview, where nothing is processed.
        EditText emojiEditText = (EditText) textView;
        // Only edits that do not shrink the text (before <= count) are processed, and only when
        // EmojiCompat is configured.
        if (!emojiEditText.isInEditMode() && updating && EmojiCompat.isConfigured() && before <= count && (s instanceof Spannable)) {
            int currentState = EmojiCompat.get().getLoadState();
            // a finished load processes the changed range now, a load not yet done waits for the
            // init callback
            if (currentState == EmojiCompat.LOAD_STATE_SUCCEEDED) {
                // Only the inserted range is processed: an edit replacing 2 characters with 5 at
                // start 10 covers 10 to 15.
                EmojiCompat.get().process((Spannable) s, start, start + count);
            } else if (currentState == EmojiCompat.LOAD_STATE_LOADING || currentState == EmojiCompat.LOAD_STATE_DEFAULT) {
                EmojiCompat emojiCompat = EmojiCompat.get();
                // The callback is created once and kept in owner, so later edits during loading
                // register the same object.
                if (owner == null) {
                    owner = new EmojiInitCallback((EditText) textView);
                }
                emojiCompat.registerInitCallback((EmojiInitCallback) owner);
            }
        }
    }

    public static void refreshEmojiSpans(EditText editText, int mode) {
        if ((mode != 1) || editText == null) return;
        if (!editText.isAttachedToWindow()) return;
        // save and restore the selection if necessary
        Editable editable = editText.getEditableText();
        // A missing selection reads as a negative index; when both ends are known the range is
        // restored, otherwise a cursor is set at whichever end is known.
        int selectionStart = Selection.getSelectionStart(editable);
        int selectionEnd = Selection.getSelectionEnd(editable);
        EmojiCompat compat = EmojiCompat.get();
        int length = 0;
        if (editable == null) {
            length = 0;
        } else {
            length = editable.length();
        }
        compat.process(editable, 0, length);
        if (selectionStart >= 0 && selectionEnd >= 0) {
            Selection.setSelection(editable, selectionStart, selectionEnd);
        } else if (selectionStart >= 0){
            Selection.setSelection(editable, selectionStart);
        } else if (selectionEnd >= 0){
            Selection.setSelection(editable, selectionEnd);
        }
    }
}
