/*
 * Keeps archived news items in step between an app-private file holding one JSON object per line
 * and two static in-memory lists, doing the file work on its own thread. The second argument picks
 * the mode: 0 loads the file once, 1 adds an item, and -1 deletes the items whose list positions
 * are selected in ArchivesActivity. The file is appended oldest first while both lists hold the
 * newest entry at index 0, so every mode maps file lines to list indexes in reverse. Each run ends
 * by posting a result string to the main thread, which then refreshes the archive screen, shows a
 * toast or does nothing.
 */
package elrinix.ana.newscenter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.newsfeed.AccountInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ArchiveTask extends Thread {

    /**
     * Static, so the file is read at most once per process; nothing in this class clears it, and
     * it is set before reading starts.
     */
    static boolean loaded = false;
    /**
     * Ids of archived items, kept parallel to ArchivesActivity.archives index for index; mode 1
     * checks it to reject duplicates.
     */
    public static ArrayList<Long> archiveIds = new ArrayList<>();
    ArchivesActivity activity;
    String result;
    Context context;
    /**
     * True only while a mode-1 run makes its nested load, so that load reports "non" and posts
     * nothing visible.
     */
    boolean reloading = false;
    private Object[] args;

    /**
     * Expects args[0] to be a Context, args[1] an Integer mode and, for mode 1, args[2] the
     * AccountInfo to add; for "read" and "remove" results the posted code casts the Context to
     * ArchivesActivity.
     */
    public ArchiveTask(Object... args) {
        this.args = args;
    }

    @Override
    public void run() {
        try {
            context = (Context) args[0];

            switch ((int) args[1]) {

                case 0:// load archived items
                    if (!loaded) {
                        loaded = true;

                        // A missing file means there is no archive yet: the lists stay empty and
                        // the result is still "read", so the screen shows its empty layout.
                        File file = context.getFileStreamPath("myfile.txt");
                        if (file != null && file.exists()) {
                            try (InputStream inputStream = context.openFileInput("myfile.txt")) {
                                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                                BufferedReader reader = new BufferedReader(inputStreamReader);
                                String receiveString;

                                while ((receiveString = reader.readLine()) != null) {
                                    AccountInfo info = new AccountInfo();

                                    JSONObject item_news = new JSONObject(receiveString);
                                    // keep ids in the same order as the archive list
                                    archiveIds.add(0, item_news.getLong("id"));

                                    info.setId(item_news.getLong("id"));
                                    info.setScreenName(item_news.getString("r_name"));
                                    info.setIconUrl(item_news.getString("icon_url"));
                                    info.setText(item_news.getString("news_title"));
                                    info.setNewsUrl(item_news.getString("news_url"));
                                    info.setMediaUrl(item_news.getString("image_url"));
                                    info.setCreatedAt(item_news.getString("created_at"));

                                    // Inserting each line at index 0 reverses the file order:
                                    // lines A, B, C give the list [C, B, A].
                                    ArchivesActivity.archives.add(0, info);

                                }

                            }
                        }
                    }
                    if (reloading) {
                        result = "non";
                        reloading = false;
                    } else {
                        result = "read";
                    }
                    break;
                case 1:// add item
                    // Adding before the first load would let a later load insert the file's lines,
                    // the new one included, a second time. So the file is loaded first by
                    // rerunning this method in mode 0 on the same thread; that nested run posts
                    // its own "non" result and clears reloading before control returns here.
                    if (!loaded) {
                        args[1] = 0;
                        reloading = true;
                        run();
                    }
                    AccountInfo info = (AccountInfo) args[2];
                    // Duplicates are matched by id only; a repeat gets the exist_archive message
                    // and changes neither the lists nor the file.
                    if (!archiveIds.contains(info.getId())) {
                        JSONObject item_news = new JSONObject();
                        item_news.put("id", info.getId());
                        item_news.put("r_name", info.getScreenName());
                        item_news.put("icon_url", info.getIconUrl());
                        item_news.put("news_title", info.getText());
                        item_news.put("news_url", info.getNewsUrl());
                        item_news.put("image_url", info.getMediaUrl());
                        item_news.put("created_at", info.getCreatedAt());

                        archiveIds.add(0, info.getId());
                        ArchivesActivity.archives.add(0, info);

                        // MODE_APPEND puts one line at the end of the file, which matches the
                        // index-0 inserts above: the newest item is last in the file and first in
                        // the lists.
                        String paste = item_news.toString() + "\n";
                        FileOutputStream fileOutputStream = context.openFileOutput("myfile.txt", Context.MODE_APPEND);
                        fileOutputStream.write(paste.getBytes());
                        fileOutputStream.close();

                        result = context.getString(R.string.add_archive);
                    } else {
                        result = context.getString(R.string.exist_archive);
                    }
                    break;
                case -1:// remove items
                    StringBuffer buffer = new StringBuffer("");
                    // File line k maps to list index size-1-k, so the count starts at the last
                    // index and drops once per line. With lines A, B, C, list [C, B, A] and
                    // position 1 selected: A is 2 and kept, B is 1 and removed, giving [C, A], and
                    // C is 0, still valid because only higher indexes were removed.
                    Integer archiveCount = ArchivesActivity.archives.size() - 1;

                    try (InputStream inputStream = context.openFileInput("myfile.txt")) {
                        InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                        BufferedReader reader = new BufferedReader(inputStreamReader);
                        String receiveString;

                        while ((receiveString = reader.readLine()) != null) {

                            if (!ArchivesActivity.selectedPositions.contains(archiveCount)) {
                                buffer.append(receiveString + "\n");
                            } else {
                                // The int cast selects remove(int index); passed as an Integer,
                                // remove(Object) would look for an equal element, and no Long in
                                // archiveIds equals an Integer.
                                archiveIds.remove((int) archiveCount);
                                ArchivesActivity.archives.remove((int) archiveCount);
                            }
                            archiveCount--;

                        }
                    }

                    // MODE_PRIVATE overwrites the file, leaving only the kept lines.
                    FileOutputStream outputStream = context.openFileOutput("myfile.txt", Context.MODE_PRIVATE);
                    outputStream.write(buffer.toString().getBytes());
                    outputStream.close();

                    result = "remove";

                    break;
            }

        } catch (IOException | JSONException e) {
            e.printStackTrace();
            // A failed run still answers: a load shows what it read, the other modes show nothing.
            if (result == null) result = (int) args[1] == 0 && !reloading ? "read" : "non";
        }

        // Views may only be touched on the main thread. The posted runnable shows this run's
        // result, not the one a later (outer) run sets.
        final String result = this.result;
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {

                // A load refreshes the list if an adapter exists, hides the progress bar and shows
                // either the item count in the hint or, when empty, the empty-archive layout.
                if (result.equals("read")) {
                    activity = (ArchivesActivity) context;
                    RecyclerView.Adapter adapter = activity.archiveAdapter;
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    activity.progressBar.setVisibility(View.GONE);
                    if (ArchivesActivity.archives.size() == 0) {
                        activity.hintView.setText(context.getString(R.string.hint_archives));
                        activity.noArchiveLayout.setVisibility(View.VISIBLE);
                    } else {
                        activity.hintView.setText(context.getString(R.string.hint_archives)
                                + " (" + ArchivesActivity.archives.size() + ")");
                    }

                } else if (result.equals("remove")) {

                    activity = (ArchivesActivity) context;
                    // Closes the static action mode, then updates the count; if nothing remains,
                    // the edit item is hidden and the plain hint and empty layout are shown.
                    ArchivesActivity.actionMode.finish();
                    activity.hintView.setText(context.getString(R.string.hint_archives) + " ("
                            + ArchivesActivity.archives.size() + ")");

                    if (ArchivesActivity.archives.size() == 0) {
                        activity.editItem.setVisible(false);
                        activity.noArchiveLayout.setVisibility(View.VISIBLE);
                        activity.hintView.setText(context.getString(R.string.hint_archives));
                    }

                } else if (!result.equals("non")) {
                    // Any other result is the added or already-exists message from mode 1, shown
                    // as a toast.
                    Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
                }

            }
        });
    }
}
