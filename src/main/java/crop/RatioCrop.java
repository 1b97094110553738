/*
 * Fits the largest rectangle of ratio width:height into the image, then places it by position.
 * label saves the ratio and the position's name, and RatioCropParser reads them back.
 */
package crop;

import android.content.res.Resources;

import com.pelnolin.imagelib.java.ILvImage;
import com.pelnolin.photoresizerhd.R;

import positions.PositionNames;

/**
 * The largest part of the image with the ratio width:height, at the centre, the top or left, or
 * the bottom or right (position, an index of cropRatioPos_values).
 */
public final class RatioCrop extends CropSettings {
    public final int width;
    public final int height;
    public final int position;

    public RatioCrop(int width, int height, int position) {
        this.width = width;
        this.height = height;
        this.position = position;
    }

    @Override
    public ILvImage crop(ILvImage image) {
        int cropWidth = image.width();
        // The full image width is tried first, and the long product keeps cropWidth * height from
        // overflowing int. For example, a 400×300 image with ratio 16:9 gives 400×225, which fits.
        int cropHeight = (int) ((long) cropWidth * height / width);
        if (cropHeight > image.height()) {
            // When the part would be too tall, the full height is used instead. For example, ratio
            // 1:1 on a 400×300 image gives 300×300.
            cropHeight = image.height();
            cropWidth = (int) ((long) cropHeight * width / height);
        }
        switch (PositionNames.ratioValue(position)) {
            case "tl":
                return region(image, 0, 0, cropWidth, cropHeight);
            case "br":
                return region(image, image.width() - cropWidth, image.height() - cropHeight, cropWidth, cropHeight);
            // "c" and any other name centre the part. With 300×300 inside 400×300, the part starts
            // at x 50, y 0.
            default:
                return region(image, (image.width() - cropWidth) / 2, (image.height() - cropHeight) / 2, cropWidth, cropHeight);
        }
    }

    @Override
    public String label() {
        return "ratio:" + width + "," + height + "," + PositionNames.ratioValue(position);
    }

    @Override
    public String describe(Resources resources) {
        return resources.getString(R.string.ratio) + ": " + width + ":" + height + ", "
                + resources.getStringArray(R.array.cropRatioPos_entries)[position];
    }
}
