/*
 * Applies a crop choice to the batch settings. It stores the choice on the shared resize options,
 * saves its label under the "m_crop" preference and sets the crop flag on the settings holder. It
 * then updates the crop row's summary and check mark and asks the list adapter to redraw.
 */
package app.multifile.ui;

import android.view.View;


import crop.CropSettings;
import settings.FolderSettings;

import com.pelnolin.photoresizerhd.multi.MultipleFilesActivity;

public final class CropResultHandler {
    public final PropertyActionHandler host;
    public final SettingCheckProperty cropLabel;
    public final View anchor;
    public final PropertyAdapter adapter;

    public CropResultHandler(PropertyActionHandler propertyActionHandler, SettingCheckProperty settingCheckProperty, View view, PropertyAdapter propertyAdapter) {
        this.host = propertyActionHandler;
        this.cropLabel = settingCheckProperty;
        this.anchor = view;
        this.adapter = propertyAdapter;
    }

    /**
     * A null result clears the crop: an empty string is saved and the row is unchecked with an
     * empty summary.
     */
    public final void applyCrop(CropSettings cropResult) {
        SettingsScreen holder = this.host.owner;
        BatchController state = holder.controller;
        FolderSettings optionsHolder = state.optionsHolder;
        MultipleFilesActivity activity = state.activity;
        ((ResizeOptions) optionsHolder.value).cropper = cropResult;
        // Both a missing crop and a crop without a label end up saved as an empty string, never as
        // null.
        String label = cropResult != null ? cropResult.label() : null;
        FolderSettings.saveSetting(activity, "m_crop", label == null ? "" : label);
        // The flag tells setCropEnabled whether a crop is now active.
        optionsHolder.setCropEnabled(activity, cropResult != null);
        SettingCheckProperty cropProp = this.cropLabel;
        if (cropResult != null) {
            cropProp.summary = cropResult.describe(this.anchor.getResources());
            cropProp.checked = true;
        } else {
            cropProp.summary = "";
            cropProp.checked = false;
        }
        this.adapter.notifyDataSetChanged();
    }
}
