/*
 * Checks ILvImage under Robolectric. Each test either writes one fixed 48x32 picture to the cache
 * folder as PNG or JPEG and decodes it through ImageSource.resolve and loadFromUri, or wraps the
 * Bitmap directly. The result is copied back with writeToBitmap, and its size and chosen pixels
 * are compared: exactly on lossless paths and through assertNear for JPEG. The last test uses a
 * DelayedAction's handles list as a pool, which release fills and the pooled calls drain.
 */
package com.pelnolin.imagelib.java;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import actions.DelayedAction;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import files.ImageSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedList;

/** The native image library through ILvImage, called the way the editor and the batch job call it. */
@RunWith(RobolectricTestRunner.class)
public class ILvImageTest {
    /**
     * GREEN has alpha 0x80, so exact matches on it show that alpha survives decoding, scaling,
     * rotation and PNG output.
     */
    static final int RED = Color.RED, BLUE = Color.BLUE, GREEN = 0x8000FF00;

    final Context context = RuntimeEnvironment.getApplication();
    final ContentResolver resolver = context.getContentResolver();

    /** 48x32 red, a 16x16 blue block at the top left and a half transparent green bottom-right pixel. */
    static Bitmap picture() {
        // The corners read BLUE, RED, RED, GREEN in top-left, top-right, bottom-left, bottom-right
        // order, the reference that every corners array is compared against.
        Bitmap b = Bitmap.createBitmap(48, 32, Bitmap.Config.ARGB_8888);
        b.eraseColor(RED);
        for (int y = 0; y < 16; y++)
            for (int x = 0; x < 16; x++)
                b.setPixel(x, y, BLUE);
        b.setPixel(47, 31, GREEN);
        return b;
    }

    File write(String name, Bitmap.CompressFormat format) throws IOException {
        File file = new File(context.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture().compress(format, 100, out);
        }
        return file;
    }

    ImageSource info(File file) {
        return ImageSource.resolve(resolver, context.getCacheDir(), Uri.fromFile(file), null);
    }

    ILvImage load(File file, int sampleFactor) {
        return ILvImage.loadFromUri(resolver, info(file), sampleFactor);
    }

    static Bitmap pixels(ILvImage image) {
        Bitmap b = Bitmap.createBitmap(image.width(), image.height(), Bitmap.Config.ARGB_8888);
        image.writeToBitmap(b);
        return b;
    }

    /** Top-left, top-right, bottom-left and bottom-right pixels. */
    static int[] corners(ILvImage image) {
        Bitmap b = pixels(image);
        int w = b.getWidth() - 1, h = b.getHeight() - 1;
        return new int[] {b.getPixel(0, 0), b.getPixel(w, 0), b.getPixel(0, h), b.getPixel(w, h)};
    }

    /**
     * Each 8-bit channel, from shift 0 (blue) to 24 (alpha), may differ by up to 24: expecting
     * 0xFFFF0000, 0xFFF00A05 passes (red off by 15) and 0xFFE00000 fails (red off by 31).
     */
    static void assertNear(int expected, int actual) {
        for (int shift = 0; shift < 32; shift += 8)
            assertTrue(Integer.toHexString(actual) + " is not near " + Integer.toHexString(expected),
                    Math.abs((expected >>> shift & 255) - (actual >>> shift & 255)) <= 24);
    }

    static void assertSize(int w, int h, ILvImage image) {
        assertEquals(w + "x" + h, image.width() + "x" + image.height());
    }

    @Test
    public void decodesPngAndJpegAtFullSizeAndBySampleFactor() throws IOException {
        ILvImage png = load(write("p.png", Bitmap.CompressFormat.PNG), 1);
        assertSize(48, 32, png);
        assertArrayEquals(new int[] {BLUE, RED, RED, GREEN}, corners(png));
        ILvImage halfPng = load(write("p.PNG", Bitmap.CompressFormat.PNG), 2);
        assertSize(24, 16, halfPng);
        // (7,7) comes from source pixels 14-15 on each axis, still inside the 16x16 blue block, so
        // it stays exact.
        assertEquals(BLUE, pixels(halfPng).getPixel(7, 7));

        File jpegFile = write("j.jpg", Bitmap.CompressFormat.JPEG);
        ILvImage jpeg = load(jpegFile, 0);
        assertSize(48, 32, jpeg);
        assertNear(BLUE, pixels(jpeg).getPixel(4, 4));
        assertNear(RED, pixels(jpeg).getPixel(40, 24));
        // Factor 2 gives 24x16; for factor 3 the next check expects 48/3 = 16 and 32/3 ≈ 10.7
        // rounded up to 11.
        ILvImage half = load(jpegFile, 2);
        assertSize(24, 16, half);
        assertNear(BLUE, pixels(half).getPixel(2, 2));
        assertNear(RED, pixels(half).getPixel(20, 12));
        // libjpeg scales to 1/2, the box filter does the rest (sizes round up)
        assertSize(16, 11, load(jpegFile, 3));
    }

