package common;

import android.app.Dialog;
import android.widget.Button;

import app.editor.ViewClickHandler;
import crop.CropPanel;

/**
 * A choice made in a dialog, handed on by id: 14 marks the editor's X:Y crop button (item) as
 * active, 15 is the editor's custom crop dialog (editor, dialog); 19 size, 20 quality, 21 output
 * format and 22 sharpen are the batch rows (item) of the ResizeOptionsListener or
 * PropertyActionHandler owner. The name tokens of w_2 hold a regex pattern and their caption.
 */
public final class SelectableHolder {
    public final int id;
    public final Object owner;
    public final Object item;
    public Object editor;
    public Dialog dialog;
    public String pattern;

    public SelectableHolder(Object owner, int id, Object item) {
        this.id = id;
        this.owner = owner;
        this.item = item;
    }

    public SelectableHolder(int id, boolean unused) {
        this(null, id, null);
    }

    public final void select(Object value) {
        switch (id) {
            case 14:
                CropPanel panel = (CropPanel) ((ViewClickHandler) owner).owner;
                panel.updateRatioButtons((Button) item);
                return;
            default:
        }
    }

    @Override
    public final String toString() {
        return item == null ? String.valueOf(pattern) : item.toString();
    }
}
