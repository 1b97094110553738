package app.multifile.ui;

import android.view.View;

import settings.FolderSettings;

/**
 * Mode 0 handles the row's checkbox; any other mode forwards a row tap to the item's listener.
 */
public final class PropertyClickListener implements View.OnClickListener {
    public final int kind;
    public final SettingCheckProperty item;

    public PropertyClickListener(SettingCheckProperty item, int kind) {
        this.kind = kind;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            default:
                item.listener.onItemClick(item, view);
                break;
            // If a crop exists, this flips cropEnabled through setCropEnabled() and mirrors the new
            // state in `checked`. If there is no crop, the crop dialog opens instead. If the item
            // has no setting, the tap does nothing.
            case 0:
                // Checkbox: toggles an existing crop on or off, otherwise opens the crop dialog
                if (item.setting != null) {
                    BatchController controller = ((SettingsScreen) item.setting.value).controller;
                    FolderSettings optionsHolder = controller.optionsHolder;
                    ResizeOptions options = (ResizeOptions) optionsHolder.value;
                    if (options.cropper != null) {
                        if (options.cropEnabled) {
                            optionsHolder.setCropEnabled(controller.activity, false);
                            item.checked = false;
                            return;
                        } else {
                            optionsHolder.setCropEnabled(controller.activity, true);
                            item.checked = true;
                        }
                    } else {
                        item.listener.onItemClick(item, view);
                    }
                }
                break;
        }
    }
}
