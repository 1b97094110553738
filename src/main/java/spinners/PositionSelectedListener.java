package spinners;

import android.view.View;
import android.widget.AdapterView;

/**
 * Keeps the position chosen in a crop tab's spinner (kind 1: the px tab) as the tag of the tab's
 * panel, where ShowListener mode 3 reads it.
 */
public final class PositionSelectedListener implements AdapterView.OnItemSelectedListener {
    public final int kind;
    public final View panel;

    public PositionSelectedListener(int kind, View panel) {
        this.kind = kind;
        this.panel = panel;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        panel.setTag(position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
