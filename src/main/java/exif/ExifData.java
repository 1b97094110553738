package exif;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * EXIF tags read from a source image, by tag name.
 */
public final class ExifData {
    public final Map<String, String> tags = new LinkedHashMap<>();
}
