/*
 * Shows a paged list of news resources read from a local SQLite database, filtered by a country
 * picked in an expandable drawer list, by a category picked in a side list, or by a name search.
 * Each new selection resets paging and hands a query task to a one-thread executor. loadResources
 * runs there, adds header rows, and posts the rows to the main thread, where refreshResources
 * releases the isIdle lock. A scroll listener asks for the next page of 20 while idle, using
 * pendingAction to tell country mode from category mode. Favorite and main toggles write through
 * the same executor, so writes and queries run in submission order.
 */
package elrinix.ana.newscenter;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.newsfeed.CategoryAdapter;
import app.newsfeed.CountryListAdapter;
import app.newsfeed.DatabaseHelper;
import app.newsfeed.DividerDecoration;
import app.newsfeed.IdDecoder;
import app.newsfeed.ItemConfig;
import app.newsfeed.ItemEventListener;
import app.newsfeed.LabelPosition;
import app.newsfeed.ResourceItem;
import app.newsfeed.ResourceActionListener;
import app.newsfeed.ResourceAdapter;

import listener.ExpandableClickListener;

import com.google.android.gms.ads.interstitial.InterstitialAd;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Receives child clicks from the country adapter as its ExpandableClickListener; group clicks get
 * no handling.
 */
public class ResourcesFragment extends Fragment implements ExpandableClickListener {

    /**
     * Country names per region, indexed [region - 1][country]; static and public, so the values
     * built by one instance are visible to every instance and outside the class.
     */
    public static String[][] countries;
    private List<expandablemodel.CountryGroup> countryGroups;
    private List<String> categoryNames;
    private int[] categoryIcons;
    String countryCode;
    private int categoryIndex = -1;
    private ItemEventListener host;
    /**
     * Backing list of the resource adapter, holding both header rows and resource rows; rows are
     * added and cleared only on the main thread, through posted results and resetResults.
     */
    private ArrayList<ResourceItem> resources = new ArrayList<>();
    private ResourceAdapter resourceAdapter;
    private DrawerLayout drawerLayout;
    static int drawerGravity;
    private RecyclerView resourceRecycler;
    private LinearLayoutManager countryLayoutManager;
    private RecyclerView countryRecycler;
    private CountryListAdapter countryAdapter;
    private CategoryAdapter categoryAdapter;
    private ListView categoriesList;
    private Button navButton;
    /**
     * Row offset of the next page; loadResources adds 20 when it builds a country or category
     * query, before the page's rows are known, and each new selection sets it back to 0 so
     * resetResults clears the list.
     */
    private int offset = 0;
    /**
     * Paging starts when the item count is at most the last visible position plus this value; with
     * 40 rows a load starts once position 39 is visible, since 40 <= 39 + 1.
     */
    private int visibleThreshold = 1;
    private int scrollDistance = 0;
    private int lastVisiblePosition;
    private int itemCount;
    private boolean scrollingDown = true;
    /**
     * Busy lock shared by the main thread and the worker: set false before a task is queued and
     * back to true when query results are posted or a table write ends; new selections, paging and
     * toggles start no work while it is false.
     */
    boolean isIdle = true;
    /**
     * Set when a page comes back empty, or by search, which has no further pages; the scroll
     * listener loads nothing while it is true.
     */
    private boolean endReached = false;
    private ResourceActionListener resourceClickListener;
    /**
     * Key of the current header row: a category id in country and search results, regionIndex *
     * 1000 + countryIndex in category results; -5 is written before each new result set so the
     * first row opens a header.
     */
    private int lastGroup = -5;
    private Intent resourceIntent;
    /**
     * Column order is fixed: loadResources reads the cursor by position, 0 for id through 10 for
     * r_language, so adding or moving a column shifts every index there.
     */
    private String resourceCols = "id,r_id,r_name,r_followers,r_icon,m_item,f_item,r_category,r_country,r_region,r_language";
    private String query = "";
    private LabelPosition categoryItem;
    private ArrayList<LabelPosition> categoryItems = new ArrayList<>();
    private ArrayList<ItemConfig> allCountries = new ArrayList<>();
    private DatabaseHelper database = null;
    private Cursor cursor = null;
    private ContentValues values = null;
    private TypedArray flags;
    private SharedPreferences prefs;
    private ResourceItem currentResource;
    /**
     * Selection that drives country queries: [0] is the 1-based group passed as r_region, [1] the
     * child passed as r_country.
     */
    public static int[] currentSelection = new int[2];
    /**
     * Highlighted child in the drawer, with [0] as a 0-based group index, unlike currentSelection;
     * onChildClick uses it to clear the old highlight.
     */
    private int[] lastSelection = new int[2];
    /**
     * True until the first onCreateView builds the country and category models; later views of the
     * same instance reuse them.
     */
    private boolean firstLoad = true;
    private IdDecoder idDecoder;
    /**
     * Mode keys passed as the first query argument; they must match the case labels in
     * loadResources exactly.
     */
    private final String countryMode, categoryMode, searchMode;
    private Handler mainHandler;
    private ExecutorService executor;
    String language = "en";
    private String toastMessage = "";
    /**
     * 0 in country mode, otherwise category position + 100001; category position 3 is stored as
     * 100004 and read back as 100004 - 100001 = 3 by reloadSelection and the scroll listener.
     */
    private int pendingAction = 0;
    /**
     * Green multiply filter that tints favorite and main icons when they are switched on.
     */
    private ColorFilter tintFilter;

