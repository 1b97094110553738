/*
 * Row for a boolean property that reuses the base row built by PropertyItem with a checkbox layout
 * and seeds the box from the public checked field. Taps on the row and changes to the box go to
 * listeners that are built with this item.
 */
package app.multifile.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.pelnolin.photoresizerhd.R;

import app.editor.ViewClickHandler;

public final class CheckBoxProperty extends PropertyItem {
    public CheckBoxProperty(String title, boolean value) {
        super(title, "");
        this.checked = value;
    }

    public boolean checked;

    @Override
    public final View createView(Context context, ViewGroup parent) {
        View rowView = super.createView(context, parent);
        CheckBox toggleWidget = (CheckBox) rowView.findViewById(R.id.checkBox1);
        boolean currentState = this.checked;
        toggleWidget.setChecked(currentState);

        // Removes the RowClickListener that PropertyItem.createView attached, so a row tap reaches
        // only the ViewClickHandler set below.
        rowView.setOnClickListener(null);
        CheckedChangeListener stateChangeListener = new CheckedChangeListener(1, this);
        toggleWidget.setOnCheckedChangeListener(stateChangeListener);
        ViewClickHandler clickListener = new ViewClickHandler(this, 3, toggleWidget);
        rowView.setOnClickListener(clickListener);

        return rowView;
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.property_list_item_checkbox;
    }
}
