/*
 * Runs the batch image resize screen. On first creation it builds a BatchController that holds the
 * resize options read from the default SharedPreferences, the source image URIs taken from a share
 * intent or a saved Bundle, and a settings screen and a result screen. A controller left over from
 * an earlier instance comes through CropResizeApplication.instance.sharedData, which onCreate
 * reads and then clears. state.mode picks the visible screen, 1 for settings and 2 for results,
 * and onActivityResult and onBackPressed branch on it. onSaveInstanceState writes the mode, byte
 * totals and URI lists under the same keys onCreate reads back.
 */
package com.pelnolin.photoresizerhd.multi;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.ListView;

import app.multifile.ui.SettingsScreen;

import app.multifile.ui.BatchController;
import app.multifile.ui.PropertyAdapter;
import app.multifile.ui.TextValueProperty;
import app.multifile.ui.ResizeOptions;
import app.multifile.ui.ResultScreen;

import com.pelnolin.photoresizerhd.CropResizeApplication;
import com.pelnolin.photoresizerhd.R;

import common.ActivityHelper;

import java.io.File;
import java.util.ArrayList;

import net.rdrei.android.dirchooser.DirectoryChooserActivity;

import settings.FolderSettings;

import crop.FixedCropParser;
import crop.PresetCropParser;
import crop.RatioCropParser;

import permissions.PermissionHelper;

public class MultipleFilesActivity extends Activity{
	/**
	 * Controller shared by every callback here; onActivityResult, onBackPressed and
	 * onSaveInstanceState use it without a null check, so onCreate must assign it first.
	 */
	public BatchController state = null;

    /** Called when the activity is first created. */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = this.getIntent();
        String receivedAction = intent.getAction();
        String receivedType = intent.getType();

        state=null;

        // Get the previous state when there is any.
        Object prev= CropResizeApplication.instance.sharedData;

        // The instanceof test also covers a null sharedData, which leaves state null so a fresh
        // controller is built below.
        if ((prev instanceof BatchController)) {
            state = (BatchController) prev;
        }

