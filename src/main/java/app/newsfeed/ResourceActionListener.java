package app.newsfeed;

import android.view.View;

/**
 * Callbacks for taps on a resource row, its favorite button and its main button.
 */
public interface ResourceActionListener {

    void onItemClick(View view, int position);

    void onFavoriteClick(View view, int position);

    void onMainClick(View view, int position);
}
