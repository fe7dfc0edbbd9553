// Stand-in for Twitter Kit's TweetComposer (com.twitter.sdk.android.tweetcomposer), not served by
// any registry: show() starts an ACTION_SEND intent (text/plain) whose EXTRA_TEXT is the text,
// followed by " " and the link when one is given, and whose EXTRA_STREAM is the image when given.
package com.twitter.sdk.android.tweetcomposer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.net.URL;

public class TweetComposer {
    public static class Builder {
        private final Context context;
        private String text;
        private Uri image;
        private URL url;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Builder image(Uri image) {
            this.image = image;
            return this;
        }

        public Builder url(URL url) {
            this.url = url;
            return this;
        }

        public void show() {
            // Any app that takes ACTION_SEND may answer, with no chooser; Twitter Kit's show()
            // targets the Twitter app and falls back to the web compose page.
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, url != null ? text + " " + url : text);
            if (image != null) intent.putExtra(Intent.EXTRA_STREAM, image);
            if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
