// Stand-in for the expandable-list library's click listener (outside code, not served by any
// registry): hears taps on the rows of an ExpandableAdapter.
package listener;

import android.view.View;

public interface ExpandableClickListener {
    void onChildClick(int flatPosition, int group, int child, View v);

    /** child is -1: the tap was on the group's header. */
    void onGroupClick(int group, int child, View v);
}
