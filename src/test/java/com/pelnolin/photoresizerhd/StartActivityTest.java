/*
 * Exercises the start screen, whose buttons open an image picker and whose picked result goes
 * either to the single-image editor or to the batch screen. Each picker launch is checked as a
 * chooser started with request 2 that wraps a GET_CONTENT intent. The test then feeds
 * onActivityResult by hand with one URI, with clip data holding several, or with nothing. Clicks
 * go through click, which first lets two seconds pass, because a click soon after another is
 * dropped. When another app starts the screen to get an image, the editor is started with request
 * 3, and its saved path comes back to the caller as a readable content URI before the screen
 * finishes.
 */
package com.pelnolin.photoresizerhd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;

import com.pelnolin.photoresizerhd.multi.MultipleFilesActivity;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    /**
     * Creates, starts and resumes the screen with the given intent, so the intent's action decides
     * which mode the screen opens in.
     */
    private static StartActivity start(Intent intent) {
        return Robolectric.buildActivity(StartActivity.class, intent).setup().get();
    }

    /** Waits out the click throttle, then clicks. */
    private static void click(Activity activity, int id) {
        // Advancing the main looper's clock by two seconds gets past the click throttle; without
        // it, a click right after another would be ignored.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        activity.findViewById(id).performClick();
    }

    /** The next started activity, with or without result (Robolectric queues both here). */
    private static ShadowActivity.IntentForResult next(Activity activity) {
        // Consumes a queue: each call returns the next started activity, and it returns null once
        // none is left.
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    private static String nextClass(Activity activity) {
        return next(activity).intent.getComponent().getClassName();
    }

    /** The picker the screen asked for (request 2) and its inner GET_CONTENT intent. */
    private static Intent chooser(Activity activity) {
        ShadowActivity.IntentForResult started = next(activity);
        assertEquals(2, started.requestCode);
        // The started intent is a chooser, and the actual request sits in its EXTRA_INTENT extra.
        Intent inner = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, inner.getAction());
        return inner;
    }

    @Test
    public void openSendsOneImageToEditorAndSeveralToBatch() {
        StartActivity activity = start(new Intent(Intent.ACTION_MAIN));
        click(activity, R.id.buttonOpen);
        // The open button allows several files to be picked, unlike the editor button checked in
        // the next test.
        assertTrue(chooser(activity).getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));

        Uri a = Uri.parse("content://media/a.jpg"), b = Uri.parse("content://media/b.jpg");
        // One URI in the data field goes to the editor, with that URI in the bitmap extra.
        activity.onActivityResult(2, Activity.RESULT_OK, new Intent().setData(a));
        Intent editor = next(activity).intent;
        assertEquals(MainActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("com.pelnolin.action.OPEN", editor.getAction());
        assertEquals(a, editor.getParcelableExtra("bitmap"));

        ClipData clip = ClipData.newRawUri("images", a);
        clip.addItem(new ClipData.Item(b));
        Intent several = new Intent();
        several.setClipData(clip);
        // Two clip items and no data URI go to the batch screen as a send-multiple share, in clip
        // order.
        activity.onActivityResult(2, Activity.RESULT_OK, several);
        Intent batch = next(activity).intent;
        assertEquals(MultipleFilesActivity.class.getName(), batch.getComponent().getClassName());
        assertEquals(Intent.ACTION_SEND_MULTIPLE, batch.getAction());
        assertEquals(Arrays.asList(a, b), batch.getParcelableArrayListExtra(Intent.EXTRA_STREAM));

        // An empty result intent holds no URI, so nothing is started and a load-failure toast is
        // shown.
        activity.onActivityResult(2, Activity.RESULT_OK, new Intent());
        assertNull(next(activity));
        assertEquals(activity.getString(R.string.failed_to_load), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void batchButtonSendsOneImageToBatchAndForceBatchStaysOffFromApi30() {
        StartActivity activity = start(new Intent(Intent.ACTION_MAIN));
        ((CheckBox) activity.findViewById(R.id.forceBatchCheckbox)).performClick();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("force_batch_mode", false));
        // A new screen shows the box unticked even though the stored value is true.
        activity = start(new Intent(Intent.ACTION_MAIN));
        assertFalse(((CheckBox) activity.findViewById(R.id.forceBatchCheckbox)).isChecked());

        Intent one = new Intent().setData(Uri.parse("content://media/a.jpg"));
        click(activity, R.id.buttonEditor);
        // The editor button asks for one image only, so the multiple-selection extra is not put at
        // all.
        assertFalse(chooser(activity).hasExtra(Intent.EXTRA_ALLOW_MULTIPLE));
        activity.onActivityResult(2, Activity.RESULT_OK, one);
        assertEquals(MainActivity.class.getName(), nextClass(activity));
        click(activity, R.id.buttonBatch);
        chooser(activity);
        activity.onActivityResult(2, Activity.RESULT_OK, one);
        // The batch button sends even a single image to the batch screen.
        assertEquals(MultipleFilesActivity.class.getName(), nextClass(activity));
    }

    @Test
    public void settingsAndWebsiteButtonsWithDoubleClickDropped() {
        StartActivity activity = start(new Intent(Intent.ACTION_MAIN));
        // Only this first click waits out the throttle; the two clicks that follow come at once
        // and are dropped.
        click(activity, R.id.buttonPrefs);
        activity.findViewById(R.id.buttonPrefs).performClick();
        activity.findViewById(R.id.buttonWebsite).performClick();
        assertEquals(PrefsActivity.class.getName(), nextClass(activity));
        // Exactly one activity was started, which shows that both quick clicks were ignored.
        assertNull(next(activity));

        click(activity, R.id.buttonWebsite);
        Intent web = next(activity).intent;
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        // The website button opens a view intent on an https address.
        assertTrue(web.getData().toString().startsWith("https://"));
    }

    @Test
    public void pickForAnotherAppReturnsContentUri() {
        // Started with GET_CONTENT by another app, the screen hides the force-batch box and opens
        // the picker at once, without a button click.
        StartActivity activity = start(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"));
        assertEquals(View.GONE, activity.findViewById(R.id.forceBatchCheckbox).getVisibility());
        chooser(activity);

        activity.onActivityResult(2, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/a.jpg")));
        ShadowActivity.IntentForResult editor = next(activity);
        // In pick mode the editor is started for a result under request 3 with the PICK action
        // instead of OPEN.
        assertEquals(3, editor.requestCode);
        assertEquals("com.pelnolin.action.PICK", editor.intent.getAction());

        File saved = new File(Environment.getExternalStorageDirectory(), "Pictures/out.jpg");
        // The editor's result carries the saved file's absolute path in the path extra.
        activity.onActivityResult(3, Activity.RESULT_OK, new Intent().putExtra("path", saved.getAbsolutePath()));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        // The file under external storage becomes a content URI whose path repeats the file's
        // location relative to storage, after the extfiles segment.
        assertEquals("content://com.mp4androd.photoresizerhd.fp/extfiles/Pictures/out.jpg", result.getData().toString());
        // The caller gets read permission on that URI through the result's flags.
        assertTrue((result.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void cancelledPickFinishes() {
        StartActivity activity = start(new Intent(Intent.ACTION_PICK).setType("image/*"));
        chooser(activity);
        // A cancelled pick with no data finishes the screen instead of leaving it empty.
        activity.onActivityResult(2, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
    }
}
