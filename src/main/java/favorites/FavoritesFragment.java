/*
 * Lists favorite sources in a RecyclerView. It reads them on a single-thread executor with a
 * three-way join and swaps the result into the shared items list on the main thread. Clicks open a
 * source, add it to or remove it from main (at most 20 there), or drop it from favorites. Each
 * change is sent to the host as onTableChanged, the list is updated locally at once, and shared
 * static counters and flags on NewsFragment and MainActivity are adjusted. The resources tab keeps
 * this list in step through setInMain and updateFavorite.
 */
package favorites;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.newsfeed.DatabaseHelper;
import app.newsfeed.FavoriteActionListener;
import app.newsfeed.FavoriteAdapter;
import app.newsfeed.IdDecoder;
import app.newsfeed.ItemEventListener;
import app.newsfeed.ResourceItem;

import elrinix.ana.newscenter.MainActivity;
import elrinix.ana.newscenter.NewsFragment;
import elrinix.ana.newscenter.R;
import elrinix.ana.newscenter.ResourceActivity;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The favorites tab. It only reads the database; its writes go through the host's
 * onTableChanged, which runs them on the resources fragment's executor.
 */
public class FavoritesFragment extends Fragment {

    private ItemEventListener host;
    private RecyclerView recyclerView;
    private View emptyView;
    /**
     * The same list object is handed to FavoriteAdapter. It is only touched on the main thread,
     * and it is refilled in place, never replaced.
     */
    private final ArrayList<ResourceItem> items = new ArrayList<>();
    private FavoriteAdapter adapter;
    private DatabaseHelper dbHelper;
    private ExecutorService executor;
    private Handler mainHandler;
    private Intent resourceIntent;
    private IdDecoder idDecoder;

    /**
     * The cursor reads columns by position, so any change to this order must be matched by the
     * indexes in loadFavorites.
     */
    String columns = "id,r_id,r_name,r_category,r_country,r_region,r_followers,r_icon,m_item,f_item";

    /**
     * Runs on the executor thread. The rows are read into a new list, and the adapter's list is
     * replaced on the main thread, so the adapter never sees the list change off that thread.
     */
    private void loadFavorites() {
        final ArrayList<ResourceItem> loaded = new ArrayList<>();
        // f_id DESC puts the newest favorite first. Column 8 is m_item, which is NULL (read as 0)
        // when the source is not in main.
        Cursor cursor = dbHelper.getReadableDatabase().rawQuery("SELECT " + columns + " FROM favorite LEFT JOIN " +
                "main ON f_item=m_item LEFT JOIN resources ON id=f_item ORDER BY f_id DESC", null);

        // An empty result skips the loop, and the posted update then clears the list and shows the
        // empty view.
        if (cursor.moveToFirst()) {
            do {
                ResourceItem item = new ResourceItem();
                item.setId(cursor.getInt(0));
                item.setUserId(cursor.getString(1));
                item.setName(cursor.getString(2));
                item.setCategory(cursor.getShort(3));
                item.setCountry(cursor.getShort(4));
                item.setRegion(cursor.getShort(5));
                item.setFollowers(cursor.getInt(6));
                item.setIcon(cursor.getString(7));
                // Selected means in main, which FavoriteAdapter shows with the home icon.
                item.setSelected(cursor.getInt(8) != 0);
                // enabled is true whenever f_item is non-zero. A NULL reads as 0.
                item.setEnabled(cursor.getInt(9) != 0);
                loaded.add(item);
            } while (cursor.moveToNext());
        }

        cursor.close();

        mainHandler.post(() -> {
            // Clearing and refilling the same list, rather than assigning a new one, keeps the
            // adapter's reference valid.
            items.clear();
            items.addAll(loaded);
            adapter.notifyDataSetChanged();
            updateEmptyView();
        });
    }

