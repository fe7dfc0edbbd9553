/*
 * Holds two dimension resource ids, named for activity margins, assigned in a static initializer.
 */
package app.res.ids;

public final class DimenIds {

    static {
        activityHorizontalMargin = 2131165296;
        activityVerticalMargin = 2131165297;
    }

    public static final int activityHorizontalMargin;
    public static final int activityVerticalMargin;
}
