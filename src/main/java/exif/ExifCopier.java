/*
 * Moves a fixed set of EXIF tags in two steps. readExif collects into an ExifData the tags of
 * allTags that the source JPEG actually has, and copy later writes a chosen subset of that map
 * into a file on disk. Tags the source lacks never enter the map, so copy skips them rather than
 * writing empty values.
 */
package exif;

import android.content.ContentResolver;
import android.content.Context;
import android.media.ExifInterface;

import files.ImageSource;

import imaging.ImageDataException;
import imaging.ImageFormatException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reads the EXIF tags of a source image and writes them into a saved JPEG. The orientation is
 * never copied: saved pixels are stored the way they are shown.
 */
public final class ExifCopier {
    /** Camera, exposure and date tags. */
    public static final List<String> primaryTags = Arrays.asList(
            ExifInterface.TAG_DATETIME, ExifInterface.TAG_DATETIME_ORIGINAL, ExifInterface.TAG_DATETIME_DIGITIZED,
            ExifInterface.TAG_MAKE, ExifInterface.TAG_MODEL, ExifInterface.TAG_EXPOSURE_TIME,
            ExifInterface.TAG_F_NUMBER, ExifInterface.TAG_ISO_SPEED_RATINGS, ExifInterface.TAG_FOCAL_LENGTH,
            ExifInterface.TAG_FLASH, ExifInterface.TAG_WHITE_BALANCE, ExifInterface.TAG_ARTIST,
            ExifInterface.TAG_COPYRIGHT, ExifInterface.TAG_IMAGE_DESCRIPTION);
    /** Location tags. */
    public static final List<String> secondaryTags = Arrays.asList(
            ExifInterface.TAG_GPS_LATITUDE, ExifInterface.TAG_GPS_LATITUDE_REF, ExifInterface.TAG_GPS_LONGITUDE,
            ExifInterface.TAG_GPS_LONGITUDE_REF, ExifInterface.TAG_GPS_ALTITUDE, ExifInterface.TAG_GPS_ALTITUDE_REF,
            ExifInterface.TAG_GPS_TIMESTAMP, ExifInterface.TAG_GPS_DATESTAMP, ExifInterface.TAG_GPS_PROCESSING_METHOD);
    /**
     * The static block fills this list once, with the primary tags first. readExif visits the tags
     * in this order, and ExifData's LinkedHashMap keeps that order.
     */
    public static final List<String> allTags = new ArrayList<>();

    static {
        allTags.addAll(primaryTags);
        allTags.addAll(secondaryTags);
    }

    public static ExifData readExif(ContentResolver resolver, ImageSource info) throws ImageFormatException, ImageDataException, IOException {
        // The check looks only at the display name, lowercased so that ".JPG" passes. A null name
        // becomes the text "null", which fails the check and throws ImageFormatException.
        String name = String.valueOf(info.name).toLowerCase();
        if (!name.endsWith(".jpg") && !name.endsWith(".jpeg")) {
            throw new ImageFormatException("no JPEG: " + info.name);
        }
        try (InputStream in = resolver.openInputStream(info.uri)) {
            // openInputStream may return null instead of throwing, so that case is reported as an
            // IOException.
            if (in == null) {
                throw new IOException("can't open " + info.uri);
            }
            ExifInterface exif;
            try {
                exif = new ExifInterface(in);
            } catch (RuntimeException e) {
                throw new ImageDataException("bad EXIF data in " + info.name, e);
            }
            ExifData data = new ExifData();
            for (String tag : allTags) {
                String value = exif.getAttribute(tag);
                if (value != null) {
                    data.tags.put(tag, value);
                }
            }
            return data;
        }
    }

    /** Writes the source's tags named in tags (or else in list) into the file. */
    public static void copy(Context context, ExifData source, File file, List<String> tags, List<String> list) throws IOException {
        // The file is opened by its path, and saveAttributes then rewrites it with whatever tags
        // were set.
        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        // A non-null tags list wins over list. This holds even when tags is empty, in which case
        // no tag is copied.
        for (String tag : tags != null ? tags : list) {
            String value = source.tags.get(tag);
            if (value != null) {
                exif.setAttribute(tag, value);
            }
        }
        exif.saveAttributes();
    }
}
