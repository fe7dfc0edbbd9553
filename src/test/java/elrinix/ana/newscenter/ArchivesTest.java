/*
 * Tests the archive file myfile.txt from both ends. On one side are the app's save buttons and the
 * archives screen with its share popup, selection mode and delete dialog. On the other,
 * ArchiveTask runs directly with the argument shapes the app uses. ArchiveTask's static loaded
 * flag and archiveIds, together with ArchivesActivity's static archives and selectedPositions,
 * form shared state; ids() checks that the two lists stay in step. Background reports are awaited
 * with idleUntil, and rows are found by their title text after a forced layout.
 */
package elrinix.ana.newscenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.newsfeed.AccountInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The archives and the ArchiveTask rules: load, add with the duplicate check, remove. */
public class ArchivesTest extends AppTestBase {

    /**
     * An unattached RecyclerView has no size and creates no children. It is therefore measured and
     * laid out at 480 by 4000 pixels, tall enough for every row in these tests to get a child
     * view.
     */
    static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list;
    }

    /** The row of a list whose title holds the text. */
    static View row(RecyclerView list, String text) {
        // Only children that exist after layout are searched, and the first title containing the
        // text wins, so a search text must not be part of an earlier row's title.
        laidOut(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.news_title);
            if (title != null && title.getText().toString().contains(text)) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + text);
    }

    /** A finger on the row, lifted at once or after the long-press timeout. */
    private static void press(RecyclerView list, String text, boolean longPress) {
        // Both events land five pixels inside the row's top-left corner, in the list's own
        // coordinates.
        View row = row(list, text);
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            list.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                    action, row.getLeft() + 5, row.getTop() + 5, 0));
            // Between down and up, the main looper's clock moves 100 ms past the long-press
            // timeout, so the pending long-press check fires before the finger lifts; without this
            // the pair is a plain tap.
            if (longPress && action == MotionEvent.ACTION_DOWN) shadowOf(Looper.getMainLooper())
                    .idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        }
    }

    /** Idles until the background ArchiveTask the app started has reported back. */
    private static void idleUntil(BooleanSupplier done) {
        // Up to 40 idle rounds, about nine seconds at idle's roughly 225 ms of sleep each. The
        // condition is then asserted, so a timeout fails the test instead of passing silently.
        for (int i = 0; i < 40 && !done.getAsBoolean(); i++) idle();
        assertTrue(done.getAsBoolean());
    }

    private List<String> fileLines() throws Exception {
        // myfile.txt in the app's files folder, one archive per line.
        return Files.readAllLines(app.getFileStreamPath("myfile.txt").toPath(), StandardCharsets.UTF_8);
    }

    private static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void savePostsThenListOpenShareSelectAndDelete() throws Exception {
        installDatabase();
        insert("main", "m_item", 1);
        writeStore("[" + post(12, 1001, "Linked news", "https://example.com/a", null) + ","
                + post(11, 1001, "Plain news", null, null) + "]");
        MainActivity main = launch(MainActivity.class, new Intent(app, MainActivity.class)).get();
        RecyclerView feed = main.findViewById(R.id.main_recycler_view);
        // Pairs of row text and expected toast: the first save of Linked news adds it, and the
        // second is refused as already archived.
        Object[] saves = {"Linked news", R.string.add_archive, "Linked news", R.string.exist_archive};
        for (int i = 0; i < saves.length; i += 2) {
            // The toast count is taken before the click, so the wait ends only on a new toast and
            // not on one shown earlier.
            int toasts = ShadowToast.shownToastCount();
            row(feed, (String) saves[i]).findViewById(R.id.save_btn).performClick();
            idleUntil(() -> ShadowToast.shownToastCount() > toasts);
            assertEquals(app.getString((Integer) saves[i + 1]), ShadowToast.getTextOfLatestToast());
        }
        // the post without a link, opened from its source's page, is saved under its own id
        online();
        // The extras name source 1001, the user id both posts were written with, so Plain news
        // appears on this page.
        ResourceActivity page = launch(ResourceActivity.class, new Intent(app, ResourceActivity.class)
                .putExtra("resource", 1001L).putExtra("resource_id", 1).putExtra("resource_name", "Cairo")
                .putExtra("resource_icon", "1001/avatar.png").putExtra("language", "en")).get();
        row(page.findViewById(R.id.recycler_view), "Plain news").performClick();
        // The tap on the row only queues an intent; the test takes it from the queue and launches
        // the screen itself.
        ResourceNoLinkActivity post = launch(ResourceNoLinkActivity.class, nextStartedActivity()).get();
        post.saveButton.performClick();
        // Two archives now exist: Linked news from the feed and Plain news from its page.
        idleUntil(() -> ArchiveTask.archiveIds.size() == 2);
        // Archives are appended to the file oldest first, so the second line is the post with id
        // 11.
        assertTrue(fileLines().get(1).startsWith("{\"id\":11,"));

        shadowOf(main).clickMenuItem(R.id.archives);
        Intent intent = nextStartedActivity();
        assertEquals(ArchivesActivity.class.getName(), intent.getComponent().getClassName());
        ArchivesActivity archives = launch(ArchivesActivity.class, intent).get();
        // The progress bar is hidden when the load reports back; until then the list may still be
        // empty.
        idleUntil(() -> archives.progressBar.getVisibility() == View.GONE);
        RecyclerView list = archives.findViewById(R.id.archives_recycler_view);
        assertEquals(2, list.getAdapter().getItemCount());
        // The list runs newest first, so the later-saved Plain news sits at position 0 while the
        // file has it last.
        assertEquals("Plain news", ArchivesActivity.archives.get(0).getText());
        assertEquals(app.getString(R.string.hint_archives) + " (2)", archives.hintView.getText().toString());

        // open the link, or say there is none
        row(list, "Linked news").performClick();
        Intent web = nextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://example.com/a", web.getStringExtra("webUrl"));
        row(list, "Plain news").performClick();
        // A row with no news URL shows a toast instead of starting a screen.
        assertEquals(app.getString(R.string.no_link), ShadowToast.getTextOfLatestToast());

        // share a row (the share popup from another screen): the popup's email button
        row(list, "Linked news").findViewById(R.id.share_btn).performClick();
        archives.sharePopup.getContentView().findViewById(R.id.email_share).performClick();
        // The share goes through a chooser, and the email intent it wraps is read from
        // EXTRA_INTENT.
        Intent email = nextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", email.getType());
        // The email body is the title, a newline, then the link.
        assertEquals("Linked news\nhttps://example.com/a", email.getStringExtra(Intent.EXTRA_TEXT));
        assertFalse(archives.sharePopup.isShowing());

        // long press selects, select all, delete with confirmation
        press(list, "Plain news", true);
        // Plain news is row 0, so the long press selects position 0 and starts the action mode.
        assertEquals(Arrays.asList(0), ArchivesActivity.selectedPositions);
        // The callback is called directly with the item the screen keeps, rather than through a
        // click on the action bar.
        archives.actionModeCallback.onActionItemClicked(ArchivesActivity.actionMode, archives.selectAllItem);
        assertEquals(2, ArchivesActivity.selectedPositions.size());
        archives.actionModeCallback.onActionItemClicked(ArchivesActivity.actionMode,
                ArchivesActivity.actionMode.getMenu().findItem(R.id.action_delete));
        assertEquals("Delete 2 archive?", dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The action mode ends once the delete task reports, which is the signal to stop idling.
        idleUntil(() -> ArchivesActivity.actionMode == null);
        assertTrue(ArchivesActivity.archives.isEmpty());
        // Deleting every archive leaves myfile.txt in place but with no lines.
        assertTrue(fileLines().isEmpty());
        assertNull(ArchivesActivity.actionMode);
        assertFalse(archives.editItem.isVisible());
        assertEquals(View.VISIBLE, archives.noArchiveLayout.getVisibility());
        assertEquals(app.getString(R.string.hint_archives), archives.hintView.getText().toString());
    }

    /** One archive line as ArchiveTask writes it. */
    private static String line(long id) {
        // The same keys, in the same order, as the lines ArchiveTask writes, so line(5) can be
        // compared with the file text exactly.
        return "{\"id\":" + id + ",\"r_name\":\"Source\",\"icon_url\":\"\",\"news_title\":\"Post " + id
                + "\",\"news_url\":\"\",\"image_url\":\"\",\"created_at\":\"Wed Oct 10 20:19:24 +0000 2018\"}";
    }

    private void writeFile(long... ids) throws Exception {
        List<String> lines = new ArrayList<>();
        for (long id : ids) lines.add(line(id));
        // Files.write puts a line separator after every line, the last included.
        Files.write(app.getFileStreamPath("myfile.txt").toPath(), lines, StandardCharsets.UTF_8);
    }

    private static void run(Object... args) throws InterruptedException {
        // The arguments pass through unchanged. As the tests use them, (context, 1, info) adds
        // info, (activity, 0) loads, and (activity, -1, null) removes the selected positions.
        ArchiveTask task = new ArchiveTask(args);
        // join waits for the thread to end, and idle then runs the toasts and list updates it
        // posted to the main looper.
        task.start();
        task.join();
        idle();
    }

    private static List<Long> ids() {
        List<Long> ids = new ArrayList<>();
        for (AccountInfo info : ArchivesActivity.archives) ids.add(info.getId());
        // Both static lists must hold the same ids in the same order; this is checked before they
        // are returned.
        assertEquals(ids, ArchiveTask.archiveIds);
        return ids;
    }

    @Test
    public void addLoadsFirstRefusesDuplicatesAndReadsBackNewestFirst() throws Exception {
        writeFile(5);
        AccountInfo info = new AccountInfo();
        info.setId(5);
        // Id 5 is already in the file, so the add first loads the file and then refuses the
        // duplicate with a single toast.
        run(app, 1, info);
        assertEquals(1, ShadowToast.shownToastCount()); // not one more from the nested load
        assertEquals(app.getString(R.string.exist_archive), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(5L), ids());

        info.setId(6);
        info.setScreenName("Name");
        info.setIconUrl("https://pbs.twimg.com/profile_images/1001/avatar.png");
        info.setText("Text");
        info.setNewsUrl("https://example.com/6");
        info.setMediaUrl("https://pbs.twimg.com/media/6.jpg");
        info.setCreatedAt("Wed Oct 10 20:19:24 +0000 2018");
        run(app, 1, info);
        assertEquals(app.getString(R.string.add_archive), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(6L, 5L), ids());
        assertEquals(line(5), fileLines().get(0));

        // a new process reads the file newest first, into the fields the add wrote
        ArchiveTask.loaded = false;
        ArchiveTask.archiveIds.clear();
        ArchivesActivity.archives.clear();
        ArchivesActivity activity = launch(ArchivesActivity.class, new Intent(app, ArchivesActivity.class)).get();
        idleUntil(() -> activity.progressBar.getVisibility() == View.GONE);
        // The file holds 5 then 6; read back newest first, this gives 6, 5.
        assertEquals(Arrays.asList(6L, 5L), ids());
        AccountInfo read = ArchivesActivity.archives.get(0);
        assertEquals(Arrays.asList(info.getScreenName(), info.getIconUrl(), info.getText(), info.getNewsUrl(),
                        info.getMediaUrl(), info.getCreatedAt()),
                Arrays.asList(read.getScreenName(), read.getIconUrl(), read.getText(), read.getNewsUrl(),
                        read.getMediaUrl(), read.getCreatedAt()));
        // and only once: a later load keeps the lists
        writeFile(5, 6, 7);
        // The file now holds 5, 6 and 7, but loaded is still true, so this load leaves the lists
        // at 6, 5 and never picks up 7.
        run(activity, 0);
        assertEquals(Arrays.asList(6L, 5L), ids());
    }

    @Test
    public void editSelectsAndRemoveRewritesTheFile() throws Exception {
        writeFile(1, 2, 3, 4);
        ArchivesActivity activity = launch(ArchivesActivity.class, new Intent(app, ArchivesActivity.class)).get();
        idleUntil(() -> activity.progressBar.getVisibility() == View.GONE);
        RecyclerView list = activity.findViewById(R.id.archives_recycler_view);
        assertEquals(Arrays.asList(4L, 3L, 2L, 1L), ids());

        shadowOf(activity).clickMenuItem(R.id.edit_archive);
        Menu menu = ArchivesActivity.actionMode.getMenu();
        // nothing selected: a toast instead of the dialog
        activity.actionModeCallback.onActionItemClicked(ArchivesActivity.actionMode, menu.findItem(R.id.action_delete));
        assertEquals(app.getString(R.string.empty_archive_delete), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        // select all: the plural text; Cancel keeps everything; deselect all keeps the mode
        activity.actionModeCallback.onActionItemClicked(ArchivesActivity.actionMode, menu.findItem(R.id.select_all));
        activity.actionModeCallback.onActionItemClicked(ArchivesActivity.actionMode, menu.findItem(R.id.action_delete));
        assertEquals("Delete 4 archives?", dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // After Cancel, the looper runs and the file still holds all four lines.
        idle();
        assertEquals(4, fileLines().size());
        // A second select all, with every row already selected, clears the selection but keeps the
        // action mode open.
        activity.actionModeCallback.onActionItemClicked(ArchivesActivity.actionMode, menu.findItem(R.id.select_all));
        assertTrue(ArchivesActivity.selectedPositions.isEmpty());
        assertNotNull(ArchivesActivity.actionMode);

        // taps toggle rows while the mode is on; the task removes the selected positions
        for (String post : new String[] {"Post 4", "Post 3", "Post 2", "Post 3"}) press(list, post, false);
        assertEquals(Arrays.asList(0, 2), ArchivesActivity.selectedPositions);
        // The remove form drops positions 0 and 2, ids 4 and 2. This leaves 3, 1 in the lists and
        // 1, 3 in the file, oldest first.
        run(activity, -1, null);
        assertEquals(Arrays.asList(3L, 1L), ids());
        assertEquals(Arrays.asList(line(1), line(3)), fileLines());
        assertNull(ArchivesActivity.actionMode);
        assertEquals(app.getString(R.string.hint_archives) + " (2)", activity.hintView.getText().toString());
    }

    @Test
    public void aMalformedLineEndsTheLoadWithWhatWasRead() throws Exception {
        // The second line is cut short, so its JSON does not parse.
        Files.write(app.getFileStreamPath("myfile.txt").toPath(), Arrays.asList(line(1), "{\"id\":", line(3)),
                StandardCharsets.UTF_8);
        ArchivesActivity activity = launch(ArchivesActivity.class, new Intent(app, ArchivesActivity.class)).get();
        idleUntil(() -> activity.progressBar.getVisibility() == View.GONE);
        // Reading stops at the bad line: line(1) is kept, and line(3) after it is never read.
        assertEquals(Arrays.asList(1L), ids());
        assertEquals(app.getString(R.string.hint_archives) + " (1)", activity.hintView.getText().toString());
    }
}
