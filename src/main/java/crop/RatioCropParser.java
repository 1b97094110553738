/*
 * Reads a saved ratio: label back into a RatioCrop, and returns null when the label has any other
 * prefix.
 */
package crop;

import positions.PositionNames;

/** Reads a RatioCrop back from its label ("ratio:width,height,position"). */
public final class RatioCropParser {
    public static CropSettings parse(String label) {
        String[] f = CropSettings.fields(label, "ratio:", 3);
        if (f == null) {
            return null;
        }
        // An unknown position name throws IllegalArgumentException, and a field that is not an
        // integer throws NumberFormatException.
        return new RatioCrop(Integer.parseInt(f[0]), Integer.parseInt(f[1]), PositionNames.ratioPosition(f[2]));
    }
}
