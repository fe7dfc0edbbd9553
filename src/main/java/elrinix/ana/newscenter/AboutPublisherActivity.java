/*
 * Shows a publisher profile screen. It reads a tweet id and a source name from the launching
 * intent, loads that tweet through the Twitter kit, and fills the description, location, banner,
 * round icon and link views from the tweet's author. All views are looked up in onCreate before
 * the asynchronous load starts, because the success callback writes into them. An offset listener
 * on the collapsing app bar hides the round icon once the bar is more than half collapsed and
 * shows it again when the bar reopens. The up button finishes the activity.
 */
package elrinix.ana.newscenter;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.models.Tweet;
import com.twitter.sdk.android.core.models.UserEntities;
import com.twitter.sdk.android.tweetui.TweetUtils;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class AboutPublisherActivity extends AppCompatActivity {
    ImageView publisherIcon;
    TextView aboutText;
    TextView publisherUrl;
    TextView publisherLocation;
    ImageView expandedImage;
    long newsId;
    String sourceName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_publisher);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        final CollapsingToolbarLayout collapsingToolbar = findViewById(R.id.collapsing_toolbar);
        publisherIcon = findViewById(R.id.publisher_icon);
        aboutText = findViewById(R.id.about_text);
        publisherUrl = findViewById(R.id.publisher_url);
        publisherLocation = findViewById(R.id.publisher_location);
        expandedImage = findViewById(R.id.expanded_image);
        // A missing extra yields id 0, and the tweet request is still made with that id.
        newsId = getIntent().getLongExtra("news_id", 0);
        sourceName = getIntent().getStringExtra("r_name");

        // MULTIPLY blends the button colour into the link and location icons while keeping their
        // transparent areas.
        PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(ContextCompat.getColor(this, R.color.colorButton), PorterDuff.Mode.MULTIPLY);
        ImageView link = findViewById(R.id.image_link);
        ImageView location = findViewById(R.id.image_location);
        link.setColorFilter(colorFilter);
        location.setColorFilter(colorFilter);

        TweetUtils.loadTweet(newsId, new Callback<Tweet>() {
            @Override
            public void success(Result<Tweet> result) {
                Tweet tweet = result.data;
                // A null description or location shows as empty text.
                aboutText.setText(tweet.user.description);
                publisherLocation.setText(tweet.user.location);
                Glide.with(getApplicationContext())
                        .load(tweet.user.profileBannerUrl)
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(expandedImage);
                // Concatenating with "" turns a null URL into the text "null" instead of throwing.
                // Every occurrence of "normal" in the URL is replaced with "bigger".
                String bigImage = ("" + tweet.user.profileImageUrlHttps).replace("normal", "bigger");
                Glide.with(getApplicationContext())
                        .load(bigImage)
                        .circleCrop()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(publisherIcon);

                // Only the first URL entity is shown. With no entities, the URL view keeps
                // whatever text the layout gave it.
                UserEntities.UrlEntities urlEntities = tweet.user.entities.url;
                if (urlEntities != null && urlEntities.urls.size() != 0)
                    publisherUrl.setText(("" + tweet.user.entities.url.urls.get(0).displayUrl));
            }

            @Override
            public void failure(TwitterException exception) {

            }
        });
        collapsingToolbar.setTitle(sourceName);
        collapsingToolbar.setContentScrimColor(ContextCompat.getColor(this, R.color.colorPrimary));
        AppBarLayout appBarLayout = findViewById(R.id.app_bar);

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            // -1 means the total scroll range has not been read yet. It is read once, on the first
            // offset callback, and reused after that.
            int previousScrollRange = -1;
            boolean hidden = false;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (previousScrollRange == -1) {
                    previousScrollRange = appBarLayout.getTotalScrollRange();
                }
                // The icon hides when less than half the range remains. Example: with range 200,
                // offset -120 leaves 80 < 100, so it hides. Offset -50 leaves 150, so it shows
                // again, but only if it was hidden before.
                if ((previousScrollRange + verticalOffset) < (previousScrollRange / 2)) {
                    hidden = true;
                    publisherIcon.setVisibility(View.GONE);
                } else if (hidden) {
                    hidden = false;
                    publisherIcon.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        // Other items are reported as unhandled.
        return false;
    }
}
