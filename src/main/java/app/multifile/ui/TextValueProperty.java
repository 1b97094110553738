/*
 * Text row whose value appears in textView3 of its own layout; the output format chooser casts
 * tapped rows to this type.
 */
package app.multifile.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnolin.photoresizerhd.R;

public final class TextValueProperty extends PropertyItem {
    public TextValueProperty(String key, String value) {
        // Passes an empty summary so that PropertyItem hides textView2; the value is kept apart
        // and shown in textView3.
        super(key, "");
        this.value = value;
    }

    public String value;

    @Override
    public final View createView(Context context, ViewGroup parent) {
        View rowView = super.createView(context, parent);
        TextView textView = (TextView) rowView.findViewById(R.id.textView3);
        String text = this.value;
        textView.setText(text);
        return rowView;
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.property_list_item_text3;
    }
}
