/*
 * Keeps the dialog's title, items and click listener in an AlertParams until create() passes them
 * to a platform AlertDialog.Builder.
 */
package alert;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Builds a list dialog from its params.
 */
public final class AlertBuilder {
    public final Context context;
    public final Object params = new AlertParams();

    public AlertBuilder(Context context) {
        this.context = context;
    }

    public final AlertDialog create() {
        // The params field is typed Object, so it is cast back here; its fields must be set before
        // create() reads them.
        AlertParams p = (AlertParams) params;
        return new AlertDialog.Builder(context).setTitle(p.title).setItems(p.items, p.onClickListener).create();
    }
}
