/*
 * Shows a news timeline built from the resources saved in the local database, inside a
 * swipe-to-refresh list with a banner ad above it. startLoading resets state and queues
 * loadItemsFromDb on a single background thread, which reads up to 20 resources and posts
 * showContent to the main thread, which then calls loadMore. loadMore and loadNextPage split each
 * page of 20 list positions across the resources and ask TimelineViewModel to fetch them, while
 * refresh asks for newer items. Results come back through the observed view-model data to
 * onDataLoaded. A 10-second CountDownTimer is started with each request and cancelled when data
 * arrives; if it runs out, it shows the no-internet snackbar.
 */
package elrinix.ana.newscenter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.browser.customtabs.CustomTabColorSchemeParams;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.collection.LongSparseArray;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.newsfeed.TimelineViewModel;
import app.newsfeed.ResourceActionListener;
import app.newsfeed.DatabaseHelper;
import app.newsfeed.IdDecoder;
import app.newsfeed.CardSpacingDecoration;
import app.newsfeed.AccountInfo;
import app.newsfeed.NewsAdapter2;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NewsFragment extends Fragment {

    RecyclerView recyclerView;
    RecyclerView.LayoutManager layoutManager;
    CardSpacingDecoration spacingDecoration;
    SwipeRefreshLayout swipeRefresh;
    LinearLayout noItemsLayout;
    RelativeLayout adContainer;
    ImageView resourceImage;
    Button addResourcesButton;
    ColorFilter tintFilter;
    ProgressBar smallProgress;
    ProgressBar largeProgress;
    NewsAdapter2 adapter;
    SharedPreferences prefs;
    TimelineViewModel viewModel;
    CountDownTimer refreshTimer;
    ResourceActionListener itemListener;
    Intent webIntent, resourceIntent;
    /**
     * Passed back to findFirstVisibleItemPositions on each scroll so the grid can fill the same
     * array; null until the first downward scroll in grid mode.
     */
    int[] firstVisibleItems = null;
    public Snackbar snackbar;
    /**
     * True until the first non-null data set reaches onDataLoaded. While it is true, loadMore
     * shows the large spinner and refresh falls back to loadMore.
     */
    boolean firstLoad = true;
    /**
     * Lets onAdLoaded add the top list padding only once; resetState sets it back to true so a
     * later ad load applies it again.
     */
    boolean adPaddingPending = true;
    /**
     * For each resource id, the list positions that loadNextPage has assigned to it, appended page
     * after page.
     */
    HashMap<Long, ArrayList<Integer>> positionsById = new HashMap<>();
    /**
     * Maps each resource id to the name read from the database; the name is passed to every
     * view-model request for that resource.
     */
    LongSparseArray<String> titlesById = new LongSparseArray<>();
    AdView adView;
    /**
     * When true and the database returns no resources, showContent clears it and runs one more
     * reset and load.
     */
    boolean pendingReload = false;

    /**
     * How many positions each resource gets per page of 20, computed as ceil(20 / resource count)
     * in loadItemsFromDb.
     */
    private int repeatCount = 2;
    /**
     * Rotates which resource takes slot j in loadNextPage, so resources that got one fewer
     * position on one page come earlier on the next.
     */
    private int offset = 0;
    /**
     * Number of list positions already assigned. It grows by 20 per page and is the first position
     * of the next page.
     */
    private int loadedCount = 0;
    private int visibleCount, totalCount, firstVisible;

    private ExecutorService executor;
    private Handler mainHandler;
    private DatabaseHelper dbHelper = null;
    private Cursor cursor = null;
    /**
     * Decoded resource ids in database order, highest m_id first. oldestIds holds one entry per id
     * at the same index.
     */
    private ArrayList<Long> itemIds = new ArrayList<>();
    private ArrayList<Long> oldestIds = new ArrayList<>();

    /**
     * Static so other classes can read whether the no-internet snackbar is meant to be up; it also
     * guards each dismiss call in this class.
     */
    public static boolean snackbarShown;
    /**
     * Number of resources found by the last database load.
     */
    public static int itemCount;
    public static int linearTextSize = 18;
    public static int gridTextSize = 15;
    public static boolean openExternal;
    CustomTabsIntent.Builder tabsBuilder;

    /**
     * Returns the fragment to its before-first-load state. It must run before loadItemsFromDb,
     * because that method appends to itemIds, oldestIds and titlesById instead of replacing them.
     * The list stays hidden and the large spinner shown until showContent decides what to display.
     */
    private void resetState() {

        adPaddingPending = true;
        snackbarShown = false;
        offset = 0;
        loadedCount = 0;
        titlesById.clear();
        positionsById.clear();
        oldestIds.clear();
        itemIds.clear();
        firstLoad = true;

        viewModel.reset();
        swipeRefresh.setVisibility(View.GONE);
        adapter.notifyDataSetChanged();
        largeProgress.setVisibility(View.VISIBLE);

    }

    /**
     * Wraps the database load so it can be handed to the single-thread executor.
     */
    private Runnable loadItemsTask() {

        return () -> loadItemsFromDb();

    }

    /**
     * Anchored adaptive banners take their width in dp, so the display width in pixels is divided
     * by the density. For example, 1080 px at density 2.75 gives 392 dp.
     */
    private AdSize buildAdSize() {

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(getContext(), adWidth);

    }

    /**
     * Observer for the view model's data. A null value only clears the spinners. Any list replaces
     * the adapter items, stops the timeout timer and hides a visible snackbar, so the no-internet
     * message does not appear for a request that did answer.
     */
    private void onDataLoaded(ArrayList data) {

        if (data != null) {

            firstLoad = false;
            adapter.setItems(data);

            // Cancel refresh countdown timer
            refreshTimer.cancel();

            if (snackbarShown)
                snackbar.dismiss();

        }

        smallProgress.setVisibility(View.GONE);
        largeProgress.setVisibility(View.GONE);
        swipeRefresh.setRefreshing(false);

    }

    /**
     * Swipe handler. It is ignored while a refresh is already running, and isNetworkAvailable
     * shows the snackbar itself when there is no connection.
     */
    private void onSwipeRefresh() {
        if (!viewModel.loadingNext) {
            if (isNetworkAvailable()) refresh();
        }
    }

    /**
     * Snackbar retry action. It retries whichever direction is still loading or has failed: older
     * items through loadMore, newer ones through refresh, or both when both are in that state.
     * Nothing is retried without a connection, since isNetworkAvailable then shows the snackbar
     * again.
     */
    private void onRetryClicked(View view) {

        snackbarShown = false;

        if(isNetworkAvailable()) {

            if ((viewModel.loadingPrevious && viewModel.loadingNext) || (viewModel.previousFailed && viewModel.nextFailed)) {
                loadMore();
                refresh();
            }

            else if(viewModel.loadingPrevious || viewModel.previousFailed) {
                loadMore();
            }

            else if(viewModel.loadingNext || viewModel.nextFailed) {
                refresh();
            }

        }
    }

    /**
     * Runs on the main thread after the database load. With no resources it shows the empty layout
     * and clears the spinner and the snackbar. Otherwise it shows the list, requests the first
     * page and starts the timeout timer.
     */
    private void showContent() {

        layoutManager.scrollToPosition(0);

        if(itemIds.size() == 0) {

            noItemsLayout.setVisibility(View.VISIBLE);
            largeProgress.setVisibility(View.GONE);

            if(snackbarShown) {
                snackbarShown = false;
                snackbar.dismiss();
            }

            if(pendingReload) {
                pendingReload = false;
                resetState();
                executor.execute(loadItemsTask());
            }
        }

        else {

            noItemsLayout.setVisibility(View.GONE);
            swipeRefresh.setVisibility(View.VISIBLE);
            loadMore();
            refreshTimer.start();

        }
    }

    /**
     * Runs on the executor thread, so it touches only data and preferences and hands all view work
     * to mainHandler. The query joins resources with main and keeps the 20 rows with the highest
     * m_id.
     */
    private void loadItemsFromDb() {

        cursor = dbHelper.getReadableDatabase().rawQuery("SELECT r_id, r_name, id " +
                "FROM resources, main WHERE id=m_item ORDER BY m_id DESC LIMIT 20", null);

        String mainItems = "";
        String mainResourcesId = "";

        IdDecoder decoder = new IdDecoder(getContext());

        if (cursor.moveToFirst()) {
            do {

                // Column 0 goes through IdDecoder to give the numeric resource id used as the key
                // everywhere. Column 1 is the display name and column 2 the id stored in
                // preferences.
                long itemIdLong = Long.parseLong(decoder.decode(cursor.getString(0)));
                itemIds.add(itemIdLong);
                // Long.MAX_VALUE is the starting per-resource id passed to loadNext and
                // loadAndMerge.
                oldestIds.add(Long.MAX_VALUE);
                titlesById.put(itemIdLong, cursor.getString(1));
                // Both preference strings put a dash after every value, so two rows give a string
                // such as "a-b-".
                mainItems += cursor.getString(0) + "-";
                mainResourcesId += cursor.getString(2) + "-";

                // Keeps an existing position list for an id. After resetState the map is empty, so
                // each id normally gets a fresh list.
                if (positionsById.get(itemIdLong) == null) {
                    positionsById.put(itemIdLong, new ArrayList<>());
                }

            }
            while (cursor.moveToNext());

        }

        itemCount = itemIds.size();
        // Spreads 20 positions over the resources. For example, 3 resources give ceil(20 / 3) = 7,
        // and loadNextPage then trims the page to 7 + 7 + 6.
        repeatCount = (int) Math.ceil((double) 20 / itemIds.size());

        if(repeatCount == 0) repeatCount = 1;

        cursor.close();

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("main_items_id", mainResourcesId);
        editor.putString("main_items", mainItems);
        editor.apply();

        // Views may only be changed on the main thread, so showContent is posted there.
        mainHandler.post(() -> showContent());

    }

    public void scrollToTop() {
        recyclerView.scrollToPosition(0);
    }

    /**
     * Builds an indefinite no-internet snackbar on MainActivity.mainContent with a retry action.
     * It is shown only while tab 0 is current and resources exist. With no resources,
     * snackbarShown is left false so later dismiss calls skip it. The timeout timer is cancelled
     * because the message is already up.
     */
    public void showNoInternetSnackbar() {

        snackbar = Snackbar.make(MainActivity.mainContent, getString(R.string.no_internet),
                        Snackbar.LENGTH_INDEFINITE).setAction(getActivity().getString(R.string.retry_loading), view -> onRetryClicked(view));

        View snackbarView = snackbar.getView();

        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams)
                snackbarView.getLayoutParams();
        params.gravity = Gravity.BOTTOM;
        snackbarView.setLayoutParams(params);

        TextView snackbarText = snackbarView.findViewById(R.id.snackbar_text);

        // Text that begins with this Arabic prefix gets the warning icon on its right; any other
        // text gets it on the left.
        if (snackbarText.getText().toString().startsWith("لا يوجد")) {
            snackbarText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_warning, 0);
            snackbarText.setGravity(Gravity.CENTER_VERTICAL);
        }

        else {
            snackbarText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_warning, 0, 0, 0);
            snackbarText.setGravity(Gravity.CENTER_VERTICAL);
        }

        snackbarText.setCompoundDrawablePadding(10);

        if (snackbar.isShown())
            snackbar.dismiss();

        snackbarShown = true;

        if(MainActivity.currentTab == 0 && itemIds.size() != 0) {
            snackbar.show();
        }

        if(itemIds.size() == 0) {
            snackbarShown = false;
        }

        refreshTimer.cancel();

    }

    /**
     * Switches between a one-column list (type 1) and a two-column staggered grid (any other
     * value). The spacing decoration is created once and added again only if the RecyclerView has
     * no decorations left, so it is never added twice.
     */
    public void setLayout(int layoutType) {

        if(spacingDecoration == null) {
            spacingDecoration = new CardSpacingDecoration(getContext());
            recyclerView.addItemDecoration(spacingDecoration);
        }

        else if(recyclerView.getItemDecorationCount() == 0) {
            recyclerView.addItemDecoration(spacingDecoration);
        }

        if (layoutType == 1) {
            layoutManager = new LinearLayoutManager(getContext());
            spacingDecoration.setSpacingDp(0);
            spacingDecoration.setTextSize(linearTextSize);
            spacingDecoration.setNameVisibility(View.VISIBLE);
        } else {
            layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
            spacingDecoration.setSpacingDp(6.5f);
            spacingDecoration.setTextSize(gridTextSize);
            spacingDecoration.setNameVisibility(View.GONE);
        }

        recyclerView.setLayoutManager(layoutManager);
        // Makes the RecyclerView recompute item offsets with the new spacing.
        recyclerView.invalidateItemDecorations();

    }

    public void dismissSnackbar() {
        if(snackbar != null && snackbar.isShown())
            snackbar.dismiss();
    }

    /**
     * Builds the whole screen: views, layout, Custom Tabs style, timeout timer, banner ad, click
     * and scroll listeners, adapter and view model, then calls startLoading. The adapter and the
     * view-model observer are set up before startLoading, so the first results have somewhere to
     * go.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        View view = inflater.inflate(R.layout.fragment_main, container, false);

        // When MainActivity.rtl is set, the whole view is rotated by 180 degrees.
        if(MainActivity.rtl)
            view.setRotation(180);

        webIntent = new Intent(getActivity(), WebViewActivity.class);
        resourceIntent = new Intent(getActivity(), ResourceNoLinkActivity.class);

        noItemsLayout = view.findViewById(R.id.no_news_items);
        resourceImage = view.findViewById(R.id.image_view_res);
        addResourcesButton = view.findViewById(R.id.add_resources_btn);
        adContainer = view.findViewById(R.id.ad_view_container);
        swipeRefresh = view.findViewById(R.id.swipe_layout);
        smallProgress = view.findViewById(R.id.progressBarSmall);
        largeProgress = view.findViewById(R.id.progressBarLarge);
        recyclerView = view.findViewById(R.id.main_recycler_view);
        recyclerView.setHasFixedSize(true);

        setLayout(MainActivity.layoutType);

        swipeRefresh.setColorSchemeResources(R.color.colorPrimary,
                R.color.colorPrimaryDark, R.color.colorAccent);


        // A button label with this Arabic prefix gets the icon on its left; any other label gets
        // it on the right.
        if (addResourcesButton.getText().toString().startsWith("إضافة")) {
           addResourcesButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_home_border, 0, 0, 0);
        }

        else {
            addResourcesButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_home_border, 0);
        }

        // MULTIPLY blends the image's pixels with the secondary text colour.
        tintFilter = new PorterDuffColorFilter(ContextCompat.getColor(getContext(),
                R.color.secondaryTextColor), PorterDuff.Mode.MULTIPLY);
        resourceImage.setColorFilter(tintFilter);

        prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Read once per view creation. The click listener uses it to choose between a Custom Tab
        // and WebViewActivity.
        openExternal = prefs.getBoolean("open_link_external", false);

        tabsBuilder = new CustomTabsIntent.Builder();
        tabsBuilder.setColorScheme(CustomTabsIntent.COLOR_SCHEME_DARK);

        CustomTabColorSchemeParams schemeParams = new CustomTabColorSchemeParams.Builder()
        .setToolbarColor(ContextCompat.getColor(getContext(), R.color.colorPrimaryDark)).build();

        tabsBuilder.setDefaultColorSchemeParams(schemeParams);
        tabsBuilder.setShareState(CustomTabsIntent.SHARE_STATE_ON);
        tabsBuilder.setShowTitle(true);
        tabsBuilder.setStartAnimations(getContext(), R.anim.slide_in_right, R.anim.slide_out_left);
        tabsBuilder.setExitAnimations(getContext(), android.R.anim.slide_in_left, android.R.anim.slide_out_right);

        // CountDown Timer
        refreshTimer = new CountDownTimer(10000, 5000) {

            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                swipeRefresh.setRefreshing(false);
                smallProgress.setVisibility(View.GONE);
                largeProgress.setVisibility(View.GONE);
                showNoInternetSnackbar();
            }
        };

        // Create the banner AdView and put it into its container
        adView = new AdView(getContext());
        adView.setAdUnitId(getString(R.string.news_center_banner_main));

        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        adContainer.setGravity(Gravity.TOP);
        containerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        containerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        adView.setLayoutParams(containerParams);
        adContainer.addView(adView);

        // Build AdRequest and loading adView
        AdSize adSize = buildAdSize();
        adView.setAdSize(adSize);

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {

                super.onAdLoaded();

                // Gives the list a top padding equal to the banner's height in pixels, so the
                // first item starts below the ad space.
                if (adPaddingPending && adSize != null) {
                    recyclerView.setPadding(recyclerView.getPaddingLeft(), adSize.getHeightInPixels(getContext()),
                            recyclerView.getPaddingRight(), 0);
                    adPaddingPending = false;
                }

            }
        });

        // Item click listener for RecyclerView
        itemListener = new ResourceActionListener() {


            @Override
            public void onItemClick(View v, int position) {

                // The item is read by adapter position from the adapter's current list.
                AccountInfo user = adapter.getItem(position);
                // An empty news URL means the item has no link and opens ResourceNoLinkActivity
                // instead. A non-empty one is opened either in a Custom Tab or in WebViewActivity.
                if(!user.getNewsUrl().equals("")) {

                    String readContent = user.getNewsUrl();

                    if(openExternal) {

                        CustomTabsIntent tabsIntent = tabsBuilder.build();
                        tabsIntent.launchUrl(getContext(), Uri.parse(readContent));

                    }
                    else {
                        webIntent.putExtra("webUrl", user.getNewsUrl());
                        startActivity(webIntent);
                    }

                }

                else {

                    // Items without a link carry their content to ResourceNoLinkActivity as intent
                    // extras.
                    resourceIntent.putExtra("id", user.getId());
                    resourceIntent.putExtra("text", user.getText());

                    // When getMediaUrl() is empty, the string "null" is sent, never an empty value.
                    if (!user.getMediaUrl().equals(""))
                        resourceIntent.putExtra("news_image", user.getMediaUrl());

                    else
                        resourceIntent.putExtra("news_image", "null");

                    resourceIntent.putExtra("r_name", user.getScreenName());
                    resourceIntent.putExtra("r_image", user.getIconUrl());

                    // Sends the date text as shown on the clicked row, not a value taken from the
                    // item.
                    TextView dateTime = v.findViewById(R.id.news_date);
                    resourceIntent.putExtra("date", dateTime.getText());

                    startActivity(resourceIntent);

                }

                // Counts item opens. The interstitial is shown once the count reaches
                // MainActivity.adThreshold and an ad has loaded; the count is not reset here.
                MainActivity.adCountdown++;

                if(MainActivity.adCountdown >= MainActivity.adThreshold && MainActivity.interstitialAd != null) {

                    MainActivity.interstitialAd.show(getActivity());
                    MainActivity.adsShown++;
                }


            }

            // Main and favorite clicks do nothing on this screen.
            @Override
            public void onMainClick(View v, int position) {

            }

            @Override
            public void onFavoriteClick(View v, int position) {

            }

        };

        // Infinite scroll: on downward scrolls, requests the next page once the last item is on
        // screen, unless a page is already loading.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {

                super.onScrolled(recyclerView, dx, dy);

                if(dy > 0) {

                    if (layoutManager instanceof StaggeredGridLayoutManager) {
                        // In the grid, the first entry is the first visible item in the first
                        // column.
                        firstVisibleItems = ((StaggeredGridLayoutManager) layoutManager).findFirstVisibleItemPositions(firstVisibleItems);
                        if (firstVisibleItems != null && firstVisibleItems.length > 0) {
                            firstVisible = firstVisibleItems[0];
                        }
                    }

                    else if (layoutManager instanceof LinearLayoutManager) {
                        // Linear layouts use the first visible position, as the grid uses the
                        // first visible item of the first span. For example, with 40 items, 6
                        // children and first visible 34, the check 6 + 34 >= 40 triggers loadMore.
                        firstVisible = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                    }

                    visibleCount = layoutManager.getChildCount();
                    totalCount = layoutManager.getItemCount();

                    // isNetworkAvailable is checked last, so the snackbar appears only when a load
                    // would otherwise start.
                    if (!viewModel.loadingPrevious && visibleCount + firstVisible >= totalCount && isNetworkAvailable()) {
                        loadMore();
                    }
                }
            }

        });

        // Create news adapter
        adapter = new NewsAdapter2(null, getContext());

        adapter.setActionListener(itemListener);
        adapter.setShareListener(MainActivity.activeInstance);
        recyclerView.setAdapter(adapter);

        // Scoped to this fragment, so the same view model is returned when the view is recreated
        // while the fragment lives.
        viewModel = new ViewModelProvider(this).get(TimelineViewModel.class);
        // Observed with the view's lifecycle owner, so callbacks stop once the view is destroyed.
        viewModel.getTweets().observe(getViewLifecycleOwner(), data -> onDataLoaded(data));

        startLoading();
        swipeRefresh.setOnRefreshListener(() -> onSwipeRefresh());

        return view;

    }

    @Override
    public void onDestroy() {
        // Cancelled first so onFinish cannot touch views or show a snackbar after the fragment is
        // gone.
        refreshTimer.cancel();
        if(adView != null) adView.destroy();
        // The cursor and database close after the queued loads, not under a running one.
        if(executor != null) {
            executor.execute(() -> {
                if(cursor != null) cursor.close();
                dbHelper.close();
            });
            executor.shutdown();
        }
        super.onDestroy();
    }

    // Spreads the next 20 positions over the resources in round-robin order
    void loadNextPage() {

        viewModel.fillPlaceholders();
        int currentPosition = loadedCount;
        int currentTotalCount = itemIds.size() * repeatCount;
        // Slots below repeatLimit get repeatCount positions and the rest get one fewer, which
        // trims the page to exactly 20. With 3 resources and repeatCount 7, 3 * 7 = 21 and
        // repeatLimit = 3 - 1 = 2, giving 7 + 7 + 6 = 20. When the resource count divides 20,
        // currentTotalCount is 20 and every slot keeps repeatCount.
        int repeatLimit = itemIds.size() - ((currentTotalCount - 20));

        for(int j = 0; j < itemIds.size(); j++) {

            int repeat = repeatCount;
            if(currentTotalCount > 20) {

                if(j < repeatLimit) {
                    repeat = repeatCount;
                }

                else repeat = repeatCount - 1;

            }
            // offset rotates which resource fills slot j, so resources that got one fewer position
            // catch up on later pages.
            long itemId = itemIds.get((offset + j) % itemIds.size());

            // Slot j takes every n-th position from loadedCount, n being the resource count. With
            // 3 resources, slot 0 gets 0, 3, ..., 18 and slot 2 gets 2, 5, ..., 17.
            for(int r = 0; r < repeat; r++) {
                positionsById.get(itemId).add(j + currentPosition);
                currentPosition += itemIds.size();
            }

            currentPosition = loadedCount;
            int itemIndex = itemIds.indexOf(itemId);

            // The count passed is the resource's total positions so far across all pages, not just
            // this page's share. itemIndex is its place in both itemIds and oldestIds.
            viewModel.loadAndMerge(titlesById.get(itemId), itemId, itemIndex,
                    positionsById.get(itemId).size(), positionsById, oldestIds);

        }

        loadedCount += 20;
        // With 3 resources, offset becomes 2, so on the next page the third resource fills slot 0
        // and takes positions 20, 23 and so on.
        offset += repeatLimit;

    }

    /**
     * Entry point for a full reload, called from onCreateView and also public. A database helper
     * is created only while no cursor exists yet, so later reloads reuse it.
     */
    public void startLoading() {

        if(cursor == null) {
            dbHelper = new DatabaseHelper(getContext());
        }

        // Each call creates a new single-thread executor, so the database loads run one after
        // another off the main thread; the previous one ends once its queued loads are done.
        if(executor != null) executor.shutdown();
        executor = Executors.newSingleThreadExecutor();
        mainHandler = new Handler(Looper.getMainLooper());

        resetState();

        executor.execute(loadItemsTask());

    }

    /**
     * Returns whether a connection with internet access exists. On Android 10 (Q) and later it
     * checks the active network's capabilities; before that, any connected network counts. A false
     * answer also stops the spinners and shows the no-internet snackbar, so callers need not do
     * that. Only a missing ConnectivityManager returns false without the snackbar.
     */
    public boolean isNetworkAvailable() {

        ConnectivityManager connManager = (ConnectivityManager)
                getContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connManager == null)
            return false;

        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

            Network activeNetwork = connManager.getActiveNetwork();
            NetworkCapabilities networkCapabilities = connManager.getNetworkCapabilities(activeNetwork);
            if (networkCapabilities != null && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET))
                return true;

        } else {

            Network[] networks = connManager.getAllNetworks();

            for (Network network : networks) {

                NetworkInfo networkInfo = connManager.getNetworkInfo(network);

                if (networkInfo != null && networkInfo.isConnected())
                    return true;
            }
        }

        swipeRefresh.setRefreshing(false);
        smallProgress.setVisibility(View.GONE);
        largeProgress.setVisibility(View.GONE);
        showNoInternetSnackbar();
        return false;

    }

    /**
     * Requests one more page of 20 unless the view model already holds 499 or more items. A
     * request already in flight is not repeated, but the timeout timer is started again in either
     * case.
     */
    void loadMore() {

        if (viewModel.getSize() < 499) {

            if(firstLoad)
                largeProgress.setVisibility(View.VISIBLE);

            else smallProgress.setVisibility(View.VISIBLE);

            if (!viewModel.loadingPrevious) {

                refreshTimer.cancel();

                if (snackbarShown)
                    snackbar.dismiss();

                // Set before loadNextPage so scroll events during the load do not ask for the same
                // page again.
                viewModel.loadingPrevious = true;
                Toast.makeText(getContext(), getString(R.string.loading_title), Toast.LENGTH_SHORT).show();
                loadNextPage();

            }

            refreshTimer.start();

        }
    }

    /**
     * Before the first data arrives, this loads the first page instead. After that, it asks every
     * resource for items newer than its stored id.
     */
    void refresh() {

        // Only one refresh runs at a time. While one is running, this call just starts the timer
        // again.
        if(!viewModel.loadingNext) {

            refreshTimer.cancel();

            if (snackbarShown)
                snackbar.dismiss();

            if(!firstLoad) {

                swipeRefresh.setRefreshing(true);
                viewModel.loadingNext = true;

                for(int j = 0; j < itemIds.size(); j++) {
                    // oldestIds is read by index in step with itemIds, so both lists must keep the
                    // same order.
                    viewModel.loadNext(titlesById.get(itemIds.get(j)), itemIds.get(j), oldestIds.get(j));
                }

            }

            else {
                swipeRefresh.setRefreshing(false);
                loadMore();

            }

        }

        refreshTimer.start();

    }

}
