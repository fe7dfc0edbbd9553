/*
 * Loads one user's posts from the Twitter timeline API into a single shared list of AccountInfo
 * rows and publishes that list through LiveData. loadPrevious appends older pages, and
 * loadAndMerge writes older posts into the null slots that fillPlaceholders reserves. loadNext
 * inserts newer posts at the top and counts them in offset, which loadAndMerge adds to its slot
 * indices. Each callback converts a Tweet in the same way, updates the failure and loading flags,
 * and posts items on success or null on failure. getTweets must be called before any load
 * completes, because the callbacks call tweets.setValue, and reset clears the list, offset and
 * loading flags.
 */
package app.newsfeed;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.models.MediaEntity;
import com.twitter.sdk.android.core.models.Tweet;
import com.twitter.sdk.android.core.models.UrlEntity;
import com.twitter.sdk.android.tweetui.TimelineResult;
import com.twitter.sdk.android.tweetui.UserTimeline;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holds the merged timeline and its paging state. Every filled item has its media and news URLs
 * set to "" when absent, never null, which the adapters depend on.
 */
public class TimelineViewModel extends ViewModel {
    /**
     * Page size for loadPrevious only; loadAndMerge takes its own count, and loadNext uses
     * batchSize.
     */
    private final int pageSize = 20;
    /**
     * Number of newer posts loadNext asks for in each call.
     */
    private final int batchSize = 6;
    /**
     * Created lazily by getTweets; every post is the same items object, so observers see one list
     * that changes in place.
     */
    private MutableLiveData<ArrayList<AccountInfo>> tweets;
    ArrayList<AccountInfo> items = new ArrayList<>();

    /**
     * Upper id bound for loadPrevious and the previous request in loadAndMerge. It starts at
     * Long.MAX_VALUE, so the first request has no effective limit, and after each successful
     * non-empty page it becomes the id of the page's last post.
     */
    long maxId = Long.MAX_VALUE;
    /**
     * Number of posts loadNext has inserted at the top. loadAndMerge adds it to each reserved
     * index so the index still points at the same row; for example, slot 3 after two inserts is
     * written at index 5.
     */
    public int offset = 0;
    /**
     * Each loading flag is set true when a request starts and false in both callbacks;
     * loadAndMerge shares the previous-page pair with loadPrevious.
     */
    public boolean previousFailed = false;
    public boolean nextFailed = false;
    public boolean loadingPrevious = false;
    public boolean loadingNext = false;

    // Reserves 20 empty slots in the list
    public void fillPlaceholders() {
        // 5 rounds of 4 nulls append 20 entries. NewsAdapter2 shows nulls as empty rows,
        // and loadAndMerge overwrites them with set().
        for (int i = 0; i < 5; i++) {
            items.add(null);
            items.add(null);
            items.add(null);
            items.add(null);
        }
    }

    /**
     * Returns 0 when items is null, and otherwise its size, null slots included.
     */
    public int getSize() {
        return items == null ? 0 : items.size();
    }

    public LiveData<ArrayList<AccountInfo>> getTweets() {
        if (tweets == null) {
            tweets = new MutableLiveData<>();
        }
        return tweets;
    }

