/*
 * Callbacks for taps on a favorite row, its add button and its remove button, each with an adapter
 * position.
 */
package app.newsfeed;

import android.view.View;

public interface FavoriteActionListener {

    void onItemClick(View view, int position);

    void onAddClick(View view, int position);

    void onRemoveClick(View view, int position);
}
