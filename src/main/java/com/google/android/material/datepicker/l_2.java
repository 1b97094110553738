package com.google.android.material.datepicker;

import android.view.View;

import app.multifile.ui.PropertyItem;

/** A tap on a property row (kind 7, item the row): handed to the row's listener. */
public final class l_2 implements View.OnClickListener {
    public final int kind;
    public final PropertyItem item;

    public l_2(int kind, PropertyItem item) {
        this.kind = kind;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        item.listener.onItemClick(item, view);
    }
}
