package positions;

/**
 * The saved names of crop positions, in the order of the arrays cropPxPos_values (a PixelCrop's
 * position) and cropRatioPos_values (a RatioCrop's): a position is its index there.
 */
public final class PositionNames {
    private static final String[] PIXEL = {"tl", "tr", "bl", "br", "c"};
    private static final String[] RATIO = {"c", "tl", "br"};

    public static String pixelValue(int position) {
        return PIXEL[position];
    }

    public static String ratioValue(int position) {
        return RATIO[position];
    }

    public static int pixelPosition(String value) {
        return indexOf(PIXEL, value);
    }

    public static int ratioPosition(String value) {
        return indexOf(RATIO, value);
    }

    private static int indexOf(String[] values, String value) {
        for (int i = 0; i < values.length; i++) {
            if (values[i].equals(value)) {
                return i;
            }
        }
        throw new IllegalArgumentException("unknown position: " + value);
    }
}
