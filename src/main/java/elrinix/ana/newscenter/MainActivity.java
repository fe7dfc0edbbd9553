/*
 * Hosts three tabbed pages (a news page, a resources page and a favorites page) in a ViewPager
 * linked to a TabLayout, and relays events between them through the listener interfaces it
 * implements. The fragments are created once in onCreate and kept in the fragments list, which the
 * other methods index by position 0, 1 and 2. Settings results and tab switches share static dirty
 * flags: a change marks a page stale, and that page reloads at once if its tab is selected, or
 * else on its next selection. It also drives interstitial ad loading, a share popup, the search
 * box for the resources page and the options menu.
 */
package elrinix.ana.newscenter;

import android.app.ActionBar;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import favorites.FavoritesFragment;

import app.newsfeed.ResourceItem;
import app.newsfeed.ItemsSelectionListener;
import app.newsfeed.DatabaseHelper;
import app.newsfeed.ItemEventListener;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import com.facebook.appevents.AppEventsLogger;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.ShareOpenGraphAction;
import com.facebook.share.model.ShareOpenGraphContent;
import com.facebook.share.model.ShareOpenGraphObject;

import com.facebook.share.widget.ShareDialog;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity implements SearchView.OnQueryTextListener, ItemEventListener, ItemsSelectionListener {

    /**
     * Set when a page's content is stale but its tab is not selected. onPageSelected clears the
     * flag and reloads that page when the tab is next shown, so work is deferred until the page is
     * visible.
     */
    public static boolean mainDirty;
    public static boolean resourcesDirty;
    public static boolean favoritesDirty;
    public static CoordinatorLayout mainContent;
    public static boolean rtl;
    public static String languageCode;
    /**
     * Position of the page last reported by onPageSelected, kept in a static so other code can
     * read it without a reference to this activity.
     */
    public static int currentTab;
    /**
     * Either 0 or 1, flipped by the layout menu item, passed to the news fragment and saved under
     * "layout_selected". It is read back with a default of 1 on startup.
     */
    public static int layoutType;
    /**
     * After an ad is dismissed, adCountdown goes back to 0 and adThreshold is redrawn at random,
     * with ranges that depend on adsShown. The fields are static, so they outlive a restart of
     * this activity.
     */
    static int adsShown;
    static int adCountdown;
    static int adThreshold;
    static InterstitialAd interstitialAd;
    /**
     * The instance that onDestroy compares against, so that only the newest screen clears the
     * shared ad and this reference.
     */
    static ItemsSelectionListener activeInstance;
    SharedPreferences preferences;
    Toolbar            toolbar;
    FloatingActionButton scrollUpFab;
    TabLayout          tabLayout;
    int nightMode = 0;
    boolean loadImages = true;
    /**
     * Holds [title, image URL, link URL]. onShareClicked replaces the array, and
     * shareContentListener reads it when a share target is tapped.
     */
    String[] shareContent = new String[3];
    PopupWindow sharePopup;
    ShareDialog shareManager;
    /**
     * Multiplies the selected tab's icon by the green tab colour. The other icons have their
     * filter cleared to show which tab is active.
     */
    PorterDuffColorFilter selectedTint;
    MenuItem searchItem;
    MenuItem layoutItem;
    SearchView searchView;
    ResourcesFragment resourcesFragment;
    SectionsPagerAdapter pagerAdapter;
    ViewPager            viewPager;
    /**
     * Icons for tabs 0, 1 and 2, in the same order as the fragments added in onCreate.
     */
    private final int[] tabIcons = {
            R.drawable.ic_home_white,
            R.drawable.ic_library_books_white,
            R.drawable.ic_favorite_white
    };
    /**
     * Filled by SectionsPagerAdapter.addFragment. Index 0 is NewsFragment, 1 is ResourcesFragment
     * and 2 is FavoritesFragment, and the casts throughout this class depend on that order.
     */
    private List<Fragment> fragments;
    private List<String> titles;
    ActivityResultLauncher<Intent> settingsLauncher;


    /**
     * Click handler for the scroll-up button; the View argument is unused and is there only to
     * match View.OnClickListener.
     */
    private void scrollMainToTop(View v) {
        NewsFragment frg = (NewsFragment) fragments.get(0);
        frg.scrollToTop();
    }

    /**
     * Forwards a change from another page to the favorites fragment at index 2, so it can update
     * the entry for that id.
     */
    @Override
    public void onMainChanged(int id, boolean inMain) {
        FavoritesFragment frg = (FavoritesFragment) fragments.get(2);
        frg.setInMain(id, inMain);
    }

    /**
     * Passes the changed item and the task code straight on to the favorites fragment, which
     * decides what the task means.
     */
    @Override
    public void onFavoriteChanged(ResourceItem item, int task) {
        FavoritesFragment frg = (FavoritesFragment) fragments.get(2);
        frg.updateFavorite(item, task);
    }

    /**
     * Routes table changes to the resources fragment at index 1.
     */
    @Override
    public void onTableChanged(int task, int table, int id) {
        ResourcesFragment frg = (ResourcesFragment) fragments.get(1);
        frg.updateTable(task, table, id);
    }

    /**
     * Builds a new popup on every call, wires all four share buttons to shareContentListener, and
     * shows it. With an anchor, the popup drops from the anchor shifted up by the anchor's height,
     * so it sits over the button that was pressed. Without an anchor, as when sharing the app from
     * the menu, it spans the full width under the tab strip.
     */
    @Override
    public void onShareClicked(View anchorView, String[] itemInfo) {

        LayoutInflater inflater = (LayoutInflater) MainActivity.this.getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        View customView = inflater.inflate(R.layout.share_popup, null);

        /* PopupWindow pops when share button is clicked and must be programmatically assigned width and height */
        sharePopup = new PopupWindow(customView, ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);
        ImageButton postFacebook = customView.findViewById(R.id.facebook_share);
        ImageButton postTwitter = customView.findViewById(R.id.twitter_share);
        ImageButton postEmail = customView.findViewById(R.id.email_share);
        ImageButton postMoreApps = customView.findViewById(R.id.more_apps_share);
        postFacebook.setOnClickListener(this::shareContentListener);
        postTwitter.setOnClickListener(this::shareContentListener);
        postEmail.setOnClickListener(this::shareContentListener);
        postMoreApps.setOnClickListener(this::shareContentListener);

        // Sets the behind-view tap behaviour
        sharePopup.setOutsideTouchable(true);
        // A focusable popup with a background drawable set closes when the user taps outside it.
        // The transparent drawable satisfies that need without drawing anything.
        sharePopup.setFocusable(true);

        sharePopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        if (anchorView != null)
            sharePopup.showAsDropDown(anchorView, 0, -(anchorView.getHeight()));
        else {
            sharePopup.setWidth(RelativeLayout.LayoutParams.MATCH_PARENT);
            sharePopup.showAsDropDown(tabLayout, 0, 0);
        }

        // Stored after the popup is shown; this is safe because the share buttons read the array
        // only when tapped.
        shareContent = itemInfo;
    }

    /**
     * Handles results from the edit and settings screens. RESULT_FIRST_USER means content changed
     * and the pages should reload in place. RESULT_FIRST_USER + 1 means the activity itself must
     * restart or switch theme. Any other code is ignored. In the first case data must not be null,
     * because its extras are read directly.
     */
    public void onSettingsResult(int resultCode, Intent data) {
        if (resultCode == RESULT_FIRST_USER) { // new settings have effect on all fragments content
            // "delete_main" makes both the news page and the resources page stale.
            // "update_favorite" makes the resources page and the favorites page stale. For
            // example, a result carrying both extras marks all three pages, and only the currently
            // selected one reloads immediately.
            if (data.getBooleanExtra("delete_main", false)) {
                mainDirty = true;

                if (tabLayout.getSelectedTabPosition() == 0) {
                    mainDirty = false;
                    NewsFragment mainFrg = (NewsFragment) fragments.get(0);
                    mainFrg.startLoading();
                }
            }
            if (data.getBooleanExtra("delete_main", false) || data.getBooleanExtra("update_favorite", false)) {
                resourcesDirty = true;

                if (tabLayout.getSelectedTabPosition() == 1) {
                    resourcesDirty = false;

                    ResourcesFragment resourcesFragment = (ResourcesFragment) fragments.get(1);
                    resourcesFragment.reloadSelection();
                }
            }
            if (data.getBooleanExtra("update_favorite", false)) {
                favoritesDirty = true;

                if (tabLayout.getSelectedTabPosition() == 2) {
                    favoritesDirty = false;

                    FavoritesFragment favoritesFragment = (FavoritesFragment) fragments.get(2);
                    favoritesFragment.reloadFavorites();
                }
            }
        }
        else if (resultCode == RESULT_FIRST_USER + 1) { // new settings need activity to restart where all is redone
            // languageCode is captured in onCreate, so a differing preference means the language
            // changed during this session. The country selection is saved before finishing so that
            // it persists across the relaunch.
            if (!languageCode.equals(preferences.getString("languages_list", "en"))
                    || data.getBooleanExtra("restart_activity", false)) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("last_country_region", ResourcesFragment.currentSelection[0]);
                editor.putInt("last_country_id", ResourcesFragment.currentSelection[1]);
                editor.apply();

                Intent intent = new Intent(this, MainActivity.class);
                finish();
                startActivity(intent);
            }
            else {
                // Only a real change of the image setting reloads the news page, which avoids a
                // reload every time settings closes.
                boolean newLoadImages = preferences.getBoolean("load_images", true);
                if (loadImages != newLoadImages) {
                    loadImages = newLoadImages;
                    mainDirty = true;

                    if (tabLayout.getSelectedTabPosition() == 0) {
                        mainDirty = false;

                        NewsFragment mainFrg = (NewsFragment) fragments.get(0);
                        mainFrg.startLoading();
                    }
                }
                boolean newDarkTheme = preferences.getBoolean("dark_theme", false);
                // nightMode is the default mode captured in onCreate. The activity is recreated
                // only when the dark_theme preference disagrees with it. If the captured mode is
                // neither NO nor YES (for example, follow-system), neither branch runs.
                if ((nightMode == AppCompatDelegate.MODE_NIGHT_NO) && newDarkTheme) {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                    finish(); // for the configuration change to activate
                    startActivity(getIntent());
                } else if ((nightMode == AppCompatDelegate.MODE_NIGHT_YES) && !newDarkTheme) {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                    finish(); // for the configuration change to activate
                    startActivity(getIntent());
                }
            }
        }
    }

    /**
     * Copies ids stored as dash-separated preference strings into the database's "main" and
     * "favorite" tables. For example, "3-7-12" inserts three rows with the values 3, 7 and 12. An
     * empty string inserts nothing. All inserts run in one transaction, so if anything throws
     * before setTransactionSuccessful, none of the rows are kept.
     */
    public void migrateFavoritesToDatabase() {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String resourceItems = mPrefs.getString("main_items_id", "");
        String favoriteItems = mPrefs.getString("favorite_items", "");

        DatabaseHelper mDbOpenHelper = new DatabaseHelper(getApplicationContext());
        SQLiteDatabase mDb = mDbOpenHelper.getWritableDatabase();

        mDb.beginTransaction();
        try {
            final String MAIN_TABLE = "main";
            final String FAVORITE_TABLE = "favorite";

            if (!resourceItems.equals("")) {
                String[] tokens = resourceItems.split("-");
                // One ContentValues object is reused: each put overwrites the same column before
                // the next insert.
                ContentValues cv = new ContentValues();

                for (int i = 0; i < tokens.length; i++) {
                    cv.put("m_item", tokens[i]);
                    mDb.insert(MAIN_TABLE, null, cv);
                }
            }

            if (!favoriteItems.equals("")) {
                String[] tokens = favoriteItems.split("-");
                ContentValues cv = new ContentValues();

                for (int i = 0; i < tokens.length; i++) {
                    cv.put("f_item", tokens[i]);
                    mDb.insert(FAVORITE_TABLE, null, cv);
                }
            }
            mDb.setTransactionSuccessful();
        } finally {
            // Runs even on failure, so the transaction is always ended and the helper closed.
            mDb.endTransaction();
            mDb.close();
            mDbOpenHelper.close();
        }
    }

    /**
     * Requests an interstitial ad and stores it in the static interstitialAd field when it loads.
     * The field is reset to null when loading or showing fails, and after the ad is dismissed, so
     * null means no ad is ready.
     */
    public void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this, getString(R.string.news_center_interstitial), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd loadedAd) {
                interstitialAd = loadedAd;

                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        interstitialAd = null;

                        adCountdown = 0;

                        // Draws the next gap: while adsShown is below 2, it is 2 to 4; at 2, it is
                        // 4 or 5; from 3 on, it is 5 to 10. For example, Math.random() = 0.5 with
                        // adsShown = 3 gives (int)(3 + 5) = 8.
                        if (adsShown < 2) adThreshold = (int) ((Math.random() * 3) + 2);
                        else if (adsShown < 3) adThreshold = (int) ((Math.random() * 2) + 4);
                        else adThreshold = (int) ((Math.random() * 6) + 5);

                        // Starts loading the next ad as soon as the last one closes, so one is
                        // ready when the threshold is reached again.
                        loadInterstitialAd();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        interstitialAd = null;
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                interstitialAd = null;
            }
        });
    }

    @Override
    public void onBackPressed() {
        // On the home tab, back leaves the app. On any other tab, the press first closes the
        // resources drawer. Only when closeDrawerIfOpen returns false does it switch to the home
        // tab instead.
        if (tabLayout.getTabAt(0).isSelected()) {
            finish();
            super.onBackPressed();
        }
        else if (!((ResourcesFragment) fragments.get(1)).closeDrawerIfOpen()) {
            tabLayout.getTabAt(0).select();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppEventsLogger.activateApp(getApplication());
        setContentView(R.layout.activity_main);
        mainContent = findViewById(R.id.main_content);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        // A one-time migration, run while the DatabaseHelper.copying flag is set and then cleared,
        // so later launches skip it.
        if (DatabaseHelper.copying) {
            migrateFavoritesToDatabase();
            DatabaseHelper.copying = false;
        }
        nightMode = AppCompatDelegate.getDefaultNightMode();
        // These lists must exist before pagerAdapter.addFragment runs below, because addFragment
        // appends to them.
        fragments = new ArrayList<>();
        titles = new ArrayList<>();
        shareManager = new ShareDialog(this);
        selectedTint = new PorterDuffColorFilter(ContextCompat.getColor(this, R.color.greentab), PorterDuff.Mode.MULTIPLY);
        viewPager = findViewById(R.id.container);
        pagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        // Registered during onCreate, as the Activity Result API requires. Both the edit and
        // settings screens are launched through it, so both results reach onSettingsResult.
        settingsLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                Intent data = result.getData();
                onSettingsResult(result.getResultCode(), data);
            }
        });
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        loadImages = preferences.getBoolean("load_images", true);
        languageCode = preferences.getString("languages_list", "en");
        layoutType = preferences.getInt("layout_selected", 1);
        // Arabic turns on the shared rtl flag and rotates the whole pager 180 degrees.
        if (preferences.getString("languages_list", "en").equals("ar")) {
            rtl = true;
            viewPager.setRotation(180);
        } else rtl = false;
        // Fragments must be added before setAdapter, because the adapter reports its count from
        // the fragments list.
        pagerAdapter.addFragment(new NewsFragment(), getString(R.string.main_fragment));
        pagerAdapter.addFragment(new ResourcesFragment(), getString(R.string.resources_fragment));
        pagerAdapter.addFragment(new FavoritesFragment(), getString(R.string.favorite_fragment));
        viewPager.setAdapter(pagerAdapter);
        // With a limit of count minus one (2 here), all three pages stay created, so the
        // fragments.get casts elsewhere refer to fragments that have views.
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount() - 1);
        tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.getTabAt(0).setIcon(tabIcons[0]);
        tabLayout.getTabAt(1).setIcon(tabIcons[1]);
        tabLayout.getTabAt(2).setIcon(tabIcons[2]);
        scrollUpFab = findViewById(R.id.scroll_up_fab);
        tabLayout.getTabAt(0).select();
        toolbar.setTitle(titles.get(0));
        // The first threshold is 0, 1 or 2, which is lower than the ranges used after an ad has
        // been shown.
        adThreshold = (int) (Math.random() * 3);
        // The ad is static and survives a restart, so a new one is requested only when none is
        // held.
        if (interstitialAd == null) loadInterstitialAd();
        // Styles only the first TextView child found in the toolbar, then stops.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View view = toolbar.getChildAt(i);

            if (view != null && (view instanceof TextView)) {
                TextView text = (TextView) view;
                text.setTypeface(Typeface.SERIF, Typeface.BOLD);
                break;
            }
        }
        // Sets the initial tint for tab 0, because onPageSelected does not fire for the page that
        // is already current.
        tabLayout.getTabAt(0).getIcon().setColorFilter(selectedTint);
        tabLayout.getTabAt(1).getIcon().clearColorFilter();
        tabLayout.getTabAt(2).getIcon().clearColorFilter();
        activeInstance = this;
        // Set listeners
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                tabLayout.getTabAt(0).getIcon().clearColorFilter();
                tabLayout.getTabAt(1).getIcon().clearColorFilter();
                tabLayout.getTabAt(2).getIcon().clearColorFilter();

                currentTab = position;

                switch (position) {
                    case 0: {
                        toolbar.setTitle(titles.get(0));

                        scrollUpFab.show();

                        tabLayout.getTabAt(0).getIcon().setColorFilter(selectedTint);

                        // The menu may not be created yet when this listener fires, so both items
                        // are null-checked.
                        if (searchItem != null) searchItem.setVisible(false);
                        if (layoutItem != null) layoutItem.setVisible(true);

                        // Collapses an open search box when leaving the resources page.
                        toolbar.collapseActionView();

                        if (mainDirty) {
                            mainDirty = false;

                            NewsFragment mainFrg = (NewsFragment) fragments.get(0);
                            mainFrg.startLoading();
                        }

                        if (NewsFragment.snackbarShown) {
                            NewsFragment mainFrg = (NewsFragment) fragments.get(0);
                            mainFrg.showNoInternetSnackbar();
                        }
                        break;
                    }
                    case 1: {
                        toolbar.setTitle(titles.get(1));

                        scrollUpFab.hide();

                        tabLayout.getTabAt(1).getIcon().setColorFilter(selectedTint);

                        if (searchItem != null) searchItem.setVisible(true);
                        if (layoutItem != null) layoutItem.setVisible(false);

                        if (resourcesDirty) {
                            resourcesDirty = false;

                            ResourcesFragment resourcesFragment = (ResourcesFragment) fragments.get(1);
                            resourcesFragment.reloadSelection();
                        }

                        if (NewsFragment.snackbarShown) {
                            NewsFragment mainFrg = (NewsFragment) fragments.get(0);
                            mainFrg.dismissSnackbar();
                        }
                        break;
                    }
                    case 2: {
                        toolbar.setTitle(titles.get(2));

                        scrollUpFab.hide();

                        tabLayout.getTabAt(2).getIcon().setColorFilter(selectedTint);

                        if (searchItem != null) searchItem.setVisible(false);
                        if (layoutItem != null) layoutItem.setVisible(false);

                        toolbar.collapseActionView();

                        if (favoritesDirty) {
                            favoritesDirty = false;

                            FavoritesFragment favoritesFragment = (FavoritesFragment) fragments.get(2);
                            favoritesFragment.reloadFavorites();
                        }

                        if (NewsFragment.snackbarShown) {
                            NewsFragment mainFrg = (NewsFragment) fragments.get(0);
                            mainFrg.dismissSnackbar();
                        }
                        break;
                    }
                }
                ((ResourcesFragment) fragments.get(1)).closeDrawerIfOpen();
            }
        });

        scrollUpFab.setOnClickListener(this::scrollMainToTop);
    }

    /**
     * The search item starts hidden because tab 0 is selected at startup. onPageSelected toggles
     * it afterwards.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        searchItem = menu.findItem(R.id.search);
        layoutItem = menu.findItem(R.id.layout_type);

        // The icon matches the stored layoutType: 1 shows the grid drawable, and 0 shows the
        // linear drawable.
        if (layoutType == 1) {
            layoutItem.setIcon(ContextCompat.getDrawable(this, R.drawable.grid_layout_white_24));
        } else {
            layoutItem.setIcon(ContextCompat.getDrawable(this, R.drawable.linear_layout_white_24));
        }

        searchItem.setVisible(false);

        searchView = (SearchView) searchItem.getActionView();
        searchView.setOnQueryTextListener(this);

        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The ad is dropped and the country selection and layout are saved when the activity goes
        // away. A restart creates the new screen before this one is destroyed: its statics stay.
        if (activeInstance == this) {
            interstitialAd = null;
            activeInstance = null;
        }

        // Saved on every destroy, including the one after a restart, so the last country and
        // layout persist.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("last_country_region", ResourcesFragment.currentSelection[0]);
        editor.putInt("last_country_id", ResourcesFragment.currentSelection[1]);
        editor.putInt("layout_selected", layoutType);
        editor.apply();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        if (id == R.id.layout_type) {
            // Toggles between 0 and 1: (1 + 1) % 2 = 0 and (0 + 1) % 2 = 1. The new value is saved
            // at once instead of waiting for onDestroy.
            layoutType = (layoutType + 1) % 2;

            NewsFragment mainFrg = (NewsFragment) fragments.get(0);
            mainFrg.setLayout(layoutType);

            if (layoutType == 1) {
                layoutItem.setIcon(ContextCompat.getDrawable(this, R.drawable.grid_layout_white_24));
                layoutItem.setTitle(getString(R.string.hint_layout_grid));
            } else {
                layoutItem.setIcon(ContextCompat.getDrawable(this, R.drawable.linear_layout_white_24));
                layoutItem.setTitle(getString(R.string.hint_layout_list));
            }

            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("last_country_region", ResourcesFragment.currentSelection[0]);
            editor.putInt("last_country_id", ResourcesFragment.currentSelection[1]);
            editor.putInt("layout_selected", layoutType);
            editor.apply();

            return true;
        } else if (id == R.id.archives) {
            Intent intent = new Intent(getApplicationContext(), ArchivesActivity.class);
            startActivity(intent);

            return true;
        } else if (id == R.id.edit_main) {
            Intent intent = new Intent(getApplicationContext(), EditMainActivity.class);
            // Launched through settingsLauncher, not startActivity, so its result code reaches
            // onSettingsResult.
            settingsLauncher.launch(intent);

            return true;
        } else if (id == R.id.action_settings) {
            Intent intent = new Intent(getApplicationContext(), SettingsActivity.class);
            settingsLauncher.launch(intent);

            return true;
        } else if (id == R.id.share_app) {
            // Shares the app itself with an empty image. Passing a null anchor makes the popup
            // full width under the tabs.
            shareContent[0] = getString(R.string.share_app_text);
            shareContent[1] = "";
            shareContent[2] = "http://play.google.com/store/apps/details?id=" + this.getPackageName();
            onShareClicked(null, shareContent);

            return true;
        } else if (id == R.id.rate_app) {
            // Tries the store app's scheme first. If no activity can handle it, the web page for
            // the same package is opened instead.
            Uri marketUri = Uri.parse("market://details?id=" + this.getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, marketUri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Intent iMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + this.getPackageName()));
                startActivity(iMarket);
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // The resources fragment is cached on the first query and reused afterwards.
        if (resourcesFragment == null) resourcesFragment = (ResourcesFragment) fragments.get(1);

        // Removes every percent sign, so a query of only "%" becomes empty and no search runs.
        query = query.replaceAll("%", "");

        // Searches only while the fragment reports isIdle. Keystrokes that arrive while it is busy
        // are not queued. Returning false leaves the SearchView's default handling in place.
        if (query.length() > 0 && resourcesFragment.isIdle) resourcesFragment.search(query);
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        if (resourcesFragment == null) resourcesFragment = (ResourcesFragment) fragments.get(1);

        query = query.replaceAll("%", "");

        // Same filtering as onQueryTextChange, so submitting repeats the search for the final
        // text.
        if (query.length() > 0 && resourcesFragment.isIdle) resourcesFragment.search(query);
        return false;
    }

    /**
     * Click handler that jumps to the resources tab.
     */
    public void selectResourceFrg(View view) {
        tabLayout.getTabAt(1).select();
    }

    /**
     * Shares shareContent through the target whose button was tapped, then dismisses the popup.
     * sharePopup must already have been created by onShareClicked.
     */
    public void shareContentListener(View v) {
        int id = v.getId();
        if (id == R.id.facebook_share) {
            // With no link, Facebook receives an Open Graph article built from the title and
            // image. With a link, it receives link content, and the image and URL are added only
            // when they are not empty.
            if (shareContent[2].equals("")) {
                ShareOpenGraphObject object = new ShareOpenGraphObject.Builder()
                        .putString("og:type", "article")
                        .putString("og:title", shareContent[0])
                        .putString("og:image", shareContent[1])
                        .build();
                ShareOpenGraphAction action = new ShareOpenGraphAction.Builder()
                        .setActionType("news.publishes")
                        .putObject("article", object)
                        .build();
                ShareOpenGraphContent openGraphContent = new ShareOpenGraphContent.Builder()
                        .setPreviewPropertyName("article")
                        .setAction(action)
                        .build();

                if (ShareDialog.canShow(ShareLinkContent.class)) {
                    ShareDialog.show(this, openGraphContent);
                }
            } else {
                if (ShareDialog.canShow(ShareLinkContent.class)) {
                    ShareLinkContent.Builder builder = new ShareLinkContent.Builder();
                    builder.setContentTitle(shareContent[0]);

                    if (!shareContent[1].equals("")) builder.setImageUrl(Uri.parse(shareContent[1]));
                    if (!shareContent[2].equals("")) builder.setContentUrl(Uri.parse(shareContent[2]));

                    shareManager.show(builder.build());
                }
            }
        } else if (id == R.id.twitter_share) {
            TweetComposer.Builder builder = new TweetComposer.Builder(this);
            builder.text(shareContent[0]);
            builder.image(Uri.parse(shareContent[1]));

            try {
                // A malformed link is printed and skipped, and the tweet is still shown with its
                // text and image.
                builder.url(new URL(shareContent[2]));
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

            builder.show();
        } else if (id == R.id.email_share) {
            final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

            emailIntent.setType("message/rfc822");
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, "");
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, shareContent[0]);
            // The email body is the title, then the link on a new line. The generic share below
            // joins them with a space instead.
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareContent[0] + "\n" + shareContent[2]);

            startActivity(Intent.createChooser(emailIntent, getString(R.string.share_title)));
        } else if (id == R.id.more_apps_share) {
            Intent share = new Intent();
            share.setType("text/plain");
            share.setAction(Intent.ACTION_SEND);
            share.putExtra(android.content.Intent.EXTRA_TEXT, shareContent[0] + " " + shareContent[2]);
            startActivity(Intent.createChooser(share, getString(R.string.share_title)));
        }

        sharePopup.dismiss();
    }

    /**
     * Serves the fragments created in onCreate instead of building new ones. With
     * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page is resumed.
     */
    class SectionsPagerAdapter extends FragmentStatePagerAdapter {
        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        /**
         * Keeps fragments and titles at matching indexes. The toolbar title for page i comes from
         * titles.get(i).
         */
        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        /**
         * Returning null leaves the tabs without text, so they show only the icons set in
         * onCreate.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            return null;
        }
    }
}
