/*
 * Callback a property row uses to report a tap on itself.
 */
package app.multifile.ui;

import android.view.View;

public interface ItemClickListener {
    public abstract void onItemClick(PropertyItem item, View view);
}
