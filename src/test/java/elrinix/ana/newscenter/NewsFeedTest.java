/*
 * Tests NewsFragment's feed, which merges the posts of the sources in the main table into pages of
 * 20 slots. Sources take turns in round-robin order, newest main row first. Posts come from a
 * store written with writeStore, and online() provides a network. A pull prepends newer posts,
 * reaching the end loads the next page, and slots are split among sources with the starting source
 * rotating each page. Further tests cover the cap of twenty sources, the no-internet snackbar and
 * its retry, the empty state's button, and where a tapped post opens. openFeed launches
 * MainActivity and finds the fragment, and keeps the activity in main for checks on the pager.
 */
package elrinix.ana.newscenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;

import java.time.Duration;

/** The merged feed of the main sources, opening its posts; the sharing of a page's slots. */
public class NewsFeedTest extends AppTestBase {

    /** Posts 1..n of each source's user (1000 + id); post k of user u has id u * 100 + k. */
    private static String posts(int n, int... sources) {
        // Builds a comma-separated list without brackets, with a comma only before entries after
        // the first. For example, posts(2, 1) gives user 1001's posts 100101 "u1001 p1" and 100102
        // "u1001 p2", with no link and no image.
        StringBuilder json = new StringBuilder();
        for (int source : sources) {
            long user = 1000 + source;
            for (int k = 1; k <= n; k++) {
                json.append(json.length() == 0 ? "" : ",").append(post(user * 100 + k, user, "u" + user + " p" + k, null, null));
            }
        }
        return json.toString();
    }

    /** The host's network has internet access, which Robolectric's active network lacks. */
    private MainActivity main;

