/*
 * Checkbox row tied to a FolderSettings object, with separate PropertyClickListener handlers on
 * the box and on the row.
 */
package app.multifile.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.pelnolin.photoresizerhd.R;

import settings.FolderSettings;

public final class SettingCheckProperty extends PropertyItem {
    public SettingCheckProperty(String key, String value) {
        super(key, value);
    }

    /**
     * Must be set, and its value must be a SettingsScreen, for a checkbox tap to do anything.
     */
    public FolderSettings setting;
    public boolean checked;

    @Override
    public final View createView(Context context, ViewGroup parent) {
        View rowView = super.createView(context, parent);
        CheckBox toggleCheck = rowView.findViewById(R.id.checkBox1);
        toggleCheck.setChecked(checked);
        rowView.setOnClickListener(null);
        // Kind 0 on the box toggles an existing crop or opens the crop dialog, while kind 1 on the
        // row always forwards to listener.
        toggleCheck.setOnClickListener(new PropertyClickListener(this, 0));
        rowView.setOnClickListener(new PropertyClickListener(this, 1));
        return rowView;
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.property_list_item_checkbox;
    }
}
