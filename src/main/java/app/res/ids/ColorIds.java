/*
 * Holds one color resource id as a constant assigned in a static initializer.
 */
package app.res.ids;

public final class ColorIds {

    static {
        colorButton = 2131099738;
    }

    public static final int colorButton;
}
