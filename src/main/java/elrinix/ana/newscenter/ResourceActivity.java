/*
 * Shows the timeline of one news resource named by the launching intent, paging items through
 * TimelineViewModel. loadMore asks for older items and refreshNews for newer ones. The observed
 * LiveData delivers results to onListLoaded, which fills the adapter and hides the progress
 * indicators. Each request restarts a 10-second CountDownTimer; if no result arrives before it
 * ends, an indefinite no-internet snackbar appears, and its retry action re-issues whichever load
 * is pending or failed. The screen also places an adaptive banner ad above the list and opens
 * tapped items in a Custom Tab, a WebView screen or a no-link detail screen. It offers a share
 * popup, and on the first result it writes a changed icon back to the resources table on a worker
 * thread.
 */
package elrinix.ana.newscenter;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabColorSchemeParams;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.newsfeed.AccountInfo;
import app.newsfeed.CardSpacingDecoration;
import app.newsfeed.DatabaseHelper;
import app.newsfeed.ItemsSelectionListener;
import app.newsfeed.NewsAdapter;
import app.newsfeed.ResourceActionListener;
import app.newsfeed.TimelineViewModel;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.ShareOpenGraphAction;
import com.facebook.share.model.ShareOpenGraphContent;
import com.facebook.share.model.ShareOpenGraphObject;

