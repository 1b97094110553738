package app.multifile.ui;

import android.view.View;

/** A tap on a property row (kind 7, item the row): handed to the row's listener. */
public final class RowClickListener implements View.OnClickListener {
    public final int kind;
    public final PropertyItem item;

    public RowClickListener(int kind, PropertyItem item) {
        this.kind = kind;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        item.listener.onItemClick(item, view);
    }
}
