/*
 * Checks that MainActivity's three tabs agree after a change made in one of them. Sources are
 * favourited from the Resources tab, one is put in main from the Favorites tab, and then it is
 * removed from favourites and opened. Switching tabs with selectTab is what makes each tab show
 * the tables' new state, which the test reads back through rows, ids and the News adapter.
 */
package elrinix.ana.newscenter;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

/** The Favorites tab, kept in step with the Resources and News tabs. */
public class FavoritesTabTest extends TabTestBase {

    @Test
    public void favouritesFromResourcesGoToMainOrAreRemovedAndOpen() throws Exception {
        writeStore("[" + post(900, 1041, "Ottawa votes", null, null) + "," + post(901, 1043, "New chips", null, null) + "]");
        MainActivity main = launchMain(new int[0], new int[0]);
        selectTab(main, 1);
        RecyclerView resources = main.findViewById(R.id.resources_recycler_view);
        tap(resources, 1, R.id.add_favorite); // Ottawa Evening Ledger
        tap(resources, 4, R.id.add_favorite); // Northern Tech Digest

        selectTab(main, 2);
        RecyclerView favorites = main.findViewById(R.id.favorites_recycler_view);
        // Favourites are listed newest first, so source 43, added second, leads.
        assertEquals(Arrays.asList("-Northern Tech Digest (Canada / Technology)", "-Ottawa Evening Ledger (Canada / Politics)"),
                rows(favorites));
        tap(favorites, 1, R.id.add_main_favorite);
        assertEquals("Added \"Ottawa Evening Ledger\" to News", ShadowToast.getTextOfLatestToast());
        // Ottawa, id 41, is now the only main source.
        assertEquals("41", ids("main"));

        selectTab(main, 0); // main changed: the News tab reloads
        NewsFragment news = fragment(main, NewsFragment.class);
        // Post 900 was written with user 1041, matching source 41, the only main source.
        assertEquals(900, news.adapter.getItem(0).getId());
        assertEquals("Ottawa Evening Ledger", news.adapter.getItem(0).getScreenName());
        selectTab(main, 1); // and so does the Resources tab: its row shows the source in main
        assertEquals("+", marked(row(resources, 1).findViewById(R.id.add_main)));

        selectTab(main, 2);
        // Row 0 is Northern Tech Digest; after its removal only Ottawa is left, now marked +
        // because it is in main.
        tap(favorites, 0, R.id.remove_main_favorite);
        assertEquals(Collections.singletonList("+Ottawa Evening Ledger (Canada / Politics)"), rows(favorites));
        assertEquals("41", ids("favorite"));
        row(favorites, 0).performClick();
        assertOpens(nextStartedActivity(), 41, "Ottawa Evening Ledger");

        selectTab(main, 1);
        // Row 4 of the Resources tab reflects the removal made on the Favorites tab.
        assertEquals("--Northern Tech Digest", rows(resources).get(4));
    }
}