    /**
     * The framework re-creates fragments through this no-argument constructor, so it only sets the
     * three final mode keys.
     */
    public ResourcesFragment() {
        countryMode = "COUNTRY";
        categoryMode = "CATEGORY";
        searchMode = "SEARCH";
    }

    /**
     * Position 0 returns to the current country; any other position is used as the category id
     * together with the last language read from a country or search result. While busy the click
     * only resets lastGroup.
     */
    private void onCategorySelected(AdapterView<?> parent, View view, int position, long id) {
        lastGroup = -5;

        if (isIdle) {
            view.findViewById(R.id.category_name).setSelected(false);
            isIdle = false;
            endReached = false;
            offset = 0;
            resetResults();

            if (position > 0) {
                executor.execute(buildQueryTask(categoryMode, position + "", language)); // run query async
                // Remembered so that paging and a re-created view repeat this category.
                pendingAction = position + 100001;
            } else {
                executor.execute(buildQueryTask(countryMode, currentSelection[0] + "", currentSelection[1] + "")); // run query async
                pendingAction = 0;
            }
            view.findViewById(R.id.category_name).setSelected(true);
        }
    }

    /**
     * Runs on the main thread after a page's rows were added, so the next page can only be asked
     * for once the list shows the current one.
     */
    private void refreshResources() {
        isIdle = true;
        resourceAdapter.notifyDataSetChanged();
    }

