/*
 * Launches MainActivity on the installed database for the tab tests and reads back what its tabs
 * show. launchMain fills the main and favourite tables and then calls startMain. startMain sets
 * the network country before launch and runs settle, so background loads and layout are done
 * before a test looks. row, tap and rows read the lists as the user would see them. ids and value
 * query the database directly, so tests can compare the screen with the stored state.
 */
package elrinix.ana.newscenter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.newsfeed.DatabaseHelper;

import com.google.android.material.tabs.TabLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** MainActivity on the shipped database, its tabs, and what their lists show. */
abstract class TabTestBase extends AppTestBase {

    /** First start in Canada, by the network country code; these sources in main and favourites. */
    MainActivity launchMain(int[] mainIds, int[] favorites) throws Exception {
        installDatabase();
        insert("main", "m_item", mainIds);
        insert("favorite", "f_item", favorites);
        return startMain();
    }

    /** On the database as it is, and an empty timeline store unless the test wrote one. */
    MainActivity startMain() throws Exception {
        // The check keeps a store the test wrote earlier instead of overwriting it.
        if (System.getProperty("twitter.store") == null) writeStore("[]");
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("ca");
        MainActivity main = launch(MainActivity.class, new Intent(app, MainActivity.class)).get();
        settle();
        return main;
    }

    /** Runs background work, posted answers and layout frames out. */
    static void settle() {
        // Two rounds, because work finished in the first round can post more, such as answers that
        // trigger layout.
        for (int i = 0; i < 2; i++) {
            idle();
            // Moves the main looper's clock 300 ms ahead so delayed posts run too.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
    }

    static void selectTab(MainActivity main, int tab) {
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(tab).view.performClick();
        settle();
    }

    static <T extends Fragment> T fragment(MainActivity main, Class<T> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // Returns the first fragment of the type; the AssertionError names the type that is
            // missing.
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError(type.getSimpleName());
    }

    /** The row on screen at a position, scrolled into view. */
    static View row(RecyclerView list, int position) {
        // After scrolling, 100 ms of looper time lets the row lay out. If it still has no holder,
        // the lookup below throws a NullPointerException.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static void tap(RecyclerView list, int position, int view) {
        row(list, position).findViewById(view).performClick();
        settle();
    }

    /** Each row as shown: a header; main, favourite ("+" tinted) and name; or button, name (label). */
    @SuppressWarnings("unchecked")
    static List<String> rows(RecyclerView list) {
        // Binds a fresh holder for every position, so rows off screen are listed too. Which views
        // exist decides the row kind. A source in main but not in favourites reads "+-" followed
        // by its name.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            View v = holder.itemView;
            TextView header = v.findViewById(R.id.view_header), label = v.findViewById(R.id.country_category);
            if (header != null) rows.add(header.getText().toString());
            else if (label != null) rows.add(marked(v.findViewById(R.id.add_main_favorite)) + text(v, R.id.re_name) + " (" + label.getText() + ")");
            else rows.add(marked(v.findViewById(R.id.add_main)) + marked(v.findViewById(R.id.add_favorite)) + text(v, R.id.re_name));
        }
        return rows;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static String marked(View button) {
        // A row's button counts as marked when a colour filter tints it.
        return ((ImageView) button).getColorFilter() != null ? "+" : "-";
    }

    /** The source page was opened for this source (resources row id; r_id = 1000 + id). */
    static void assertOpens(Intent intent, int id, String name) {
        assertEquals(ResourceActivity.class.getName(), intent.getComponent().getClassName());
        // For id 33 the extras are resource 1033 and icon "1033/avatar.png".
        assertEquals(1000L + id, intent.getLongExtra("resource", 0));
        assertEquals(id, intent.getIntExtra("resource_id", 0));
        assertEquals(name, intent.getStringExtra("resource_name"));
        assertEquals((1000 + id) + "/avatar.png", intent.getStringExtra("resource_icon"));
    }

    /** The sources in "main" or "favorite", oldest first, e.g. "33,41"; null when none. */
    String ids(String table) {
        // Uses m_item or f_item from the table's first letter. group_concat gives null on an empty
        // table, which is why ids returns null.
        return value("SELECT group_concat(" + table.charAt(0) + "_item) FROM " + table);
    }

    String value(String sql) {
        DatabaseHelper helper = new DatabaseHelper(app);
        // stringForQuery returns the first column of the first row.
        String value = DatabaseUtils.stringForQuery(helper.getReadableDatabase(), sql, null);
        helper.close();
        return value;
    }
}
