/*
 * Wraps a native image that is reached only through a long handle. It loads images from content
 * URIs: names ending in "png" or "PNG" go to the PNG decoder and all others to the JPEG decoder.
 * It transforms them by rotating, scaling, cropping, flipping and sharpening, saves them to file
 * descriptors and copies them into Android Bitmaps, all through JNI calls. Methods that produce a
 * new image wrap a fresh native handle, and each of those handles must be released on its own. An
 * optional DelayedAction supplies a workspace pointer to native code, and 0 is passed when it is
 * null. release either frees the handle or pushes it onto the DelayedAction's handle list.
 */
package com.pelnolin.imagelib.java;

import actions.DelayedAction;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.os.ParcelFileDescriptor;

import files.ImageSource;

import java.io.IOException;
import java.util.LinkedList;

public class ILvImage {
    /**
     * A value of 0 means no native image. Every instance method passes this value straight to
     * native code, so calls made after release pass 0.
     */
    public long nativeHandle = 0;

    public ILvImage(Bitmap nativeBitmap) {
        nativeHandle = init(nativeBitmap);
    }

    public ILvImage(long nativeHandle){
        this.nativeHandle = nativeHandle;
    }

    static {
        // Runs once, when the class is initialized, so the library is loaded before any native
        // method here can be called.
        System.loadLibrary("imagelib-jni_114");
    }

