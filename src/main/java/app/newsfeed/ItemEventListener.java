package app.newsfeed;

public interface ItemEventListener {

    void onItemSelected(ResourceItem item, int position);

    void onCheckedChanged(int position, boolean result);

    void onRangeChanged(int from, int position, int limit);

}
