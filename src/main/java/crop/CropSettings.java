package crop;

import android.content.res.Resources;

import com.pelnolin.imagelib.java.ILvImage;

/**
 * A crop of the batch screen: PixelCrop, MarginsCrop or RatioCrop. label() is saved as m_crop and
 * read back by FixedCropParser (PixelCrop), PresetCropParser (MarginsCrop) or RatioCropParser
 * (RatioCrop); describe() is the crop row's summary.
 */
public abstract class CropSettings {
    /** A new image with the cropped part, or null when too little of the image is left. */
    public abstract ILvImage crop(ILvImage image);

    public abstract String label();

    public abstract String describe(Resources resources);

    /** The comma-separated fields after prefix, or null for a label with another prefix. */
    static String[] fields(String label, String prefix, int count) {
        if (!label.startsWith(prefix)) {
            return null;
        }
        String[] fields = label.substring(prefix.length()).split(",");
        if (fields.length != count) {
            throw new IllegalArgumentException("bad crop: " + label);
        }
        return fields;
    }

    /** The part of image at x, y of the given size, or null when it is empty or not inside it. */
    static ILvImage region(ILvImage image, int x, int y, int width, int height) {
        if (width <= 0 || height <= 0 || x < 0 || y < 0 || x + width > image.width() || y + height > image.height()) {
            return null;
        }
        return image.cropRegion(x, y, width, height);
    }
}
