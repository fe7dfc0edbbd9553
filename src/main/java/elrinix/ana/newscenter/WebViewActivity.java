/*
 * Shows one web page, given by the "webUrl" intent extra, in a WebView with a title line, a
 * progress bar, a close button and a reload button. Links open in the same WebView. Two flags
 * track whether a load is a redirect, so the reload button's spinning animation stops only when
 * the final page finishes.
 */
package elrinix.ana.newscenter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class WebViewActivity extends AppCompatActivity {

    WebView webView;
    ProgressBar progressBar;
    ImageButton closeButton;
    ImageButton refreshButton;
    TextView titleView;
    final Activity host = this;
    /**
     * False from the start of a page load until a finish that is not a redirect.
     */
    boolean pageFinished = true;
    /**
     * Set when a new URL is requested while a page is still loading; the next onPageFinished only
     * clears it.
     */
    boolean redirecting = false;

    private void onCloseClicked(@SuppressWarnings("unused") View view) {
        finish();
    }

    /**
     * Reloads the page and spins the button with no end; onPageFinished clears the animation when
     * the page is done.
     */
    private void onRefreshClicked(@SuppressWarnings("unused") View view) {
        webView.reload();
        Animation rotator = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_animation);
        rotator.setRepeatCount(Animation.INFINITE);
        refreshButton.startAnimation(rotator);
    }

    @Override
    public void onBackPressed() {
        // Stops any load in progress before the activity closes.
        webView.stopLoading();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        String url = getIntent().getStringExtra("webUrl");

        titleView = findViewById(R.id.web_page_title);
        closeButton = findViewById(R.id.close_web_page);
        refreshButton = findViewById(R.id.refresh_web_page);
        webView = findViewById(R.id.webView);
        progressBar = findViewById(R.id.progressBar);

        progressBar.setVisibility(View.VISIBLE);

        // JavaScript is on, and pinch zoom works without on-screen zoom buttons. A fixed mobile
        // browser user-agent string is sent.
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setSupportMultipleWindows(false);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webSettings.setUserAgentString("Mozilla/5.0 (iPhone; U; CPU like Mac OS X; en)" +
                " AppleWebKit/420+ (KHTML, like Gecko) Version/3.0 Mobile/1A543a Safari/419.3");

        closeButton.setOnClickListener(view -> onCloseClicked(view));
        refreshButton.setOnClickListener(view -> onRefreshClicked(view));

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int progress) {

                // The bar is shown on every update and hidden at 100, so it appears again for each
                // new load.
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(progress);

                if(progress == 100) {
                    progressBar.setVisibility(View.GONE);
                }

            }
            @Override
            public void onReceivedTitle(WebView view, String title) {
                titleView.setText(title);
            }

        });


        webView.setWebViewClient(new WebViewClient() {

            // Redirect trace: page A starts and sets pageFinished to false, then a redirect to B
            // sets redirecting. A's finish only resets redirecting, and B's finish sets
            // pageFinished and stops the animation. A plain load goes straight to the stop.
            @Override
            public void onPageFinished(WebView view, String url) {
                if(!redirecting) {
                    pageFinished = true;
                }
                if(pageFinished && !redirecting) {
                    refreshButton.clearAnimation();
                }
                else redirecting = false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                pageFinished = false;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                if(!pageFinished) redirecting = true;
                pageFinished = false;
                view.loadUrl(url);
                return true;

            }
        });

        webView.loadUrl(url);
    }

}
