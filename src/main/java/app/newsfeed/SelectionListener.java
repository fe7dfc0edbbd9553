package app.newsfeed;

/**
 * Reports a name being added or removed, and a running count per title.
 */
public interface SelectionListener {

    void onSelectionToggled(String name, boolean isAdded);

    void onSelectionCount(String title, int selectedCount);
}
