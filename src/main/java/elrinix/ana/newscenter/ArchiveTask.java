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

/**
 * Worker that reads, appends to or rewrites the archive file off the main thread. args[0] is the
 * Context, args[1] is the mode (0 load, 1 add, -1 remove), and args[2] is the AccountInfo to add
 * in mode 1.
 */
public class ArchiveTask extends Thread {

    /**
     * Static, so the file is parsed at most once per process. The ids and archives lists are
     * static too and carry the loaded state between tasks.
     */
    static boolean loaded = false;
    public static ArrayList<Long> archiveIds = new ArrayList<>();
    ArchivesActivity activity;
    String result;
    Context context;
    boolean reloading = false;
    private Object[] args;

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
                        // Set before reading, so a failed or partial read is not retried.
                        loaded = true;

                        File file = context.getFileStreamPath("myfile.txt");
                        if (file != null && file.exists()) {
                            try (InputStream inputStream = context.openFileInput("myfile.txt")) {
                                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                                BufferedReader reader = new BufferedReader(inputStreamReader);
                                String line;

                                // One JSON object per line, appended oldest first. Inserting at
                                // index 0 puts the newest item first in the list.
                                while ((line = reader.readLine()) != null) {
                                    AccountInfo info = new AccountInfo();

                                    JSONObject newsJson = new JSONObject(line);
                                    // keep ids in the same order as the archive list
                                    archiveIds.add(0, newsJson.getLong("id"));

                                    // The key-to-setter pairing here must mirror the one used when
                                    // adding, or fields come back swapped.
                                    info.setId(newsJson.getLong("id"));
                                    info.setScreenName(newsJson.getString("r_name"));
                                    info.setIconUrl(newsJson.getString("icon_url"));
                                    info.setText(newsJson.getString("news_title"));
                                    info.setNewsUrl(newsJson.getString("news_url"));
                                    info.setMediaUrl(newsJson.getString("image_url"));
                                    info.setCreatedAt(newsJson.getString("created_at"));

                                    ArchivesActivity.archives.add(0, info);

                                }

                            }
                        }
                    }
                    // The nested load started by an add reports "non", so it shows no toast or
                    // refresh.
                    if (reloading) {
                        result = "non";
                        reloading = false;
                    } else {
                        // A repeat load still reports "read", so the UI refreshes from the lists
                        // already in memory.
                        result = "read";
                    }
                    break;
                case 1:// add item
                    // Loads the file first, so the duplicate check sees the stored ids and the new
                    // item lands in front of them.
                    if (!loaded) {
                        args[1] = 0;
                        reloading = true;
                        run();
                    }
                    AccountInfo info = (AccountInfo) args[2];
                    if (!archiveIds.contains(info.getId())) {
                        JSONObject newsJson = new JSONObject();
                        newsJson.put("id", info.getId());
                        newsJson.put("r_name", info.getScreenName());
                        newsJson.put("icon_url", info.getIconUrl());
                        newsJson.put("news_title", info.getText());
                        newsJson.put("news_url", info.getNewsUrl());
                        newsJson.put("image_url", info.getMediaUrl());
                        newsJson.put("created_at", info.getCreatedAt());

                        archiveIds.add(0, info.getId());
                        ArchivesActivity.archives.add(0, info);

                        String entry = newsJson.toString() + "\n";
                        // Appending keeps earlier lines. Removal rewrites the whole file instead.
                        FileOutputStream fileOutputStream = context.openFileOutput("myfile.txt", Context.MODE_APPEND);
                        fileOutputStream.write(entry.getBytes());
                        fileOutputStream.close();

                        result = context.getString(R.string.add_archive);
                    } else {
                        result = context.getString(R.string.exist_archive);
                    }
                    break;
                case -1:// remove items
                    StringBuffer buffer = new StringBuffer("");
                    Integer position = ArchivesActivity.archives.size() - 1;

                    try (InputStream inputStream = context.openFileInput("myfile.txt")) {
                        InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                        BufferedReader reader = new BufferedReader(inputStreamReader);
                        String line;

                        while ((line = reader.readLine()) != null) {

                            if (!ArchivesActivity.selectedPositions.contains(position)) {
                                buffer.append(line + "\n");
                            } else {
                                // Positions are visited from high to low, so removing one never
                                // shifts a position still to be checked.
                                archiveIds.remove((int) position);
                                ArchivesActivity.archives.remove((int) position);
                            }
                            position--;

                        }
                    }

                    // MODE_PRIVATE truncates, leaving only the unselected lines.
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

                if (result.equals("read")) {
                    // Modes 0 and -1 expect the Context to be an ArchivesActivity.
                    activity = (ArchivesActivity) context;
                    RecyclerView.Adapter adapter = activity.archiveAdapter;
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    activity.progressBar.setVisibility(View.GONE);
                    if (ArchivesActivity.archives.size() == 0) {
                        activity.titleView.setText(context.getString(R.string.hint_archives));
                        activity.noArchiveLayout.setVisibility(View.VISIBLE);
                    } else {
                        activity.titleView.setText(context.getString(R.string.hint_archives)
                                + " (" + ArchivesActivity.archives.size() + ")");
                    }

                } else if (result.equals("remove")) {

                    activity = (ArchivesActivity) context;
                    ArchivesActivity.actionMode.finish();
                    activity.titleView.setText(context.getString(R.string.hint_archives) + " ("
                            + ArchivesActivity.archives.size() + ")");

                    if (ArchivesActivity.archives.size() == 0) {
                        activity.editItem.setVisible(false);
                        activity.noArchiveLayout.setVisibility(View.VISIBLE);
                        activity.titleView.setText(context.getString(R.string.hint_archives));
                    }

                } else if (!result.equals("non")) {
                    Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
                }

            }
        });
    }
}
