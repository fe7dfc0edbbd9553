/*
 * Lists archived news items in a RecyclerView and lets the user open, share and multi-select them
 * for deletion. The archive list and the selected positions are static, so every instance of the
 * activity shares them. The adapter reads archives and receives selectedPositions. Selection
 * starts from a long press or the edit menu item and opens a contextual ActionMode whose callback
 * is built in the constructor. It ends when onDestroyActionMode clears the selection. Taps either
 * toggle a selection or open the item's link, and each row's share button opens a popup whose
 * buttons all route to shareContentListener.
 */
package elrinix.ana.newscenter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabColorSchemeParams;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.newsfeed.AccountInfo;
import app.newsfeed.ItemsSelectionListener;
import app.newsfeed.RecyclerItemClickListener;
import app.newsfeed.ResourceActionListener;
import app.newsfeed.SelectableNewsAdapter;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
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

public class ArchivesActivity extends AppCompatActivity
        implements ItemsSelectionListener {
    /**
     * Shared by every instance of this activity. The entries in selectedPositions are indexes into
     * this list.
     */
    public static List<AccountInfo> archives = new ArrayList<>();
    static ActionMode actionMode;
    /**
     * toggleSelection and the select-all loop keep this list free of duplicates. It is replaced
     * with a new empty list each time selection mode starts.
     */
    public static ArrayList<Integer> selectedPositions = new ArrayList<>();
    public ActionMode.Callback actionModeCallback;
    public TextView hintView;
    public SelectableNewsAdapter archiveAdapter;
    MenuItem selectAllItem;
    MenuItem editItem;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    ResourceActionListener itemListener;
    Context context;
    CustomTabsIntent.Builder tabsBuilder;
    Intent webIntent;
    PopupWindow sharePopup;
    /**
     * Filled by onShareClicked. shareContentListener uses index 0 as the title text, 1 as an image
     * URI and 2 as the article URL.
     */
    String[] shareContent = new String[3];
    int uiMode = 0;
    ProgressBar progressBar;
    LinearLayout noArchiveLayout;
    FloatingActionButton scrollUpFab;
    /**
     * Pixels scrolled since the scroll-up button last changed state. Only movement in the
     * direction that could flip the state is counted, and the total is compared against
     * scrollThreshold.
     */
    private int scrollDelta = 0;
    private boolean fabVisible;
    private final int scrollThreshold = 20;
    /**
     * True from entering selection, by long press or the edit item, until onDestroyActionMode
     * resets it.
     */
    private boolean selectionMode = false;
    /**
     * The button's bottom margin, read in onCreate. It is added to the button's height so the hide
     * animation moves the button fully past the bottom edge.
     */
    int bottomMargin;

    private void scrollToTop(View view) {
        recyclerView.scrollToPosition(0);
    }

    /**
     * Flips one position in or out of the selection, then refreshes the action mode title, the
     * select-all label and the adapter. It does nothing when no action mode is active. Example:
     * with selection [2], toggling 2 empties the list, so the title is cleared and the mode
     * finished, and onDestroyActionMode then resets selection state.
     */
    private void toggleSelection(int position) {
        if (actionMode != null) {
            // Boxing with Integer.valueOf makes remove drop the matching element. Passing the raw
            // int would remove by index instead.
            if (selectedPositions.contains(position))
                selectedPositions.remove(Integer.valueOf(position));
            else
                selectedPositions.add(position);

            if (selectedPositions.size() > 0)
                actionMode.setTitle("" + selectedPositions.size());
            else {
                actionMode.setTitle("");
                actionMode.finish();
            }
            // The label flips to deselect when every archive is selected, for example 5 of 5. The
            // select-all handler reads this label to decide which way to act.
            if (selectedPositions.size() == archives.size())
                selectAllItem.setTitle(getString(R.string.deselect_all));
            else
                selectAllItem.setTitle(getString(R.string.select_all));


            archiveAdapter.setSelectedPositions(selectedPositions);
        }
    }

    @Override
    public void onShareClicked(View view, final String[] content) {
        // Builds a fresh popup on every click. All four buttons call shareContentListener, which
        // reads the shareContent stored at the end of this method and then dismisses the popup.
        LayoutInflater layoutInflater
                = (LayoutInflater) getBaseContext()
                .getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.share_popup, null);
        sharePopup = new PopupWindow(
                popupView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        ImageButton facebook = popupView.findViewById(R.id.facebook_share);
        ImageButton twitter = popupView.findViewById(R.id.twitter_share);
        ImageButton email = popupView.findViewById(R.id.email_share);
        ImageButton others = popupView.findViewById(R.id.more_apps_share);
        facebook.setOnClickListener(this::shareContentListener);
        twitter.setOnClickListener(this::shareContentListener);
        email.setOnClickListener(this::shareContentListener);
        others.setOnClickListener(this::shareContentListener);
        // Focusable plus outside-touchable, together with a background drawable, lets a touch
        // outside the popup or a back press close it.
        sharePopup.setOutsideTouchable(true);
        sharePopup.setFocusable(true);
        sharePopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // A negative y offset equal to the anchor's height places the popup over the anchor rather
        // than below it.
        sharePopup.showAsDropDown(view, 0, -view.getHeight());
        shareContent = content;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_archives);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        hintView = new TextView(this);
        // Before API 23 only the overload that takes a context is available.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            hintView.setTextAppearance(this, R.style.MyActionBar);
        else
            hintView.setTextAppearance(R.style.MyActionBar);
        hintView.setText(getString(R.string.hint_archives));
        getSupportActionBar().setCustomView(hintView);
        // Custom display puts the hint text in the action bar next to the up arrow.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_HOME_AS_UP);
        progressBar = findViewById(R.id.progressBarLargexx);
        noArchiveLayout = findViewById(R.id.no_archive_layout);

        recyclerView = findViewById(R.id.archives_recycler_view);
        scrollUpFab = findViewById(R.id.scroll_up_fab2);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        context = this;
        webIntent = new Intent(this, WebViewActivity.class);
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) scrollUpFab.getLayoutParams();
        bottomMargin = layoutParams.bottomMargin;
        // intent to custom tabs
        tabsBuilder = new CustomTabsIntent.Builder();
        tabsBuilder.setColorScheme(CustomTabsIntent.COLOR_SCHEME_DARK);
        CustomTabColorSchemeParams params = new CustomTabColorSchemeParams.Builder()
                .setToolbarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark))
                .build();
        tabsBuilder.setDefaultColorSchemeParams(params);

        tabsBuilder.setShareState(CustomTabsIntent.SHARE_STATE_ON);
        tabsBuilder.setShowTitle(true);
        tabsBuilder.setStartAnimations(this,
                R.anim.slide_in_right, R.anim.slide_out_left);
        tabsBuilder.setExitAnimations(this,
                android.R.anim.slide_in_left, android.R.anim.slide_out_right);

        scrollUpFab.setOnClickListener(this::scrollToTop);
        uiMode = (getResources().getConfiguration().uiMode &
                Configuration.UI_MODE_NIGHT_MASK);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // At the top of the list the button is shown no matter what scrollDelta holds.
                if (layoutManager.findFirstVisibleItemPosition() == 0) {
                    if (!fabVisible) {
                        scrollUpFab.animate().translationY(0)
                                .setInterpolator(new DecelerateInterpolator(2))
                                .start();
                        fabVisible = true;
                    }
                } else if (scrollDelta > scrollThreshold && fabVisible) {
                    // Scrolling down past the threshold while the button is shown slides it out
                    // and restarts the count.
                    scrollUpFab.animate().translationY(scrollUpFab.getHeight() + bottomMargin)
                            .setInterpolator(new AccelerateInterpolator(2))
                            .start();
                    fabVisible = false;
                    scrollDelta = 0;
                } else if (scrollDelta < -scrollThreshold && !fabVisible) {
                    scrollUpFab.animate().translationY(0)
                            .setInterpolator(new DecelerateInterpolator(2))
                            .start();
                    fabVisible = true;
                    scrollDelta = 0;
                }
                // Only movement that could flip the current state accumulates. Example: with the
                // button shown, dy of 8 on three calls gives 24. The fourth call sees 24 > 20 and
                // hides the button, because the check runs before this addition.
                if ((fabVisible && dy > 0) || (!fabVisible && dy < 0)) {
                    scrollDelta += dy;
                }
            }
        });

        // Row-level click handler given to the adapter. Only onItemClick acts.
        itemListener = new ResourceActionListener() {
            @Override
            public void onMainClick(View view, int position) {
            }

            @Override
            public void onItemClick(View view, int position) {
                // An empty news URL means there is nothing to open. openExternal chooses a Custom
                // Tab over the in-app WebView.
                if (!archives.get(position).getNewsUrl().equals(""))
                    if (NewsFragment.openExternal)
                        tabsBuilder.build().launchUrl(context,
                                Uri.parse(archives.get(position).getNewsUrl()));
                    else {
                        // The same intent object is reused for every tap, so this extra is
                        // overwritten each time.
                        webIntent.putExtra("webUrl", archives.get(position).getNewsUrl());
                        startActivity(webIntent);
                    }
                else
                    Toast.makeText(getApplicationContext(), getString(R.string.no_link), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFavoriteClick(View view, int position) {

            }
        };
        archiveAdapter = new SelectableNewsAdapter(archives, this);
        archiveAdapter.setItemClickListener(itemListener);
        archiveAdapter.setShareListener(this);
        recyclerView.setAdapter(archiveAdapter);
        // Touch listener over the whole list. A tap toggles an item only while in selection mode.
        // A long press enters selection mode first if needed, then toggles the pressed item.
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (selectionMode)
                    toggleSelection(position);

            }

            @Override
            public void onItemLongClick(View view, int position) {
                if (!selectionMode) {
                    // A new list replaces the shared one on entry, so the selection starts empty.
                    selectedPositions = new ArrayList<>();
                    selectionMode = true;
                    // The guard avoids starting a second action mode while one is still open.
                    if (actionMode == null)
                        actionMode = startActionMode(actionModeCallback);
                }
                toggleSelection(position);
            }
        }));
        // Started last, after the adapter and both listeners are attached.
        new ArchiveTask(context, 0).start();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_edit, menu);
        editItem = menu.findItem(R.id.edit_archive);
        // Edit is offered only if the adapter holds items at the moment the menu is created.
        editItem.setVisible(archiveAdapter.getItemCount() > 0);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The action mode callback is created here, before onCreate runs. It reaches context,
     * archiveAdapter and selectAllItem only when invoked, and by then onCreate and
     * onCreateActionMode have set them.
     */
    public ArchivesActivity() {
        actionModeCallback = new ActionMode.Callback() {
            // Positive dialog button: starts an ArchiveTask with -1 and null, then closes the
            // dialog.
            private void deleteArchives(DialogInterface dialogInterface, int i) {
                new ArchiveTask(context, -1, null).start();
                dialogInterface.dismiss();
            }

            private static void dismissDialog(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }

            // Called when the user selects a contextual menu item
            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                int i = 0;
                if (item.getItemId() == R.id.action_delete) {


                    // With nothing selected, delete only shows a toast and no dialog.
                    if (selectedPositions.size() > 0) {
                        // "num" in the template becomes the selection count, so 4 selected items
                        // give "4". The replacements change only text that the loaded string
                        // actually contains.
                        String extra = getString(R.string.dialog_archive_delete);

                        // singular wording for fewer than three items
                        if (selectedPositions.size() < 3)
                            extra = extra.replace("archives", "archive")
                                    .replace("\u0639\u0646\u0627\u0635\u0631", "\u0639\u0646\u0635\u0631");

                        new AlertDialog.Builder(context)
                                .setTitle(getString(R.string.dialog_delete_title))
                                .setMessage(extra.replace("num", "" + selectedPositions.size()))
                                .setPositiveButton(getString(R.string.dialog_ok),
                                        (d, which) -> deleteArchives(d, which))

                                .setNegativeButton(getString(R.string.dialog_cancel),
                                        (d, which) -> dismissDialog(d, which))
                                .show();
                    } else {
                        Toast.makeText(context, getString(R.string.empty_archive_delete),
                                Toast.LENGTH_SHORT).show();
                    }
                    return true;
                } else if (item.getItemId() == R.id.select_all) {
                    // The menu title doubles as state. Deselect clears the shared list in place.
                    // Select adds each index from 0 to size-1 not already present, so [1, 3] over
                    // 5 items becomes [1, 3, 0, 2, 4].
                    if (item.getTitle().equals(getString(R.string.deselect_all))) {
                        item.setTitle(getString(R.string.select_all));
                        selectedPositions.clear();
                        actionMode.setTitle("");
                        archiveAdapter.notifyDataSetChanged();
                    } else {

                        item.setTitle(getString(R.string.deselect_all));
                        while (i < archives.size()) {
                            if (!selectedPositions.contains(i))
                                selectedPositions.add(i);
                            i++;
                        }
                        actionMode.setTitle("" + selectedPositions.size());
                        archiveAdapter.setSelectedPositions(selectedPositions);
                    }

                    return true;
                }
                return false;
            }

            // Called when the action mode is created; startActionMode() was called
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // Inflate a menu resource providing context menu items
                MenuInflater inflater = mode.getMenuInflater();
                inflater.inflate(R.menu.menu_delete, menu);
                // Kept so toggleSelection can relabel it as the selection grows or shrinks.
                selectAllItem = menu.findItem(R.id.select_all);
                return true;
            }

            // Called when the user exits the action mode
            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // Runs on every exit, including when toggleSelection finishes the mode on an empty
                // selection. It resets the mode and clears the list so rows redraw unselected.
                actionMode = null;
                selectionMode = false;

                selectedPositions.clear();
                archiveAdapter.notifyDataSetChanged();
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Returning false reports that the menu was not changed.
                return false;
            }
        };
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {

            finish();
            return true;
        } else if (item.getItemId() == R.id.edit_archive) {
            // Same entry as a long press, but no item is selected yet. Ignored when already
            // selecting or when the list is empty.
            if (!selectionMode && archiveAdapter.getItemCount() > 0) {
                selectedPositions = new ArrayList<>();
                selectionMode = true;
                if (actionMode == null)
                    actionMode = startActionMode(actionModeCallback);
            }
        }
        return false;
    }

    /**
     * Dispatches on the clicked popup button's id, using the shareContent from the last
     * onShareClicked, then dismisses the popup whichever button was pressed.
     */
    public void shareContentListener(View view) {


        int id = view.getId();

        if (id == R.id.facebook_share) {


            // The title and image are wrapped in an Open Graph article object, attached to an
            // action, then previewed through its "article" property.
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
        } else if (id == R.id.twitter_share) {
            TweetComposer.Builder builder = new TweetComposer.Builder(this);
            builder.text(shareContent[0]);

            builder.image(Uri.parse(shareContent[1]));
            // A malformed URL is only logged, and the tweet is composed without a link.
            try {
                URL url = new URL(shareContent[2]);
                builder.url(url);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

            builder.show();

        } else if (id == R.id.email_share) {
            Intent i = new Intent(Intent.ACTION_SEND);
            // The message/rfc822 type offers mail apps in the chooser. The body is the title, a
            // newline, then the URL.
            i.setType("message/rfc822");
            i.putExtra(Intent.EXTRA_EMAIL, "");
            i.putExtra(Intent.EXTRA_SUBJECT, shareContent[0]);
            i.putExtra(Intent.EXTRA_TEXT, shareContent[0] + "\n" + shareContent[2]);
            startActivity(Intent.createChooser(i, getString(R.string.share_title)));


        } else if (id == R.id.more_apps_share) {
            Intent shareIntent = new Intent();
            shareIntent.setType("text/plain");
            shareIntent.setAction(Intent.ACTION_SEND);
            // The generic text share joins the title and URL with a space.
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareContent[0] + " " + shareContent[2]);
            startActivity(Intent.createChooser(shareIntent, getString(R.string.share_title)));


        }
        sharePopup.dismiss();
    }
}