    /**
     * Launches a new MainActivity on every call and replaces main. It then scans the fragment
     * manager for the feed and fails the test if none is there.
     */
    private NewsFragment openFeed() {
        main = launch(MainActivity.class, new Intent(app, MainActivity.class)).get();
        idle();
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof NewsFragment) return (NewsFragment) fragment;
        }
        throw new AssertionError("no NewsFragment");
    }

    private static long id(NewsFragment feed, int position) {
        // Returns 0 for an empty (null) slot, which sources() renders as ".".
        return feed.adapter.getItem(position) == null ? 0 : feed.adapter.getItem(position).getId();
    }

    /** The source (user - 1000) of each post from..to-1, "." for an empty slot. */
    private static String sources(NewsFragment feed, int from, int to) {
        StringBuilder text = new StringBuilder();
        // Recovers the source from a post id: 100225 / 100 = 1002, and 1002 - 1000 = 2, so the
        // slot shows "2".
        for (int i = from; i < to; i++) text.append(id(feed, i) == 0 ? "." : String.valueOf(id(feed, i) / 100 - 1000));
        return text.toString();
    }

    private static void scrollDown(NewsFragment feed) {
        // Scrolling far past the end reaches the last row, which triggers the next page; idle lets
        // the load finish.
        feed.recyclerView.scrollBy(0, 100000);
        idle();
    }

    private static View card(NewsFragment feed, int position) {
        // Scrolls first, because findViewHolderForAdapterPosition returns null for a position with
        // no bound view.
        feed.recyclerView.scrollToPosition(position);
        idle();
        return feed.recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void feedMergesSourcesRoundRobinRefreshesOnTopAndPagesOnScroll() throws Exception {
        installDatabase();
        // Source 2 is inserted last, so it is the newest main row and leads each round.
        insert("main", "m_item", 1, 2);
        writeStore("[" + posts(25, 1, 2) + "]");
        online();
        NewsFragment feed = openFeed();

        // Newest main row first: source 2, then 1, each with its newest posts in turn.
        assertTrue(feed.layoutManager instanceof LinearLayoutManager);
        // Two sources share 20 slots, 10 each, alternating from source 2. Position 0 is source 2's
        // p25 (100225), position 1 is source 1's p25, and position 18 is source 2's tenth post,
        // p16.
        assertEquals(20, feed.adapter.getItemCount());
        assertEquals("21212121212121212121", sources(feed, 0, 20));
        assertEquals(100225, id(feed, 0));
        assertEquals(100125, id(feed, 1));
        assertEquals(100216, id(feed, 18));
        assertEquals("u1002 p25", ((TextView) card(feed, 0).findViewById(R.id.news_title)).getText().toString());
        assertEquals("صوت النيل", ((TextView) card(feed, 0).findViewById(R.id.re_name)).getText().toString());

        // Pull to refresh: each source's newer post goes on top, stopping at the posts shown.
        writeStore("[" + posts(26, 1, 2) + "]");
        pullDown(feed.swipeRefresh);
        idle();
        // Each source gained p26, so two posts are added on top: 20 + 2 = 22. Source 1's new post
        // lands first, and the former first post moves to position 2.
        assertEquals(22, feed.adapter.getItemCount());
        assertEquals(100126, id(feed, 0));
        assertEquals(100226, id(feed, 1));
        assertEquals(100225, id(feed, 2));
        assertFalse(feed.swipeRefresh.isRefreshing());

        // Scrolling to the end loads the next page into the slots after the two inserted posts.
        scrollDown(feed);
        // 22 + 20 = 42. The second page fills positions 22..41, continuing each source below the
        // p16 it reached: source 2's p15 at 22, down to source 1's p6 at 41.
        assertEquals(42, feed.adapter.getItemCount());
        assertEquals("2121212121212121212121212121212121212121", sources(feed, 2, 42));
        assertEquals(100215, id(feed, 22));
        assertEquals(100106, id(feed, 41));
    }

    @Test
    public void pageSlotsAreSharedAmongSourcesAndRotatePerPage() throws Exception {
        // Saved layout 0 opens the feed as a grid.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("layout_selected", 0).commit();
        installDatabase();
        insert("main", "m_item", 1, 2, 3);
        writeStore("[" + posts(30, 1, 2, 3) + "]");
        online();
        NewsFragment feed = openFeed();

        // 3 sources share 20 slots 7, 7, 6 in grid cards; the next page starts with the one that had 6.
        assertTrue(feed.layoutManager instanceof StaggeredGridLayoutManager);
        // Three sources split 20 slots 7, 7 and 6 in the order 3, 2, 1. Page two starts with
        // source 1, which had 6: its next post is p24 (30 - 6), while sources 3 and 2 continue at
        // p23. Page three then starts with source 2.
        assertEquals("32132132132132132132", sources(feed, 0, 20));
        scrollDown(feed);
        assertEquals("13213213213213213213", sources(feed, 20, 40));
        assertEquals(100124, id(feed, 20));
        assertEquals(100323, id(feed, 21));
        assertEquals(100223, id(feed, 22));
        scrollDown(feed);
        assertEquals("21321321321321321321", sources(feed, 40, 60));
    }

    @Test
    public void moreThanTwentyMainSourcesGiveTheNewestTwentyOneSlotEach() throws Exception {
        // With 22 main sources, only the newest twenty (22 down to 3) get a slot, each filled with
        // its newest post p2. For example, position 0 is (1022 - 0) * 100 + 2 = 102202. Sources 1
        // and 2 are left out, and NewsFragment.itemCount records 20.
        int[] ids = new int[22];
        for (int i = 0; i < 22; i++) ids[i] = i + 1;
        installDatabase();
        insert("main", "m_item", ids);
        writeStore("[" + posts(2, ids) + "]");
        NewsFragment feed = openFeed();

        assertEquals(20, feed.adapter.getItemCount());
        for (int i = 0; i < 20; i++) assertEquals((1022 - i) * 100 + 2, id(feed, i));
        assertEquals(20, NewsFragment.itemCount);
    }

    @Test
    public void noInternetSnackbarAfterWatchdogAndRetryLoads() throws Exception {
        // With no store written and no network, nothing loads and no snackbar shows yet.
        installDatabase();
        insert("main", "m_item", 1, 2);
        NewsFragment feed = openFeed();
        assertEquals(0, feed.adapter.getItemCount());
        assertTrue(feed.snackbar == null || !feed.snackbar.isShown());

        // After eleven seconds of looper time with no posts, the snackbar appears with the retry
        // action.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertTrue(feed.snackbar.isShown());
        TextView retry = feed.snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_action);
        assertEquals(app.getString(R.string.retry_loading), retry.getText().toString());

        writeStore("[" + posts(10, 1, 2) + "]");
        online();
        // Retry, once posts and a network exist, loads the first page; one more second later the
        // snackbar is gone.
        retry.performClick();
        idle();
        assertEquals("21212121212121212121", sources(feed, 0, 20));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(feed.snackbar.isShown());
    }

    @Test
    public void emptyMainShowsNoItemsWhoseButtonOpensResources() {
        // With no main rows, the empty layout shows instead of the refreshable list. Its button
        // moves the pager to tab 1 and records that tab in MainActivity.currentTab.
        installDatabase();
        NewsFragment feed = openFeed();
        assertEquals(View.VISIBLE, feed.noItemsLayout.getVisibility());
        assertEquals(View.GONE, feed.swipeRefresh.getVisibility());

        feed.addResourcesButton.performClick();
        idle();
        assertEquals(1, ((ViewPager) main.findViewById(R.id.container)).getCurrentItem());
        assertEquals(1, MainActivity.currentTab);
    }

    @Test
    public void tappingPostsOpensBrowserCustomTabOrPostScreen() throws Exception {
        installDatabase();
        insert("main", "m_item", 1);
        // Post 100102, which has no link but has an image, is newer, so it sits at position 0 and
        // the linked 100101 at 1. Position 2 is empty because there are only two posts.
        String media = "https://pbs.twimg.com/media/1.jpg";
        writeStore("[" + post(100101, 1001, "linked", "https://example.com/a", null) + ","
                + post(100102, 1001, "no link https://t.co/abc", null, media) + "]");
        NewsFragment feed = openFeed();
        assertNull(feed.adapter.getItem(2));

        // A post with a link opens WebViewActivity, passing the link as "webUrl".
        card(feed, 1).performClick();
        Intent web = nextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://example.com/a", web.getStringExtra("webUrl"));

        View post = card(feed, 0);
        // A post without a link opens ResourceNoLinkActivity with its id, full text, image, source
        // name, the source's avatar in the "normal" size and the date text exactly as the card
        // shows it.
        post.performClick();
        Intent noLink = nextStartedActivity();
        assertEquals(ResourceNoLinkActivity.class.getName(), noLink.getComponent().getClassName());
        assertEquals(100102, noLink.getLongExtra("id", 0));
        assertEquals("no link https://t.co/abc", noLink.getStringExtra("text"));
        assertEquals(media, noLink.getStringExtra("news_image"));
        assertEquals("أخبار القاهرة اليومية", noLink.getStringExtra("r_name"));
        assertEquals("https://pbs.twimg.com/profile_images/1001/avatar_normal.png", noLink.getStringExtra("r_image"));
        assertEquals(((TextView) post.findViewById(R.id.news_date)).getText().toString(), noLink.getStringExtra("date"));

        // With "open_link_external" set and a fresh feed opened, a linked post leaves the app as
        // an ACTION_VIEW intent carrying the link as its data.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("open_link_external", true).commit();
        feed = openFeed();
        card(feed, 1).performClick();
        Intent tab = nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertEquals("https://example.com/a", tab.getDataString());
    }
}
