/*
 * Drives MainActivity under Robolectric the way a user would. Each test writes a small image to
 * emulated external storage and starts the activity with the app's OPEN, SEND or PICK action
 * carrying its Uri. It then clicks toolbar buttons or answers dialogs and checks the "Size: W×H"
 * label, state.image, toasts or started activities. Rotations, resizes, saves and shares finish
 * asynchronously, so await pumps the main looper until the expected label or toast appears.
 * Crop-mode changes are read straight after the click.
 */
package com.pelnolin.photoresizerhd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pelnolin.photoresizerhd.editor.crop.CropImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import crop.CropPanel;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {

    /** External storage laid out as on a device: the public folders and the app's own under it. */
    @Before
    public void externalStorage() {
        // Runs before each test: points external storage at the parent of the public Pictures
        // folder, so files made by makeImage and the public Pictures directory lie in one tree.
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile().toPath());
    }

    /** A red w x h image with a blue 4x4 mark in its top-left corner. */
    static File makeImage(String name, int w, int h) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        for (int y = 0; y < 4; y++) {
            for (int x = 0; x < 4; x++) {
                bitmap.setPixel(x, y, Color.BLUE);
            }
        }
        File file = new File(Environment.getExternalStorageDirectory(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    /**
     * SEND carries the Uri as EXTRA_STREAM with type image/jpeg, even for a PNG; every other
     * action puts it in the "bitmap" extra. setup() takes the activity through create, start and
     * resume before the test sees it.
     */
    static ActivityController<MainActivity> open(String action, Uri uri) {
        Intent intent = new Intent(action).setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        if (Intent.ACTION_SEND.equals(action)) {
            intent.setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, uri);
        } else {
            intent.putExtra("bitmap", uri);
        }
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    /**
     * Polls for up to 10 s. Each turn runs whatever background work has posted to the main looper,
     * then sleeps 5 ms so worker threads can progress. The final idle flushes tasks posted just as
     * the condition turned true.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String sizeText(Activity activity) {
        return ((TextView) activity.findViewById(R.id.textViewSize)).getText().toString();
    }

    /**
     * The idle after the click runs what it posted to the main looper, so a dialog it opens can be
     * fetched at once.
     */
    static void click(Activity activity, int id) {
        SystemClock.sleep(1000); // past the editor's busy delay
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Renders the current state.image and reads one pixel's blue channel; a value above 200 marks
     * where the blue mark ended up.
     */
    static int blueAt(MainActivity a, int x, int y) {
        Bitmap bitmap = Bitmap.createBitmap(a.state.image.width(), a.state.image.height(), Bitmap.Config.ARGB_8888);
        a.state.image.writeToBitmap(bitmap);
        return Color.blue(bitmap.getPixel(x, y));
    }

    @Test
    public void opensFromOpenAndSendIntents() throws Exception {
        File file = makeImage("open.jpg", 40, 30);
        MainActivity editor = open("com.pelnolin.action.OPEN", Uri.fromFile(file)).get();
        assertEquals("Size: 40×30", sizeText(editor));
        CropImageView view = editor.findViewById(R.id.cropImageView1);
        assertEquals(40, view.imageWidth);

        MainActivity shared = open(Intent.ACTION_SEND, Uri.fromFile(makeImage("shared.png", 20, 10))).get();
        assertEquals("Size: 20×10", sizeText(shared));
        // A shared PNG marks the state as coming from a lossless source.
        assertTrue(shared.state.losslessSource);
    }

    @Test
    public void unreadableUriShowsFailedToLoad() {
        // The activity still opens for a missing file; it holds no image and reports
        // failed_to_load in a toast.
        MainActivity editor = open("com.pelnolin.action.OPEN", Uri.fromFile(new File("/nonexistent/x.jpg"))).get();
        assertNull(editor.state.image);
        assertEquals(editor.getString(R.string.failed_to_load), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rotateAndFlipChangeTheImage() throws Exception {
        MainActivity editor = open("com.pelnolin.action.OPEN", Uri.fromFile(makeImage("r.png", 40, 30))).get();
        click(editor, R.id.buttonRotate);
        await(() -> "Size: 30×40".equals(sizeText(editor)));
        // clockwise: the top-left mark goes to the top-right corner
        assertTrue(blueAt(editor, 29, 0) > 200);
        // After the clockwise turn the mark sits at (29,0). A horizontal flip moves it to (0,0)
        // and a vertical one then to (0,39), with the size unchanged.
        click(editor, R.id.buttonFlipH);
        await(() -> blueAt(editor, 0, 0) > 200);
        click(editor, R.id.buttonFlipV);
        await(() -> blueAt(editor, 0, 39) > 200);
        assertEquals("Size: 30×40", sizeText(editor));
    }

    @Test
    public void resizePresetFitsTheLongerSide() throws Exception {
        MainActivity editor = open("com.pelnolin.action.OPEN", Uri.fromFile(makeImage("p.jpg", 40, 30))).get();
        click(editor, R.id.buttonResize);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        CharSequence[] items = shadowOf(dialog).getItems();
        // Presets keep the image's 4:3 aspect: for 40x30, 1920 wide gives 1920·30/40 = 1440 high,
        // and item 8, 480 wide, gives 360, which enlarges the image.
        assertEquals("1920×1440 (HD)", items[0].toString());
        assertEquals(editor.getString(R.string.custom), items[items.length - 1].toString());
        shadowOf(dialog).clickOnItem(8); // 480 HWGA
        await(() -> "Size: 480×360".equals(sizeText(editor)));
    }

    @Test
    public void customSizeResizesAndRejectsText() throws Exception {
        MainActivity editor = open("com.pelnolin.action.OPEN", Uri.fromFile(makeImage("c.jpg", 40, 30))).get();
        click(editor, R.id.buttonResize);
        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(list).clickOnItem(shadowOf(list).getItems().length - 1);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog custom = ShadowAlertDialog.getLatestAlertDialog();
        EditText width = custom.findViewById(R.id.editTextWidth);
        TextView info = custom.findViewById(R.id.textViewInfo);
        // Non-numeric text shows an error in the info line, and the positive button then leaves
        // the dialog open. A valid width fills in the height by aspect: 20·30/40 = 15.
        width.setText("abc");
        assertEquals("Invalid value: abc", info.getText().toString());
        custom.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(custom.isShowing());
        width.setText("20");
        assertEquals("15", ((EditText) custom.findViewById(R.id.editTextHeight)).getText().toString());
        custom.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> "Size: 20×15".equals(sizeText(editor)));
    }

    @Test
    public void cropRatioButtonsReshapeTheBoxAndApplyCrops() throws Exception {
        MainActivity editor = open("com.pelnolin.action.OPEN", Uri.fromFile(makeImage("k.png", 200, 100))).get();
        click(editor, R.id.buttonCrop1);
        CropPanel panel = editor.state.cropPanel;
        // The label shows the crop box's size, not the image's: here 160×80 for 200×100, and
        // 160×160 for the 200×200 image later.
        assertEquals("Size: 160×80", sizeText(editor));
        Button threeTwo = editor.findViewById(R.id.button_2_3);
        // The ratio button swaps its label between 3:2 and 2:3 on each click and takes the
        // selected background while its ratio is active.
        threeTwo.performClick();
        assertEquals("3:2", threeTwo.getText().toString());
        threeTwo.performClick();
        assertEquals("2:3", threeTwo.getText().toString());
        assertEquals(R.drawable.button_selected_rounded_background,
                shadowOf(threeTwo.getBackground()).getCreatedFromResId());
        editor.findViewById(R.id.button_1_1).performClick();
        // The box is read before Apply, since Apply replaces state.image with the crop and leaves
        // crop mode, which the returning Rotate button shows.
        Rect box = panel.cropView.computeCropRect(editor.state.image);
        assertEquals(box.width(), box.height());
        editor.findViewById(R.id.buttonApply).performClick();
        assertEquals("Size: " + box.width() + "×" + box.height(), sizeText(editor));
        assertNotNull(editor.findViewById(R.id.buttonRotate));
    }

    @Test
    public void cropCancelAndBackReturnToTheToolbar() throws Exception {
        ActivityController<MainActivity> controller = open("com.pelnolin.action.OPEN", Uri.fromFile(makeImage("b.jpg", 40, 30)));
        MainActivity editor = controller.get();
        click(editor, R.id.buttonCrop1);
        // Cancel returns to the toolbar without cropping.
        editor.findViewById(R.id.buttonCancel).performClick();
        assertNotNull(editor.findViewById(R.id.buttonRotate));
        click(editor, R.id.buttonCrop1);
        // The first Back only leaves crop mode, with the label back at the full 40×30; a second
        // Back finishes the activity.
        editor.onBackPressed();
        assertEquals("Size: 40×30", sizeText(editor));
        assertTrue(!editor.isFinishing());
        editor.onBackPressed();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void customCropDialogAppliesAPixelSize() throws Exception {
        MainActivity editor = open("com.pelnolin.action.OPEN", Uri.fromFile(makeImage("x.png", 100, 80))).get();
        click(editor, R.id.buttonCrop1);
        // On OK, the pixel-size dialog sets the box to exactly 30×20, and opening it again shows
        // the current box size. Dismissing it keeps the box, so Apply crops to 30×20.
        editor.findViewById(R.id.button_xy).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.editTextWidth)).setText("30");
        ((EditText) dialog.findViewById(R.id.editTextHeight)).setText("20");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Size: 30×20", sizeText(editor));
        editor.findViewById(R.id.button_xy).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("30", ((EditText) again.findViewById(R.id.editTextWidth)).getText().toString());
        again.dismiss();
        editor.findViewById(R.id.buttonApply).performClick();
        assertEquals("Size: 30×20", sizeText(editor));
    }

    @Test
    public void draggingMovesTheCropBox() throws Exception {
        MainActivity editor = open("com.pelnolin.action.OPEN", Uri.fromFile(makeImage("d.png", 200, 200))).get();
        click(editor, R.id.buttonCrop1);
        CropImageView view = editor.findViewById(R.id.cropImageView1);
        // Without a layout the view has no size, and fitImageToView then fits the image into
        // 444×444. Index 1 of getImageOffset is used as the x offset and index 0 as the y offset,
        // and toViewPixels(0.5, …) gives half the image's extent. So the touch lands on the image
        // centre, inside the crop box.
        view.layout(0, 0, 444, 444);
        view.fitImageToView();
        int[] offset = CropImageView.getImageOffset(view);
        float x = offset[1] + view.toViewPixels(0.5, true), y = offset[0] + view.toViewPixels(0.5, false);
        long t = SystemClock.uptimeMillis();
        double left = view.cropLeft;
        // The gesture needs its ACTION_DOWN before the moves; the two moves then drag 40 view
        // pixels to the left in 50 ms steps.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x - 20, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x - 40, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x - 40, y, 0));
        assertTrue(view.cropLeft < left);
        assertEquals("Size: 160×160", sizeText(editor));
    }

    @Test
    public void saveWritesTheImageIntoTheOutputFolder() throws Exception {
        File source = makeImage("s.jpg", 40, 30);
        ExifInterface exif = new ExifInterface(source.getPath());
        exif.setAttribute(ExifInterface.TAG_MAKE, "TestCam");
        // The second save checks that this GPS value is dropped while the camera make is kept.
        exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, "1/1,2/1,3/1");
        exif.saveAttributes();
        // commit writes the preference synchronously, before the save reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("copy_exif", true).commit();
        MainActivity editor = open("com.pelnolin.action.OPEN", Uri.fromFile(source)).get();
        click(editor, R.id.buttonSave);
        String saved = editor.getString(R.string.image_saved_successfully);
        await(() -> saved.equals(ShadowToast.getTextOfLatestToast()));
        File[] files = app.editor.EditorState.destinationFolder(editor).listFiles();
        // A single file means the output folder was empty and the save wrote one image, named .jpg
        // for a JPEG source and kept at the full 40 px width.
        assertEquals(1, files.length);
        Bitmap written = BitmapFactory.decodeFile(files[0].getPath());
        assertEquals(40, written.getWidth());
        assertTrue(files[0].getName().endsWith(".jpg"));
        assertEquals("TestCam", new ExifInterface(files[0].getPath()).getAttribute(ExifInterface.TAG_MAKE));

        // without copy_exif, the camera tags are kept (by default) and the location is not
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("copy_exif", false).commit();
        // reset clears the first save's toast, so the await below waits for the second save's own
        // message.
        ShadowToast.reset();
        click(editor, R.id.buttonSave);
        await(() -> saved.equals(ShadowToast.getTextOfLatestToast()));
        // The second save creates a new file beside the first, so it is found by excluding the
        // first name.
        File second = app.editor.EditorState.destinationFolder(editor).listFiles((dir, name) -> !name.equals(files[0].getName()))[0];
        ExifInterface kept = new ExifInterface(second.getPath());
        assertEquals("TestCam", kept.getAttribute(ExifInterface.TAG_MAKE));
        assertNull(kept.getAttribute(ExifInterface.TAG_GPS_LATITUDE));
    }

    @Test
    public void saveIntoAFolderThatCannotBeMadeFails() throws Exception {
        MainActivity editor = open("com.pelnolin.action.OPEN", Uri.fromFile(makeImage("f.jpg", 40, 30))).get();
        File folder = app.editor.EditorState.destinationFolder(editor);
        folder.getParentFile().mkdirs();
        // With a plain file at the folder's path, the folder cannot be created, and the save ends
        // with image_save_failed.
        assertTrue(folder.createNewFile()); // a file where the folder should be
        click(editor, R.id.buttonSave);
        String failed = editor.getString(R.string.image_save_failed);
        await(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void shareStartsAChooserWithAContentUri() throws Exception {
        MainActivity editor = open("com.pelnolin.action.OPEN", Uri.fromFile(makeImage("sh.jpg", 40, 30))).get();
        click(editor, R.id.buttonShare);
        Intent[] chooser = new Intent[1];
        // Other activities may start first, so started intents are drained until a chooser
        // appears; the one-element array carries it out of the lambda.
        await(() -> {
            Intent next = shadowOf(editor).getNextStartedActivity();
            if (next != null && Intent.ACTION_CHOOSER.equals(next.getAction())) {
                chooser[0] = next;
            }
            return chooser[0] != null;
        });
        Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The SEND intent shares a content Uri with a read grant rather than a file Uri, and a
        // ProgressDialog was shown while preparing it.
        assertEquals("content", stream.getScheme());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
    }

    @Test
    public void pickReturnsTheSavedPath() throws Exception {
        // With the PICK action, the Pick button saves the image, finishes with RESULT_OK and
        // returns the saved file's path in the "path" extra.
        MainActivity editor = open("com.pelnolin.action.PICK", Uri.fromFile(makeImage("pk.jpg", 40, 30))).get();
        click(editor, R.id.buttonPick);
        await(editor::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        String path = shadowOf(editor).getResultIntent().getStringExtra("path");
        assertEquals(40, BitmapFactory.decodeFile(path).getWidth());
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
    }

    @Test
    public void configurationChangeKeepsTheEditedImage() throws Exception {
        ActivityController<MainActivity> controller = open("com.pelnolin.action.OPEN", Uri.fromFile(makeImage("cc.png", 40, 30)));
        click(controller.get(), R.id.buttonRotate);
        await(() -> "Size: 30×40".equals(sizeText(controller.get())));
        // recreate destroys the activity and builds a new one; the rotated 30×40 image must
        // survive in state.
        controller.recreate();
        MainActivity again = controller.get();
        assertEquals("Size: 30×40", sizeText(again));
        assertEquals(30, again.state.image.width());
        click(again, R.id.buttonResize);
        Context context = ShadowAlertDialog.getLatestAlertDialog().getContext();
        // Dialog contexts may be wrapped, so wrappers are peeled off until an Activity is reached,
        // which must be the new instance and not the destroyed one.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        assertSame(again, context);
    }
}