    /**
     * Fetches up to pageSize posts bounded by maxId and appends them to the end of items.
     */
    public void loadPrevious(final String screenName, final long userId) {

        Callback<TimelineResult<Tweet>> callback;

        callback = new Callback<TimelineResult<Tweet>>() {
            @Override
            public void success(Result<TimelineResult<Tweet>> result) {

                AccountInfo accountInfo = null;

                // Posts are converted in page order; accountInfo ends up holding the last one,
                // which sets the next maxId.
                for (Tweet tweet : result.data.items) {

                    accountInfo = new AccountInfo();
                    accountInfo.setId(tweet.getId());
                    String text = tweet.text;

                    accountInfo.setScreenName(screenName);
                    accountInfo.setCreatedAt(tweet.createdAt);
                    accountInfo.setIconUrl(tweet.user.profileImageUrlHttps);

                    // Only the first mentioned name is stripped, but every occurrence of it, and
                    // replaceAll reads that name as a regex.
                    if (tweet.entities.userMentions.size() > 0) {
                        text = text.replaceAll("@" + tweet.entities.userMentions.get(0).screenName, "");
                    }

                    // Example with first mention abc: "RT @abc: hello" becomes "RT : hello" after
                    // the mention step and "hello" here; replace removes every "RT : ", not just
                    // the leading one.
                    if (text.startsWith("RT : ")) {
                        text = text.replace("RT : ", "");
                    }
                    accountInfo.setText(text);

                    // Only the first media entity is kept, and below, only the first URL entity.
                    List<MediaEntity> list = tweet.entities.media;
                    if (list != null && list.size() != 0) {
                        accountInfo.setMediaUrl(tweet.entities.media.get(0).mediaUrlHttps);
                    } else {
                        accountInfo.setMediaUrl("");
                    }

                    List<UrlEntity> urls = tweet.entities.urls;
                    if (urls != null && urls.size() > 0) {
                        accountInfo.setNewsUrl(tweet.entities.urls.get(0).expandedUrl);
                    } else {
                        accountInfo.setNewsUrl("");
                    }

                    items.add(accountInfo);
                }

                // An empty page leaves maxId unchanged, so the next call asks for the same range
                // again.
                if (accountInfo != null) {maxId = accountInfo.getId();}
                previousFailed = false;
                loadingPrevious = false;
                // Posts the same list object; LiveData still notifies observers even though only
                // the contents changed.
                tweets.setValue(items);
            }

            @Override
            public void failure(TwitterException exception) {
                previousFailed = true;
                loadingPrevious = false;
                // A failure posts null, so observers must handle a null list.
                tweets.setValue(null);
            }
        };

        UserTimeline userTimeline = new UserTimeline.Builder()
                .userId(userId)
                .maxItemsPerRequest(pageSize)
                .build();
        // The flag is set before the request goes out, so callers see the load in progress
        // straight away.
        loadingPrevious = true;
        userTimeline.previous(maxId, callback);
    }

    /**
     * Fetches up to count posts older than oldestIds.get(userIndex) and writes each one into its
     * user's next reserved slot. positionsById needs an entry for every user id the page can
     * return, and oldestIds needs index userIndex. Each slot used is removed from the head of that
     * user's queue.
     */
    public void loadAndMerge(final String screenName, final long userId, final int userIndex, int count,
                             HashMap<Long, ArrayList<Integer>> positionsById, ArrayList<Long> oldestIds) {

        Callback<TimelineResult<Tweet>> callback;

        callback = new Callback<TimelineResult<Tweet>>() {
            @Override
            public void success(Result<TimelineResult<Tweet>> result) {

                AccountInfo accountInfo = null;

                for (Tweet tweet : result.data.items) {

                    accountInfo = new AccountInfo();
                    accountInfo.setId(tweet.getId());
                    String text = tweet.text;

                    accountInfo.setScreenName(screenName);
                    accountInfo.setCreatedAt(tweet.createdAt);
                    accountInfo.setIconUrl(tweet.user.profileImageUrlHttps);

                    if (tweet.entities.userMentions.size() > 0) {
                        text = text.replaceAll("@" + tweet.entities.userMentions.get(0).screenName, "");
                    }

                    if (text.startsWith("RT : ")) {
                        text = text.replace("RT : ", "");
                    }
                    accountInfo.setText(text);

                    List<MediaEntity> list = tweet.entities.media;
                    if (list != null && list.size() != 0) {
                        accountInfo.setMediaUrl(tweet.entities.media.get(0).mediaUrlHttps);
                    } else {
                        accountInfo.setMediaUrl("");
                    }

                    List<UrlEntity> urls = tweet.entities.urls;
                    if (urls != null && urls.size() > 0) {
                        accountInfo.setNewsUrl(tweet.entities.urls.get(0).expandedUrl);
                    } else {
                        accountInfo.setNewsUrl("");
                    }

                    // Put the tweet into the next slot reserved for its user
                    if (!positionsById.get(tweet.user.getId()).isEmpty()
                            && !oldestIds.isEmpty()
                            && tweet.getId() < oldestIds.get(userIndex)) {
                        // Example: with the user's queue at [2, 7] and offset 3, this post goes to
                        // index 5 and the queue becomes [7]. A post that is not older than the
                        // user's oldest id, or that arrives after the queue is empty, is dropped.
                        items.set(positionsById.get(tweet.user.getId()).get(0) + offset, accountInfo);
                        positionsById.get(tweet.user.getId()).remove(0);
                    }
                }

                // Lowers the user's oldest id to that of the page's last post, whether or not that
                // post was placed, so the next call for this user continues below it.
                if (accountInfo != null && oldestIds.get(userIndex) > accountInfo.getId()) {
                    oldestIds.set(userIndex, accountInfo.getId());
                }

                // Also moves the shared maxId that loadPrevious uses.
                if (accountInfo != null) {maxId = accountInfo.getId();}
                previousFailed = false;
                loadingPrevious = false;
                tweets.setValue(items);
            }

            @Override
            public void failure(TwitterException exception) {
                previousFailed = true;
                loadingPrevious = false;
                tweets.setValue(null);
            }
        };

        UserTimeline userTimeline = new UserTimeline.Builder()
                .userId(userId)
                .maxItemsPerRequest(count)
                .build();
        loadingPrevious = true;
        // Bounded by this user's own oldest known id rather than the shared maxId.
        userTimeline.previous(oldestIds.get(userIndex), callback);
    }

