package app.multifile.ui;

import android.content.Context;
import android.view.View;

import crop.CropSettings;
import settings.FolderSettings;

/**
 * Mode 0 handles the row's checkbox; any other mode forwards a row tap to the item's listener.
 */
public final class PropertyClickListener implements View.OnClickListener {
    public final int kind;
    public final SettingCheckProperty item;

    public PropertyClickListener(SettingCheckProperty item, int index) {
        this.kind = index;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        int mode = this.kind;
        switch (mode) {
            default:
                PropertyItem setting = (PropertyItem) item;
                ItemClickListener listener = (ItemClickListener) setting.listener;
                listener.onItemClick(setting, (View) view);
                break;
            // If a crop exists, this flips cropEnabled through setCropEnabled() and mirrors the new state
            // in `checked`. If there is no crop, the crop dialog opens instead. If the item has no
            // setting, the tap does nothing.
            case 0:
                // Checkbox: toggles an existing crop on or off, otherwise opens the crop dialog
                SettingCheckProperty prop = (SettingCheckProperty) item;
                FolderSettings callback = prop.setting;

                if (callback != null) {
                    BatchController controller = ((SettingsScreen) callback.value).controller;
                    FolderSettings innerCb = controller.optionsHolder;
                    ResizeOptions opts = (ResizeOptions) innerCb.value;
                    CropSettings crop = opts.cropper;
                    if (crop != null) {
                        boolean cropOn = opts.cropEnabled;
                        if (cropOn) {
                            innerCb.setCropEnabled((Context) controller.activity, false);
                            prop.checked = false;
                            return;
                        } else {
                            innerCb.setCropEnabled((Context) controller.activity, true);
                            prop.checked = true;
                        }
                    } else {
                        ItemClickListener clk = (ItemClickListener) prop.listener;
                        clk.onItemClick(prop, (View) view);
                    }
                }
                break;
        }
    }
}
