/*
 * Cuts a fixed-size rectangle whose offset is counted from the corner or the centre that position
 * picks. label saves the position by name rather than by index, and FixedCropParser reads that
 * label back. describe shows the size, the position's entry and the offset.
 */
package crop;

import android.content.res.Resources;

import com.pelnolin.imagelib.java.ILvImage;
import com.pelnolin.photoresizerhd.R;

import positions.PositionNames;

/**
 * A part of fixed size, x and y pixels away from the corner (or the centre) that position names
 * (an index of cropPxPos_values). An image too small to hold it is not cropped (null).
 */
public final class PixelCrop extends CropSettings {
    public final int x;
    public final int y;
    public final int width;
    public final int height;
    public final int position;

    public PixelCrop(int x, int y, int width, int height, int position) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.position = position;
    }

    @Override
    public ILvImage crop(ILvImage image) {
        // right and bottom are the left and top edges of a part that sits x and y pixels in from
        // the right and bottom edges of the image.
        int right = image.width() - x - width;
        int bottom = image.height() - y - height;
        switch (PositionNames.pixelValue(position)) {
            case "tr":
                return region(image, right, y, width, height);
            case "bl":
                return region(image, x, bottom, width, height);
            case "br":
                return region(image, right, bottom, width, height);
            case "c":
                // Here x and y move the part away from the centre. For example, in a 100-wide
                // image a part 40 wide with x 10 has its left edge at (100-40)/2+10, which is 40.
                return region(image, (image.width() - width) / 2 + x, (image.height() - height) / 2 + y, width, height);
            default:
                // "tl" falls through to here, and so does any other name. A part that would reach
                // past the image gives null.
                return region(image, x, y, width, height);
        }
    }

    @Override
    public String label() {
        return "px:" + x + "," + y + "," + width + "," + height + "," + PositionNames.pixelValue(position);
    }

    @Override
    public String describe(Resources resources) {
        return resources.getString(R.string.px) + ": " + width + "×" + height + ", "
                + resources.getStringArray(R.array.cropPxPos_entries)[position] + " (" + x + ", " + y + ")";
    }
}
