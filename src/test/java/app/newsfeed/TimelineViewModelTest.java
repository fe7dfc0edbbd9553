/*
 * Tests TimelineViewModel against a JSON post store written through AppTestBase's writeStore and
 * post helpers, with idle letting background work finish. loadPrevious appends older pages,
 * loadNext puts newer posts on top, and loadAndMerge fills per-source placeholder slots after
 * fillPlaceholders. Every value posted to getTweets is recorded, so both lists and failure nulls
 * can be checked.
 */
package app.newsfeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import elrinix.ana.newscenter.AppTestBase;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/** The merged timeline's rules: older pages, newer posts on top, per-source slots, failures. */
public class TimelineViewModelTest extends AppTestBase {

    private final TimelineViewModel model = new TimelineViewModel();
    private final ArrayList<Object> posted = new ArrayList<>();

    /**
     * Post ids are user * 100 + k, written oldest first. posts(1001, 3, 5) gives 100103, 100104,
     * 100105, joined by commas.
     */
    private static String posts(long user, int from, int to) {
        StringBuilder json = new StringBuilder();
        for (int k = from; k <= to; k++) {
            json.append(json.length() == 0 ? "" : ",").append(post(user * 100 + k, user, "p" + k, null, null));
        }
        return json.toString();
    }

    private void observe() {
        // observeForever records every posted value, including the null posted on failure.
        model.getTweets().observeForever(posted::add);
    }

    private long id(int index) {
        // A placeholder slot holds null, which is read as id 0.
        return model.items.get(index) == null ? 0 : model.items.get(index).getId();
    }

    @Test
    public void olderPagesAppendBelowTheLastPostAndMapFields() throws Exception {
        // The store holds 100103 to 100125, then the retweet 100102 with a mention of bob.
        writeStore("[" + posts(1001, 3, 25) + "," + post(100102, 1001, "RT @bob: hi", "https://l.example", "https://m.example/1.jpg")
                .replace("\"user_mentions\":[]", "\"user_mentions\":[{\"screen_name\":\"bob\"}]") + "]");
        observe();
        model.loadPrevious("Cairo", 1001);
        assertTrue(model.loadingPrevious);
        idle();
        // The first page is the 20 newest, 100125 down to 100106, even though the store lists them
        // oldest first.
        assertEquals(20, model.getSize());
        assertEquals(100125, id(0));
        assertEquals(100106, id(19));
        assertEquals(100106, model.maxId);
        assertFalse(model.loadingPrevious);
        // LiveData posts the model's own list instance.
        assertSame(model.items, posted.get(0));
        AccountInfo first = model.items.get(0);
        assertEquals("Cairo", first.getScreenName());
        assertEquals("p25", first.getText());
        // A post stored with null links maps to empty strings.
        assertEquals("", first.getMediaUrl());
        assertEquals("", first.getNewsUrl());
        assertEquals("https://pbs.twimg.com/profile_images/1001/avatar_normal.png", first.getIconUrl());

        model.loadPrevious("Cairo", 1001);
        idle();
        // The second page adds the remaining four posts, 100105 to 100102, for 24 in all.
        assertEquals(24, model.getSize());
        AccountInfo last = model.items.get(23);
        assertEquals(100102, last.getId());
        // The "RT @bob: " prefix is removed because bob is in the mentions.
        assertEquals("hi", last.getText());
        assertEquals("https://l.example", last.getNewsUrl());
        assertEquals("https://m.example/1.jpg", last.getMediaUrl());

        // An empty page keeps maxId.
        model.loadPrevious("Cairo", 1001);
        idle();
        assertEquals(24, model.getSize());
        assertEquals(100102, model.maxId);
    }

