/*
 * Dispatches clicks on the rows of the batch settings list by mode. Mode 0 and any mode above 3
 * are check boxes: they copy the row's checked state into the shared ResizeOptions (onlyShrink or
 * keepExif), save it as "1" or "0" under its preference key, and redraw the list. Modes 1 to 3
 * open single-choice dialogs for longer-edge size, JPEG quality and sharpening. Each builds a list
 * of Quantity choices, turns it into parallel label and value arrays, and hands the chosen entry
 * to a SelectableHolder tagged 19, 20 or 22 that carries the clicked row.
 */
package app.multifile.ui;

import android.app.AlertDialog;
import android.view.View;


import common.SelectableHolder;
import dialogs.ChoiceClickListener;
import settings.FolderSettings;

import com.pelnolin.photoresizerhd.R;
import com.pelnolin.photoresizerhd.multi.MultipleFilesActivity;

import java.util.LinkedList;

public final class ResizeOptionsListener implements ItemClickListener {
    public final int mode;
    public final SettingsScreen holder;
    public final PropertyAdapter adapter;

    public ResizeOptionsListener(SettingsScreen holder, PropertyAdapter adapter, int mode) {
        this.mode = mode;
        this.holder = holder;
        this.adapter = adapter;
    }

    @Override
    public void onItemClick(PropertyItem itemClicked, View view) {
        switch (this.mode) {
            case 0: {
                // Mode 0 expects its row to be a CheckBoxProperty, whose checked flag becomes the
                // onlyShrink option.
                CheckBoxProperty checkboxProperty = (CheckBoxProperty) itemClicked;
                BatchController state = this.holder.controller;
                FolderSettings optionsHolder = state.optionsHolder;
                MultipleFilesActivity activity = state.activity;
                boolean isChecked = checkboxProperty.checked;
                ((ResizeOptions) optionsHolder.value).onlyShrink = isChecked;
                // Saving right after the in-memory change keeps the stored preference in step with
                // the options that the next batch run reads from the same holder.
                FolderSettings.saveSetting(activity, "m_dontScaleUp", isChecked ? "1" : "0");
                this.adapter.notifyDataSetChanged();
                return;
            }
            case 1: {
                TextValueProperty textProperty = (TextValueProperty) itemClicked;
                // The holder keeps this listener, the tag 19 and the clicked row together for when
                // a choice arrives.
                SelectableHolder selectableHolder = new SelectableHolder(this, 19, textProperty);
                MultipleFilesActivity activity = this.holder.controller.activity;
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                LinkedList<Quantity> values = new LinkedList<>();
                String dontResize = activity.getResources().getString(R.string.dont_resize);
                // Sizes share one int: 1000000 means no resizing, a negative value is the
                // percentage shown in its label (-50 is labelled 50%), and a positive value is
                // pixels on the longer edge.
                values.add(new Quantity(1000000, dontResize));
                values.add(new Quantity(-50, "50%"));
                values.add(new Quantity(-25, "25%"));
                // Pixel presets pass 0 as the second argument, unlike the labelled entries above,
                // so their list text comes from Quantity's own toString.
                values.add(new Quantity(1920, 0));
                values.add(new Quantity(1280, 0));
                values.add(new Quantity(1080, 0));
                values.add(new Quantity(1024, 0));
                values.add(new Quantity(960, 0));
                values.add(new Quantity(800, 0));
                values.add(new Quantity(720, 0));
                values.add(new Quantity(640, 0));
                String customStr = activity.getResources().getString(R.string.custom);
                // A value of 0 marks the custom size entry
                Quantity customQ = new Quantity();
                customQ.value = 0;
                customQ.unit = "";
                customQ.text = customStr;
                values.add(customQ);
                // Labels and Quantity objects are stored at matching indices, so the index the
                // dialog reports selects the right value in ResizeOptionDialogListener.
                CharSequence[] optionsStr = new CharSequence[values.size()];
                Quantity[] options = new Quantity[values.size()];
                int i = 0;
                for (Quantity vq : values) {
                    optionsStr[i] = vq.toString();
                    options[i] = vq;
                    i++;
                }
                builder.setTitle(activity.getResources().getString(R.string.longer_edge_size) + ":");
                // Size choices go through ResizeOptionDialogListener rather than
                // ChoiceClickListener because the custom entry needs a follow-up input dialog.
                builder.setItems(optionsStr, new ResizeOptionDialogListener(this.holder, options, selectableHolder));
                builder.create().show();
                return;
            }
            case 2: {
                TextValueProperty textProperty = (TextValueProperty) itemClicked;
                SelectableHolder selectableHolder = new SelectableHolder(this, 20, textProperty);
                MultipleFilesActivity activity = this.holder.controller.activity;
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                LinkedList<Quantity> values = new LinkedList<>();
                // Quality choices run from 100 down to 75 in steps of 5. The chosen Quantity
                // passes through ChoiceClickListener mode 3 to the holder tagged 20.
                values.add(new Quantity(100));
                values.add(new Quantity(95));
                values.add(new Quantity(90));
                values.add(new Quantity(85));
                values.add(new Quantity(80));
                values.add(new Quantity(75));
                CharSequence[] optionsStr = new CharSequence[values.size()];
                Quantity[] options = new Quantity[values.size()];
                int i = 0;
                for (Quantity vq : values) {
                    optionsStr[i] = vq.toString();
                    options[i] = vq;
                    i++;
                }
                builder.setTitle(activity.getResources().getString(R.string.jpeg_quality) + ":");
                builder.setItems(optionsStr, new ChoiceClickListener(options, selectableHolder, 3));
                builder.create().show();
                return;
            }
            case 3: {
                TextValueProperty textProperty = (TextValueProperty) itemClicked;
                SelectableHolder selectableHolder = new SelectableHolder(this, 22, textProperty);
                MultipleFilesActivity activity = this.holder.controller.activity;
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                LinkedList<Quantity> values = new LinkedList<>();
                String off = activity.getResources().getString(R.string.off);
                // Sharpening levels are stored as 0 (off) to 3 (high), with localized labels.
                values.add(new Quantity(0, off));
                String low = activity.getResources().getString(R.string.low);
                values.add(new Quantity(1, low));
                String med = activity.getResources().getString(R.string.medium);
                values.add(new Quantity(2, med));
                String high = activity.getResources().getString(R.string.high);
                values.add(new Quantity(3, high));
                CharSequence[] optionsStr = new CharSequence[values.size()];
                Quantity[] options = new Quantity[values.size()];
                int i = 0;
                for (Quantity vq : values) {
                    optionsStr[i] = vq.toString();
                    options[i] = vq;
                    i++;
                }
                builder.setTitle(activity.getResources().getString(R.string.sharpen) + ":");
                builder.setItems(optionsStr, new ChoiceClickListener(options, selectableHolder, 4));
                builder.create().show();
                return;
            }
            // Any mode other than 0 to 3 handles the EXIF check box, which is saved under
            // "m_copyExif".
            default: {
                CheckBoxProperty checkboxProperty = (CheckBoxProperty) itemClicked;
                BatchController state = this.holder.controller;
                FolderSettings optionsHolder = state.optionsHolder;
                MultipleFilesActivity activity = state.activity;
                boolean isChecked = checkboxProperty.checked;
                ((ResizeOptions) optionsHolder.value).keepExif = isChecked;
                FolderSettings.saveSetting(activity, "m_copyExif", isChecked ? "1" : "0");
                this.adapter.notifyDataSetChanged();
                return;
            }
        }
    }
}
