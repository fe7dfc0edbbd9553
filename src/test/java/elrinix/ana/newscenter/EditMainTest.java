/*
 * Tests the edit screen opened from MainActivity's edit_main menu item for a result. openEditMain
 * launches main with the given main and favourite source ids, catches the request intent, launches
 * EditMainActivity with it and keeps its list. Each test then taps rows and checks the toasts, the
 * main and favorite tables and the title count. Backing out returns a result that the test hands
 * to main with receiveResult, and the static dirty flags and the News tab reload are checked on
 * that path.
 */
package elrinix.ana.newscenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Edit main, from MainActivity's menu, and EditMainActivity's database tasks. */
public class EditMainTest extends TabTestBase {

    private MainActivity main;
    /**
     * The intent main started for a result; it is needed again to deliver EditMainActivity's
     * result back to main.
     */
    private Intent request;
    private EditMainActivity edit;
    private RecyclerView list;

    private void openEditMain(int[] mainIds, int[] favorites) throws Exception {
        main = launchMain(mainIds, favorites);
        shadowOf(main).clickMenuItem(R.id.edit_main);
        // The menu click starts the screen for a result, so the intent comes from that queue and
        // not from the plain started-activity queue.
        request = shadowOf(main).getNextStartedActivityForResult().intent;
        edit = launch(EditMainActivity.class, request).get();
        settle();
        list = edit.findViewById(R.id.edit_main_recycler_view);
    }

    @Test
    public void favouriteRemoveWithConfirmOpenAndBackReloadsMain() throws Exception {
        writeStore("[" + post(900, 1033, "Senate", null, null) + "," + post(901, 1041, "Ottawa", null, null) + ","
                + post(902, 1043, "Chips", null, null) + "]");
        openEditMain(new int[]{33, 41, 43}, new int[]{41});
        // Rows list main's newest source first: 43, 41, then 33. Only Ottawa, the one already a
        // favourite, carries the + mark.
        assertEquals(Arrays.asList("-Northern Tech Digest (Canada / Technology)", "+Ottawa Evening Ledger (Canada / Politics)",
                "-Capitol Daily News (United States / Politics)"), rows(list));
        assertEquals("Edit news sources (3/20)", edit.titleView.getText().toString());

        tap(list, 2, R.id.add_main_favorite);
        assertEquals("Added \"Capitol Daily News\" to Favorites", ShadowToast.getTextOfLatestToast());
        // Favourite ids read back in insert order: 41 from the setup, then 33.
        assertEquals("41,33", ids("favorite"));

        // Row 0 is source 43. confirm_on_delete is still at its default, so the removal opens a
        // dialog first.
        tap(list, 0, R.id.remove_main_favorite);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((CheckBox) dialog.findViewById(R.id.check_box1)).setChecked(true); // don't ask again
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // With 43 gone, 33 and 41 remain, and the News item count follows them to 2.
        assertEquals("33,41", ids("main"));
        assertEquals(2, NewsFragment.itemCount);
        // Ticking the check box before OK stores confirm_on_delete as false.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("confirm_on_delete", true));
        assertEquals("Edit news sources (2/20)", edit.titleView.getText().toString());

        // After the removal, row 0 is Ottawa Evening Ledger, id 41.
        row(list, 0).performClick();
        assertOpens(nextStartedActivity(), 41, "Ottawa Evening Ledger");

        edit.onBackPressed();
        assertEquals(1, shadowOf(edit).getResultCode());
        // Robolectric delivers no result on its own, so the request and result intent are passed
        // to main by hand, with the code 1 the edit screen set.
        shadowOf(main).receiveResult(request, 1, shadowOf(edit).getResultIntent());
        settle();
        assertTrue(MainActivity.resourcesDirty && MainActivity.favoritesDirty);
        // The News tab reloaded: its first slot is now the newest main source's post, no longer 43's.
        assertEquals(901, fragment(main, NewsFragment.class).adapter.getItem(0).getId());
    }

    /** Load (favourite flag, no country), favourite writes in order, removal without the dialog. */
    @Test
    public void databaseTasksFollowTheListInOrder() throws Exception {
        // Turned off before the screen opens, so removals here happen without a dialog.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("confirm_on_delete", false).commit();
        openEditMain(new int[]{41, 48}, new int[0]);
        // Main holds 41 and 48, listed newest first: 48 is Tech Wire Daily, and its label has no
        // country.
        assertEquals(Arrays.asList("-Tech Wire Daily (Technology)", "-Ottawa Evening Ledger (Canada / Politics)"), rows(list));

        row(list, 0).findViewById(R.id.add_main_favorite).performClick();
        // The second click on the same button runs after the first insert on the same worker and
        // removes 48 again, so the favorite table ends empty.
        tap(list, 0, R.id.add_main_favorite); // queued behind the insert
        assertEquals("Removed \"Tech Wire Daily\" from Favorites", ShadowToast.getTextOfLatestToast());
        assertNull(ids("favorite"));

        tap(list, 1, R.id.remove_main_favorite);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("Removed \"Ottawa Evening Ledger\" from News", ShadowToast.getTextOfLatestToast());
        // Only 48 remains in main.
        assertEquals("48", ids("main"));
        tap(list, 0, R.id.remove_main_favorite);
        assertNull(ids("main"));
        // With main empty, the list gives way to the no_news_items view.
        assertEquals(View.VISIBLE, edit.findViewById(R.id.no_news_items).getVisibility());
        assertEquals("Edit news sources (0/20)", edit.titleView.getText().toString());

        edit.onBackPressed();
        Intent result = shadowOf(edit).getResultIntent();
        // Both extras are set, because main and favorite were each changed during the visit.
        assertTrue(result.getBooleanExtra("delete_main", false) && result.getBooleanExtra("update_favorite", false));
    }

    /** A removal tapped twice before the worker answers takes one source. */
    @Test
    public void aRepeatedRemovalTakesOneSource() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("confirm_on_delete", false).commit();
        openEditMain(new int[]{41, 48}, new int[0]);
        // The same row view is clicked twice before settle, so both clicks target source 48.
        View first = row(list, 0);
        first.findViewById(R.id.remove_main_favorite).performClick();
        first.findViewById(R.id.remove_main_favorite).performClick();
        settle();
        // Only one source is removed, and 41 stays.
        assertEquals("41", ids("main"));
        assertEquals(Arrays.asList("-Ottawa Evening Ledger (Canada / Politics)"), rows(list));
    }
}
