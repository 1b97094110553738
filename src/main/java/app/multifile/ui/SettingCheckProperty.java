package app.multifile.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.pelnolin.photoresizerhd.R;

import settings.FolderSettings;

/**
 * A property row with a checkbox that turns the saved crop on or off.
 */
public final class SettingCheckProperty extends PropertyItem {
    public SettingCheckProperty(String key, String value) {
        super(key, value);
    }

    public FolderSettings setting;
    public boolean checked;

    @Override
    public final View createView(Context context, ViewGroup parent) {
        View rowView = super.createView(context, parent);
        CheckBox toggleCheck = (CheckBox) rowView.findViewById(R.id.checkBox1);
        boolean isChecked = this.checked;
        toggleCheck.setChecked(isChecked);
        // This removes the listener the base row installed; the row is then rebound to mode 1, so
        // a tap on the row goes to the item's listener.
        rowView.setOnClickListener(null);
        // Mode 0 on the checkbox runs the toggle-or-open logic.
        PropertyClickListener clickHandler1 = new PropertyClickListener(this, 0);
        toggleCheck.setOnClickListener(clickHandler1);
        PropertyClickListener clickHandler2 = new PropertyClickListener(this, 1);
        rowView.setOnClickListener(clickHandler2);
        return rowView;
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.property_list_item_checkbox;
    }
}
