/*
 * Builds the batch settings list from the controller's ResizeOptions. Each option becomes a
 * property row whose text comes from sizeText or itemText. Each row gets a listener built with
 * this screen and the adapter, so a later choice can update the options and redraw the list. The
 * folder row and adapter are kept in fields, and the two buttons share ProcessClickListener, told
 * apart by 1 for Process and 0 for Exit.
 */
package app.multifile.ui;

import android.app.Activity;
import android.content.res.Resources;
import android.widget.ListView;
import android.widget.TextView;

import com.pelnolin.photoresizerhd.R;

import settings.FolderSettings;

/**
 * The batch screen's file list (kind 7): bind(controller) shows the number of selected files, a
 * row per batch option and the Process and Exit buttons. controller is the bound BatchController,
 * folderRow the output folder row, adapter the rows' PropertyAdapter.
 */
public final class SettingsScreen {
    public final int kind;
    public BatchController controller;
    public TextValueProperty folderRow;
    public PropertyAdapter adapter;

    public SettingsScreen(int kind) {
        this.kind = kind;
    }

    public final void bind(BatchController controller) {
        this.controller = controller;
        Activity activity = controller.activity;
        Resources res = activity.getResources();
        ResizeOptions options = (ResizeOptions) controller.optionsHolder.value;
        // setContentView replaces the whole layout, so each bind looks up every view again and
        // rebuilds all rows and listeners.
        activity.setContentView(R.layout.activity_multiple);
        ((TextView) activity.findViewById(R.id.textSelectedFilesNo)).setText("Selected files: " + controller.sourceUris.size());

        TextValueProperty folder = new TextValueProperty(res.getString(R.string.output_folder), options.outputDir.getAbsolutePath());
        TextValueProperty size = new TextValueProperty(res.getString(R.string.longer_edge_size), sizeText(res, options.maxSize));
        TextValueProperty quality = new TextValueProperty(res.getString(R.string.jpeg_quality), Integer.toString(options.quality));
        TextValueProperty sharpen = new TextValueProperty(res.getString(R.string.sharpen), itemText(res, R.array.sharpenLevels, options.sharpenLevel));
        TextValueProperty format = new TextValueProperty(res.getString(R.string.output_format), itemText(res, R.array.outputFormatModes, options.outputFormat));
        SettingCheckProperty crop = new SettingCheckProperty(res.getString(R.string.crop), options.cropper == null ? "" : options.cropper.describe(res));
        // The crop row is checked only when a cropper exists and cropping is enabled; with no
        // cropper its text is empty.
        crop.checked = options.cropper != null && options.cropEnabled;
        crop.setting = new FolderSettings(this);
        CheckBoxProperty shrinkOnly = new CheckBoxProperty(res.getString(R.string.shrink_only), options.onlyShrink);
        CheckBoxProperty copyExif = new CheckBoxProperty(res.getString(R.string.copy_exif), options.keepExif);
        // The order of this array is the order in which the rows appear in the list.
        PropertyAdapter adapter = new PropertyAdapter(activity, new PropertyItem[]{folder, size, quality, sharpen, format, crop, shrinkOnly, copyExif});

        // A ResultScreen whose state is the controller handles taps on the folder row.
        ResultScreen folderChooser = new ResultScreen();
        folderChooser.state = controller;
        folder.listener = folderChooser;
        // The last argument tells a ResizeOptionsListener which row it serves: 0 shrink-only, 1
        // size, 2 quality, 3 sharpen, 4 copy EXIF; PropertyActionHandler takes 1 for format and 0
        // for crop.
        size.listener = new ResizeOptionsListener(this, adapter, 1);
        quality.listener = new ResizeOptionsListener(this, adapter, 2);
        sharpen.listener = new ResizeOptionsListener(this, adapter, 3);
        format.listener = new PropertyActionHandler(this, controller, adapter, 1);
        crop.listener = new PropertyActionHandler(this, controller, adapter, 0);
        shrinkOnly.listener = new ResizeOptionsListener(this, adapter, 0);
        copyExif.listener = new ResizeOptionsListener(this, adapter, 4);
        folderRow = folder;
        this.adapter = adapter;
        ((ListView) activity.findViewById(R.id.listView1)).setAdapter(adapter);
        activity.findViewById(R.id.buttonProcess).setOnClickListener(new ProcessClickListener(this, 1));
        activity.findViewById(R.id.buttonExit).setOnClickListener(new ProcessClickListener(this, 0));
    }

    /** The size row's text for ResizeOptions.maxSize (see ResizeJob.processImage). */
    public static String sizeText(Resources res, int maxSize) {
        // 1000000 or more shows the dont_resize text, and a negative value shows a percentage: -50
        // gives "50%", while 1600 gives "1600 px".
        if (maxSize >= 1000000) {
            return res.getString(R.string.dont_resize);
        }
        return maxSize < 0 ? -maxSize + "%" : maxSize + " px";
    }

    /** The array's item at index, or the number itself when the array has none there. */
    public static String itemText(Resources res, int arrayId, int index) {
        String[] items = res.getStringArray(arrayId);
        // An index outside the array, including a negative one, falls back to the number itself;
        // index 7 in a five-item array shows "7".
        return index >= 0 && index < items.length ? items[index] : Integer.toString(index);
    }
}
