package imaging;

/** The image's metadata could not be read. */
public class ImageDataException extends Exception {
    public ImageDataException(String message, Throwable cause) {
        super(message, cause);
    }
}
