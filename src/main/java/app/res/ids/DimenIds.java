package app.res.ids;

public final class DimenIds {

    static {
        // Assigned in a static block, so callers read it at runtime instead of inlining.
        dimenOne = 2131165296;
        dimenTwo = 2131165297;
    }

    public static final int dimenOne;
    public static final int dimenTwo;
}