        if (state == null) {
            // First call
            state = new BatchController();
            state.job = null;
            state.sourceUris = null;
            state.resultUris = null;
            state.optionsHolder = null;
            SettingsScreen settingsScreen = new SettingsScreen(7);
            settingsScreen.folderRow = null;
            settingsScreen.adapter = null;
            state.settingsScreen = settingsScreen;
            ResultScreen resultScreen = new ResultScreen();
            resultScreen.state = null;
            state.resultScreen = resultScreen;
            state.mode = 0;
            state.bytesBefore = 0;
            state.bytesAfter = 0;
            state.pendingTask = null;
            // The activity must be set here because the restore branch later passes state.activity
            // to attachActivity.
            state.activity = this;
            // Computed once per new controller; a reused controller keeps the value from when it
            // was built.
            state.sampleSize = ActivityHelper.sampleSize(this);

            // Read the resize options from the default SharedPreferences.
            FolderSettings folderSettings = new FolderSettings();
            // Initially get default values for resize options
            ResizeOptions options=new ResizeOptions();
            options.onlyShrink=true;options.sharpenLevel=0;
            options.nameTemplate="#filename#";options.overwrite=false;options.outputFormat=0;
            options.cropper=null; options.cropEnabled =false;
            folderSettings.value=options;

            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

            // Create the application temporary file directory if it is missing.
            File cacheFolder = getExternalFilesDir("cache");
            // getExternalFilesDir returns null when external storage is not available, so
            // temporary files then go to the internal cache directory.
            if (cacheFolder == null) {
                cacheFolder = getCacheDir();
            }
            if (!cacheFolder.exists()) {
                // mkdirs also creates any missing parent folders of the cache path.
                cacheFolder.mkdirs();
            }
            options.tempDir=cacheFolder;

            File outputFolder = FolderSettings.getOutputDir(this);
            options.outputDir=outputFolder;

            // Baseline values; each is replaced by its stored preference below, or set back to the
            // same value when reading or parsing throws.
            options.maxSize=480;options.quality=95;
            options.keepExif=true;options.onlyShrink=true;
            options.sharpenLevel=0;options.overwrite=false;
            try {
                String temp= preferences.getString("m_crop", "");
                // An empty or absent "m_crop" leaves cropper null, which also clears any earlier
                // value.
                if (temp != null && !temp.isEmpty())
                {
                    // The three parsers are tried in order and the first non-null result wins; any
                    // exception from them leaves cropper null.
                    options.cropper = FixedCropParser.parse(temp);
                    if (options.cropper == null) options.cropper = RatioCropParser.parse(temp);
                    if (options.cropper == null) options.cropper = PresetCropParser.parse(temp);
                }
            }
            catch (Exception ex) { options.cropper=null; }
            try {
                String temp= preferences.getString("m_cropEnabled", "0");
                // Only the text "1" enables cropping, any other integer disables it, and text that
                // is not a number throws and also disables it.
                if (temp != null) options.cropEnabled = (Integer.parseInt(temp)==1);
            }
            catch (Exception ex) { options.cropEnabled =false; }
            try {
                String temp= preferences.getString("m_longerSideSize", "480");
                if (temp != null) options.maxSize=Integer.parseInt(temp);
            } catch (Exception ex) {
                options.maxSize=480;
            }
            try {
                String temp= preferences.getString("m_fileFormat", "0");
                if (temp != null) {
                    options.outputFormat = Integer.parseInt(temp);
                    // Formats outside 0 to 2 fall back to 0, so a stored "5" becomes 0.
                    if (options.outputFormat < 0 || options.outputFormat > 2) options.outputFormat=0;
                }
            } catch (Exception ex) {
                options.outputFormat=0;
            }
            try {
                String temp= preferences.getString("m_quality", "95");
                if (temp != null)
                {
                    options.quality=Integer.parseInt(temp);
                    // Accepted quality is 70 to 100 inclusive; a stored "60" becomes 95 while "85"
                    // stays 85.
                    if (options.quality>100||options.quality<70) options.quality=95;
                }
            } catch (Exception ex) {
                options.quality=95;
            }
            try {
                String temp= preferences.getString("m_copyExif", "0");
                // A missing key reads as "0" and gives false, while an unparseable value takes the
                // catch and gives true.
                if (temp != null) options.keepExif=(Integer.parseInt(temp)==1);
            } catch (Exception ex) {
                options.keepExif=true;
            }
            try {
                String temp= preferences.getString("m_sharpen", "0");
                if (temp != null) options.sharpenLevel=Integer.parseInt(temp);
            } catch (Exception ex) {
                options.sharpenLevel=0;
            }
            try {
                String temp= preferences.getString("m_dontScaleUp", "1");
                // The "1" default keeps images from being scaled up when the key was never stored.
                if (temp != null) options.onlyShrink=(Integer.parseInt(temp)==1);
            } catch (Exception ex) {
                options.onlyShrink = true;
            }
            try {
                // Set before the read so the template is still "#filename#" if getString throws.
                options.nameTemplate="#filename#";
                String temp= preferences.getString("m_filenamePattern", "#filename#");
                if (temp != null) options.nameTemplate = temp;
            } catch (Exception ex) {}
            try {
                String temp= preferences.getString("m_canOverride", "0");
                if (temp != null) options.overwrite=(Integer.parseInt(temp)==1);
            } catch (Exception ex) { options.overwrite=false;  }
            // onActivityResult reaches these options through optionsHolder to write the folder
            // picked by the user.
            state.optionsHolder = folderSettings;

            // A Bundle means the earlier instance was destroyed without handing over a controller,
            // so the saved lists and totals are restored into this new one.
            if (savedInstanceState!=null) {
                // Retrieve the variables saved by onSaveInstanceState().
                state.mode=savedInstanceState.getInt("currUI");
                // Byte totals are saved as ints by onSaveInstanceState and read back with the same
                // keys.
                state.bytesAfter=savedInstanceState.getInt("dstFilesSize");
                state.bytesBefore=savedInstanceState.getInt("srcFilesSize");
                state.resultUris=savedInstanceState.getParcelableArrayList("processedImageUris");
                state.sourceUris=savedInstanceState.getParcelableArrayList("imageUris");
                state.failures=savedInstanceState.getParcelableArrayList("errors");

                // The settings screen is not bound in this branch; attachActivity works from the
                // restored mode instead.
                state.attachActivity(state.activity);
            } else {
                // Take the images shared by another app.
                if ((Intent.ACTION_SEND_MULTIPLE.equals(receivedAction)) && (receivedType != null)) {
                    if (receivedType.startsWith("image/") || receivedType.startsWith("*/")) {
                        state.sourceUris=intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                    }
                } else if (Intent.ACTION_SEND.equals(intent.getAction())
                        && intent.getType() != null
                        && intent.getType().startsWith("image/")) {
                    Uri receivedUri = intent
                            .getParcelableExtra(Intent.EXTRA_STREAM);
                    // The single shared URI is wrapped in a list so the rest of the code handles
                    // one and many images the same way.
                    state.sourceUris=new ArrayList<>();
                    state.sourceUris.add(receivedUri);
                }

                // An activity launched without a share intent starts with an empty list.
                if (state.sourceUris == null)
                    state.sourceUris = new ArrayList<>();

                // Binding happens before the mode is set to 1, which marks the settings screen as
                // current for the other callbacks.
                state.settingsScreen.bind(state);
                state.mode= 1;
            }

        } else {
            // Reuse the retained state and attach it to this activity.
            state.attachActivity(this);
        }

