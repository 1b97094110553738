/*
 * Supplies a fixed array of PropertyItem rows to a list, and each row builds its own view.
 */
package app.multifile.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.pelnolin.photoresizerhd.R;

public final class PropertyAdapter extends ArrayAdapter<PropertyItem> {
    public final PropertyItem[] items;
    public final Context context;

    public PropertyAdapter(Context context, PropertyItem[] pItems) {
        super(context, R.layout.property_list_item_text, pItems);
        this.context = context;
        this.items = pItems;
    }

    @Override
    public final View getView(int index, View convertView, ViewGroup parent) {
        // convertView is ignored, so every call inflates a fresh row through the item's
        // createView.
        PropertyItem item = this.items[index];
        return item.createView(this.context, parent);
    }
}