    /**
     * Fetches up to batchSize posts newer than maxItemId and inserts them at the top of the list
     * in page order.
     */
    public void loadNext(final String screenName, final long userId, long maxItemId) {

        Callback<TimelineResult<Tweet>> callback = new Callback<TimelineResult<Tweet>>() {
            @Override
            public void success(Result<TimelineResult<Tweet>> result) {

                // Insertion index; it counts up so the page keeps its order at positions 0, 1, 2
                // and so on.
                int position = 0;

                for (Tweet tweet : result.data.items) {

                    AccountInfo accountInfo = new AccountInfo();
                    accountInfo.setId(tweet.getId());
                    String text = tweet.text;

                    accountInfo.setScreenName(screenName);
                    accountInfo.setCreatedAt(tweet.createdAt);
                    accountInfo.setIconUrl(tweet.user.profileImageUrlHttps);

                    if (tweet.entities.userMentions.size() > 0) {
                        text = text.replaceAll("@" + tweet.entities.userMentions.get(0).screenName, "");
                    }

                    if (text.startsWith("RT : ")) {
                        text = text.replace("RT : ", "");
                    }
                    accountInfo.setText(text);

                    List<MediaEntity> list = tweet.entities.media;
                    if (list != null && list.size() != 0) {
                        accountInfo.setMediaUrl(tweet.entities.media.get(0).mediaUrlHttps);
                    } else {
                        accountInfo.setMediaUrl("");
                    }

                    List<UrlEntity> urls = tweet.entities.urls;
                    if (urls != null && urls.size() > 0) {
                        accountInfo.setNewsUrl(tweet.entities.urls.get(0).expandedUrl);
                    } else {
                        accountInfo.setNewsUrl("");
                    }

                    // Stop at the first tweet that is already in the list
                    if (items.contains(accountInfo)) {break;}

                    // items.contains relies on AccountInfo.equals. Each insert pushes the existing
                    // rows down by one, and offset records that for loadAndMerge; for example,
                    // three new posts followed by a known one raise offset by 3.
                    items.add(position++, accountInfo);
                    offset++;
                }

                nextFailed = false;
                loadingNext = false;
                tweets.setValue(items);
            }

            @Override
            public void failure(TwitterException exception) {
                nextFailed = true;
                loadingNext = false;
                tweets.setValue(null);
            }
        };

        // When the list is empty, no request is sent and both loading flags stay as they were.
        if (!items.isEmpty()) {
            UserTimeline userTimeline = new UserTimeline.Builder()
                    .userId(userId)
                    .maxItemsPerRequest(batchSize)
                    .build();
            loadingNext = true;
            userTimeline.next(maxItemId, callback);
        }
    }

    /**
     * maxId and the failure flags keep their values; only the list, offset and loading flags are
     * cleared.
     */
    public void reset() {
        offset = 0;
        loadingPrevious = false;
        loadingNext = false;

        if (items != null) {items.clear();}
    }

}
