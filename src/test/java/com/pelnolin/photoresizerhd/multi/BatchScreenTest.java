/*
 * Runs the batch screen end to end: generated images are shared to it with send or send-multiple
 * intents, its settings list is read and edited through rows and dialogs, and processing runs
 * until the screen's state reaches mode 2, the results view. Settings are stored as strings in the
 * default shared preferences under m_ keys, and tests write them before starting the screen so
 * that the list and options begin from them. Helpers reach into the screen's state for the
 * options, failures, result URIs and job, to check values the list shows only as text. The last
 * test holds a job inside a gated content provider to show that the state survives a rebuild while
 * the job runs, but not after it ends.
 */
package com.pelnolin.photoresizerhd.multi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import app.multifile.ui.ProcessResult;
import app.multifile.ui.ResizeOptions;

import com.pelnolin.photoresizerhd.R;

import net.rdrei.android.dirchooser.DirectoryChooserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.CountDownLatch;

/** The batch screen (MultipleFilesActivity) from a share of images to its result screen. */
@RunWith(RobolectricTestRunner.class)
public class BatchScreenTest {
    /**
     * The application context, its default preferences and the external storage root are shared by
     * every helper; images are written to that root.
     */
    final Context context = RuntimeEnvironment.getApplication();
    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    final File storage = Environment.getExternalStorageDirectory();

    /** A picture of noise (so that its file has some kB) written as name. */
    Uri image(String name, int width, int height, Bitmap.CompressFormat format) throws IOException {
        // Random opaque pixels keep the encoded file from compressing to almost nothing, so the kB
        // totals in the result text are measurable.
        int[] pixels = new int[width * height];
        // The seed depends only on the size, so two images of the same size get the same pixels.
        Random random = new Random(width * 31 + height);
        for (int i = 0; i < pixels.length; i++) {
            // The top byte 0xFF makes each pixel fully opaque; the low 24 bits are a random color.
            pixels[i] = 0xFF000000 | random.nextInt(0x1000000);
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        File file = new File(storage, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(format, 90, out);
        }
        // A file URI is returned, so the screen reads the image by its path.
        return Uri.fromFile(file);
    }

    ActivityController<MultipleFilesActivity> launch(String action, Uri... images) {
        Intent intent = new Intent(action).setType("image/*");
        // A single image shared with plain SEND goes into EXTRA_STREAM as one URI; every other
        // case sends a list.
        if (images.length == 1 && action.equals(Intent.ACTION_SEND)) {
            intent.putExtra(Intent.EXTRA_STREAM, images[0]);
        } else {
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(Arrays.asList(images)));
        }
        // setup runs create, start and resume, so the list is built before the controller is
        // returned.
        return Robolectric.buildActivity(MultipleFilesActivity.class, intent).setup();
    }

    MultipleFilesActivity start(Uri... images) {
        return launch(Intent.ACTION_SEND_MULTIPLE, images).get();
    }

