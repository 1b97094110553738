/*
 * Reads a saved px: label back into a PixelCrop, and returns null when the label has any other
 * prefix.
 */
package crop;

import positions.PositionNames;

/** Reads a PixelCrop back from its label ("px:x,y,width,height,position"). */
public final class FixedCropParser {
    public static CropSettings parse(String label) {
        String[] f = CropSettings.fields(label, "px:", 5);
        if (f == null) {
            return null;
        }
        // A field that is not an integer throws NumberFormatException, and an unknown position
        // name throws IllegalArgumentException from PositionNames.
        return new PixelCrop(Integer.parseInt(f[0]), Integer.parseInt(f[1]), Integer.parseInt(f[2]),
                Integer.parseInt(f[3]), PositionNames.pixelPosition(f[4]));
    }
}
