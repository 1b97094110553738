package compat;

import android.content.Intent;

/** Intent set-up used on API 26 and later. */
public final class OreoIntents {
    /**
     * Makes a result intent carry read access to the content Uri it will hold, so the app that
     * receives it can open the file through the file provider. Returns the same intent.
     */
    public static Intent prepare(Intent intent) {
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }
}
