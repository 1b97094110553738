/*
 * One queued image of a batch, identified only by its content Uri.
 */
package app.multifile.ui;

import android.net.Uri;

public final class PendingImage {

    public Uri uri;
}
