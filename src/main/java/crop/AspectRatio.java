/*
 * Holds a fixed crop ratio setting: an integer type plus width and height parts, both 1 when only
 * the type is given.
 */
package crop;

public final class AspectRatio {
    public AspectRatio(int _type, double _ratioWidth, double _ratioHeight) {
        type = _type;
        ratioWidth = _ratioWidth;
        ratioHeight = _ratioHeight;
    }

    public AspectRatio(int _type) {
        type = _type;
        ratioWidth = 1;
        ratioHeight = 1;
    }

    public final int type;
    public final double ratioWidth;
    public final double ratioHeight;
}
