/*
 * Routes a checkbox change by kind: kind 0 sets a label on a SizeDialogHolder to empty when
 * checked and "(1)" when not; any other kind stores the state in a CheckBoxProperty and then
 * reports the property and button to its listener.
 */
package app.multifile.ui;

import android.widget.CompoundButton;
import android.widget.TextView;

import sizing.SizeDialogHolder;

public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final Object target;
    public final int kind;

    public CheckedChangeListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (this.kind) {
            case 0:
                SizeDialogHolder holder = (SizeDialogHolder) this.target;
                ((TextView) holder.label).setText(isChecked ? "" : "(1)");
                break;
            default:
                CheckBoxProperty property = (CheckBoxProperty) this.target;
                property.checked = isChecked;
                property.listener.onItemClick(property, buttonView);
        }

    }
}