    /**
     * Runs on the worker thread. args[0] picks the mode; the other values are the search text, the
     * category and language, or the region and country. Header rows are ResourceItems holding only
     * a name, inserted whenever the group key differs from lastGroup, which carries over between
     * pages so a group split across pages gets one header.
     */
    private void loadResources(String... args) {

        String query = "";
        // Country and search results are grouped by category; category results are grouped by
        // country.
        boolean headerPerCategory = true;
        String[] queryParams = null;
        int countryIndex, regionIndex;
        // The rows are gathered here and handed to the adapter's list on the main thread.
        final ArrayList<ResourceItem> loaded = new ArrayList<>();

        switch (args[0]) {
            case "SEARCH":
                // Search has no OFFSET, so it always returns the first 20 matches.
                query = "SELECT " + resourceCols + " FROM resources LEFT JOIN favorite ON id=f_item " +
                        "LEFT JOIN main ON id=m_item WHERE r_name like ? ORDER BY r_category ASC, r_followers DESC LIMIT 20";
                queryParams = new String[]{""};
                // Non-empty text is wrapped in % wildcards so like matches it anywhere in the
                // name.
                if (!args[1].equals("")) {
                    queryParams[0] = "%" + args[1] + "%";
                }
                break;

            case "CATEGORY":
                query = "SELECT " + resourceCols + " FROM resources LEFT JOIN favorite ON id=f_item " +
                        "LEFT JOIN main ON id=m_item WHERE r_category=? AND r_language=? ORDER BY r_country ASC, r_region ASC, r_followers DESC LIMIT 20 OFFSET " + offset;
                queryParams = new String[]{args[1], args[2]};
                offset += 20;
                headerPerCategory = false;
                break;

            case "COUNTRY":
                query = "SELECT " + resourceCols + " FROM resources LEFT JOIN favorite ON id=f_item " +
                        "LEFT JOIN main ON id=m_item WHERE r_region=? AND r_country=? ORDER BY r_category ASC, r_followers DESC LIMIT 20 OFFSET " + offset;
                queryParams = new String[]{args[1], args[2]};
                offset += 20;
                break;
        }

        // The selection values are bound as parameters; only the integer offset is joined into the
        // SQL text.
        cursor = database.getReadableDatabase().rawQuery(query, queryParams);

        // An empty page, including an empty first page, marks the end, so paging stops.
        if (cursor.moveToFirst()) {
            do {
                if (headerPerCategory) {
                    // header row per category
                    if (cursor.getInt(7) != lastGroup) {
                        lastGroup = cursor.getInt(7);
                        currentResource = new ResourceItem();
                        currentResource.setName(categoryNames.get(cursor.getInt(7)));
                        loaded.add(currentResource);
                        // The language of the first row of each category group becomes the filter
                        // for later category queries.
                        language = cursor.getString(10);
                    }
                } else {
                    // header row per country; the same index names another country in each
                    // region, so the header key takes both
                    countryIndex = cursor.getInt(8);
                    // r_region is stored 1-based, as country queries pass currentSelection[0] =
                    // group + 1, so one is subtracted to index countries. Example: r_region 3 and
                    // r_country 7 give regionIndex 2 and the key 2007.
                    regionIndex = cursor.getInt(9) - 1;

                    if (regionIndex * 1000 + countryIndex != lastGroup) {
                        // A country index of -1 adds no header, so such rows stay under the
                        // previous header.
                        if (countryIndex > -1) {
                            lastGroup = regionIndex * 1000 + countryIndex;
                            currentResource = new ResourceItem();
                            currentResource.setName(countries[regionIndex][countryIndex]);
                            loaded.add(currentResource);
                        }
                    }
                }

                currentResource = new ResourceItem();
                currentResource.setId(cursor.getInt(0));
                currentResource.setUserId(cursor.getString(1));
                currentResource.setName(cursor.getString(2));
                currentResource.setFollowers(cursor.getInt(3));
                currentResource.setIcon(cursor.getString(4));
                // A nonzero m_item marks membership in the main table and a nonzero f_item in the
                // favorite table, read as selected and enabled.
                currentResource.setSelected(cursor.getInt(5) != 0);
                currentResource.setEnabled(cursor.getInt(6) != 0);
                currentResource.setCategory(cursor.getShort(7));
                currentResource.setCountry(cursor.getShort(8));
                currentResource.setRegion(cursor.getShort(9));
                loaded.add(currentResource);
            } while (cursor.moveToNext());
        } else {
            endReached = true;
        }
        // Closed on the worker; keeping it in a field also lets onDestroy close it.
        cursor.close();

        // update UI on main thread
        mainHandler.post(() -> {
            // Rows are added on the main thread because the adapter reads this list there.
            resources.addAll(loaded);
            refreshResources();
        });
    }

    /**
     * Clears only when offset is 0, so calls made while paging keep the rows already shown.
     */
    private void resetResults() {
        if (offset == 0) {
            resources.clear();
            resourceAdapter.notifyDataSetChanged();
            resourceRecycler.scrollToPosition(0);
        }
    }

    // build a main or favorite table task to run on a background thread
    private Runnable buildTableTask(final Integer... args) {
        // args are task, table, id: task 0 deletes and 1 inserts, table 0 is main and any other
        // value is favorite. Example: (1, 1, 42) inserts a favorite row with f_item 42.
        return new Runnable() {
            @Override
            public void run() {
                String tbl, itm;

                if (args[1] == 0) {
                    tbl = "main";
                    itm = "m_item";
                } else {
                    tbl = "favorite";
                    itm = "f_item";
                }

                switch (args[0]) {
                    case 0:
                        database.getWritableDatabase().delete(tbl, itm + " = ?", new String[]{String.valueOf(args[2])});
                        break;

                    case 1:
                        values = new ContentValues();
                        values.put(itm, args[2]);
                        database.getWritableDatabase().insert(tbl, null, values);
                        break;
                }

                // Released on the worker once the write is done, so the next toggle waits for this
                // one.
                isIdle = true;
            }
        };
    }

    // build a query task to run on a background thread
    private Runnable buildQueryTask(final String... args) {
        // The mode and values are captured now, while offset, lastGroup and the table columns are
        // read when the worker runs.
        return () -> loadResources(args);
    }

