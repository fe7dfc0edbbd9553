/*
 * Tests ResourcesFragment in tab 1. Covered are the country button and the drawer of regions,
 * search and opening a source, the cap of twenty main sources including removals made in Edit
 * main, and favourites. Also tested: headers in country and category mode, rows delivered on the
 * main thread and shown again after the view is recreated, paging, and detectCountry. Rows are
 * compared as text, with headers bare and sources carrying a two-character prefix that turns from
 * "--" to "++" once the source is in main and favourites.
 */
package elrinix.ana.newscenter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import app.newsfeed.DatabaseHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The Resources tab and its rules: paging, headers, detectCountry. */
public class ResourcesTabTest extends TabTestBase {

    /**
     * Canada's sources grouped under category headers, as the first screen shows them and as
     * country mode lists them again.
     */
    private static final List<String> CANADA = Arrays.asList("Politics", "--Ottawa Evening Ledger", "--Prairie News Network",
            "Technology", "--Northern Tech Digest", "Beauty", "--Maple Beauty Journal", "Cooking", "--Toronto Kitchen",
            "Cars", "--Canadian Auto Review");
    private MainActivity main;
    private RecyclerView list;

    private void openTab(int... mainIds) throws Exception {
        // A null array starts the screen through TabTestBase's startMain. Otherwise the given ids
        // go into main, with an empty second id array. Either way, tab 1 is selected and its list
        // kept.
        main = mainIds == null ? startMain() : launchMain(mainIds, new int[0]);
        selectTab(main, 1);
        list = main.findViewById(R.id.resources_recycler_view);
    }

    private RecyclerView openDrawer() {
        main.findViewById(R.id.navButton).performClick();
        settle();
        return main.findViewById(R.id.exp_recycler_view);
    }

    @Test
    public void countryDrawerSearchAndOpeningASource() throws Exception {
        openTab();
        Button nav = main.findViewById(R.id.navButton);
        // Canada is the starting selection, and its name is on the drawer button.
        assertEquals("Canada", nav.getText().toString());
        assertEquals(CANADA, rows(list));

        RecyclerView drawer = openDrawer();
        // With North America expanded the drawer has 5 rows; row 3 is Canada, with 110 sources and
        // a flag. Expanding the Middle East collapses North America and leaves 21 rows.
        assertEquals(5, drawer.getAdapter().getItemCount()); // North America open
        assertEquals("Canada", text(row(drawer, 3), R.id.item_country_name));
        assertEquals("110", text(row(drawer, 3), R.id.item_resources_num));
        assertNotNull(((ImageView) row(drawer, 3).findViewById(R.id.item_country_flag)).getDrawable());
        tap(drawer, 0, R.id.group); // Middle East opens, North America closes
        assertEquals(21, drawer.getAdapter().getItemCount());
        // every country of the drawer holds a source
        assertEquals("22", value("SELECT COUNT(DISTINCT r_region * 100 + r_country) FROM resources WHERE r_country >= 0"));
        // Row 11 of the expanded drawer is Jordan; choosing it lists Jordan's sources and puts its
        // name on the button.
        tap(drawer, 11, R.id.child);
        assertEquals("Jordan", nav.getText().toString());
        assertEquals(Arrays.asList("Politics", "--أخبار عمان", "--نبض الأردن", "Health", "--صحتك من عمان"), rows(list));

        main.searchView.setQuery("%", true); // nothing left to search for
        settle();
        assertEquals("Jordan", nav.getText().toString());
        // "%" changes nothing and the button keeps Jordan. "Tech" lists matching sources from
        // several countries under one header, and the button falls back to the select_country
        // prompt.
        main.searchView.setQuery("Tech", true);
        settle();
        assertEquals(Arrays.asList("Technology", "--Tech Wire Daily", "--Northern Tech Digest"), rows(list));
        assertEquals(main.getString(R.string.select_country), nav.getText().toString());

        // Opening a found source sends its id, name and language to the source page.
        tap(list, 1, R.id.relativeLayoutRI);
        Intent open = nextStartedActivity();
        assertOpens(open, 48, "Tech Wire Daily");
        assertEquals("en", open.getStringExtra("language"));
    }