        ActivityHelper.fitSystemWindows(this);

        // A resource flag locks the screen to portrait on configurations where it is set.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // The shared state is not referenced any more.
        CropResizeApplication.instance.sharedData=null;

        // Write access to external storage is asked for only when the check does not return
        // PERMISSION_GRANTED.
        if (PermissionHelper.checkPermission(this.getBaseContext())!= PackageManager.PERMISSION_GRANTED) {
            // We don't have the necessary permissions.
            PermissionHelper.requestPermissions(this,
                    new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE});
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the folder chooser result is handled, and only while the settings screen is
        // current.
        super.onActivityResult(requestCode, resultCode, data);

        // Apply the output folder picked in the folder chooser.
        if (1 == state.mode) {
            SettingsScreen settingsScreen = state.settingsScreen;
            BatchController controller = settingsScreen.controller;
            // Request code 2211 and the chooser's selected-directory result code must both match
            // before the intent extras are read.
            if (controller != null && controller.activity != null && requestCode == 2211 && resultCode == DirectoryChooserActivity.RESULT_CODE_DIR_SELECTED) {
                String selectedDir = data.getStringExtra(DirectoryChooserActivity.RESULT_SELECTED_DIR);
                FolderSettings folderSettings = controller.optionsHolder;
                MultipleFilesActivity activity = controller.activity;
                File folder = new File(selectedDir);
                ((ResizeOptions) folderSettings.value).outputDir = folder;
                if (folder.isDirectory() && folder.exists()) {
                    FolderSettings.saveSetting(activity, "m_desc_folder", folder.getAbsolutePath());
                }
                TextValueProperty item = settingsScreen.folderRow;
                // The row text is read back through getOutputDir, so when the save was skipped the
                // row shows the folder that getOutputDir returns.
                item.value = FolderSettings.getOutputDir(activity).getAbsolutePath();
                ListView listView = activity.findViewById(R.id.listView1);
                // The list is refreshed only when it is shown with a PropertyAdapter, so the new
                // folder text appears at once.
                if (listView != null && listView.getAdapter() instanceof PropertyAdapter) {
                    ((PropertyAdapter) listView.getAdapter()).notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public final void onBackPressed() {
        // Back on the result screen rebinds the settings screen and sets mode 1 instead of
        // leaving; on any other mode the default handling finishes the activity.
        if (2 == state.mode) {
            // Go back from the result screen to the file list.
            BatchController controller = state.resultScreen.state;
            controller.settingsScreen.bind(controller);
            controller.mode=1;
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle savedInstanceState) {
        // Each key here must match the key read in onCreate's restore branch, or that value comes
        // back as 0 or null.
        super.onSaveInstanceState(savedInstanceState);

        // Save the current UI state to be able to use it after the user rotates the device.
        savedInstanceState.putInt("currUI", state.mode);
        savedInstanceState.putInt("dstFilesSize", state.bytesAfter);
        savedInstanceState.putInt("srcFilesSize", state.bytesBefore);
        savedInstanceState.putParcelableArrayList("processedImageUris", state.resultUris);
        savedInstanceState.putParcelableArrayList("imageUris", state.sourceUris);
        savedInstanceState.putParcelableArrayList("errors", state.failures);
    }

    @Override
    public final Object onRetainNonConfigurationInstance() {
        // Hands the controller to the framework as the non-configuration instance across
        // recreation.
        return state;
    }

    @Override
    public final void onDestroy() {
        // The next instance's onCreate picks this controller up through its instanceof check and
        // attaches itself to it.
        super.onDestroy();

        // Only a running job is handed on through sharedData; otherwise the state ends with this
        // instance unless the Bundle restores it.
        if ((state != null) && (state.job != null) && (state.job.running)) {
            // Keep the state of the running job for the next activity instance.
            CropResizeApplication.instance.sharedData=state;
        }
    }
}
