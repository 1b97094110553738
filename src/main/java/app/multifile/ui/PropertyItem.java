/*
 * Base list row holding a title, an optional summary and a tap listener. createView inflates the
 * layout returned by getLayoutResId, which subclasses override, fills textView1 and textView2, and
 * attaches a RowClickListener. Subclasses call super.createView and then fill their own widgets,
 * so their layouts must also contain both text views.
 */
package app.multifile.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnolin.photoresizerhd.R;

public class PropertyItem {
    public PropertyItem(String title, String summary) {
        this.title = title;
        this.summary = summary;
    }

    public final String title;
    public String summary;
    /**
     * Null unless assigned. PropertyClickListener forwards taps to it, so it must be set before
     * such a row is tapped.
     */
    public ItemClickListener listener = null;

    public View createView(Context context, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        int layoutId = this.getLayoutResId();

        View rowView = inflater.inflate(layoutId, parent, false);
        TextView titleView = (TextView) rowView.findViewById(R.id.textView1);
        String titleText = this.title;
        titleView.setText(titleText);

        TextView valueView = (TextView) rowView.findViewById(R.id.textView2);
        String summary = this.summary;
        valueView.setText(summary);

        // The summary line is only shown when there is text for it
        String val = this.summary;
        // An empty or null summary is GONE, so it takes up no space in the row.
        boolean shouldHide = (val == null) || (val.length() == 0);
        // Visibility is changed only when it differs from the wanted state.
        if (shouldHide) {
            int visibility = valueView.getVisibility();
            if (visibility == View.VISIBLE) {
                valueView.setVisibility(View.GONE);
            }
        } else {
            int visibility = valueView.getVisibility();
            if (visibility != View.VISIBLE) {
                valueView.setVisibility(View.VISIBLE);
            }
        }

        // Subclasses may replace or clear this listener after calling super.createView.
        RowClickListener rowListener = new RowClickListener(7, this);
        rowView.setOnClickListener(rowListener);
        return rowView;
    }

    public int getLayoutResId() {
        return R.layout.property_list_item_text;
    }
}
