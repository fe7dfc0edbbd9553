package app.newsfeed;

import android.view.View;

/**
 * Delivers a post's share data (text, media URL, news URL) with the share button that was tapped.
 */
public interface ItemsSelectionListener {

    void onShareClicked(View view, String[] shareData);
}