    /** Main holds 20 at most, counting a removal in Edit main; favourites toggle. */
    @Test
    public void mainCapCountsEditMainRemovalsAndFavouritesToggle() throws Exception {
        // Main already holds 20, so adding Ottawa (41) is refused with the main_items_max toast,
        // the count stays 20 and the row keeps its "--".
        int[] twenty = new int[20];
        for (int i = 0; i < 20; i++) twenty[i] = i + 1;
        openTab(twenty);
        tap(list, 1, R.id.add_main);
        assertEquals(main.getString(R.string.main_items_max), ShadowToast.getTextOfLatestToast());
        assertEquals("20", value("SELECT count(*) FROM main"));
        assertEquals("--Ottawa Evening Ledger", rows(list).get(1));

        // Edit main opens for a result. With confirmation turned off, removing its first row needs
        // no dialog. Back returns the result, which is handed to main with result code 1.
        shadowOf(main).clickMenuItem(R.id.edit_main);
        Intent edit = shadowOf(main).getNextStartedActivityForResult().intent;
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("confirm_on_delete", false).commit();
        EditMainActivity editMain = launch(EditMainActivity.class, edit).get();
        settle();
        tap(editMain.findViewById(R.id.edit_main_recycler_view), 0, R.id.remove_main_favorite);
        editMain.onBackPressed();
        shadowOf(main).receiveResult(edit, 1, shadowOf(editMain).getResultIntent());
        settle();

        // Main now holds 19, so the add succeeds and the count returns to 20. mainDirty is set,
        // and source 41 is appended after 19.
        tap(list, 1, R.id.add_main);
        tap(list, 1, R.id.add_favorite);
        assertEquals("++Ottawa Evening Ledger", rows(list).get(1));
        assertEquals(20, NewsFragment.itemCount);
        assertTrue(MainActivity.mainDirty);
        assertTrue(ids("main").endsWith(",19,41")); // Edit main removed the newest, 20
        assertEquals("41", ids("favorite"));

        // Tapping both again undoes them: the row returns to "--", main has 19 and the favourite
        // table is empty.
        tap(list, 1, R.id.add_main);
        tap(list, 1, R.id.add_favorite);
        assertEquals("--Ottawa Evening Ledger", rows(list).get(1));
        assertEquals(19, NewsFragment.itemCount);
        assertEquals("19", value("SELECT count(*) FROM main"));
        assertNull(ids("favorite"));
    }

    /** Country mode heads rows by category; category mode by country, a source of no country by none. */
    @Test
    public void headersFollowTheListMode() throws Exception {
        installDatabase();
        // Egypt has the index of the United States in the other region.
        DatabaseHelper helper = new DatabaseHelper(app);
        // Source 90 is Egypt's Technology source in the other region, with the same country index
        // as the United States; it uses the column order of addCanadianSources.
        helper.getWritableDatabase().execSQL("INSERT INTO resources VALUES (90, '1090', 'Nile Tech', 2, 0, 1, 500000, '1090/avatar.png', 'en')");
        helper.close();
        openTab((int[]) null);
        ListView categories = main.findViewById(R.id.categoriesList);
        // Technology switches to category mode. The source without a country comes first with no
        // header, and Egypt and the United States get separate headers even though they share a
        // country index.
        categories.performItemClick(categories.getChildAt(2), 2, 2); // Technology
        settle();
        assertEquals(Arrays.asList("--Tech Wire Daily", "Egypt", "--Nile Tech", "United States", "--Valley Byte", "Canada",
                "--Northern Tech Digest"), rows(list));
        // Position 0 goes back to country mode and Canada's list.
        categories.performItemClick(categories.getChildAt(0), 0, 0); // back to the country's sources
        settle();
        assertEquals(CANADA, rows(list));
    }

