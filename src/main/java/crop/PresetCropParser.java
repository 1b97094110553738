/*
 * Reads a saved margins: label back into a MarginsCrop, taking the fields as left, right, top,
 * bottom, and returns null for any other prefix.
 */
package crop;

/** Reads a MarginsCrop back from its label ("margins:left,right,top,bottom"). */
public final class PresetCropParser {
    public static CropSettings parse(String label) {
        String[] f = CropSettings.fields(label, "margins:", 4);
        if (f == null) {
            return null;
        }
        // A field that is not an integer throws NumberFormatException.
        return new MarginsCrop(Integer.parseInt(f[0]), Integer.parseInt(f[1]), Integer.parseInt(f[2]), Integer.parseInt(f[3]));
    }
}
