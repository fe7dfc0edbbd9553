/*
 * Shows one news item passed in through Intent extras and lets the reader share it, save it, or
 * open the publisher's page. onCreate reads the extras, removes t.co links and newlines from the
 * text, fills the views, loads the images with Glide and requests a banner ad. The share button
 * fills shareData from the displayed title and the news_image extra, then opens a popup whose four
 * buttons all go through shareClickListener. The save button copies the displayed fields into
 * newsRecord and hands it to an ArchiveTask. Tapping the publisher name or image opens
 * AboutPublisherActivity.
 */
package elrinix.ana.newscenter;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.os.LocaleListCompat;
import androidx.preference.PreferenceManager;

import app.newsfeed.AccountInfo;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.ShareOpenGraphAction;
import com.facebook.share.model.ShareOpenGraphContent;
import com.facebook.share.model.ShareOpenGraphObject;

import com.facebook.share.widget.ShareDialog;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;


public class ResourceNoLinkActivity extends AppCompatActivity implements View.OnClickListener {

    TextView nameView, titleView, dateView, actionBarTitle;
    ImageView newsImage, reImage;
    CardView cardView;
    ImageButton shareButton, saveButton;
    PopupWindow sharePopup;
    ShareDialog shareManager;
    AdView adView;
    boolean loadImages = true;
    AccountInfo newsRecord;
    /**
     * Index 0 holds the title, 1 the image URL or an empty string, and 2 the link. The share
     * button always sets the link to an empty string before the popup opens.
     */
    String[] shareData = new String[3];
    ColorFilter buttonTint;
    LocaleListCompat appLocales;

    /**
     * Used from API 24 on. It sets the locale on the configuration and returns a new context built
     * from that configuration.
     */
    @TargetApi(Build.VERSION_CODES.N)
    private Context createLocaleContext(Context context, Locale locale) {
        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }

    /**
     * Path for devices below API 24. It writes the locale into the resources' configuration and
     * pushes it with updateConfiguration, so the same context comes back with its resources
     * changed in place.
     */
    private Context applyLocaleLegacy(Context context, Locale locale) {
        Resources res = context.getResources();
        Configuration configuration = res.getConfiguration();
        configuration.locale = locale;
        res.updateConfiguration(configuration, res.getDisplayMetrics());
        return context;
    }

    /**
     * Builds a Locale from MainActivity.languageCode, makes it the JVM default and picks the path
     * for the running API level. Its only caller, onConfigurationChanged, discards the returned
     * context, so only the side effects take hold.
     */
    private Context applyLocale(Context context) {
        Locale locale = new Locale(MainActivity.languageCode);
        Locale.setDefault(locale);
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? createLocaleContext(context, locale) : applyLocaleLegacy(context, locale);
    }

    /**
     * Disables the button first, so repeated taps cannot queue several archive tasks for one item;
     * nothing here enables it again. Fields are read from the views rather than the extras, so the
     * cleaned text from onCreate is what gets stored. The id falls back to 0 when the extra is
     * missing, and the news URL is stored as an empty string.
     */
    private void saveNews(View view) {
        saveButton.setEnabled(false);

        newsRecord.setId(getIntent().getLongExtra("id", 0));
        newsRecord.setScreenName(nameView.getText() + "");
        newsRecord.setText(titleView.getText() + "");
        newsRecord.setNewsUrl("");
        newsRecord.setCreatedAt(dateView.getText() + "");
        newsRecord.setIconUrl(getIntent().getStringExtra("r_image"));

        new ArchiveTask(getBaseContext(), 1, newsRecord).start();
    }

    /**
     * Shared by the four popup buttons and keyed on the clicked view's id. It reads shareData,
     * which the share button fills just before it builds the popup.
     */
    private View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.facebook_share:
                    // Facebook builds a news.publishes Open Graph action whose article object
                    // carries the title and the image URL; the link in shareData[2] is not used.
                    ShareOpenGraphContent openGraphContent =
                            new ShareOpenGraphContent.Builder()
                                    .setPreviewPropertyName("article")
                                    .setAction(
                                            new ShareOpenGraphAction.Builder()
                                                    .setActionType("news.publishes")
                                                    .putObject("article",
                                                            new ShareOpenGraphObject.Builder()
                                                                    .putString("og:type", "article")
                                                                    .putString("og:title", shareData[0])
                                                                    .putString("og:image", shareData[1])
                                                                    .build()
                                                    )
                                                    .build()
                                    ).build();