import com.facebook.share.widget.ShareDialog;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class ResourceActivity extends AppCompatActivity implements ItemsSelectionListener{
    /**
     * The "resource" long extra (0 if absent), passed to both view-model loads.
     */
    long resourceKey;
    /**
     * Reused between scroll callbacks; null on the first call lets the staggered grid allocate an
     * array sized to its span count.
     */
    int[] firstVisiblePositions=null;
    List<AccountInfo> newsItems=new ArrayList<>();
    NewsAdapter adapter;
    CoordinatorLayout coordinatorLayout;
    Context activityContext;
    TimelineViewModel viewModel;
    Intent webIntent,noLinkIntent;
    AdView adView;
    RelativeLayout adContainer;
    boolean adPaddingPending = true;
    TextView titleView;
    CustomTabsIntent.Builder tabsBuilder;
    /**
     * onCreate prepends "" to the extra, so a missing extra becomes the text "null" rather than a
     * null reference.
     */
    String resourceName="";
    String resourceIcon="";
    FloatingActionButton scrollUpButton;
    int fabBottomMargin;
    RecyclerView.LayoutManager layoutManager;
    RecyclerView recyclerView;
    ProgressBar smallProgress,largeProgress;
    PopupWindow sharePopup;
    ShareDialog shareManager;
    String[] shareContent;
    ResourceActionListener itemClickListener;
    /**
     * Row id of this resource in the resources table, -1 when the extra is missing; it feeds the
     * update filter in ResourceIconUpdater.
     */
    int resourceNumericId;
    /**
     * True after showNoInternetSnackbar has run. It guards the dismiss calls, since snackbar stays
     * null until the first one is made.
     */
    boolean noInternet=false;
    /** A CountDownTimer to stop showing loading progress if no internet connection */
    CountDownTimer refreshTimeout;
    /** Main container layout */
    SwipeRefreshLayout swipeLayout;
    private Snackbar snackbar;
    /**
     * Chooses the large rather than the small progress bar, and gates the one-time icon check in
     * onListLoaded.
     */
    boolean firstLoad=true;

    private int firstVisibleItem, visibleItemCount, totalItemCount;

    private int pageSize = 20;
    private boolean hasMore = true;
    private int pageNumber = 1;
    long oldestItemId = Long.MAX_VALUE;

    private int loadOffset = 0;

    /**
     * Calculates the ad size to create a {@link com.google.android.gms.ads.AdView}
     */
    private AdSize createAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density = outMetrics.density;
        float adWidthPixels = outMetrics.widthPixels;

        // Converts the screen width from pixels to dp with truncation; e.g. 1080 px at density
        // 2.625 gives 411.4, so 411 dp is passed to the anchored adaptive banner for the current
        // orientation.
        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    private void scrollToTop(View view) {
        // The View parameter lets this serve as an OnClickListener method reference for the
        // scroll-up button.
        recyclerView.scrollToPosition(0);
    }

    /**
     * This is a call-back method invoked when the {@link TimelineViewModel} has responded
     * with a list of news items
     * @param items the loaded list of news items
     */
    private void onListLoaded(ArrayList<AccountInfo> items) {
        // A null list leaves the adapter as it is, but the progress bars and refresh spinner below
        // are still turned off.
        if (items != null) {
            adapter.setItems(items);
            // A response arrived, so the timeout must not fire and show the no-internet snackbar.
            refreshTimeout.cancel();
            if(noInternet){
                snackbar.dismiss();
            }
            if(firstLoad){
                firstLoad=false;
                if(adapter.getItem(0)!=null){
                    // Get resource new icon from adapter
                    String icon=adapter.getItem(0).getIconUrl().replace("normal","bigger");
                    // Uses a containment test because the stored icon has its URL prefix stripped
                    // by ResourceIconUpdater, so the full URL only contains it.
                    if(!icon.contains(resourceIcon)) {
                        // The icon has changed and needs to be updated
                        new ResourceIconUpdater(icon).start();
                    }
                }
            }

        }
        smallProgress.setVisibility(View.GONE);
        largeProgress.setVisibility(View.GONE);
        swipeLayout.setRefreshing(false);
    }
    /**
     * onRefresh() pulled from interface in SwipeRefreshLayout.
     * Call this when user pulls down on SwipeRefreshLayout.
     */
    private void refreshList() {
        // Skips the request while newer items are already loading. When offline,
        // isNetworkAvailable stops the spinner and shows the snackbar itself.
        if (!viewModel.loadingNext) {
            if(isNetworkAvailable()){
                refreshNews();
            }
        }
    }
    /**
     * Method that implements a retry click listener, this method is attached
     * to the view of the snack bar that shows that there is no internet.
     * We should call the latest fetch method.
     * It check if any of the fetch is still loading or if the last fetch has failed.
     * @param v the view of snack bar which is the retry label.
     */
    private void onRetryClicked(View v) {

        // A snackbar closes itself when its action is clicked, so the flag is cleared first and
        // the loads below skip dismissing it.
        noInternet=false;
        if(isNetworkAvailable()){
            // && binds tighter than ||, so this reads (both loading) or (both failed). For a load
            // still in flight, loadMore and refreshNews only restart the timeout.
            if (viewModel.loadingPrevious && viewModel.loadingNext || viewModel.previousFailed && viewModel.nextFailed) {
                // Both loads are pending or both have failed, so retry both
                loadMore();
                refreshNews();
                return;
            }
            if (viewModel.loadingPrevious || viewModel.previousFailed) {
                // Retry loading more
                loadMore();
                return;
            }
            if (viewModel.loadingNext || viewModel.nextFailed) {
                // Retry refreshing
                refreshNews();
            }
        }
    }

    public void showNoInternetSnackbar(){
        // Make and style the snackbar
        snackbar=Snackbar.make(coordinatorLayout, getString(R.string.no_internet), Snackbar.LENGTH_INDEFINITE)
                .setAction(getString(R.string.retry_loading), this::onRetryClicked);
        TextView view= snackbar.getView().findViewById(R.id.snackbar_text);
        // The text prefix decides where the warning icon goes: at the end of the line when it
        // matches, at the start otherwise.
        if(view.getText().toString().startsWith("لا يوجد")){
            view.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_warning, 0);
            view.setGravity(Gravity.CENTER_VERTICAL);
        }else{
            view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_warning, 0,0, 0);
            view.setGravity(Gravity.CENTER_VERTICAL);
        }
        view.setCompoundDrawablePadding(10);
        noInternet=true;
        if(snackbar.isShown()){
            snackbar.dismiss();
        }
        // Stops a pending timeout so the same failure does not raise a second snackbar later.
        refreshTimeout.cancel();
        snackbar.show();
    }
    @Override
    public void onShareClicked(View v, String[] itemsToShare) {
        LayoutInflater inflater= (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView=inflater.inflate(R.layout.share_popup,null);
        int height=ViewGroup.LayoutParams.WRAP_CONTENT;
        int width=ViewGroup.LayoutParams.WRAP_CONTENT;
        // A new popup is built on every share click, replacing the previous sharePopup reference.
        sharePopup=new PopupWindow(popupView,width,height);
        ImageButton facebookShare= popupView.findViewById(R.id.facebook_share);
        ImageButton twitterShare= popupView.findViewById(R.id.twitter_share);
        ImageButton emailShare= popupView.findViewById(R.id.email_share);
        ImageButton moreApps= popupView.findViewById(R.id.more_apps_share);
        facebookShare.setOnClickListener(this::shareContentListener);
        twitterShare.setOnClickListener(this::shareContentListener);
        emailShare.setOnClickListener(this::shareContentListener);
        moreApps.setOnClickListener(this::shareContentListener);
        // Outside touches, focus and a non-null background together let a tap outside or Back
        // close the popup.
        sharePopup.setOutsideTouchable(true);
        sharePopup.setFocusable(true);
        sharePopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // A negative offset equal to the anchor's height lines the popup's top up with the top of
        // the share button instead of below it.
        sharePopup.showAsDropDown(v,0,-v.getHeight());
        // Kept for shareContentListener, which reads index 0 as the title, 1 as the image URL and
        // 2 as the link.
        shareContent=itemsToShare;

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resource);

        //Get intent params (resource id from database, resource_name to set as a title and resource_icon to set as an icon)
        Intent intent=getIntent();
        // Example: if "resource_name" is missing, "" + null makes resourceName "null", which
        // becomes the title.
        resourceKey=intent.getLongExtra("resource",0);
        resourceName=""+intent.getStringExtra("resource_name");
        resourceIcon=""+intent.getStringExtra("resource_icon");
        //The resource row in database is needed to update the resource icon
        resourceNumericId=intent.getIntExtra("resource_id",-1);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        titleView=new TextView(this);
        // The single-argument setTextAppearance exists only from API 23, so older devices use the
        // Context overload.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
             titleView.setTextAppearance(ResourceActivity.this,R.style.MyActionBar);
        }else{
             titleView.setTextAppearance(R.style.MyActionBar);

        }
        titleView.setText(resourceName);
        getSupportActionBar().setCustomView(titleView);
        // DISPLAY_SHOW_CUSTOM shows titleView in place of the default title text, keeping the up
        // arrow.
        getSupportActionBar().setDisplayOptions(android.app.ActionBar.DISPLAY_SHOW_CUSTOM | android.app.ActionBar.DISPLAY_HOME_AS_UP);

        activityContext =this;
        webIntent=new Intent(this, WebViewActivity.class);
        noLinkIntent=new Intent(this,ResourceNoLinkActivity.class);
        coordinatorLayout =findViewById(R.id.coordinatorLayout);
        adContainer =findViewById(R.id.ad_view_container);
        swipeLayout =findViewById(R.id.swipe_layout);
        smallProgress =findViewById(R.id.progressBarSmall);
        largeProgress =findViewById(R.id.progressBarLarge);
        swipeLayout.setColorSchemeResources(R.color.orange,R.color.greenDark,R.color.blue);
        scrollUpButton =findViewById(R.id.scrollUp);

        // Prepare RecyclerView and layout
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        final CardSpacingDecoration itemSpaceItemDecor=new CardSpacingDecoration(this);
        // Layout type 1 gives a single-column list with no spacing and visible names. Any other
        // value gives a two-column staggered grid with 6.5 dp spacing and names hidden.
        if(MainActivity.layoutType==1){
            layoutManager=new LinearLayoutManager(this);
            itemSpaceItemDecor.setSpacingDp(0);
            itemSpaceItemDecor.setTextSize(NewsFragment.linearTextSize);
            itemSpaceItemDecor.setNameVisibility(View.VISIBLE);

        }else{
            layoutManager=new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
            itemSpaceItemDecor.setSpacingDp(6.5f);
            itemSpaceItemDecor.setTextSize(NewsFragment.gridTextSize);
            itemSpaceItemDecor.setNameVisibility(View.GONE);
        }
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(itemSpaceItemDecor);

        // Reads the scroll-up button's bottom margin once, as set in the layout.
        fabBottomMargin =((CoordinatorLayout.LayoutParams) scrollUpButton.getLayoutParams()).bottomMargin;
        tabsBuilder=new CustomTabsIntent.Builder();

        // Tabs opened from list items get a dark scheme, the primary dark toolbar colour, the page
        // title, a share action and slide animations.
        tabsBuilder.setColorScheme(CustomTabsIntent.COLOR_SCHEME_DARK);
        CustomTabColorSchemeParams params=new CustomTabColorSchemeParams.Builder()
                .setToolbarColor(ContextCompat.getColor(this,R.color.colorPrimaryDark))
                .build();
        tabsBuilder.setDefaultColorSchemeParams(params);
        tabsBuilder.setShareState(CustomTabsIntent.SHARE_STATE_ON);
        tabsBuilder.setShowTitle(true);
        tabsBuilder.setStartAnimations(this,R.anim.slide_in_right,R.anim.slide_out_left);
        tabsBuilder.setExitAnimations(this, android.R.anim.slide_in_left,android.R.anim.slide_out_right);

        shareManager=new ShareDialog(this);
        scrollUpButton.setOnClickListener(this::scrollToTop);
        adapter=new NewsAdapter(newsItems,this);
        adapter.setShareListener(this);
        recyclerView.setAdapter(adapter);
        largeProgress.setVisibility(View.GONE);
        swipeLayout.setVisibility(View.VISIBLE);
        // Initialize the viewModel
        viewModel =new ViewModelProvider(this).get(TimelineViewModel.class);
        viewModel.getTweets().observe(this, this::onListLoaded);

        // Prepare the AdView
        adView =new AdView(this);
        adView.setAdUnitId(getString(R.string.news_center_banner));
        RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The banner is pinned to the top and centred horizontally; the list is later padded by
        // its height.
        adContainer.setGravity(Gravity.TOP);
        adParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        adParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        adView.setLayoutParams(adParams);
        adContainer.addView(adView);

        //Request an ad
        AdSize adSize = createAdSize();
        adView.setAdSize(adSize);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        // The listener is set after loadAd is called, so it relies on the load completing later on
        // the main thread.
        adView.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // Runs once, on the first loaded ad: the top padding equals the banner height so
                // the first card is not hidden, and the bottom padding is reset to 0.
                if (adPaddingPending && adSize != null) {
                    recyclerView.setPadding(recyclerView.getPaddingLeft(), adSize.getHeightInPixels(activityContext),
                            recyclerView.getPaddingRight(), 0);
                    adPaddingPending = false;
                }

            }
        });

        // Prepare the CountDownTimer
        refreshTimeout= new CountDownTimer(10000,5000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                // Show no internet message if the app still shows pending progress bar
                swipeLayout.setRefreshing(false);
                smallProgress.setVisibility(View.GONE);
                largeProgress.setVisibility(View.GONE);
                // Raises the snackbar even if the network is up, since it only means no result
                // came back in time.
                showNoInternetSnackbar();
            }
        };

        //Prepare the item click listener
        itemClickListener=new ResourceActionListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Items with a link open in a Custom Tab when openExternal is set, otherwise in
                // WebViewActivity. Items without a link go to ResourceNoLinkActivity, with the
                // title and date taken from the tapped card's views.
                AccountInfo article = adapter.getItem(position);
                if(!article.getNewsUrl().equals("")){
                    if (NewsFragment.openExternal) {
                        CustomTabsIntent customTabsIntent=tabsBuilder.build();
                        customTabsIntent.launchUrl(activityContext, Uri.parse(article.getNewsUrl()));
                    }else{
                        webIntent.putExtra("webUrl",article.getNewsUrl());
                        startActivity(webIntent);
                    }
                }else {
                    noLinkIntent.putExtra("id",article.getId());
                    noLinkIntent.putExtra("text",((TextView)v.findViewById(R.id.news_title)).getText());
                    if(!article.getMediaUrl().equals("")){
                        noLinkIntent.putExtra("news_image",article.getMediaUrl());
                    }else{
                        // "null" text stands for no image in the extras read by the detail screen.
                        noLinkIntent.putExtra("news_image","null");
                    }
                    noLinkIntent.putExtra("r_name",resourceName);
                    noLinkIntent.putExtra("r_image",article.getIconUrl());
                    noLinkIntent.putExtra("date",((TextView)v.findViewById(R.id.news_date)).getText());
                    startActivity(noLinkIntent);
                }
            }

            @Override
            public void onMainClick(View v, int position) {

            }

            @Override
            public void onFavoriteClick(View v, int position) {

            }
        };
        adapter.setItemClickListener(itemClickListener);
        // The first page is requested before the scroll listener is attached, so the listener only
        // handles later pages.
        loadMore();
        // Add the scroll listener to the recycler view to determine the proper time to load more news
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only downward scrolls can trigger paging.
                if(dy>0){
                    if (layoutManager instanceof StaggeredGridLayoutManager) {
                        firstVisiblePositions=((StaggeredGridLayoutManager) layoutManager).findFirstVisibleItemPositions(firstVisiblePositions);
                        if(firstVisiblePositions!=null && firstVisiblePositions.length>0){
                            // Get the first element from the two lists
                            firstVisibleItem=firstVisiblePositions[0];
                        }
                    } else if (layoutManager instanceof LinearLayoutManager){
                        // We must be in linear layout
                        firstVisibleItem = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();

                    }
                    visibleItemCount=layoutManager.getChildCount();
                    totalItemCount=layoutManager.getItemCount();
                    // Loads when the visible rows reach the end; e.g. first visible 14, 6
                    // children, 20 items gives 14 + 6 >= 20, which triggers loadMore.
                    if (!viewModel.loadingPrevious && (visibleItemCount + firstVisibleItem >= totalItemCount)) {
                        if(isNetworkAvailable()){
                            // Check internet connection before loading more news
                            loadMore();
                        }
                    }
                }
            }
        });
        // The result is ignored; the call is made for its side effect of showing the snackbar when
        // offline at start.
        isNetworkAvailable();
        swipeLayout.setOnRefreshListener(()->refreshList());

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_about,menu);
        return true;
    }

    @Override
    public void onDestroy() {
        if(adView!=null)
            adView.destroy();

        // Stops the timeout so its onFinish cannot touch views or show a snackbar after the
        // activity is gone.
        refreshTimeout.cancel();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId()==android.R.id.home){
            finish();
            return true;
        }else if(item.getItemId()==R.id.about){
            Intent intent =new Intent(this,AboutPublisherActivity.class);
            // The first item's id is passed only when the list is non-empty; the resource name is
            // always sent.
            if(adapter.getItemCount()>0)
                intent.putExtra("news_id",adapter.getItem(0).getId());
            intent.putExtra("r_name",resourceName);
            startActivity(intent);
            return true;
        }
        return false;
    }

    @Override
    public void onPause() {
        if(adView!=null)
            adView.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(adView!=null)
            adView.resume();
    }

    public void shareContentListener(View v){
        if(v.getId()==R.id.facebook_share){
            // With no link, an Open Graph article holding only the title and image is shared. With
            // a link, link content is shared, and empty title-image fields are left out.
            if(shareContent[2].equals("")){
                //No source
                ShareOpenGraphObject openGraphObject = new ShareOpenGraphObject.Builder()
                        .putString("og:type", "article")
                        .putString("og:title", shareContent[0])
                        .putString("og:image", shareContent[1])
                        .build();
                ShareOpenGraphAction openGraphAction = new ShareOpenGraphAction.Builder()
                        .setActionType("news.publishes")
                        .putObject("article", openGraphObject)
                        .build();
                ShareOpenGraphContent og = new ShareOpenGraphContent.Builder()
                        .setPreviewPropertyName("article")
                        .setAction(openGraphAction)
                        .build();
                if (ShareDialog.canShow(ShareLinkContent.class)) {
                    ShareDialog.show(this, og);
                }

            }else{
                //Has source
                if (ShareDialog.canShow(ShareLinkContent.class)) {
                    ShareLinkContent.Builder builder = new ShareLinkContent.Builder();
                    builder.setContentTitle(shareContent[0]);
                    if(!shareContent[1].equals(""))
                        builder.setImageUrl(Uri.parse(shareContent[1]));
                    if(!shareContent[2].equals(""))
                        builder.setContentUrl(Uri.parse(shareContent[2]));
                    shareManager.show(builder.build());
                }

            }
        }else if(v.getId()==R.id.twitter_share){
            TweetComposer.Builder builder = new TweetComposer.Builder(this);
            builder.text(shareContent[0]);
            builder.image(Uri.parse(shareContent[1]));
            // new URL throws MalformedURLException for an empty or protocol-less link; the
            // exception is printed and the tweet is composed without a URL.
            try {
                builder.url(new URL(shareContent[2]));
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            builder.show();
        }else if(v.getId()==R.id.email_share){
            Intent shareIntent=new Intent(Intent.ACTION_SEND);
            shareIntent.setType("message/rfc822");
            shareIntent.putExtra(Intent.EXTRA_EMAIL,"");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT,shareContent[0]);
            // The body is the title, a line break and the link.
            shareIntent.putExtra(Intent.EXTRA_TEXT,shareContent[0]+"\n"+shareContent[2]);
            startActivity(Intent.createChooser(shareIntent,getString(R.string.share_title)));
        }else if(v.getId()==R.id.more_apps_share){
            Intent shareIntent=new Intent();
            shareIntent.setType("text/plain");
            shareIntent.setAction(Intent.ACTION_SEND);
            // Plain-text shares send the title and link separated by a space.
            shareIntent.putExtra(Intent.EXTRA_TEXT,shareContent[0]+" "+shareContent[2]);
            startActivity(Intent.createChooser(shareIntent,getString(R.string.share_title)));
        }
        // The popup closes after any of the four buttons is handled.
        sharePopup.dismiss();
    }

    /**
     * This method checks the connectivity of the phone to the network.
     * @return boolean value true when network connected and false when not.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            // no connectivity manager - something must be wrong
            return false;
        } else {
            // From API 29 only the active network is checked for the INTERNET capability. Older
            // versions accept any network that reports itself connected.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Network activeNetwork = connectivityManager.getActiveNetwork();
                NetworkCapabilities networkCapabilities =
                        connectivityManager.getNetworkCapabilities(activeNetwork);
                if (networkCapabilities != null && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET))
                    return true;
            } else {
                Network[] networks = connectivityManager.getAllNetworks();
                for (Network network : networks) {
                    NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);
                    if (networkInfo != null && networkInfo.isConnected()) {
                        return true;
                    }
                }
            }
        }
        // Reached only when no network qualifies: the spinners stop and the snackbar shows, so
        // callers get this UI change along with the false result.
        swipeLayout.setRefreshing(false);
        smallProgress.setVisibility(View.GONE);
        largeProgress.setVisibility(View.GONE);

        showNoInternetSnackbar();
        return false;
    }
    void loadMore(){
        // Paging stops once the view model holds 249 or more items; no progress bar or timer
        // starts then.
        if(viewModel.getSize()<249){
            if(firstLoad){
                largeProgress.setVisibility(View.VISIBLE);
            }else{
                smallProgress.setVisibility(View.VISIBLE);
            }
            // When older items are already loading, only the progress bar and timer are restarted;
            // no second request is sent.
            if (!viewModel.loadingPrevious) {
                refreshTimeout.cancel();
                if(noInternet){
                    snackbar.dismiss();
                }
                // The flag is set before the request so scroll events arriving meanwhile do not
                // send duplicates.
                viewModel.loadingPrevious = true;
                Toast.makeText(getApplicationContext(),getString(R.string.loading_title),Toast.LENGTH_SHORT).show();
                viewModel.loadPrevious(resourceName,resourceKey);
            }
            // Started on every accepted call, so a stalled request leads to the no-internet
            // snackbar after 10 seconds.
            refreshTimeout.start();
        }
    }
    void refreshNews(){
        if(!viewModel.loadingNext){
            refreshTimeout.cancel();
            if(noInternet){
                snackbar.dismiss();
            }
            // Fetching newer items needs the id of the top item. An empty list falls back to
            // loading the first page through loadMore.
            if(viewModel.getSize()>0){
                swipeLayout.setRefreshing(true);
                viewModel.loadingNext = true;
                // The adapter's first item is the newest shown, and its id bounds the loadNext
                // request.
                long topOfPage = adapter.getItem(0).getId();
                viewModel.loadNext(resourceName,resourceKey, topOfPage);
            }else{
                swipeLayout.setRefreshing(false);
                loadMore();
            }
        }
        // Restarted even when a refresh is already running, which extends that refresh's timeout.
        refreshTimeout.start();

    }

    /**
     * Update the resource icon row in the database
     */
    private class ResourceIconUpdater extends Thread {
        private String iconUrl;

        public ResourceIconUpdater(String iconUrl){
            this.iconUrl=iconUrl;
        }

        @Override
        public void run() {
            ContentValues resourceValues=new ContentValues();
            // Strips the fixed image-host prefix so only the remaining path is stored;
            // onListLoaded then matches it by containment.
            resourceValues.put("r_icon",iconUrl.replace("https://pbs.twimg.com/profile_images/",""));
            DatabaseHelper databaseHelper=new DatabaseHelper(getApplicationContext());
            SQLiteDatabase sqLiteDatabase=databaseHelper.getWritableDatabase();
            // The filter is built from the integer row id; with the default -1 it matches only a
            // row whose id is -1.
            sqLiteDatabase.update("resources",resourceValues,"id="+resourceNumericId,null);
            // Closing the helper releases the database opened for this one update on the worker
            // thread.
            databaseHelper.close();
        }
    }


}
