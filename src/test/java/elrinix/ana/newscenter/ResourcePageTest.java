/*
 * Tests ResourceActivity, the page of a single source (user 1041, database row 41). The first page
 * shows the 20 newest posts, scrolling loads the rest, and a pull prepends newer ones. The stored
 * icon changes when the post's avatar differs from the one passed in. Sharing, saving to the
 * archive and the About menu work from a row. Each test stores its posts, then opens the page over
 * a fresh database with the network on and the list layout chosen.
 */
package elrinix.ana.newscenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** One source's page (ResourceActivity) as the Resources tab opens it. */
public class ResourcePageTest extends TabTestBase {

    private ResourceActivity page;
    private RecyclerView list;

    @Before
    public void onlineInList() {
        online();
        MainActivity.layoutType = 1;
    }

    /** Posts ids first..last of the Ottawa Evening Ledger (user 1041), and one of another source. */
    private void store(int first, int last) throws Exception {
        // A post of user 1042 (id 5000) is mixed in, so the page has to keep to its own source.
        // Only the last post has a link. For example, store(1000, 1024) writes 25 posts of 1041,
        // with a link on 1024.
        StringBuilder json = new StringBuilder("[" + post(5000, 1042, "Prairie", null, null));
        for (int id = first; id <= last; id++) {
            json.append(",").append(post(id, 1041, "Post " + id, id == last ? "https://news.example/" + id : null, null));
        }
        writeStore(json.append("]").toString());
    }

    private void open(String icon) {
        installDatabase();
        // The extras carry the source's user, its database row, name, icon path and language.
        page = launch(ResourceActivity.class, new Intent(app, ResourceActivity.class).putExtra("resource", 1041L)
                .putExtra("resource_id", 41).putExtra("resource_name", "Ottawa Evening Ledger")
                .putExtra("resource_icon", icon).putExtra("language", "en")).get();
        settle();
        list = page.findViewById(R.id.recycler_view);
    }

    @Test
    public void timelinePagesRefreshesAndStoresAChangedAvatar() throws Exception {
        store(1000, 1024);
        open("1041/avatar.png");
        assertEquals("Ottawa Evening Ledger", page.titleView.getText().toString());
        // The first page holds 20 posts with the newest, 1024, on top. Because the given icon
        // differs, row 41's r_icon is rewritten to the "bigger" path.
        assertEquals(20, page.adapter.getItemCount());
        assertEquals(1024, page.adapter.getItem(0).getId());
        assertEquals("1041/avatar_bigger.png", value("SELECT r_icon FROM resources WHERE id=41")); // the post's avatar differs

        // Reaching the end loads the other 5: 25 rows, ending with the oldest, 1000.
        list.scrollBy(0, 100000);
        settle();
        assertEquals(25, page.adapter.getItemCount());
        assertEquals(1000, page.adapter.getItem(24).getId());

        list.scrollToPosition(0);
        settle();
        // Posts 1025 and 1026 are added, and the pull puts them on top: 27 rows, with 1024 moved
        // down to position 2.
        store(1000, 1026);
        pullDown(page.findViewById(R.id.swipe_layout));
        settle();
        assertEquals(27, page.adapter.getItemCount());
        assertEquals(1026, page.adapter.getItem(0).getId());
        assertEquals(1024, page.adapter.getItem(2).getId());
    }

    @Test
    public void shareSaveAndAboutFromTheSourcePage() throws Exception {
        store(1020, 1024);
        open("1041/avatar_bigger.png");
        assertEquals("1041/avatar.png", value("SELECT r_icon FROM resources WHERE id=41")); // unchanged avatar, no write

        // The chooser wraps the title followed by the post's link, separated by a space.
        row(list, 0).findViewById(R.id.share_btn).performClick();
        assertTrue(page.sharePopup.isShowing());
        page.sharePopup.getContentView().findViewById(R.id.more_apps_share).performClick();
        Intent chooser = nextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Post 1024 https://news.example/1024",
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        // Saving shows the add_archive toast and writes the post's id and title to myfile.txt in
        // the files directory.
        row(list, 0).findViewById(R.id.save_btn).performClick();
        settle();
        assertEquals(page.getString(R.string.add_archive), ShadowToast.getTextOfLatestToast());
        String archive = new String(Files.readAllBytes(new File(app.getFilesDir(), "myfile.txt").toPath()), StandardCharsets.UTF_8);
        assertTrue(archive, archive.contains("\"id\":1024") && archive.contains("Post 1024"));

        // About opens the publisher profile through the newest post, 1024, together with the
        // source name.
        shadowOf(page).clickMenuItem(R.id.about);
        Intent about = nextStartedActivity();
        assertEquals(AboutPublisherActivity.class.getName(), about.getComponent().getClassName());
        assertEquals(1024, about.getLongExtra("news_id", 0));
        assertEquals("Ottawa Evening Ledger", about.getStringExtra("r_name"));
    }
}