    /**
     * Returns true only when it closed an open drawer; after onDestroy drawerLayout is null and it
     * returns false.
     */
    public boolean closeDrawerIfOpen() {
        if (drawerLayout != null && drawerLayout.isDrawerOpen(drawerGravity)) {
            drawerLayout.closeDrawer(drawerGravity);
            return true;
        }
        return false;
    }

    /**
     * Finds the network country code in the flat countries_code list and splits that index into a
     * 1-based group and a child; with no match it falls back to group 1, child 0.
     */
    public void detectCountry() {
        TelephonyManager telephonyManager = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
        countryCode = "" + telephonyManager.getNetworkCountryIso();
        List<String> codes = Arrays.asList(getResources().getStringArray(R.array.countries_code));
        int index = codes.indexOf(countryCode);
        int max = 0;

        if (index != -1) {
            // The flat index is compared with the running total of group sizes. For example, with
            // group sizes 5 and 8 and a match at 6, the first pass compares 6 with 5 and the second
            // compares 6 with 13. That gives group 2, child 6 - 5 = 1.
            for (int i = 0; i < countries.length; i++) {
                max += countries[i].length;
                if (index < max) {
                    currentSelection[0] = i + 1; // group index
                    // Both branches give index minus the sizes of earlier groups, which in the
                    // first group is the index itself.
                    currentSelection[1] = i != 0 ? index - (max - countries[i].length) : index; // child index
                    return;
                }
            }
            return;
        }
        currentSelection[0] = 1; // group index
        currentSelection[1] = 0; // child index
    }

    /**
     * Restarts what was shown before: in country mode it marks and queries the current country
     * again, in category mode it replays the category click, which does its work only when the
     * list is idle.
     */
    public void reloadSelection() {
        if (pendingAction < 100000) {
            isIdle = false;
            endReached = false;
            offset = 0;
            // currentSelection[0] is 1-based, so one is subtracted to index countryGroups.
            ItemConfig selectedCountry = (ItemConfig) countryGroups.get(currentSelection[0] - 1).getChild(currentSelection[1]);
            selectedCountry.setSelected(true);
            lastSelection[0] = currentSelection[0] - 1; // group index
            lastSelection[1] = currentSelection[1]; // child index
            // Row 0 of the category list stands for the country view.
            categoriesList.setItemChecked(0, true);
            navButton.setText(selectedCountry.getLabel());
            resetResults();
            executor.execute(buildQueryTask(countryMode, currentSelection[0] + "", currentSelection[1] + ""));
        } else if (pendingAction > 100000) {
            // The row view is built through the adapter so that onCategorySelected can find its
            // category_name view.
            categoriesList.performItemClick(
                    categoriesList.getAdapter().getView(pendingAction - 100001, null, null),
                    pendingAction - 100001, categoriesList.getAdapter().getItemId(pendingAction - 100001));
        }
    }

    /**
     * Name search with one page of up to 20 rows: endReached is set before the query so the scroll
     * listener never pages it, and the category checks are cleared.
     */
    public void search(String query) {
        // Forces a new header on the first row of the results.
        lastGroup = -5;
        isIdle = false;
        offset = 0;
        endReached = true;
        resetResults();
        executor.execute(buildQueryTask(searchMode, query)); // run query async
        categoriesList.clearChoices();
        navButton.setText(getResources().getString(R.string.select_country));
    }

    /**
     * Queues a table write with the same argument meaning as buildTableTask; the task sets isIdle
     * to true when it finishes.
     */
    public void updateTable(int task, int table, int id) {
        executor.execute(buildTableTask(task, table, id)); // run insert/delete query
    }

