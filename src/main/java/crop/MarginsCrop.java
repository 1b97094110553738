/*
 * Keeps the inner rectangle of an image once fixed pixel margins are cut off its edges. label
 * writes the margins in the order left, right, top, bottom, which is the order PresetCropParser
 * reads them back in.
 */
package crop;

import android.content.res.Resources;

import com.pelnolin.imagelib.java.ILvImage;
import com.pelnolin.photoresizerhd.R;

/**
 * Cuts the given pixels off each edge; null when nothing of the image is left.
 */
public final class MarginsCrop extends CropSettings {
    public final int left;
    public final int right;
    public final int top;
    public final int bottom;

    public MarginsCrop(int left, int right, int top, int bottom) {
        this.left = left;
        this.right = right;
        this.top = top;
        this.bottom = bottom;
    }

    @Override
    public ILvImage crop(ILvImage image) {
        // For example, a 100×80 image with left 10, right 20, top 5 and bottom 5 gives the 70×70
        // part at (10, 5). Negative margins, or margins that add up to the full width or height,
        // make region return null.
        return region(image, left, top, image.width() - left - right, image.height() - top - bottom);
    }

    @Override
    public String label() {
        return "margins:" + left + "," + right + "," + top + "," + bottom;
    }

    @Override
    public String describe(Resources resources) {
        return resources.getString(R.string.margins) + ": " + left + ", " + right + ", " + top + ", " + bottom;
    }
}
