package imaging;

/** The data is not of an image format that EXIF can be read from. */
public class ImageFormatException extends Exception {
    public ImageFormatException(String message) {
        super(message);
    }
}