    @Test
    public void slotsAreFilledPerSourceAndNewerPostsInsertedOnTopShiftThem() throws Exception {
        writeStore("[" + posts(1001, 1, 10) + "," + posts(1002, 1, 10) + "]");
        observe();
        HashMap<Long, ArrayList<Integer>> slots = new HashMap<>();
        slots.put(1001L, new ArrayList<>(Arrays.asList(0, 2, 4)));
        slots.put(1002L, new ArrayList<>(Arrays.asList(1, 3)));
        ArrayList<Long> cursors = new ArrayList<>(Arrays.asList(Long.MAX_VALUE, Long.MAX_VALUE));

        // With no items yet, this loadNext posts nothing but still clears loadingNext.
        model.loadNext("Cairo", 1001, 0);
        idle();
        assertTrue(posted.isEmpty());
        assertFalse(model.loadingNext);

        model.fillPlaceholders();
        // A count of 3 fills slots 0, 2 and 4 with 1001's three newest posts, empties that slot
        // list, and moves the cursor to the last id placed.
        model.loadAndMerge("Cairo", 1001, 0, 3, slots, cursors);
        idle();
        assertEquals(20, model.getSize());
        assertEquals(Arrays.asList(100110L, 0L, 100109L, 0L, 100108L), Arrays.asList(id(0), id(1), id(2), id(3), id(4)));
        assertTrue(slots.get(1001L).isEmpty());
        assertEquals(100108, (long) cursors.get(0));

        // Two newer posts go on top in the order received; the first known post stops the insert.
        writeStore("[" + posts(1001, 1, 12) + "," + posts(1002, 1, 10) + "]");
        // Newer than 100108, the store now also has 100111 and 100112. They go on top, and offset
        // becomes 2.
        model.loadNext("Cairo", 1001, cursors.get(0));
        assertTrue(model.loadingNext);
        idle();
        assertEquals(22, model.getSize());
        assertEquals(Arrays.asList(100112L, 100111L, 100110L), Arrays.asList(id(0), id(1), id(2)));
        assertEquals(2, model.offset);
        assertFalse(model.loadingNext);

        // The other source's slots 1 and 3 now sit at 3 and 5.
        model.loadAndMerge("Nile", 1002, 1, 2, slots, cursors);
        // With offset 2, slots 1 and 3 are filled at 3 and 5 by 100210 and 100209, and the cursor
        // becomes 100209.
        idle();
        assertEquals(Arrays.asList(100110L, 100210L, 100109L, 100209L, 100108L), Arrays.asList(id(2), id(3), id(4), id(5), id(6)));
        assertEquals(100209, (long) cursors.get(1));
        assertEquals("Nile", model.items.get(3).getScreenName());

        // A second page for a source continues below its cursor.
        slots.get(1001L).add(19);
        // Slot 19 plus offset 2 is index 21, filled with 100107, the next post below cursor
        // 100108.
        model.loadAndMerge("Cairo", 1001, 0, 1, slots, cursors);
        idle();
        assertEquals(100107, id(21));
    }

    @Test
    public void failuresSetTheFailedFlagsAndPostNull() throws Exception {
        observe();
        // No store has been written, so the load fails and null is posted.
        model.loadPrevious("Cairo", 1001);
        idle();
        assertTrue(model.previousFailed);
        assertFalse(model.loadingPrevious);
        assertNull(posted.get(0));

        model.fillPlaceholders();
        HashMap<Long, ArrayList<Integer>> slots = new HashMap<>();
        slots.put(1001L, new ArrayList<>(Arrays.asList(0)));
        model.loadAndMerge("Cairo", 1001, 0, 1, slots, new ArrayList<>(Arrays.asList(Long.MAX_VALUE)));
        // Both loads fail. Together with the earlier failure, that makes three nulls.
        model.loadNext("Cairo", 1001, 0);
        idle();
        assertTrue(model.previousFailed);
        assertTrue(model.nextFailed);
        assertFalse(model.loadingNext);
        assertEquals(Arrays.asList(null, null, null), posted);

        writeStore("[" + posts(1001, 1, 2) + "]");
        // A successful load clears each failed flag, and the size expects both loads to add to the
        // 20 slots.
        model.loadNext("Cairo", 1001, 0);
        model.loadPrevious("Cairo", 1001);
        idle();
        assertFalse(model.nextFailed);
        assertFalse(model.previousFailed);
        assertEquals(24, model.getSize());
    }
}