    private void updateEmptyView() {
        // An empty list shows the placeholder view. Any item hides it.
        emptyView.setVisibility(items.size() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * The resources tab added the source with this id to main or took it out.
     */
    public void setInMain(int id, boolean checked) {
        // Does nothing when the source is not a favorite, since positionOf then gives -1.
        int position = ResourceItem.positionOf(items, id);

        if (position != -1) {
            items.get(position).setSelected(checked);
            adapter.notifyItemChanged(position);
        }
    }

    /**
     * The resources tab toggled a favorite: task 1 adds the source at the top, 0 removes it.
     */
    public void updateFavorite(ResourceItem item, int task) {
        // Only 1 inserts. Any other task value is treated as a removal. Inserting at 0 matches the
        // newest-first order of the query.
        if (task == 1) {
            items.add(0, item);
            adapter.notifyItemInserted(0);
            recyclerView.scrollToPosition(0);
        } else {
            // The item is looked up by id, because the caller's object and position need not match
            // this list.
            int position = ResourceItem.positionOf(items, item.getId());

            if (position != -1) {
                items.remove(position);
                adapter.notifyItemRemoved(position);
            }
        }
        updateEmptyView();
    }

    public void reloadFavorites() {
        // The executor only exists after onCreateView has run. Loads queue and run one at a time,
        // in order.
        executor.execute(this::loadFavorites);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host activity does not implement ItemEventListener.
        host = (ItemEventListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_favorites, container, false);

        // MainActivity turns the pager 180 degrees for Arabic; turning the page back keeps it
        // upright.
        if (MainActivity.rtl) {
            // The rotation is applied to the page's root view, so the whole page, including the
            // list, is turned.
            view.setRotation(180f);
        }

        executor = Executors.newSingleThreadExecutor();
        mainHandler = new Handler(Looper.getMainLooper());
        dbHelper = new DatabaseHelper(getContext());
        idDecoder = new IdDecoder(getContext());
        resourceIntent = new Intent(getContext(), ResourceActivity.class);

        emptyView = view.findViewById(R.id.no_favorite_items);
        recyclerView = view.findViewById(R.id.favorites_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setHasFixedSize(true);

        // The adapter reports positions that are used directly as indexes into items, so the two
        // must stay in step.
        adapter = new FavoriteAdapter(items, getContext());
        adapter.setListener(new FavoriteActionListener() {
            @Override
            public void onItemClick(View v, int position) {
                ResourceItem item = items.get(position);
                // Long.parseLong throws NumberFormatException if the decoded id is null or not
                // digits.
                resourceIntent.putExtra("resource", Long.parseLong(idDecoder.decode(item.getUserId())));
                resourceIntent.putExtra("resource_id", item.getId());
                resourceIntent.putExtra("resource_name", item.getName());
                resourceIntent.putExtra("resource_icon", item.getIcon());
                resourceIntent.putExtra("language", MainActivity.languageCode);
                startActivity(resourceIntent);
            }

            @Override
            public void onAddClick(View v, int position) {
                ResourceItem item = items.get(position);
                String message;

                if (item.isSelected()) {
                    NewsFragment.itemCount--;
                    // The first argument picks add (1) or remove (0). The second picks main (0) or
                    // favorites (1), as the remove-favorite click sends (0, 1, id).
                    host.onTableChanged(0, 0, item.getId());
                    item.setSelected(false);
                    // Removal never checks the limit, so the count can always drop.
                    message = getString(R.string.delete_item) + "\"" + item.getName() + "\"" + getString(R.string.delete_form) + getString(R.string.main_fragment);
                } else if (NewsFragment.itemCount < 20) {
                    // Main holds at most 20 items; the count is raised before the write is queued.
                    NewsFragment.itemCount++;
                    // At 20 items the else branch shows the limit toast and returns early, so no
                    // flag is set and nothing is written.
                    host.onTableChanged(1, 0, item.getId());
                    item.setSelected(true);
                    message = getString(R.string.add_item) + "\"" + item.getName() + "\"" + getString(R.string.add_to) + getString(R.string.main_fragment);
                } else {
                    Toast.makeText(getContext(), getString(R.string.main_items_max), Toast.LENGTH_SHORT).show();
                    return;
                }

                // Both flags are set for add and remove alike. Only the limit case returns before
                // reaching this.
                MainActivity.mainDirty = true;
                MainActivity.resourcesDirty = true;
                adapter.notifyItemChanged(position);
                Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onRemoveClick(View v, int position) {
                ResourceItem item = items.get(position);
                // The database write is queued through the host, but the row is removed from the
                // list right away without waiting for it.
                host.onTableChanged(0, 1, item.getId());
                MainActivity.resourcesDirty = true;
                Toast.makeText(getContext(), getString(R.string.delete_item) + "\"" + item.getName() + "\""
                        + getString(R.string.delete_form) + getString(R.string.favorite_fragment), Toast.LENGTH_SHORT).show();
                // The item is read before removal so its name is still available for the toast.
                items.remove(position);
                adapter.notifyItemRemoved(position);
                updateEmptyView();
            }
        });
        recyclerView.setAdapter(adapter);

        reloadFavorites();

        return view;
    }

    @Override
    public void onDestroy() {
        // shutdown lets a queued load finish but accepts no new tasks.
        if (executor != null) executor.shutdown();
        // Closing the helper releases its database connection.
        if (dbHelper != null) dbHelper.close();
        super.onDestroy();
    }
}
