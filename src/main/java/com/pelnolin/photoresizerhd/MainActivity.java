/*
 * Hosts the editor. EditorState is built on first creation and reused after configuration changes
 * through onRetainNonConfigurationInstance. onCreate wires the panels, the size options and the
 * worker thread, then shows the home panel. onStart uses freshStart and state.image to decide
 * whether to load an image from the launching intent or restore the existing state, then asks for
 * storage permission. onDestroy queues a NoOpTask, releases the image, clears the panel and
 * unlinks the activity from the retained state.
 */
package com.pelnolin.photoresizerhd;

import actions.DelayedAction;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import files.ImageSource;

import settings.AppPreferences;

import java.io.File;
import java.util.LinkedList;

import worker.WorkerThread;

import app.editor.EditorState;
import app.editor.EditorFragment;
import app.editor.NoOpTask;
import app.editor.ToolbarClickListener;
import app.editor.SizeOption;

import crop.CropPanel;
import crop.ButtonClickListener;

import sizing.SizeDialogHolder;

import permissions.PermissionHelper;

public class MainActivity extends Activity {
    /**
     * This state outlives the activity across configuration changes, so its activity and
     * dialog-builder references are rebound in onCreate.
     */
    public EditorState state;
    public WorkerThread workerThread;
    /**
     * True only when onCreate built a new state. onStart reads it to choose between loading from
     * the intent and restoreState.
     */
    public boolean freshStart = true;

    @Override
    public final void onBackPressed() {
        // An open panel is closed first; only when nothing was closed does back leave the
        // activity.
        if (null == state.currentPanel || !state.currentPanel.onBackPressed())
            super.onBackPressed();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        AppPreferences.install(this);

        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        Intent intent = getIntent();

        // Returns the state handed over by the previous instance's
        // onRetainNonConfigurationInstance, or null on a first launch.
        state = (EditorState) getLastNonConfigurationInstance();
        if (null == state) {
            state = new EditorState();
            state.pickMode = false;
            state.source = null;
            state.activity = null;
            state.image = null;
            state.preview = null;
            state.modified = false;

            EditorFragment fragment = new EditorFragment();
            // One listener class serves the whole toolbar, and the ids 0 to 7 tell it which button
            // was pressed.
            fragment.cropListener = new ToolbarClickListener(fragment, 0);
            fragment.resizeListener = new ToolbarClickListener(fragment, 1);
            fragment.flipHorizontalListener = new ToolbarClickListener(fragment, 2);
            fragment.flipVerticalListener = new ToolbarClickListener(fragment, 3);
            fragment.rotateListener = new ToolbarClickListener(fragment, 4);
            fragment.saveListener = new ToolbarClickListener(fragment, 5);
            fragment.shareListener = new ToolbarClickListener(fragment, 6);
            fragment.pickListener = new ToolbarClickListener(fragment, 7);
            state.homePanel = fragment;

            CropPanel cropPanel = new CropPanel();
            cropPanel.ratioButtons = new LinkedList<>();
            cropPanel.editor = null;
            cropPanel.cropView = null;
            // -1 marks that no earlier ratio or pixel size has been chosen.
            cropPanel.previousRatioWidth = -1;
            cropPanel.previousRatioHeight = -1;
            cropPanel.previousPixelWidth = -1;
            cropPanel.previousPixelHeight = -1;
            cropPanel.previousType = 5;
            cropPanel.cancelListener = new ButtonClickListener(cropPanel, 0);
            cropPanel.applyListener = new ButtonClickListener(cropPanel, 1);
            cropPanel.cropChangeListener = new DelayedAction(26, cropPanel);
            state.cropPanel = cropPanel;

            state.currentPanel = null;

            state.imageHandle = 0;
            state.pendingTasks = 0;
            // Must be set before the size dialog below, because its AlertDialog.Builder takes
            // state.activity as its context.
            state.activity = this;

            // predefined output sizes offered in the size dialog
            SizeDialogHolder sizeDialog = new SizeDialogHolder(2);
            LinkedList sizeOptions = new LinkedList<>();
            sizeDialog.options = sizeOptions;
            sizeDialog.selected = null;
            sizeDialog.editor = state;
            sizeDialog.builder = new AlertDialog.Builder(state.activity);
            // Each option pairs a pixel size with a label. The final entry, with size 0 and the
            // localized "custom" string, stands apart from the fixed sizes.
            sizeOptions.add(new SizeOption(sizeDialog, 1920, "HD"));
            sizeOptions.add(new SizeOption(sizeDialog, 1280, "WXGA"));
            sizeOptions.add(new SizeOption(sizeDialog, 1080, "HD"));
            sizeOptions.add(new SizeOption(sizeDialog, 1024, "XGA"));
            sizeOptions.add(new SizeOption(sizeDialog, 960, "DVGA"));
            sizeOptions.add(new SizeOption(sizeDialog, 800, "SVGA"));
            sizeOptions.add(new SizeOption(sizeDialog, 854, "WVGA"));
            sizeOptions.add(new SizeOption(sizeDialog, 640, "HVGAW"));
            sizeOptions.add(new SizeOption(sizeDialog, 480, "HWGA"));
            sizeOptions.add(new SizeOption(sizeDialog, 0, state.activity.getResources().getString(R.string.custom)));
            state.sizeDialog = sizeDialog;

            state.prefs = AppPreferences.loadPrefs(this);

            // Pick mode is decided only when a new state is built, so a retained state keeps the
            // mode it already had.
            if ("com.pelnolin.action.PICK".equals(intent.getAction()))
                state.pickMode = true;
            else
                state.pickMode = false;

            freshStart = true;
        } else {
            // The retained builder still holds the previous activity as its context, so a new one
            // is made for this instance.
            state.activity = this;
            state.sizeDialog.builder = new AlertDialog.Builder(this);
            freshStart = false;
        }

        // workerThread is an instance field, so it is null on every onCreate, and each new
        // activity starts its own worker that posts back through a main-looper Handler.
        if (null == workerThread) {
            Handler handler = new Handler(Looper.getMainLooper());
            workerThread = new WorkerThread(handler);
            workerThread.start();
        }

        // Both paths end by showing the home panel.
        state.showPanel(state.homePanel);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (null != workerThread) {
            // The worker gets a NoOpTask and this activity drops its reference to it.
            workerThread.enqueue(new NoOpTask());
            workerThread = null;
        }
        if (null != state) {
            if (null != state.image) {
                // Passing null frees the native memory directly instead of pooling it.
                state.image.release(null);
                state.reset(null);
            }
            state.showPanel(null);
            // Clears the back-reference so the retained state does not hold this destroyed
            // activity.
            state.activity = null;
        }
    }