    /**
     * position is the clicked row in the country adapter; group and child are 0-based.
     */
    @Override
    public void onChildClick(int position, int group, int child, View v) {
        // When child is clicked
        // Get country object
        ItemConfig selectedCountry = (ItemConfig) countryGroups.get(group).getChild(child);
        selectedCountry.setSelected(true);
        // Manage expanded/collapsed state
        ((ItemConfig) countryGroups.get(lastSelection[0]).getChild(lastSelection[1])).setSelected(false);
        // Notify previous selection
        countryAdapter.notifyItemChanged(lastSelection[0] + lastSelection[1] + 1);
        // Store current selection
        lastSelection[0] = group; // group index
        lastSelection[1] = child; // child index
        // Notify current selection
        countryAdapter.notifyItemChanged(position);

        // The expanded state changes even while busy, but the selection, which paging follows,
        // changes only with the new query, when idle.
        if (isIdle) {
            // Item clicked
            currentSelection[0] = group + 1; // group index
            currentSelection[1] = child; // child index
            isIdle = false;
            endReached = false;
            offset = 0;
            // Row 0 of the category list marks country mode.
            categoriesList.setItemChecked(0, true);
            navButton.setText(selectedCountry.getLabel());
            lastGroup = -5;
            resetResults();
            executor.execute(buildQueryTask(countryMode, currentSelection[0] + "", currentSelection[1] + ""));
            // Country mode, so paging and a re-created view repeat this country.
            pendingAction = 0;
        }

        // The drawer closes even when the click started no query because a task was running.
        drawerLayout.closeDrawer(drawerGravity);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement ItemEventListener; any other context throws
        // ClassCastException here.
        host = (ItemEventListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_resources, container, false);

        // Right-to-left layouts are shown by rotating the whole view half a turn.
        if (MainActivity.rtl) {
            view.setRotation(180f);
        }

        // One worker thread runs queries and favorite writes strictly in submission order, so page
        // offsets and inserts never interleave.
        // Created once per fragment: a recreated view keeps them, and onDestroy ends them.
        if (executor == null) executor = Executors.newFixedThreadPool(1); // create single-thread pool for executing queries

        // Create a Handler associated with the main looper for updating UI from background thread
        mainHandler = new Handler(Looper.getMainLooper());

        // Initialize resource activity intent
        resourceIntent = new Intent(getContext(), ResourceActivity.class);

        drawerLayout = view.findViewById(R.id.drawer_layout);
        countryRecycler = view.findViewById(R.id.exp_recycler_view);
        navButton = view.findViewById(R.id.navButton);
        categoriesList = view.findViewById(R.id.categoriesList);
        // The drawer cannot be swiped open; only navButton opens it.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        resourceRecycler = view.findViewById(R.id.resources_recycler_view);
        LinearLayoutManager resourceLayoutManager = new LinearLayoutManager(getContext());
        resourceRecycler.setLayoutManager(resourceLayoutManager);
        resourceRecycler.setHasFixedSize(true);
        countryLayoutManager = new LinearLayoutManager(getContext());
        countryLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        countryRecycler.setLayoutManager(countryLayoutManager);
        countryRecycler.addItemDecoration(new DividerDecoration(getContext()));
        // The country recycler is the drawer itself, so its gravity is what opens and closes it.
        drawerGravity = ((DrawerLayout.LayoutParams) countryRecycler.getLayoutParams()).gravity;

        if (firstLoad) {
            firstLoad = false;
            countryGroups = new ArrayList<>();

            List<String> countryGroupNames = Arrays.asList(getResources().getStringArray(R.array.countries_header));
            // One row per group header; the first two rows are filled from their arrays here.
            countries = new String[countryGroupNames.size()][];

            countries[0] = getResources().getStringArray(R.array.countries_middle_east);
            countries[1] = getResources().getStringArray(R.array.countries_north_america);
            flags = getResources().obtainTypedArray(R.array.countries_flag);
            // Resource count per country, read by the flat country index m.
            int[] resourceCounts = {68, 46, 116, 32, 37, 25, 38, 26, 44, 35, 40 / 2, 32 / 2, 12, 70 / 2, 40 / 2, 27 / 2, 52 / 2, 54 / 2, 72 / 2, 76 / 2, 220 / 2, 122 / 2};

            categoryNames = Arrays.asList(getResources().getStringArray(R.array.categories_name));
            categoryIcons = new int[]{R.drawable.ic_politics, R.drawable.cat_sport, R.drawable.cat_technology,
                    R.drawable.cat_business, R.drawable.cat_health, R.drawable.cat_beauty,
                    R.drawable.cat_cooking, R.drawable.cat_cars};

            // Each category name needs an icon at the same index in categoryIcons.
            for (int index = 0; index < categoryNames.size(); index++) {
                categoryItem = new LabelPosition();
                categoryItem.setIcon(categoryIcons[index]); // category icon
                categoryItem.setLabel(categoryNames.get(index)); // category name
                categoryItems.add(categoryItem);
            }

            prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
            // The saved selection is read with the current value as default; group 0 means none is
            // set. detectCountry must run before the groups are built, because their initial flag
            // depends on currentSelection.
            currentSelection[0] = prefs.getInt("last_country_region", currentSelection[0]); // group index
            currentSelection[1] = prefs.getInt("last_country_id", currentSelection[1]); // child index

            if (currentSelection[0] == 0) {
                detectCountry();
            }

            // m is the flat index over all countries, so flags and resourceCounts need at least as
            // many entries as the total country count.
            short m = 0;

            for (short i = 0; i < countries.length; i++) {
                List<ItemConfig> group = new ArrayList<>();

                for (short j = 0; j < countries[i].length; j++) {
                    ItemConfig itemConfig = new ItemConfig();
                    itemConfig.setIndex(m);
                    itemConfig.setFlag(flags.getResourceId(m, -1));
                    itemConfig.setLabel(countries[i][j]);
                    itemConfig.setResourceCount(resourceCounts[m]);
                    group.add(itemConfig);
                    m++;
                }
                // The boolean is true only for the group holding the current selection.
                countryGroups.add(new expandablemodel.CountryGroup(countryGroupNames.get(i), group, i == (currentSelection[0] - 1)));
            }

            tintFilter = new PorterDuffColorFilter(ContextCompat.getColor(getContext(), R.color.green), PorterDuff.Mode.MULTIPLY);
        }

        // Adapters and listeners are rebuilt for each new view, while the models built above are
        // kept.
        idDecoder = new IdDecoder(getContext());
        countryAdapter = new CountryListAdapter(getContext(), countryGroups);
        countryAdapter.setClickListener(this);
        countryRecycler.setAdapter(countryAdapter);
        countryAdapter.notifyDataSetChanged();
        categoryAdapter = new CategoryAdapter(getContext(), categoryItems);
        categoriesList.setAdapter(categoryAdapter);
        // The database helper is kept across views and closed in onDestroy.
        if (database == null) database = new DatabaseHelper(getContext());

        categoriesList.setOnItemClickListener((parent, view1, position, id) -> onCategorySelected(parent, view1, position, id));

        resourceClickListener = new ResourceActionListener() {
            @Override
            public void onItemClick(View v, int pos) {
                // The stored user id is decoded to a numeric string; Long.parseLong throws if it
                // is not one.
                long resource = Long.parseLong(idDecoder.decode(resources.get(pos).getUserId()));
                resourceIntent.putExtra("resource", resource);
                resourceIntent.putExtra("resource_id", resources.get(pos).getId());
                resourceIntent.putExtra("resource_name", resources.get(pos).getName());
                resourceIntent.putExtra("resource_icon", resources.get(pos).getIcon());
                resourceIntent.putExtra("language", MainActivity.languageCode);
                startActivity(resourceIntent);

                // increment counter before determining whether to show ad or not
                MainActivity.adCountdown++;

                // show interstitial ad once the counter reaches the threshold
                if (MainActivity.adCountdown >= MainActivity.adThreshold) {
                    // adsShown rises only when an ad object exists; the countdown itself is not
                    // reset in this method.
                    InterstitialAd ad = MainActivity.interstitialAd;
                    if (ad != null) {
                        ad.show(getActivity());
                        MainActivity.adsShown++;
                    }
                }
            }

            @Override
            public void onFavoriteClick(View v, int pos) {
                // The icon and the item change at once, before the delete or insert runs; the
                // table task releases the lock.
                if (isIdle) {
                    isIdle = false; // lock UI here

                    // enabled marks a favorite, read from the f_item column.
                    if (resources.get(pos).isEnabled()) {
                        executor.execute(buildTableTask(0, 1, resources.get(pos).getId())); // run delete query async
                        toastMessage = getString(R.string.delete_item) + "\"" + resources.get(pos).getName() + "\"" + getString(R.string.delete_form) + getString(R.string.favorite_fragment);
                        ((ImageView) v).setImageResource(R.drawable.ic_favorite_border);
                        ((ImageView) v).clearColorFilter();
                        resources.get(pos).setEnabled(false);
                        // 0 tells the host the item left favorites, 1 that it was added.
                        host.onFavoriteChanged(resources.get(pos), 0);
                    } else {
                        executor.execute(buildTableTask(1, 1, resources.get(pos).getId())); // run insert query async
                        toastMessage = getString(R.string.add_item) + "\"" + resources.get(pos).getName() + "\"" + getString(R.string.add_to) + getString(R.string.favorite_fragment);
                        ((ImageView) v).setImageResource(R.drawable.ic_favorite_white);
                        ((ImageView) v).setColorFilter(tintFilter);
                        resources.get(pos).setEnabled(true);
                        host.onFavoriteChanged(resources.get(pos), 1);
                    }

                    Toast.makeText(getContext(), toastMessage, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onMainClick(View v, int pos) {
                if (isIdle) {
                    isIdle = false; // lock UI here

                    // selected marks membership in the main table, read from m_item;
                    // NewsFragment.itemCount tracks that table's size and caps additions at 20.
                    if (resources.get(pos).isSelected()) {
                        NewsFragment.itemCount--;
                        executor.execute(buildTableTask(0, 0, resources.get(pos).getId())); // run delete query async
                        toastMessage = getString(R.string.delete_item) + "\"" + resources.get(pos).getName() + "\"" + getString(R.string.delete_form) + getString(R.string.main_fragment);
                        ((ImageView) v).setImageResource(R.drawable.ic_home_border);
                        ((ImageView) v).clearColorFilter();
                        resources.get(pos).setSelected(false);
                        MainActivity.mainDirty = true;
                        host.onMainChanged(resources.get(pos).getId(), false);
                        Toast.makeText(getContext(), toastMessage, Toast.LENGTH_SHORT).show();
                    } else {
                        if (NewsFragment.itemCount < 20) {
                            NewsFragment.itemCount++;
                            executor.execute(buildTableTask(1, 0, resources.get(pos).getId())); // run insert query async
                            toastMessage = getString(R.string.add_item) + "\"" + resources.get(pos).getName() + "\"" + getString(R.string.add_to) + getString(R.string.main_fragment);
                            ((ImageView) v).setImageResource(R.drawable.ic_home_white);
                            ((ImageView) v).setColorFilter(tintFilter);
                            resources.get(pos).setSelected(true);
                            MainActivity.mainDirty = true;
                            host.onMainChanged(resources.get(pos).getId(), true);
                            Toast.makeText(getContext(), toastMessage, Toast.LENGTH_SHORT).show();
                        } else {
                            // No task is queued, so the lock is released here.
                            isIdle = true;
                            Toast.makeText(getContext(), getString(R.string.main_items_max), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        };

        // Loads the next page when the last row comes into view, only while idle and not at the
        // end, in the mode pendingAction names.
        resourceRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                itemCount = resourceLayoutManager.getItemCount();
                lastVisiblePosition = resourceLayoutManager.findLastVisibleItemPosition();
                if ((scrollingDown && dy > 0) || (!scrollingDown && dy < 0))
                    scrollDistance += dy;

                // check for end of list and load more items
                if (isIdle && itemCount <= (lastVisiblePosition + visibleThreshold) && !endReached && pendingAction > -1) {
                    // After the first page offset is above 0, so this call leaves the list as it
                    // is.
                    resetResults();
                    if (pendingAction < 100000) {
                        isIdle = false;
                        executor.execute(buildQueryTask(countryMode, currentSelection[0] + "", currentSelection[1] + ""));
                    } else if (pendingAction > 100000) {
                        isIdle = false;
                        // pendingAction - 100001 restores the category position, used as the
                        // category id as in onCategorySelected.
                        executor.execute(buildQueryTask(categoryMode, (pendingAction - 100001) + "", language));
                    }
                }
            }
        });

        // The adapter shows the resources list itself, so changes to it need a notify call.
        resourceAdapter = new ResourceAdapter(resources, getContext());
        resourceAdapter.setListener(resourceClickListener);
        resourceRecycler.setAdapter(resourceAdapter);

        // Runs after both adapters are set, since it marks items and queries through them.
        reloadSelection();

        navButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (drawerLayout.isDrawerOpen(drawerGravity)) {
                    drawerLayout.closeDrawer(drawerGravity);
                } else {
                    drawerLayout.openDrawer(drawerGravity);
                }
            }
        });

        return view;
    }

    @Override
    public void onDestroy() {

        if (resourceClickListener != null) {
            resourceClickListener = null;
        }

        if (executor != null) {
            // The cursor and database close after the tasks already queued, not under a running
            // one; shutdown() lets those finish but accepts no new ones.
            executor.execute(() -> {
                if (cursor != null) {
                    cursor.close();
                }
                database.close();
            });
            executor.shutdown();
        }

        // closeDrawerIfOpen checks for null, so it returns false from here on.
        drawerLayout = null;

        super.onDestroy();
    }

    /**
     * Group clicks need no handling in this fragment.
     */
    @Override
    public void onGroupClick(int group, int child, View v) {
    }
}
