package app.newsfeed;

import android.view.View;

/**
 * Delivers the chosen names with the view that triggered the choice.
 */
public interface ItemsSelectionListener {

    void onItemsSelected(View view, String[] names);
}
