package dialogs;

import android.content.DialogInterface;

import app.multifile.ui.Quantity;
import common.SelectableHolder;

/**
 * A tap on a list item. Modes 3 and 4 hand the tapped Quantity's value to the holder; mode 2 hands
 * the tapped name token's pattern to the holder's selection.
 */
public final class ChoiceClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final Object choices;
    public final Object holder;

    public ChoiceClickListener(Quantity[] options, SelectableHolder holder, int mode) {
        this.mode = mode;
        this.choices = options;
        this.holder = holder;
    }

    public ChoiceClickListener(Object holder, int mode, SelectableHolder[] options) {
        this.mode = mode;
        this.choices = options;
        this.holder = holder;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (mode == 2) {
            SelectableHolder token = ((SelectableHolder[]) choices)[which];
            ((sizing.SizeDialogHolder) holder).selected = token.pattern;
            return;
        }
        ((SelectableHolder) holder).select(((Quantity[]) choices)[which].value);
    }
}
