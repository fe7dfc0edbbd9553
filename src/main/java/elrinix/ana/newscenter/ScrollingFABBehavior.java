/*
 * Moves a floating action button in step with an AppBarLayout inside a CoordinatorLayout. The
 * constructor reads the theme's action bar height, and layoutDependsOn ties the button to any
 * AppBarLayout. onDependentViewChanged then shifts the button by the bar's vertical position,
 * taken as a fraction of that height.
 */
package elrinix.ana.newscenter;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class ScrollingFABBehavior extends FloatingActionButton.Behavior {

    private int[] actionBarAttrs = new int[] {R.attr.actionBarSize};
    private int actionBarHeight;

    public ScrollingFABBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray styledAttributes = context.obtainStyledAttributes(actionBarAttrs);
        actionBarHeight = styledAttributes.getDimensionPixelSize(0, -1);
        styledAttributes.recycle();
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, FloatingActionButton child, View dependency) {
        return dependency instanceof AppBarLayout;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, FloatingActionButton child, View dependency) {

        if (dependency instanceof AppBarLayout) {
            CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) child.getLayoutParams();
            int bottomMargin = lp.bottomMargin;
            int distanceToScroll = child.getHeight() + bottomMargin;
            // Example: a 56px bar at y = -28 gives a ratio of -0.5. A 56px button with a 16px
            // margin then moves down by 72 × 0.5 = 36px; with the bar at -56 it moves the full
            // 72px, out of view.
            float ratio = dependency.getY()/actionBarHeight;
            float translationY = -distanceToScroll * ratio;
            child.setTranslationY(translationY);
        }

        // Returns true even when the dependency is not an AppBarLayout, reporting a change to the
        // coordinator either way.
        return true;
    }
}
