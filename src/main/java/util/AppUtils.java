package util;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import files.ImageSource;

import com.pelnolin.imagelib.java.ILvImage;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;

/** Helpers of the batch job. */
public final class AppUtils {
    public static void dismissDialog(Dialog dialog) {
        dialog.dismiss();
    }

    /** Writes image into file as PNG or JPEG of the given quality; a file that fails is removed. */
    public static boolean saveImage(Context context, ContentResolver resolver, File file, ILvImage image, Bitmap.CompressFormat format, int quality) throws IOException {
        boolean saved;
        try (ParcelFileDescriptor pfd = resolver.openFileDescriptor(Uri.fromFile(file), "rwt")) {
            saved = format == Bitmap.CompressFormat.PNG ? image.saveAsPng(pfd.getFd()) : image.saveAsJpeg(pfd.getFd(), quality);
        }
        if (!saved) {
            file.delete();
        }
        return saved;
    }

    /** The platform decoder, for images the native one can't read; null when it can't either. */
    public static Bitmap decodeBitmap(FileDescriptor fd) {
        return BitmapFactory.decodeFileDescriptor(fd);
    }

    /** The clockwise turn in degrees that the source's EXIF orientation asks for (0 without one). */
    public static int readRotation(ContentResolver resolver, ImageSource info) {
        try (InputStream in = resolver.openInputStream(info.uri)) {
            switch (new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }
}