    @Test
    public void fileThatIsNoImageGivesNullAndClosesItsDescriptor() throws IOException {
        File fds = new File("/proc/self/fd");
        int open = -1;
        for (String name : new String[] {"notes.jpg", "notes.png", "notes.jpg", "notes.png"}) {
            File file = new File(context.getCacheDir(), name);
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write("no picture here".getBytes());
            }
            assertNull(load(file, 1));
            // /proc/self/fd has one entry per open descriptor; counting only after the first load
            // leaves out anything a decoder opens once and keeps, so the three later loads must
            // not change the count.
            if (open < 0)
                open = fds.list().length;
        }
        // the native decoders own the detached descriptors and close them
        assertEquals(open, fds.list().length);
    }

    @Test
    public void scalesDownUpAndIntoBitmap() {
        ILvImage image = new ILvImage(picture());
        // The last argument is where the last test passes its DelayedAction pool; null is given
        // here.
        ILvImage down = image.scaleDown(24, 16, null);
        assertSize(24, 16, down);
        assertEquals(BLUE, pixels(down).getPixel(7, 7));
        // (20,2) averages source pixels 40-41 by 4-5, all red. The box at (23,15) checked next
        // covers 46-47 by 30-31, and 0xDFBF4000 is the plain per-channel mean rounded to nearest:
        // alpha (3·255+128)/4 = 223.25 → 0xDF, red 765/4 = 191.25 → 0xBF, green 255/4 = 63.75 →
        // 0x40, blue 0.
        assertEquals(RED, pixels(down).getPixel(20, 2));
        // the bottom-right box mixes three red pixels with the green one
        assertEquals(0xDFBF4000, pixels(down).getPixel(23, 15));

        ILvImage up = image.scaleWithOptions(96, 64, 1, null);
        assertSize(96, 64, up);
        assertArrayEquals(new int[] {BLUE, RED, RED, GREEN}, corners(up));
        assertEquals(RED, pixels(up).getPixel(60, 40));

        Bitmap preview = Bitmap.createBitmap(24, 16, Bitmap.Config.ARGB_8888);
        image.scaleIntoBitmap(24, 16, preview);
        assertEquals(BLUE, preview.getPixel(0, 0));
        assertEquals(RED, preview.getPixel(23, 0));
    }

    @Test
    public void rotatesFlipsAndCrops() {
        ILvImage image = new ILvImage(picture());
        // Clockwise: blue moves from the top-left to the top-right corner and the size turns to
        // 32x48.
        ILvImage r90 = image.rotated90(null);
        assertSize(32, 48, r90);
        assertArrayEquals(new int[] {RED, BLUE, GREEN, RED}, corners(r90));
        assertArrayEquals(new int[] {GREEN, RED, RED, BLUE}, corners(image.rotated180(null)));
        ILvImage r270 = image.rotated270(null);
        assertSize(32, 48, r270);
        assertArrayEquals(new int[] {RED, GREEN, BLUE, RED}, corners(r270));

        // The flips change the image they are called on, so they run on a clone; the last check of
        // this group shows the original unchanged.
        ILvImage flipped = (ILvImage) image.clone();
        flipped.flipHorizontal();
        assertArrayEquals(new int[] {RED, BLUE, GREEN, RED}, corners(flipped));
        flipped.flipVertical();
        assertArrayEquals(new int[] {GREEN, RED, RED, BLUE}, corners(flipped));
        assertArrayEquals(new int[] {BLUE, RED, RED, GREEN}, corners(image));

        // The arguments are x, y, width and height: 8+40 = 48 and 8+24 = 32, so the crop keeps the
        // right and bottom edges. Its (7,7) and (8,7) map to source (15,15), the last blue pixel,
        // and (16,15), the first red one.
        ILvImage crop = image.cropRegion(8, 8, 40, 24);
        assertSize(40, 24, crop);
        assertArrayEquals(new int[] {BLUE, RED, RED, GREEN}, corners(crop));
        assertEquals(BLUE, pixels(crop).getPixel(7, 7));
        assertEquals(RED, pixels(crop).getPixel(8, 7));
    }

    @Test
    public void sharpenSteepensAnEdgeByStrength() {
        // Grey 100 in columns 0-19 and grey 150 in columns 20-39 make one edge. Sharpening must
        // overshoot it on both sides, further for the larger second argument, while pixels far
        // from it keep their exact values.
        Bitmap b = Bitmap.createBitmap(40, 8, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.rgb(100, 100, 100));
        for (int y = 0; y < 8; y++)
            for (int x = 20; x < 40; x++)
                b.setPixel(x, y, Color.rgb(150, 150, 150));
        ILvImage low = new ILvImage(b), high = new ILvImage(b);
        low.sharpen(4, 40);
        high.sharpen(4, 140);
        Bitmap l = pixels(low), h = pixels(high);
        assertTrue(Color.red(h.getPixel(19, 3)) < Color.red(l.getPixel(19, 3)));
        assertTrue(Color.red(l.getPixel(19, 3)) < 100);
        assertTrue(Color.red(h.getPixel(20, 3)) > Color.red(l.getPixel(20, 3)));
        assertTrue(Color.red(l.getPixel(20, 3)) > 150);
        // away from the edge nothing changes
        assertEquals(Color.rgb(100, 100, 100), h.getPixel(5, 3));
        assertEquals(Color.rgb(150, 150, 150), h.getPixel(34, 3));
    }

    @Test
    public void savesJpegAndPngThatDecodeAgain() throws IOException {
        ILvImage image = new ILvImage(picture());
        File jpeg = new File(context.getCacheDir(), "out.jpg"), png = new File(context.getCacheDir(), "out.png");
        int mode = ParcelFileDescriptor.MODE_WRITE_ONLY | ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_TRUNCATE;
        // getFd leaves the descriptor owned by the ParcelFileDescriptor, which closes it when the
        // try block ends.
        try (ParcelFileDescriptor pfd = ParcelFileDescriptor.open(jpeg, mode)) {
            assertTrue(image.saveAsJpeg(pfd.getFd(), 95));
        }
        try (ParcelFileDescriptor pfd = ParcelFileDescriptor.open(png, mode)) {
            assertTrue(image.saveAsPng(pfd.getFd()));
        }
        Bitmap fromJpeg = BitmapFactory.decodeFile(jpeg.getPath());
        assertEquals(48, fromJpeg.getWidth());
        assertEquals(32, fromJpeg.getHeight());
        assertNear(BLUE, fromJpeg.getPixel(4, 4));
        assertNear(RED, fromJpeg.getPixel(40, 24));
        Bitmap fromPng = BitmapFactory.decodeFile(png.getPath());
        assertEquals(BLUE, fromPng.getPixel(0, 0));
        assertEquals(RED, fromPng.getPixel(47, 0));
        assertEquals(GREEN, fromPng.getPixel(47, 31));
    }

    @Test
    public void releasedHandlesArePooledAndReused() throws IOException {
        DelayedAction action = new DelayedAction(17, false);
        action.handles = new LinkedList<>();
        LinkedList handles = (LinkedList) action.handles;

        ILvImage first = new ILvImage(picture());
        long handle = first.nativeHandle;
        // Release zeroes nativeHandle and puts the handle at the head of the pool instead of
        // freeing it.
        first.release(action);
        assertEquals(0, first.nativeHandle);
        assertEquals(handle, handles.getFirst());

        // same size: the pooled image becomes the decoded one
        ILvImage decoded = ILvImage.loadFromUriPooled(resolver, info(write("pool.png", Bitmap.CompressFormat.PNG)), 1, action);
        assertEquals(handle, decoded.nativeHandle);
        assertTrue(handles.isEmpty());
        assertArrayEquals(new int[] {BLUE, RED, RED, GREEN}, corners(decoded));

        // a smaller pooled image grows to hold the result
        ILvImage small = decoded.cropRegion(0, 0, 4, 4);
        long smallHandle = small.nativeHandle;
        small.release(action);
        ILvImage up = decoded.scaleWithOptions(96, 64, 1, action);
        assertEquals(smallHandle, up.nativeHandle);
        assertTrue(ILvImage.getPixelsBufferSize(up.nativeHandle) >= 96 * 64 * 4);
        assertArrayEquals(new int[] {BLUE, RED, RED, GREEN}, corners(up));

        // with an empty pool a new image is made
        ILvImage rotated = decoded.rotated90(action);
        // The pool is empty again and decoded still holds the first handle, so rotated90 must
        // allocate a fresh one.
        assertNotEquals(handle, rotated.nativeHandle);
        assertArrayEquals(new int[] {RED, BLUE, GREEN, RED}, corners(rotated));
    }
}