                    if (ShareDialog.canShow(ShareLinkContent.class)) {
                        ShareDialog.show(ResourceNoLinkActivity.this, openGraphContent);
                    }

                    break;

                case R.id.twitter_share:

                    // Twitter takes its text and image from shareData. The link is attached only
                    // if it parses as a URL; new URL("") throws MalformedURLException, so with the
                    // empty link the tweet goes out without one.
                    TweetComposer.Builder builder = new TweetComposer.Builder(ResourceNoLinkActivity.this)
                            .text(shareData[0])
                            .image(Uri.parse(shareData[1]));
                    try {
                        builder.url(new URL(shareData[2]));
                    } catch (MalformedURLException murle) {
                        murle.printStackTrace();
                    }
                    builder.show();
                    break;

                case R.id.email_share:
                    // The message/rfc822 type limits the chooser to mail apps. The subject is the
                    // title and the body is the title, a newline and the link, so with the empty
                    // link the body is the title followed by a newline.
                    Intent emailIntent = new Intent(Intent.ACTION_SEND);
                    emailIntent.setType("message/rfc822");
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, "");
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, shareData[0]);
                    emailIntent.putExtra(Intent.EXTRA_TEXT, shareData[0] + "\n" + shareData[2]);
                    startActivity(Intent.createChooser(emailIntent, getString(R.string.share_title)));
                    break;

                case R.id.more_apps_share:
                    // Plain text made of the title, a space and the link, so with the empty link
                    // the text ends in a trailing space.
                    Intent otherIntent = new Intent();
                    otherIntent.setType("text/plain");
                    otherIntent.setAction(Intent.ACTION_SEND);
                    otherIntent.putExtra(Intent.EXTRA_TEXT, shareData[0] + " " + shareData[2]);
                    startActivity(Intent.createChooser(otherIntent, getString(R.string.share_title)));
                    break;
            }

            // Runs after every branch, including an id that matches no case, so the popup closes
            // once any option is tapped.
            sharePopup.dismiss();
        }
    };

    /**
     * Handles taps on both the publisher name and the publisher image. It forwards the item id (0
     * if absent) as news_id and the r_name extra unchanged.
     */
    @Override
    public void onClick(View view) {

        Intent aboutIntent = new Intent(this, AboutPublisherActivity.class);
        aboutIntent.putExtra("news_id", getIntent().getLongExtra("id", 0));
        aboutIntent.putExtra("r_name", getIntent().getStringExtra("r_name"));

        startActivity(aboutIntent);
    }

    /**
     * Both orientation branches reapply the saved language, so a configuration change delivered
     * here does not drop the chosen locale. Orientations other than portrait and landscape skip
     * it.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            applyLocale(this);
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            applyLocale(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MainActivity.adCountdown++;

        setContentView(R.layout.activity_resource_no_link);

        appLocales = LocaleListCompat.forLanguageTags(MainActivity.languageCode);
        AppCompatDelegate.setApplicationLocales(appLocales);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        actionBarTitle = new TextView(this);
        // The setTextAppearance(int) overload exists only from API 23, so older devices need the
        // overload that also takes a Context.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            actionBarTitle.setTextAppearance(this, R.style.MyActionBar);
        else
            actionBarTitle.setTextAppearance(R.style.MyActionBar);

        actionBarTitle.setText(getIntent().getStringExtra("r_name"));

        getSupportActionBar().setCustomView(actionBarTitle);
        // setDisplayOptions replaces every display flag. Passing only these two shows the custom
        // title view and hides the default title.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_CUSTOM);

        cardView = findViewById(R.id.card_view);
        reImage = findViewById(R.id.re_image);
        newsImage = findViewById(R.id.news_image);
        nameView = findViewById(R.id.re_name);
        dateView = findViewById(R.id.news_date);
        titleView = findViewById(R.id.news_title);
        shareButton = findViewById(R.id.share_btn);
        saveButton = findViewById(R.id.save_btn);

        // MULTIPLY keeps each icon's shape and shading while tinting it with colorButton. One
        // filter instance serves both buttons.
        buttonTint = new PorterDuffColorFilter(ContextCompat.getColor(this, R.color.colorButton), PorterDuff.Mode.MULTIPLY);
        shareButton.setColorFilter(buttonTint);
        saveButton.setColorFilter(buttonTint);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        loadImages = prefs.getBoolean("load_images", true);

        shareManager = new ShareDialog(this);

        //Ad Settings
        adView = findViewById(R.id.adViewBanner);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // Refills shareData and builds a new popup on every press, so each share uses the title
        // shown at that moment.
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                shareData[0] = titleView.getText() + "";

                // An extra equal to the string "null" means there is no image, and it becomes an
                // empty URL.
                if (!getIntent().getStringExtra("news_image").equals("null")) {
                    shareData[1] = getIntent().getStringExtra("news_image");
                } else {
                    shareData[1] = "";
                }

                shareData[2] = "";

                LayoutInflater layoutInflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
                View customView = layoutInflater.inflate(R.layout.share_popup, null);

                sharePopup = new PopupWindow(customView, ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

                ImageButton facebookShare = customView.findViewById(R.id.facebook_share);
                ImageButton twitterShare = customView.findViewById(R.id.twitter_share);
                ImageButton emailShare = customView.findViewById(R.id.email_share);
                ImageButton moreAppsShare = customView.findViewById(R.id.more_apps_share);

                facebookShare.setOnClickListener(shareClickListener);
                twitterShare.setOnClickListener(shareClickListener);
                emailShare.setOnClickListener(shareClickListener);
                moreAppsShare.setOnClickListener(shareClickListener);

                // Focusable, outside-touchable and a background drawable together let a tap
                // outside the popup, or Back, dismiss it. The background is transparent so that
                // only the layout's own look shows.
                sharePopup.setOutsideTouchable(true);
                sharePopup.setFocusable(true);
                sharePopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                // A y offset of minus the button height puts the popup's top edge level with the
                // button's top, so the popup covers the button instead of hanging below it.
                sharePopup.showAsDropDown(view, 0, -view.getHeight());
            }
        });

        // Appending an empty string turns a missing text extra into the four characters "null"
        // rather than a null reference.
        String newsText = getIntent().getStringExtra("text") + "";
        newsText = newsText.replaceAll("https://t.co/(\\w){0,10}", "");
        newsText = newsText.replaceAll("\\n", " ");

        nameView.setText(getIntent().getStringExtra("r_name"));
        titleView.setText(newsText);
        dateView.setText(getIntent().getStringExtra("date"));

        //Set OnClickListener for header_info views
        nameView.setOnClickListener(this);
        reImage.setOnClickListener(this);

        newsRecord = new AccountInfo();

        saveButton.setOnClickListener(view -> {
            saveNews(view);
        });

        // The same test controls both the visible image and the media URL stored in newsRecord.
        // When load_images is off, a saved item therefore has an empty media URL even if an image
        // was passed.
        if (!getIntent().getStringExtra("news_image").equals("null") && loadImages) {
            newsRecord.setMediaUrl(getIntent().getStringExtra("news_image"));
            newsImage.setVisibility(View.VISIBLE);
            Glide.with(this).load(getIntent().getStringExtra("news_image")).centerCrop().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).transition(DrawableTransitionOptions.withCrossFade()).into(newsImage);
        } else {
            newsRecord.setMediaUrl("");
            newsImage.setVisibility(View.GONE);
        }
        // The publisher image loads whatever the load_images setting says.
        Glide.with(this).load(getIntent().getStringExtra("r_image")).centerCrop().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(reImage);
    }

    /**
     * Destroys the banner before the activity goes away. The null check covers an onCreate that
     * ended before adView was assigned.
     */
    @Override
    protected void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {

            finish();
            return true;
        }

        return false;
    }

}
