/*
 * Tests the screens a post leads to. ResourceNoLinkActivity shows the shortened text, shares
 * through a popup, saves to the archive file in the background and opens the publisher.
 * AboutPublisherActivity finds the post by id in the store and fills in its user's profile, hiding
 * the icon while the app bar is collapsed. WebViewActivity shows progress and the page title, and
 * spins refresh until the page in flight has finished. Each screen is launched directly with the
 * extras its caller sends.
 */
package elrinix.ana.newscenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.file.Files;

/** The post screen without a link, the publisher profile and the in-app browser. */
public class PostScreensTest extends AppTestBase {

    /** The extras NewsFragment sends for a post without a link (see NewsFeedTest). */
    private Intent noLinkIntent(String image) {
        // The image is a parameter so a test can send the literal text "null", which the sender
        // uses for a post without an image.
        return new Intent(app, ResourceNoLinkActivity.class).putExtra("id", 100102L)
                .putExtra("text", "no link https://t.co/abc").putExtra("news_image", image)
                .putExtra("r_name", "Nile").putExtra("r_image", "https://pbs.twimg.com/profile_images/1002/a.png")
                .putExtra("date", "5m");
    }

    @Test
    public void postWithoutLinkShowsSharesSavesAndOpensPublisher() throws Exception {
        ResourceNoLinkActivity screen = launch(ResourceNoLinkActivity.class, noLinkIntent("https://pbs.twimg.com/media/1.jpg")).get();
        // The trailing short link is cut from the text, leaving "no link " with its space.
        assertEquals("no link ", screen.titleView.getText().toString());
        assertEquals("5m", screen.dateView.getText().toString());
        assertEquals("Nile", screen.nameView.getText().toString());
        assertEquals(View.VISIBLE, screen.newsImage.getVisibility());

        screen.shareButton.performClick();
        assertTrue(screen.sharePopup.isShowing());
        screen.sharePopup.getContentView().findViewById(R.id.more_apps_share).performClick();
        Intent chooser = nextStartedActivity();
        // The shared text is the title followed by one more space, with nothing after it because
        // the post has no link. Choosing an app also closes the popup.
        assertEquals("no link  ", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        assertFalse(screen.sharePopup.isShowing());

        screen.saveButton.performClick();
        // The button is disabled at once, and ArchiveTask writes in the background.
        assertFalse(screen.saveButton.isEnabled());
        File archive = app.getFileStreamPath("myfile.txt");
        // Idles up to 100 times until ArchiveTask.archiveIds holds the id, then parses the first
        // line of myfile.txt. The saved record takes its title from the shown text, created_at
        // from the date extra, and both image addresses from the extras.
        for (int i = 0; i < 100 && !ArchiveTask.archiveIds.contains(100102L); i++) idle();
        JSONObject saved = new JSONObject(Files.readAllLines(archive.toPath()).get(0));
        assertEquals(100102, saved.getLong("id"));
        assertEquals("no link ", saved.getString("news_title"));
        assertEquals("5m", saved.getString("created_at"));
        assertEquals("https://pbs.twimg.com/media/1.jpg", saved.getString("image_url"));
        assertEquals("https://pbs.twimg.com/profile_images/1002/a.png", saved.getString("icon_url"));

        // Tapping the source name opens the publisher profile, passing the post id and the name.
        screen.nameView.performClick();
        Intent about = nextStartedActivity();
        assertEquals(AboutPublisherActivity.class.getName(), about.getComponent().getClassName());
        assertEquals(100102, about.getLongExtra("news_id", 0));
        assertEquals("Nile", about.getStringExtra("r_name"));

        // The sender's "null" for no image hides the image.
        screen = launch(ResourceNoLinkActivity.class, noLinkIntent("null")).get();
        assertEquals(View.GONE, screen.newsImage.getVisibility());
    }

    @Test
    public void aboutPublisherShowsPosterProfileAndHidesIconWhenCollapsed() throws Exception {
        // The replace inserts description, location, banner and a url entity at the start of the
        // post's user object. This depends on post() writing "user":{ exactly.
        writeStore("[" + post(100102, 1002, "x", null, null).replace("\"user\":{", "\"user\":{"
                + "\"description\":\"Nile news\",\"location\":\"Cairo\",\"profile_banner_url\":\"https://pbs.twimg.com/banner/1002\","
                + "\"entities\":{\"url\":{\"urls\":[{\"expanded_url\":\"https://nile.example\",\"display_url\":\"nile.example\"}]}},") + "]");
        Intent intent = new Intent(app, AboutPublisherActivity.class).putExtra("news_id", 100102L).putExtra("r_name", "Nile");
        AboutPublisherActivity about = launch(AboutPublisherActivity.class, intent).get();

        assertEquals("Nile news", about.aboutText.getText().toString());
        assertEquals("Cairo", about.publisherLocation.getText().toString());
        assertEquals("nile.example", about.publisherUrl.getText().toString());
        assertEquals("Nile", ((CollapsingToolbarLayout) about.findViewById(R.id.collapsing_toolbar)).getTitle().toString());
        // The banner and a "bigger" avatar of the poster are handed to Glide, as read back from
        // each view's tag.
        assertTrue(glideModel(about.expandedImage).contains("https://pbs.twimg.com/banner/1002"));
        assertTrue(glideModel(about.publisherIcon).contains("https://pbs.twimg.com/profile_images/1002/avatar_bigger.png"));

        AppBarLayout bar = about.findViewById(R.id.app_bar);
        // Collapsing and expanding without animation: the icon is GONE while collapsed and VISIBLE
        // again once expanded.
        bar.setExpanded(false, false);
        idle();
        assertEquals(View.GONE, about.publisherIcon.getVisibility());
        bar.setExpanded(true, false);
        idle();
        assertEquals(View.VISIBLE, about.publisherIcon.getVisibility());
    }

    private static String glideModel(View view) {
        // Reads the tag Glide keeps on the view; String.valueOf turns a missing tag into "null",
        // so the caller's contains() fails instead of throwing.
        return String.valueOf(view.getTag(R.id.glide_custom_view_target_tag));
    }

    @Test
    public void browserLoadsShowsProgressAndTitleSpinsOnRefreshAndCloses() {
        Intent intent = new Intent(app, WebViewActivity.class).putExtra("webUrl", "https://example.com/a");
        WebViewActivity browser = launch(WebViewActivity.class, intent).get();
        ShadowWebView web = shadowOf(browser.webView);
        // ShadowWebView records the loaded address without any network.
        assertEquals("https://example.com/a", web.getLastLoadedUrl());

        WebChromeClient chrome = web.getWebChromeClient();
        // Progress below 100 shows the bar at that value, and 100 hides it.
        chrome.onProgressChanged(browser.webView, 40);
        assertEquals(View.VISIBLE, browser.progressBar.getVisibility());
        assertEquals(40, browser.progressBar.getProgress());
        chrome.onProgressChanged(browser.webView, 100);
        assertEquals(View.GONE, browser.progressBar.getVisibility());
        chrome.onReceivedTitle(browser.webView, "Example A");
        assertEquals("Example A", browser.titleView.getText().toString());

        // Refresh spins until a page finishes; a link followed while loading counts as a redirect.
        browser.refreshButton.performClick();
        // Refresh reloads once and starts a rotation that repeats without end.
        assertEquals(1, web.getReloadInvocations());
        assertEquals(Animation.INFINITE, browser.refreshButton.getAnimation().getRepeatCount());
        WebViewClient client = web.getWebViewClient();
        client.onPageStarted(browser.webView, "https://example.com/a", null);
        // A link followed after a page has started loading is loaded by the client itself, which
        // returns true.
        assertTrue(client.shouldOverrideUrlLoading(browser.webView, "https://example.com/b"));
        assertEquals("https://example.com/b", web.getLastLoadedUrl());
        // Finishing the first page leaves the spin running because the followed link is still
        // pending; only finishing that link clears the animation.
        client.onPageFinished(browser.webView, "https://example.com/a");
        assertNotNull(browser.refreshButton.getAnimation());
        client.onPageFinished(browser.webView, "https://example.com/b");
        assertNull(browser.refreshButton.getAnimation());

        // Close finishes the browser.
        browser.closeButton.performClick();
        assertTrue(browser.isFinishing());
    }
}