    /** The rows reach the list on the main thread; a recreated view shows the selection again. */
    @Test
    public void listChangesOnTheMainThreadAndARecreatedViewReloads() throws Exception {
        openTab();
        ResourcesFragment fragment = fragment(main, ResourcesFragment.class);
        row(openDrawer(), 2).findViewById(R.id.child).performClick(); // United States
        // After drain(fragment), the adapter is still empty until the main looper runs; settle
        // then delivers the United States rows.
        drain(fragment);
        assertEquals(0, list.getAdapter().getItemCount());
        settle();
        List<String> unitedStates = rows(list);
        assertEquals("--Capitol Daily News", unitedStates.get(1));

        FragmentManager manager = main.getSupportFragmentManager();
        // Detaching and attaching recreates the fragment's view, which shows the same rows again.
        manager.beginTransaction().detach(fragment).commitNow();
        manager.beginTransaction().attach(fragment).commitNow();
        settle();
        assertEquals(unitedStates, rows(main.findViewById(R.id.resources_recycler_view)));
    }

    /** Pages of 20 rows follow on scroll; an empty page ends paging until a new selection. */
    @Test
    public void pagingStepsByTwentyAndStopsAfterAnEmptyPage() throws Exception {
        installDatabase();
        // Adds 30 Canadian Sport sources (101..130).
        addCanadianSources(101, 30, 1); // Sport, after Canada's two Politics sources
        openTab((int[]) null);
        List<String> rows = rows(list);
        // The first page is 20 sources, Canada's 2 Politics sources and 18 Sport, plus two
        // headers: 22 rows.
        assertEquals(22, rows.size()); // 20 rows, Politics and Sport headers
        assertEquals("Sport", rows.get(3));

        scrollToEnd();
        rows = rows(list);
        // The second page holds the last 12 Sport sources, without a repeated header, and Canada's
        // four other sources with their headers: 22 + 20 = 42. "Sport 130" lands at 22 + 12 - 1 =
        // 33.
        assertEquals(42, rows.size()); // 12 Sport, then 4 categories with headers
        assertEquals(1, Collections.frequency(rows, "Sport"));
        assertEquals("--Sport 130", rows.get(33));
        assertEquals("--Canadian Auto Review", rows.get(41));

        // The third scroll finds an empty page. After that, even the 25 sources inserted later are
        // never requested, and the count stays 42 until choosing Canada again restarts at 22.
        scrollToEnd(); // empty page
        addCanadianSources(131, 25, 7); // rows a further page would find
        scrollToEnd();
        assertEquals(42, list.getAdapter().getItemCount());
        tap(openDrawer(), 3, R.id.child); // Canada again
        assertEquals(22, list.getAdapter().getItemCount());
    }

    private void scrollToEnd() {
        // At the bottom, a downward scroll moves nothing; going up one pixel first makes the next
        // scroll move and reach the end again.
        list.scrollBy(0, -1);
        list.scrollBy(0, 100000);
        settle();
    }

    /**
     * Inserts rows straight into the resources table. Each gets user 1000 + id, the name "Sport" +
     * id and the value 200000 - id, so higher ids get smaller values.
     */
    private void addCanadianSources(int firstId, int count, int category) {
        DatabaseHelper helper = new DatabaseHelper(app);
        for (int id = firstId; id < firstId + count; id++) {
            helper.getWritableDatabase().execSQL("INSERT INTO resources VALUES (" + id + ", '" + (1000 + id) + "', 'Sport "
                    + id + "', " + category + ", 1, 2, " + (200000 - id) + ", '" + (1000 + id) + "/avatar.png', 'en')");
        }
        helper.close();
    }

    @Test
    public void detectCountryPlacesTheNetworkCodeInItsGroup() throws Exception {
        openTab();
        // Each network country code is set on the shadow TelephonyManager, and detectCountry must
        // store the listed pair in ResourcesFragment.currentSelection. The unlisted "fr" yields
        // {1, 0}.
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        String[] codes = {"jo", "mr", "us", "mx", "fr"};
        int[][] selections = {{1, 10}, {1, 18}, {2, 0}, {2, 2}, {1, 0}}; // "fr" is not listed
        for (int i = 0; i < codes.length; i++) {
            shadowOf(telephony).setNetworkCountryIso(codes[i]);
            fragment(main, ResourcesFragment.class).detectCountry();
            assertArrayEquals(codes[i], selections[i], ResourcesFragment.currentSelection);
        }
    }
}