    void set(String... keysAndValues) {
        SharedPreferences.Editor editor = prefs.edit();
        // Arguments alternate key and value; an odd count throws on the missing last value.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            editor.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        // commit writes synchronously, so a screen started right after reads these values.
        editor.commit();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A new view of list row i, made by the screen's adapter. */
    static View row(MultipleFilesActivity a, int i) {
        ListView list = a.findViewById(R.id.listView1);
        // A null convertView makes the adapter inflate a fresh row, so its texts show the options
        // as they are now rather than a stale view.
        return list.getAdapter().getView(i, null, list);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static AlertDialog tap(MultipleFilesActivity a, int i) {
        row(a, i).performClick();
        // Lets the row's dialog show before it is fetched as the latest dialog.
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void choose(MultipleFilesActivity a, int i, int item) {
        // item is the position in the dialog's list, clicked as a user would.
        shadowOf(tap(a, i)).clickOnItem(item);
        idle();
    }

    static ResizeOptions options(MultipleFilesActivity a) {
        // The options live in the screen's state, shared by the list rows and the processing job.
        return (ResizeOptions) a.state.optionsHolder.value;
    }

    static void process(MultipleFilesActivity a) throws InterruptedException {
        a.findViewById(R.id.buttonProcess).performClick();
        waitForResults(a);
    }

    static void waitForResults(MultipleFilesActivity a) throws InterruptedException {
        // Polls up to 500 times, 10 ms apart, for about five seconds, running main-looper tasks
        // each round so that updates posted by the job are delivered.
        for (int i = 0; i < 500 && a.state.mode != 2; i++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals(2, a.state.mode);
    }

    static int[] size(File file) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        // With inJustDecodeBounds only the header is read: the size arrives in outWidth and
        // outHeight and no bitmap is made.
        BitmapFactory.decodeFile(file.getPath(), o);
        return new int[]{o.outWidth, o.outHeight};
    }

    static String result(MultipleFilesActivity a) {
        return text(a.getWindow().getDecorView(), R.id.textSelectedFilesNo2);
    }

    @Test
    public void listShowsTheSharedFilesAndTheSavedSettings() throws Exception {
        set("m_longerSideSize", "-25", "m_quality", "80", "m_sharpen", "2", "m_fileFormat", "1", "m_dontScaleUp", "0",
                "m_copyExif", "1", "m_crop", "ratio:16,9,c", "m_cropEnabled", "1");
        // Two shared images make "Selected files: 2"; the saved settings were written just before.
        MultipleFilesActivity a = start(image("a.png", 8, 8, Bitmap.CompressFormat.PNG), image("b.jpg", 8, 8, Bitmap.CompressFormat.JPEG));
        assertEquals("Selected files: 2", text(a.getWindow().getDecorView(), R.id.textSelectedFilesNo));
        // The list holds eight setting rows whatever the file count: folder, size, quality,
        // sharpen, format, crop and two more checkbox rows.
        assertEquals(8, a.<ListView>findViewById(R.id.listView1).getAdapter().getCount());
        // With no folder saved, row 0 shows a Photo Resizer folder inside the public Pictures
        // directory.
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Photo Resizer").getPath(), text(row(a, 0), R.id.textView3));
        // A negative m_longerSideSize is read as a percentage, so -25 shows as 25%; sharpen 2
        // shows as Medium and format 1 as PNG.
        String[] values = {"25%", "80", "Medium", "PNG"};
        for (int i = 0; i < values.length; i++) {
            assertEquals(values[i], text(row(a, i + 1), R.id.textView3));
        }
        assertEquals("Ratio: 16:9, Centre", text(row(a, 5), R.id.textView2));
        // Rows 5 to 7 carry checkboxes, set from m_cropEnabled 1, m_dontScaleUp 0 and m_copyExif
        // 1.
        boolean[] checked = {true, false, true};
        for (int i = 0; i < checked.length; i++) {
            assertEquals(checked[i], ((CheckBox) row(a, i + 5).findViewById(R.id.checkBox1)).isChecked());
        }

        // A plain SEND with one stream also reaches the list, counted as one file.
        MultipleFilesActivity single = launch(Intent.ACTION_SEND, image("c.png", 8, 8, Bitmap.CompressFormat.PNG)).get();
        assertEquals("Selected files: 1", text(single.getWindow().getDecorView(), R.id.textSelectedFilesNo));
    }

    @Test
    public void eachRowChangesItsOptionRowAndSetting() throws Exception {
        MultipleFilesActivity a = start(image("a.png", 8, 8, Bitmap.CompressFormat.PNG));
        ResizeOptions o = options(a);
        // Item 1 of the size dialog gives half size, kept as -50 by the same negative-percentage
        // rule.
        choose(a, 1, 1);
        assertEquals(-50, o.maxSize);
        assertEquals("50%", text(row(a, 1), R.id.textView3));

        // Item 11 opens a second dialog for a custom size.
        choose(a, 1, 11);
        AlertDialog custom = ShadowAlertDialog.getLatestAlertDialog();
        EditText edit = custom.findViewById(R.id.editText);
        edit.setText("12a");
        custom.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A value that is not a number keeps the dialog open with an error line and leaves the
        // size unchanged.
        assertTrue(custom.isShowing());
        assertEquals("Invalid value: 12a", text(custom.getWindow().getDecorView(), R.id.textViewInfo));
        assertEquals(-50, o.maxSize);
        edit.setText("1000");
        custom.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(custom.isShowing());
        // A positive size is shown in pixels.
        assertEquals("1000 px", text(row(a, 1), R.id.textView3));

        choose(a, 2, 3);
        choose(a, 3, 3);
        choose(a, 4, 2);
        row(a, 6).performClick();
        row(a, 7).performClick();
        // After quality item 3, sharpen item 3 and format item 2, the options hold 85, level 3 and
        // format 2; the two checkbox rows flip onlyShrink to false and keepExif to true.
        assertEquals(Arrays.asList(1000, 85, 3, 2, false, true), Arrays.asList(o.maxSize, o.quality, o.sharpenLevel, o.outputFormat, o.onlyShrink, o.keepExif));
        assertEquals(Arrays.asList("85", "High", "JPEG"), Arrays.asList(text(row(a, 2), R.id.textView3), text(row(a, 3), R.id.textView3), text(row(a, 4), R.id.textView3)));
        String[] keys = {"m_longerSideSize", "m_quality", "m_sharpen", "m_fileFormat", "m_dontScaleUp", "m_copyExif"};
        // Each setting is saved as a string, with booleans as "0" or "1".
        String[] saved = {"1000", "85", "3", "2", "0", "1"};
        for (int i = 0; i < keys.length; i++) {
            assertEquals(keys[i], saved[i], prefs.getString(keys[i], null));
        }

        // Row 0 opens the directory chooser for a result, as the settings screen does.
        row(a, 0).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult chooser = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(DirectoryChooserActivity.class.getName(), chooser.intent.getComponent().getClassName());
        assertEquals(2211, chooser.requestCode);
        File folder = new File(storage, "out");
        folder.mkdirs();
        // The reported folder goes into the options, row 0 and m_desc_folder.
        shadowOf(a).receiveResult(chooser.intent, 1, new Intent().putExtra("selected_dir", folder.getPath()));
        assertEquals(folder, o.outputDir);
        assertEquals(folder.getPath(), text(row(a, 0), R.id.textView3));
        assertEquals(folder.getPath(), prefs.getString("m_desc_folder", null));
    }

    /** Fills the fields of the crop dialog's current tab and presses OK. */
    static AlertDialog crop(MultipleFilesActivity a, int tab, int position, int[] fieldIds, String... values) {
        // Row 5 opens the crop dialog; its tabs 0, 1 and 2 hold the pixel, margin and ratio
        // panels.
        AlertDialog dialog = tap(a, 5);
        dialog.<TabHost>findViewById(R.id.tabHost1).setCurrentTab(tab);
        View panel = dialog.findViewById(new int[]{R.id.custom_multi_crop_px, R.id.custom_multi_crop_off, R.id.custom_multi_crop_ratio}[tab]);
        for (int i = 0; i < values.length; i++) {
            ((EditText) panel.findViewById(fieldIds[i])).setText(values[i]);
        }
        // When the panel has no such spinner, findViewById gives null and the position is skipped.
        Spinner spinner = panel.findViewById(tab == 0 ? R.id.spinnerPosPx : R.id.spinnerPosRatio);
        if (spinner != null) {
            spinner.setSelection(position);
            // The spinner selection is delivered through the looper, so it is run before OK is
            // pressed.
            idle();
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return dialog;
    }

    @Test
    public void cropDialogMakesSavesAndRestoresTheCrop() throws Exception {
        Uri picture = image("a.png", 8, 8, Bitmap.CompressFormat.PNG);
        MultipleFilesActivity a = start(picture);
        int[] px = {R.id.editCropPxX, R.id.editCropPxY, R.id.editCropPxW, R.id.editCropPxH};
        // A width of 0 is rejected: the dialog stays open with the error and no crop is made.
        AlertDialog invalid = crop(a, 0, 0, px, "1", "2", "0", "10");
        assertTrue(invalid.isShowing());
        assertEquals("Invalid value: 0", text(invalid.findViewById(R.id.custom_multi_crop_px), R.id.textViewInfo));
        assertNull(options(a).cropper);
        EditText ratioWidth = invalid.findViewById(R.id.editW);
        ratioWidth.getText().replace(0, 1, "0"); // typed over: below the ratio fields' minimum of 1
        assertEquals("1", ratioWidth.getText().toString());
        invalid.dismiss();

        // Each crop is saved as a label such as px:x,y,w,h,position and shown as readable text;
        // spinner index 3 gives br and index 1 gives tl.
        String[][] crops = {
                {"px:1,2,20,10,br", "px: 20×10, From bottom right (1, 2)"},
                {"margins:3,0,5,0", "Margins: 3, 0, 5, 0"},
                {"ratio:4,3,tl", "Ratio: 4:3, Top or left"}};
        int[][] fields = {px, {R.id.editTextLeft, R.id.editTextRight, R.id.editTextTop, R.id.editTextBottom}, {R.id.editW, R.id.editH}};
        String[][] values = {{"1", "2", "20", "10"}, {"3", "0", "5", "0"}, {"4", "3"}};
        // The margin tab's 0 is never used, since its panel has no spinner.
        int[] positions = {3, 0, 1};
        for (int tab = 0; tab < 3; tab++) {
            // OK with valid values closes the dialog and saves the crop at once.
            assertFalse(crop(a, tab, positions[tab], fields[tab], values[tab]).isShowing());
            assertEquals(crops[tab][0], prefs.getString("m_crop", null));
            assertEquals(crops[tab][1], text(row(a, 5), R.id.textView2));
            // A new screen on the same image rebuilds the crop from the saved label and shows the
            // same text.
            MultipleFilesActivity next = start(picture);
            assertEquals(crops[tab][0], options(next).cropper.label());
            assertEquals(crops[tab][1], text(row(next, 5), R.id.textView2));
        }

        // the checkbox turns the crop off and on again
        CheckBox box = row(a, 5).findViewById(R.id.checkBox1);
        assertTrue(box.isChecked());
        // The checkbox only switches the crop off and on; the saved crop itself stays.
        box.performClick();
        assertEquals("0", prefs.getString("m_cropEnabled", null));
        assertFalse(options(a).cropEnabled);
        box.performClick();
        assertTrue(options(a).cropEnabled);

        // The dialog's neutral button clears the crop: no cropper, an empty m_crop and crop turned
        // off.
        tap(a, 5).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        assertNull(options(a).cropper);
        assertEquals("", prefs.getString("m_crop", null));
        assertEquals("0", prefs.getString("m_cropEnabled", null));
        // with no crop, the checkbox opens the dialog
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        // With no crop set, ticking the box opens a new crop dialog.
        row(a, 5).findViewById(R.id.checkBox1).performClick();
        idle();
        assertNotSame(before, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void processResizesTurnsNamesAndSavesEachImage() throws Exception {
        File out = new File(storage, "out");
        out.mkdirs();
        File taken = new File(out, "a_001.jpg");
        // An empty a_001.jpg already in the output folder makes the first output take another
        // name.
        new FileOutputStream(taken).close();
        Uri a = image("a.jpg", 64, 48, Bitmap.CompressFormat.JPEG);
        ExifInterface exif = new ExifInterface(a.getPath());
        // Orientation 6 means a 90-degree turn, so the 64×48 picture saves upright as 24×32 once
        // its longer side is 32.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
        exif.setAttribute(ExifInterface.TAG_MAKE, "TestCam");
        exif.saveAttributes();
        Uri b = image("b.png", 48, 64, Bitmap.CompressFormat.PNG);
        Uri c = image("c.jpg", 40, 40, Bitmap.CompressFormat.PNG); // PNG data: for the platform decoder only
        File bad = new File(storage, "d.jpg");
        try (FileOutputStream o = new FileOutputStream(bad)) {
            o.write("no image".getBytes());
        }
        ShadowBitmapFactory.setAllowInvalidImageData(false); // as on Android: no bitmap from no image
        set("m_desc_folder", out.getPath(), "m_longerSideSize", "32", "m_filenamePattern", "#filename#_#nnn#",
                "m_copyExif", "1", "m_sharpen", "1");
        // Output goes to out with longer side 32, names from the pattern with the source name and
        // a three-digit running number, EXIF copied and sharpening on.
        MultipleFilesActivity activity = start(a, b, c, Uri.fromFile(bad));
        process(activity);

        // The existing file is left empty and untouched; the new output gets "(1)" appended.
        assertEquals(0, taken.length());
        File[] saved = {new File(out, "a_001(1).jpg"), new File(out, "b_002.png"), new File(out, "c_003.jpg")};
        // 48×64 becomes 24×32 and 40×40 becomes 32×32: the longer side is scaled to 32 and the
        // ratio kept.
        int[][] sizes = {{24, 32}, {24, 32}, {32, 32}};
        // before sums all four sources, the bad file included; after sums the three outputs.
        long before = 0, after = 0;
        for (int i = 0; i < saved.length; i++) {
            assertArrayEquals(saved[i].getName(), sizes[i], size(saved[i]));
            after += saved[i].length();
        }
        for (Uri source : new Uri[]{a, b, c, Uri.fromFile(bad)}) {
            before += new File(source.getPath()).length();
        }
        // Exactly four files: the empty one plus three outputs, since the bad file yields nothing.
        assertEquals(Arrays.toString(out.list()), 4, out.list().length);
        assertEquals("TestCam", new ExifInterface(saved[0].getPath()).getAttribute(ExifInterface.TAG_MAKE));
        ProcessResult failed = (ProcessResult) activity.state.failures.get(0);
        // One failure is kept, for the file that is not an image, with its path and message.
        assertEquals(Arrays.asList(1, bad.getPath(), "can't load file"), Arrays.asList(activity.state.failures.size(), failed.path, failed.message));
        // Sizes are shown in whole kB by integer division, so 5000 bytes show as 4kB.
        assertEquals("Processed files: 3\nTotal orginal size: " + before / 1024 + "kB\nTotal reduced size: " + after / 1024 + "kB", result(activity));
    }

    @Test
    public void resultScreenSharesDeletesAndExits() throws Exception {
        File out = new File(storage, "out/big.png");
        out.getParentFile().mkdirs();
        set("m_crop", "px:0,0,30,30,c", "m_cropEnabled", "1", "m_desc_folder", out.getParent());
        MultipleFilesActivity a = start(image("big.png", 40, 40, Bitmap.CompressFormat.PNG), image("small.png", 20, 20, Bitmap.CompressFormat.PNG));
        process(a);
        // Results are kept as content URIs, not file paths.
        assertEquals("content", ((Uri) a.state.resultUris.get(0)).getScheme());
        // The first output keeps the source name big.png.
        assertArrayEquals(new int[]{30, 30}, size(out));
        assertTrue(result(a).startsWith("Processed files: 1\n"));
        assertTrue(result(a).endsWith("\n\n1 files were too small after cropping. \n"));

        a.findViewById(R.id.buttonShare).performClick();
        // Share starts a chooser whose inner intent carries every result URI.
        Intent share = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertEquals(a.state.resultUris, share.getParcelableArrayListExtra(Intent.EXTRA_STREAM));

        // Back returns from the results to the list (mode 1) with the same two files.
        a.onBackPressed();
        assertEquals(1, a.state.mode);
        assertEquals("Selected files: 2", text(a.getWindow().getDecorView(), R.id.textSelectedFilesNo));

        process(a);
        // A second run writes big(1).png beside the first output.
        File second = new File(out.getParent(), "big(1).png");
        assertTrue(second.exists());
        // Delete asks for confirmation; after OK only this run's output is removed, the earlier
        // big.png stays and the screen returns to the list.
        a.findViewById(R.id.deleteButton).performClick();
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(second.exists());
        assertTrue(out.exists());
        assertEquals("1 files deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(1, a.state.mode);
        assertTrue(a.findViewById(R.id.listView1) != null);

        process(a);
        // Exit from the results finishes the screen.
        a.findViewById(R.id.buttonExit).performClick();
        assertTrue(a.isFinishing());
    }

    /** Serves its file only once the test opens the gate: keeps a job running while the screen turns. */
    public static class GateProvider extends ContentProvider {
        /**
         * One count: a single countDown by the test releases every waiting and later openFile
         * call.
         */
        static final CountDownLatch gate = new CountDownLatch(1);
        /**
         * Every descriptor handed out is kept, so the test can check afterwards that each was
         * closed.
         */
        static final ArrayList<ParcelFileDescriptor> opened = new ArrayList<>();
        /**
         * Set by the test before the provider is registered.
         */
        static File file;

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            try {
                // Blocks the caller until the test opens the gate, so the job waits here while the
                // screen is rebuilt.
                gate.await();
            } catch (InterruptedException e) {
                // An interrupt is reported as a missing file, so the caller sees a failed load.
                throw new java.io.FileNotFoundException();
            }
            ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            opened.add(descriptor);
            return descriptor;
        }

        /**
         * Only openFile and getType serve the test; the other operations are stubs.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void turningTheDeviceKeepsTheBatch() throws Exception {
        // The gated image is 30×30 and fits a 25×25 crop; h.png, at 20×20, is too small for it.
        GateProvider.file = new File(image("g.png", 30, 30, Bitmap.CompressFormat.PNG).getPath());
        Robolectric.setupContentProvider(GateProvider.class, "test.gate");
        set("m_crop", "px:0,0,25,25,tl", "m_cropEnabled", "1");
        ActivityController<MultipleFilesActivity> controller = launch(Intent.ACTION_SEND_MULTIPLE,
                Uri.parse("content://test.gate/g.png"), image("h.png", 20, 20, Bitmap.CompressFormat.PNG));
        MultipleFilesActivity first = controller.get();
        first.findViewById(R.id.buttonProcess).performClick();
        // Waits up to about five seconds for the job to start; it then sits on the gate at its
        // first file.
        for (int i = 0; i < 500 && (first.state.job == null || !first.state.job.running); i++) {
            Thread.sleep(10);
            idle();
        }
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        // The progress text shows the file being worked on and the total count.
        assertEquals("processing 1/2", shadowOf(progress).getMessage().toString());

        // during the job
        MultipleFilesActivity second = controller.recreate().get();
        // The rebuilt screen is a new activity but gets the same state object, so the running job
        // is kept.
        assertNotSame(first, second);
        assertSame(first.state, second.state);
        // A new progress dialog is shown for the new activity.
        assertNotSame(progress, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Opening the gate lets the job read the file and finish; its results reach the second
        // screen.
        GateProvider.gate.countDown();
        waitForResults(second);
        String shown = result(second);
        assertTrue(shown.startsWith("Processed files: 1\n"));
        assertTrue(shown.endsWith("\n\n1 files were too small after cropping. \n"));
        // Every descriptor the provider opened must have been closed by the job.
        for (ParcelFileDescriptor descriptor : GateProvider.opened) {
            assertFalse(descriptor.getFileDescriptor().valid()); // each one closed
        }

        // after the job
        MultipleFilesActivity third = controller.recreate().get();
        // After the job, a rebuild makes a new state, yet the same result text is shown again.
        assertNotSame(second.state, third.state);
        assertEquals(shown, result(third));
        // Back still returns to the list of both files.
        third.onBackPressed();
        assertEquals("Selected files: 2", text(third.getWindow().getDecorView(), R.id.textSelectedFilesNo));
    }
}