    @Override
    public final Object onRetainNonConfigurationInstance() {
        return state;
    }

    @Override
    public final void onStart() {
        super.onStart();

        Intent intent = getIntent();

        // Loads from the intent on a fresh start, or when the retained state has no image;
        // otherwise the retained editor is restored.
        if (freshStart || null == state.image) {
            if (Intent.ACTION_SEND.equals(intent.getAction()) && null != intent.getType()) {
                if (intent.getType().startsWith("image/")) {
                    // A share intent carries its URI in EXTRA_STREAM. If that extra is absent,
                    // nothing is loaded.
                    Uri value = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                    if (null != value) {
                        Context context = state.activity;
                        DelayedAction onLoaded = new DelayedAction(22, state);
                        File externalFilesDir = context.getExternalFilesDir("cache");
                        // getExternalFilesDir returns null when external storage is unavailable,
                        // and the internal cache directory is used instead.
                        File cacheDir = externalFilesDir == null ? context.getCacheDir() : externalFilesDir;
                        ImageSource.resolve(context.getContentResolver(), cacheDir, value, onLoaded);
                    }
                }
            } else if ("com.pelnolin.action.OPEN".equals(intent.getAction()) ||
                    "com.pelnolin.action.PICK".equals(intent.getAction())) {
                // The custom OPEN and PICK actions carry their URI under the "bitmap" extra.
                Uri value = intent.getParcelableExtra("bitmap");
                if (null != value) {
                    Context context = state.activity;
                    DelayedAction onLoaded = new DelayedAction(22, state);
                    File externalFilesDir = context.getExternalFilesDir("cache");
                    File cacheDir = externalFilesDir == null ? context.getCacheDir() : externalFilesDir;
                    ImageSource.resolve(context.getContentResolver(), cacheDir, value, onLoaded);
                }
            }
        } else
            state.restoreState();

        // Runs on every start, so the request repeats until write permission is granted.
        if (PermissionHelper.checkPermission(getBaseContext()) != PackageManager.PERMISSION_GRANTED) {
            String[] permissions = new String[1];
            permissions[0] = Manifest.permission.WRITE_EXTERNAL_STORAGE;

            PermissionHelper.requestPermissions(this, permissions);
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        super.onTouchEvent(motionEvent);
        // Always returns true, whatever super returned, so every touch event counts as handled.
        return true;
    }
}
