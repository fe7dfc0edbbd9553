package app.newsfeed;

/**
 * Callbacks that report changes to favorites, the main selection and tables.
 */
public interface ItemEventListener {

    void onFavoriteChanged(ResourceItem item, int task);

    void onMainChanged(int id, boolean inMain);

    void onTableChanged(int task, int table, int id);

}
