package common;

import android.app.Dialog;
import android.content.res.Resources;
import android.widget.Button;

import app.multifile.ui.SettingsScreen;

import app.editor.ViewClickHandler;
import app.multifile.ui.BatchController;
import app.multifile.ui.PropertyActionHandler;
import app.multifile.ui.PropertyAdapter;
import app.multifile.ui.ResizeOptions;
import app.multifile.ui.ResizeOptionsListener;
import app.multifile.ui.TextValueProperty;
import com.pelnolin.photoresizerhd.R;
import crop.CropPanel;
import settings.FolderSettings;

/**
 * A choice made in a dialog, handed on by id: 14 marks the editor's X:Y crop button (item) as
 * active, 15 is the editor's custom crop dialog (editor, dialog); 19 size, 20 quality, 21 output
 * format and 22 sharpen are the batch rows (item) of the ResizeOptionsListener or
 * PropertyActionHandler owner. The name tokens of NameTokens hold a regex pattern and their caption.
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
            case 19:
            case 20:
            case 22:
                ResizeOptionsListener rowListener = (ResizeOptionsListener) owner;
                selectBatchOption(rowListener.holder, rowListener.adapter, (Integer) value);
                return;
            case 21:
                PropertyActionHandler formatHandler = (PropertyActionHandler) owner;
                selectBatchOption(formatHandler.owner, formatHandler.adapter, (Integer) value);
                return;
            default:
        }
    }

    /** A batch row's choice: into the batch's ResizeOptions, its m_* setting and the row's text. */
    private void selectBatchOption(SettingsScreen list, PropertyAdapter adapter, int value) {
        BatchController controller = list.controller;
        ResizeOptions options = (ResizeOptions) controller.optionsHolder.value;
        Resources res = controller.activity.getResources();
        TextValueProperty row = (TextValueProperty) item;
        String key;
        switch (id) {
            case 19:
                options.maxSize = value;
                key = "m_longerSideSize";
                row.value = SettingsScreen.sizeText(res, value);
                break;
            case 20:
                options.quality = value;
                key = "m_quality";
                row.value = Integer.toString(value);
                break;
            case 21:
                options.outputFormat = value;
                key = "m_fileFormat";
                row.value = SettingsScreen.itemText(res, R.array.outputFormatModes, value);
                break;
            default:
                options.sharpenLevel = value;
                key = "m_sharpen";
                row.value = SettingsScreen.itemText(res, R.array.sharpenLevels, value);
        }
        FolderSettings.saveSetting(controller.activity, key, Integer.toString(value));
        adapter.notifyDataSetChanged();
    }

    @Override
    public final String toString() {
        return item == null ? String.valueOf(pattern) : item.toString();
    }
}
