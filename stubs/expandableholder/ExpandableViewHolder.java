// Stand-in for the expandable-list library's view holder (outside code, not served by any
// registry): names the views that take the taps on a header row and on a child row.
package expandableholder;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class ExpandableViewHolder extends RecyclerView.ViewHolder {

    public ExpandableViewHolder(Context context, View view, int viewType) {
        super(view);
    }

    public abstract int getGroupViewId();

    public abstract int getChildViewId();
}
