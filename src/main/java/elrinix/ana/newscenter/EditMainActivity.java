/*
 * Shows the sources saved in the main table as an editable list in which each source can be
 * opened, marked or unmarked as a favorite, or removed. Every database step goes through one
 * single-thread executor: onCreate queues the load, clicks queue inserts and deletes, and
 * onDestroy queues the close after them. Each task does its database work off the main thread,
 * then posts to a main-looper handler that updates items, the adapter, the empty view and the
 * count in the title. The flags deleteMain and updateFavorite record what changed and go back to
 * the starting activity through finishWithResult.
 */
package elrinix.ana.newscenter;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.newsfeed.DatabaseHelper;
import app.newsfeed.FavoriteActionListener;
import app.newsfeed.FavoriteSummaryAdapter;
import app.newsfeed.IdDecoder;
import app.newsfeed.ResourceItem;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EditMainActivity extends AppCompatActivity {

    /**
     * Set to true once any source is removed from main, and sent back as the "delete_main" extra.
     */
    boolean deleteMain;
    /**
     * Set to true by every favorite toggle and every removal, and sent back as the
     * "update_favorite" extra.
     */
    boolean updateFavorite;
    /**
     * Read from the "confirm_on_delete" preference, which defaults to true; when false,
     * onRemoveClick queues the delete without a dialog.
     */
    boolean confirmOnDelete;
    /**
     * Holds only the night-mode bits of the configuration's uiMode, as masked in onCreate.
     */
    int uiMode = 0;

    SharedPreferences preferences;

    RecyclerView recyclerView;
    LinearLayout emptyView;
    TextView titleView;
    Intent resourceIntent;

    /**
     * The load reads these columns by index, so the order is part of the contract: 0 is id, 7 is
     * r_icon, 8 is m_item and 9 is f_item. Reordering this list without changing the getters would
     * put values into the wrong fields.
     */
    String columns = "id,r_id,r_name,r_category,r_country,r_region,r_followers,r_icon,m_item,f_item,m_id";
    ArrayList<ResourceItem> items;
    ResourceItem currentItem;
    FavoriteSummaryAdapter adapter;
    FavoriteActionListener clickListener;

    /**
     * Kept as a field so that onCreate can use null to decide whether to start the load, and so
     * that onDestroy can close it.
     */
    private Cursor cursor;
    private Handler handler;
    ContentValues favoriteValues;
    ColorFilter favoriteFilter;
    IdDecoder idDecoder;
    private DatabaseHelper dbHelper;
    /**
     * Toast text built by the latest favorite click; createTaskRunnable copies it into each task
     * when the task is queued.
     */
    String pendingMessage;

    private ExecutorService executor;

    /**
     * Runs on the single executor thread, so tasks run one at a time in the order they were
     * queued. value[0] picks the operation: 0 removes a row from main, 1 loads the list, 2 removes
     * a favorite, 3 adds a favorite. value[1] is the source's id, or -1 for the load; message is
     * the toast text as it was when the task was queued.
     */
    private void runDatabaseTask(Integer[] value, final String message) {
        final int result;
        int resourceId;
        final ArrayList<ResourceItem> loaded = new ArrayList<>();

        switch (value[0]) {

            case 0:
                resourceId = value[1];
                // Deletes every main row whose m_item equals the source id, not only one row.
                dbHelper.getWritableDatabase().delete("main", "m_item = ?",
                        new String[]{String.valueOf(resourceId)});
                // A non-negative result is the source to drop from the list. The main thread
                // removes it only after the row is gone from the table.
                result = resourceId;
                break;

            case 1:
                // The LEFT JOINs keep a main row even when it has no favorite, in which case
                // f_item is null. Rows come back with the highest m_id first.
                cursor = dbHelper.getReadableDatabase().rawQuery("SELECT " + columns + " FROM main LEFT JOIN " +
                        "favorite ON m_item=f_item LEFT JOIN resources ON id=m_item ORDER BY m_id DESC", null);

                if (cursor.moveToFirst()) {
                    do {
                        currentItem = new ResourceItem();
                        currentItem.setId(cursor.getInt(0));
                        currentItem.setUserId(cursor.getString(1));
                        currentItem.setName(cursor.getString(2));
                        currentItem.setCategory(cursor.getShort(3));
                        currentItem.setCountry(cursor.getShort(4));
                        currentItem.setRegion(cursor.getShort(5));
                        currentItem.setFollowers(cursor.getInt(6));
                        currentItem.setIcon(cursor.getString(7));
                        // Selected follows the favorite join column (9), while enabled follows the
                        // main column (8).
                        currentItem.setSelected(cursor.getInt(9) != 0);
                        currentItem.setEnabled(cursor.getInt(8) != 0);
                        loaded.add(currentItem);
                    } while (cursor.moveToNext());
                }

                cursor.close();
                // -1 tells the main thread to take the loaded rows and refresh the whole list
                // instead of showing a toast.
                result = -1;
                break;

            case 2:
                resourceId = value[1];
                dbHelper.getWritableDatabase().delete("favorite", "f_item = ?",
                        new String[]{String.valueOf(resourceId)});
                // -2 tells the main thread to show the message this task was queued with.
                result = -2;
                break;

            case 3:
                resourceId = value[1];
                favoriteValues = new ContentValues();
                favoriteValues.put("f_item", resourceId);
                // The same source can be queued for insert and then for delete; the single thread
                // runs them in the order they were clicked.
                dbHelper.getWritableDatabase().insert("favorite", null, favoriteValues);
                result = -2;
                break;

            default:
                result = 0;
                break;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (result == -1) {
                    // Appends to items, which onCreate has just created empty, so the list shows
                    // exactly the loaded rows.
                    items.addAll(loaded);
                    adapter.notifyDataSetChanged();
                } else if (result == -2) {
                    Toast.makeText(getBaseContext(), message, Toast.LENGTH_SHORT).show();
                } else {
                    // The source's row now, as earlier removals may have shifted it or taken it.
                    int position = ResourceItem.positionOf(items, result);
                    if (position != -1) {
                        Toast.makeText(getBaseContext(), getString(R.string.delete_item)
                                + "\"" + items.get(position).getName() + "\""
                                + getString(R.string.delete_form) + getString(R.string.main_fragment), Toast.LENGTH_SHORT).show();
                        items.remove(position);
                        // The position found just above is used here, so the adapter's row and the
                        // removed list entry stay the same.
                        adapter.notifyItemRemoved(position);
                    }
                }

                // Runs after every kind of result, toasts included, so the empty view always
                // matches the current list size.
                if (items.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }

                // For example, 5 remaining items give the edit_main text followed by " (5/20)".
                // Both the custom title view and the action bar title are set, so they show the
                // same count.
                titleView.setText(getString(R.string.edit_main) + " (" + items.size() + "/20)");
                getSupportActionBar().setTitle(getString(R.string.edit_main) + " (" + items.size() + "/20)");
            }
        });
    }

    /**
     * The varargs arrive as a boxed Integer array, so value[1] must exist for every operation that
     * uses a source. pendingMessage is taken now, before a later click replaces it.
     */
    private Runnable createTaskRunnable(Integer... value) {
        final String message = pendingMessage;
        // The lambda keeps both the boxed array and the copied message until the executor runs it.
        return () -> { runDatabaseTask(value, message); };
    }

    /**
     * Used by both back and the up button, so either way out reports the two change flags with
     * RESULT_FIRST_USER.
     */
    public void finishWithResult() {
        Intent intent = new Intent();
        intent.putExtra("delete_main", deleteMain);
        intent.putExtra("update_favorite", updateFavorite);
        setResult(RESULT_FIRST_USER, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_main);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        titleView = new TextView(this);
        // The setTextAppearance(int) overload exists only from API 23, so older devices use the
        // version that takes a context.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            titleView.setTextAppearance(this, R.style.MyActionBar);
        } else {
            titleView.setTextAppearance(R.style.MyActionBar);
        }
        titleView.setText(getString(R.string.edit_main));
        getSupportActionBar().setCustomView(titleView);
        // DISPLAY_SHOW_CUSTOM makes the bar show titleView, while DISPLAY_HOME_AS_UP keeps the up
        // arrow that onOptionsItemSelected handles.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM |
                ActionBar.DISPLAY_HOME_AS_UP);

        // With a single thread, tasks never overlap and they run in the order queued, so a delete
        // can never run before the load or before an earlier insert.
        executor = Executors.newSingleThreadExecutor();
        handler = new Handler(Looper.getMainLooper());

        uiMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;

        items = new ArrayList<>();

        emptyView = findViewById(R.id.no_news_items);

        recyclerView = findViewById(R.id.edit_main_recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        resourceIntent = new Intent(this, ResourceActivity.class);
        favoriteFilter = new PorterDuffColorFilter(ContextCompat
                .getColor(this, R.color.green), PorterDuff.Mode.MULTIPLY);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        confirmOnDelete = preferences.getBoolean("confirm_on_delete", true);

        idDecoder = new IdDecoder(this);

        /* Handles clicks on list items and on their favorite and remove buttons */
        clickListener = new FavoriteActionListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Long.parseLong throws if decode returns text that is not a whole number.
                long id = Long.parseLong(idDecoder.decode(items.get(position).getUserId()));
                // The decoded number goes under "resource", and the row id, name and icon go under
                // separate extras.
                resourceIntent.putExtra("resource", id);
                resourceIntent.putExtra("resource_id", items.get(position).getId());
                resourceIntent.putExtra("resource_name", items.get(position).getName());
                resourceIntent.putExtra("resource_icon", items.get(position).getIcon());
                startActivity(resourceIntent);
            }

            @Override
            public void onAddClick(View v, int position) {
                // isSelected is the in-memory state. It flips right after the task is queued, so
                // quick repeated taps alternate between remove and add even before the database
                // catches up.
                if (items.get(position).isSelected()) {
                    ImageView imageView = (ImageView) v;
                    imageView.setImageResource(R.drawable.ic_favorite_border);
                    // The clicked view is restyled at once; the database change only happens later
                    // on the executor.
                    imageView.clearColorFilter();
                    pendingMessage = getString(R.string.delete_item)
                            + "\"" + items.get(position).getName() + "\""
                            + getString(R.string.delete_form) + getString(R.string.favorite_fragment);
                    // pendingMessage must be set before createTaskRunnable, because that call
                    // copies it into the task.
                    executor.execute(createTaskRunnable(2, items.get(position).getId()));
                    items.get(position).setSelected(false);
                    updateFavorite = true;
                } else {
                    ImageView imageView = (ImageView) v;
                    imageView.setImageResource(R.drawable.ic_favorite_white);
                    imageView.setColorFilter(favoriteFilter);
                    pendingMessage = getString(R.string.add_item)
                            + "\"" + items.get(position).getName() + "\"" 
                            + getString(R.string.add_to) + getString(R.string.favorite_fragment);
                    // Mirrors the remove branch: the icon is tinted with favoriteFilter, and the
                    // add task (operation 3) is queued with the row's id.
                    executor.execute(createTaskRunnable(3, items.get(position).getId()));
                    items.get(position).setSelected(true);
                    updateFavorite = true;
                }
            }

            @Override
            public void onRemoveClick(View v, int position) {
                // The source is taken now: the list may shift before the dialog is answered.
                final int id = items.get(position).getId();

                if (confirmOnDelete) {

                    @SuppressLint("InflateParams") final View dialogLayout = getLayoutInflater().inflate(R.layout.dialog_content, null);
                    final TextView deleteMessage = dialogLayout.findViewById(R.id.message);
                    final CheckBox checkBox = dialogLayout.findViewById(R.id.check_box1);

                    checkBox.setVisibility(View.VISIBLE);
                    // The name is read from the current position while the dialog is built; only
                    // the id is captured for the delete.
                    deleteMessage.setText(getString(R.string.dialog_msg_delete) + " \"" + items.get(position).getName() + "\"");

                    AlertDialog.Builder builder = new AlertDialog.Builder(EditMainActivity.this, R.style.MyDialogStyle);
                    builder.setTitle(getString(R.string.dialog_delete_title))
                            .setView(dialogLayout)
                            .setPositiveButton(getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    // Ticking the box turns confirmOnDelete off and saves it, so
                                    // later removals, and later launches that read the preference
                                    // in onCreate, skip the dialog.
                                    if (checkBox.isChecked()) {
                                        confirmOnDelete = !checkBox.isChecked();
                                        SharedPreferences.Editor editor = preferences.edit();
                                        editor.putBoolean("confirm_on_delete", confirmOnDelete);
                                        editor.apply();
                                    }

                                    // Each removal lowers NewsFragment.itemCount by one before the
                                    // delete is queued.
                                    NewsFragment.itemCount--;
                                    // Removing a source from main also counts as a favorite
                                    // change, so both flags are set.
                                    updateFavorite = true;
                                    deleteMain = true;
                                    executor.execute(createTaskRunnable(0, id));
                                    dialog.dismiss();

                                }
                            })
                            .setNegativeButton(getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Cancelling only closes the dialog: no flag, counter or task
                                    // is changed.
                                    dialog.dismiss();
                                }
                            })
                            .show();
                } else {
                    // Without confirmation, the same steps as the OK button run at once.
                    NewsFragment.itemCount--;
                    updateFavorite = true;
                    deleteMain = true;
                    executor.execute(createTaskRunnable(0, id));
                }
            }
        };

        adapter = new FavoriteSummaryAdapter(items, this);
        adapter.setListener(clickListener);
        recyclerView.setAdapter(adapter);

        getSupportActionBar().setTitle(getString(R.string.edit_main) + " (" + items.size() + "/20)");

        // On a new instance cursor is null, so the helper is created here, before the first task
        // that uses it is queued.
        if (cursor == null) {
            dbHelper = new DatabaseHelper(this);
            // The -1 only fills value[1]; the load operation does not read it.
            executor.execute(createTaskRunnable(1, -1));
        }
    }

    @Override
    public void onDestroy() {
        // shutdown lets queued tasks finish but does not wait for them; the cursor and database
        // close after those tasks, not under a running one.
        if (executor != null) {
            executor.execute(() -> {
                if (cursor != null)
                    cursor.close();
                // The helper is closed on the executor thread after every task queued before it,
                // so none of them runs against a closed helper.
                dbHelper.close();
            });
            executor.shutdown();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow finishes the same way as back; every other item returns false and is left
        // unhandled.
        if (id == android.R.id.home) {
            finishWithResult();
            return true;
        }
        return false;
    }

}
