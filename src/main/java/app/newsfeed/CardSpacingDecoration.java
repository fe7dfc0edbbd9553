/*
 * Adds equal left and right insets to each RecyclerView item. On every offset request it also
 * restyles the title and name text of each attached CardView child. The inset, text size and name
 * visibility come from the setters and take effect the next time the RecyclerView asks for
 * offsets.
 */
package app.newsfeed;

import android.content.Context;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import elrinix.ana.newscenter.R;

public class CardSpacingDecoration extends RecyclerView.ItemDecoration {

    Context context;
    int spacing;
    int textSize = 18;
    int nameVisibility = View.VISIBLE;

    public CardSpacingDecoration(Context context) {
        this.context = context;
    }

    /**
     * Converts dp to pixels with the display metrics, e.g. 8dp at density 2 gives 16. Spacing
     * stays 0 until this is called.
     */
    public void setSpacingDp(float dp) {
        spacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public void setNameVisibility(int visibility) {
        this.nameVisibility = visibility;
    }

    public void setTextSize(int size) {
        this.textSize = size;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        outRect.left = spacing;
        outRect.right = spacing;

        // Each call walks all attached children, so every CardView child must contain both a
        // news_title and a re_name view.
        for (int i = 0; i < parent.getChildCount(); i++) {

            View item = parent.getChildAt(i);
            if (item instanceof CardView) {

                TextView titleView = item.findViewById(R.id.news_title);
                TextView nameView = item.findViewById(R.id.re_name);

                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                // The name is drawn 2sp smaller than the title, so the default 18 gives 16.
                nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize - 2);

                nameView.setVisibility(nameVisibility);
            }
        }
    }
}
