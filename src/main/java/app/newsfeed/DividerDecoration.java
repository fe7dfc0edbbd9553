/*
 * Leaves a gap below every RecyclerView item, its height read once in pixels from the
 * divider_height dimension. The other insets keep whatever the base decoration sets.
 */
package app.newsfeed;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import elrinix.ana.newscenter.R;

public class DividerDecoration extends RecyclerView.ItemDecoration {

    private int dividerHeight;

    public DividerDecoration(Context context) {
        dividerHeight = context.getResources().getDimensionPixelSize(R.dimen.divider_height);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        super.getItemOffsets(outRect, view, parent, state);
        outRect.bottom = dividerHeight;
    }
}
