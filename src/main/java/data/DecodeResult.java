package data;

/**
 * What ResizeJob.decodeImage read from one source: the image (an ILvImage, null when it could not
 * be decoded), its EXIF rotation in degrees and, when asked, its EXIF data (an exif.ExifData).
 */
public final class DecodeResult {
    public Object image;
    public int rotation;
    public Object exif;
}
