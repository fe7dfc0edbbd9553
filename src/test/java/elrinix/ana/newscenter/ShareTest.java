/*
 * Checks the share popup of MainActivity. For each button it checks the intent started and its
 * extras. share taps a post's share button and then one popup button. The activity started next is
 * then read, either directly, through facebookArgs for the Facebook SDK's FacebookActivity, or by
 * unwrapping a chooser with chosen. The app menus reuse the same popup (Share app) or start a view
 * intent directly (Rate app).
 */
package elrinix.ana.newscenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.FacebookActivity;

import org.junit.Test;

/** The share popup of MainActivity (a post's share button, the Share app and Rate app menus). */
public class ShareTest extends AppTestBase {

    private MainActivity main;

    /**
     * The popup must show after the row's share button and close once a button in it is tapped.
     */
    private void share(String title, int button) {
        RecyclerView feed = main.findViewById(R.id.main_recycler_view);
        ArchivesTest.row(feed, title).findViewById(R.id.share_btn).performClick();
        assertTrue(main.sharePopup.isShowing());
        main.sharePopup.getContentView().findViewById(button).performClick();
        assertFalse(main.sharePopup.isShowing());
    }

    /** The method arguments of the Facebook dialog that the SDK started in FacebookActivity. */
    private Bundle facebookArgs(String action) {
        // The SDK passes the dialog's method in METHOD_ARGS. The action field tells a feed link
        // share from an Open Graph one, and params holds that share's fields.
        Intent intent = nextStartedActivity();
        assertEquals(FacebookActivity.class.getName(), intent.getComponent().getClassName());
        Bundle args = intent.getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS");
        assertEquals(action, args.getString("action"));
        return args.getBundle("params");
    }

    /** The intent offered through a chooser titled share_title. */
    private Intent chosen() {
        // Email and the more apps button wrap an ACTION_SEND intent in a chooser titled
        // share_title; this unwraps the inner intent.
        Intent chooser = nextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(app.getString(R.string.share_title), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent intent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        return intent;
    }

    @Test
    public void sharePostsThroughEachButton() throws Exception {
        installDatabase();
        insert("main", "m_item", 1);
        // One post with a link and an image, one with neither.
        writeStore("[" + post(12, 1001, "Linked news", "https://example.com/a", "https://pbs.twimg.com/media/x.jpg") + ","
                + post(11, 1001, "Plain news", null, null) + "]");
        main = launch(MainActivity.class, new Intent(app, MainActivity.class)).get();

        // Facebook: a link share for a post with a link, an Open Graph article for one without
        share("Linked news", R.id.facebook_share);
        // The link share carries the post's link as "link".
        assertEquals("https://example.com/a", facebookArgs("feed").getString("link"));
        share("Plain news", R.id.facebook_share);
        Bundle og = facebookArgs("share_open_graph");
        assertEquals("news.publishes", og.getString("action_type"));
        // The article has an empty image and the post title. The message argument prints the whole
        // JSON when the check fails.
        assertTrue(og.getString("action_properties"), og.getString("action_properties")
                .contains("\"article\":{\"type\":\"article\",\"image\":\"\",\"title\":\"Plain news\""));

        share("Linked news", R.id.twitter_share);
        Intent tweet = nextStartedActivity();
        assertEquals(Intent.ACTION_SEND, tweet.getAction());
        // The text is the title, a space and the link, and the image URL goes in EXTRA_STREAM.
        // Without a link the text is the title alone.
        assertEquals("Linked news https://example.com/a", tweet.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("https://pbs.twimg.com/media/x.jpg", tweet.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        share("Plain news", R.id.twitter_share);
        assertEquals("Plain news", nextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));

        share("Linked news", R.id.email_share);
        Intent email = chosen();
        // Email uses message/rfc822, the title as subject, and a newline between title and link,
        // where the other shares use a space.
        assertEquals("message/rfc822", email.getType());
        assertEquals("Linked news", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Linked news\nhttps://example.com/a", email.getStringExtra(Intent.EXTRA_TEXT));

        share("Linked news", R.id.more_apps_share);
        Intent other = chosen();
        // More apps sends plain text, joined as in the twitter_share case.
        assertEquals("text/plain", other.getType());
        assertEquals("Linked news https://example.com/a", other.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void shareAppAndRateAppMenus() throws Exception {
        installDatabase();
        main = launch(MainActivity.class, new Intent(app, MainActivity.class)).get();
        // The store page URL for this package, which the share text ends with.
        String store = "http://play.google.com/store/apps/details?id=elrinix.ana.newscenter";

        // Share app opens the same popup, with no post behind it.
        shadowOf(main).clickMenuItem(R.id.share_app);
        assertTrue(main.sharePopup.isShowing());
        main.sharePopup.getContentView().findViewById(R.id.more_apps_share).performClick();
        assertEquals(app.getString(R.string.share_app_text) + " " + store, chosen().getStringExtra(Intent.EXTRA_TEXT));

        shadowOf(main).clickMenuItem(R.id.rate_app);
        // Rate app starts a view intent directly, with no chooser, on the market scheme for the
        // same package.
        Intent rate = nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=elrinix.ana.newscenter", rate.getDataString());
    }
}