    static public ILvImage loadFromUri(ContentResolver cr, ImageSource source, int sampleFactor) {
        String path = source.name;
        // Takes the text after the last dot, for example "photo.PNG" gives "PNG". With no dot,
        // lastIndexOf returns -1 and the whole name is used.
        String ext = path.substring(path.lastIndexOf(".") + 1);
        long ptr = 0;
        try {
            // A missing file throws FileNotFoundException, which is an IOException, so it is
            // caught below and the method returns null.
            ParcelFileDescriptor p = cr.openFileDescriptor(source.uri, "r");
            // The match is exact and case-sensitive: "png" or "PNG" selects PNG, while "Png",
            // "jpg" or anything else goes to the JPEG decoder.
            if (ext.equals("png") || ext.equals("PNG"))
                ptr = initFromPngFileFd(p.detachFd(), sampleFactor);
            else
                ptr = initFromJpegFileFd(p.detachFd(), sampleFactor);
            // detachFd has already handed the raw descriptor to native code, so closing the
            // ParcelFileDescriptor does not close that descriptor.
            p.close();
            // The native loaders return 0 on failure, and that becomes a null image.
            if (ptr != 0L)
                return new ILvImage(ptr);
            else
                return null;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Works like loadFromUri but decodes with the DelayedAction's workspace. Here delayedAction
     * must not be null, unlike in the rotation and scaling methods.
     */
    static public ILvImage loadFromUriPooled(ContentResolver cr, ImageSource source, int sampleFactor, DelayedAction delayedAction) {
        try {
            ParcelFileDescriptor p = cr.openFileDescriptor(source.uri, "r");
            // The descriptor is detached before decoding, so native code owns it from this point.
            int fd = p.detachFd();

            String path = source.name;
            String ext = path.substring(path.lastIndexOf(".") + 1);
            long ptr = 0;
            if (ext.equals("png") || ext.equals("PNG"))
                ptr = initFromPngFileFd2(fd, sampleFactor, delayedAction.workspace());
            else
                ptr = initFromJpegFile2Fd(fd, sampleFactor, delayedAction.workspace());

            ILvImage returnImage = null;

            if(0L != ptr)
                returnImage = new ILvImage(ptr);


            p.close();

            return returnImage;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }


    public final void writeToBitmap(Bitmap bitmap) {
        // Native code copies this image's pixels into the given Bitmap.
        copyToBitmap(bitmap, nativeHandle);
    }

    @Override
    public final Object clone() {
        // Wraps a new native copy, so the clone and the original each need their own release.
        return new ILvImage(clone(nativeHandle));
    }

    @Override
    public final void finalize() throws Throwable {
        // Passes no pool, so a handle that is still non-zero is freed rather than pooled.
        release(null);
        super.finalize();
    }

    public final int formatCode() {
        return getFormat(nativeHandle);
    }

    public final int height() {
        return getHeight(nativeHandle);
    }

    public final int width() {
        return getWidth(nativeHandle);
    }

    public final void flipHorizontal() {
        horzFlip(nativeHandle);
    }

    public final ILvImage rotated180(DelayedAction delayedAction) {
        // Stays 0 when no DelayedAction is given, and native code then gets no workspace; the same
        // pattern is used in rotated270 and rotated90.
        long wspce = 0;
        if(null != delayedAction)
            wspce = delayedAction.workspace();
        // The result has its own handle, and this image keeps its handle unchanged.
        ILvImage returnImage = new ILvImage(rotate180(nativeHandle, wspce));
        return returnImage;
    }

    public final ILvImage rotated270(DelayedAction delayedAction) {
        long wspce = 0;
        if(null != delayedAction)
            wspce = delayedAction.workspace();
        ILvImage imageResultHandle = new ILvImage(rotate270(nativeHandle, wspce));
        return imageResultHandle;
    }

    public final ILvImage rotated90(DelayedAction delayedAction) {
        long wspce = 0;
        if(null != delayedAction)
            wspce = delayedAction.workspace();
        ILvImage imageResultHandle = new ILvImage(rotate90(nativeHandle, wspce));
        return imageResultHandle;
    }

    public final boolean saveAsJpeg(int fd, int quality) {
        // Native code returns 0 on success. The subsampling index is always 0 here.
        return 0 == saveToJpegFd(nativeHandle, fd, quality, 0);
    }

    public final boolean saveAsPng(int fd) {
        return 0 == saveToPngFd(nativeHandle, fd);
    }

    public final void scaleIntoBitmap(int dstWidth, int dstHeight, Bitmap dstBitmap) {
        // Scales the whole image into dstBitmap, placed at its top-left corner (0, 0).
        scaleToBitmap(dstBitmap, nativeHandle, 0, 0, dstWidth, dstHeight);
    }

    public final void release(DelayedAction delayedAction) {
        // With a pool, the handle is pushed to the front of delayedAction.handles and the field is
        // zeroed, so the free below is skipped.
        if(null != delayedAction){
            // hand the native memory back to the pool instead of freeing it
            long handle = nativeHandle;
            LinkedList pool = (LinkedList) delayedAction.handles;
            pool.addFirst(handle);
            nativeHandle = 0;
            //DBG
            Integer cnt = pool.size();
            System.out.println("ILvImageMemHelper cnt = " + cnt);
        }

        // Without a pool, the memory is freed once and the field is zeroed, so a second release
        // does nothing.
        if (0 != nativeHandle) {
            free(nativeHandle);
            nativeHandle = 0;
        }
    }

    public final void sharpen(int radius, int strength) {
        sharpen2(nativeHandle, radius, strength);
    }

    public final ILvImage cropRegion(int x, int y, int width, int height) {
        return new ILvImage(crop(nativeHandle, x, y, width, height));
    }

    public final ILvImage scaleDown(int dstWidth, int dstHeight, DelayedAction delayedAction) {
        // The workspace is 0 when delayedAction is null.
        return new ILvImage(createScaledDownImageBox(nativeHandle, dstWidth, dstHeight, (null == delayedAction) ? 0 : delayedAction.workspace()));
    }

    public final ILvImage scaleTimed(int dstWidth, int dstHeight, int filterType) {
        long startTime = System.currentTimeMillis();
        // Delegates with no pool. scaleWithOptions prints its own timing too, so each call here
        // prints two timing lines.
        ILvImage scaledImage = scaleWithOptions(dstWidth, dstHeight, filterType, null);
        long endTime = System.currentTimeMillis();
        long deltaTime = endTime - startTime;
        System.out.println("createScaledImage" + deltaTime);
        return scaledImage;
    }

    final public ILvImage scaleWithOptions(int dstWidth, int dstHeight, int filterType, DelayedAction delayedAction) {
        long startTime = System.currentTimeMillis();
        // The source rectangle is the full image, from (0, 0) to its current width and height.
        ILvImage scaledImage = new ILvImage(createScaledImage(nativeHandle, 0, 0, getWidth(nativeHandle), getHeight(nativeHandle), dstWidth, dstHeight, filterType, (null == delayedAction) ? 0 : delayedAction.workspace()));

        long endTime = System.currentTimeMillis();
        long deltaTime = endTime - startTime;
        System.out.println("createScaledImage" + deltaTime);
        return scaledImage;
    }

    public final void flipVertical() {
        vertFlip(nativeHandle);
    }

    private static native long init(Object srcBitmap);

    private static native long clone(long nativeHandle);
    private static native void copyToBitmap(Object dstBitmap, long nativeHandle);
    public static native long free(long nativeHandle);
    private static native int getFormat(long nativeHandle);
    private static native int getHeight(long nativeHandle);
    private static native int getWidth(long nativeHandle);
    private static native void horzFlip(long nativeHandle);
    private static native long rotate180(long nativeHandle, long workSpacePtr);
    private static native long rotate270(long nativeHandle, long workSpacePtr);
    private static native long rotate90(long nativeHandle, long workSpacePtr);
    private static native int saveToJpegFd(long nativeHandle, int fd, int quality, int subsamplingIndex);
    private static native int saveToPngFd(long nativeHandle, int fd);
    private static native void scaleToBitmap(Object dstBitmap, long nativeHandle, int dstLeft, int dstTop, int dstWidth, int dstHeight);
    private static native void sharpen2(long nativeHandle, int nativeRadius, int nativeStrength);
    private static native void vertFlip(long nativeHandle);
    private static native long initFromJpegFileFd(int fd, int sampleFactor);
    private static native long initFromPngFileFd(int fd, int sampleFactor);

    public static native int getPixelsBufferSize(long nativeHandle);

    private static native long initFromJpegFile2Fd(int fd, int sampleFactor, long poolHandle);

    private static native long initFromPngFileFd2(int fd, int sampleFactor, long poolHandle);

    private static native long createScaledImage(long nativeBitmap, int srcleft, int srctop, int srcwidth, int srcheight, int dstWidth, int dstHeight, int filterType, long poolHandle);

    private static native long createScaledDownImageBox(long nativeBitmap, int dstWidth, int dstHeight, long poolHandle);

    private static native long crop(long nativeBitmap, int x, int y, int width, int height);
}
