/*
 * Stand-in for Google Play services' PlusShare: builds a share intent. The stand-in has no Google+
 * app to target, so the intent is a plain ACTION_SEND any sharing app can take.
 */
package com.google.android.gms.plus;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class PlusShare {

    private PlusShare() {
    }

    /** Builds an ACTION_SEND intent; the text and the content URL go into EXTRA_TEXT. */
    public static final class Builder {
        private String type;
        private CharSequence text;
        private Uri contentUrl;

        public Builder(Context context) {
            if (context == null) {
                throw new NullPointerException("context must not be null");
            }
        }

        public Builder setType(String mimeType) {
            this.type = mimeType;
            return this;
        }

        public Builder setText(CharSequence text) {
            this.text = text;
            return this;
        }

        public Builder setContentUrl(Uri uri) {
            this.contentUrl = uri;
            return this;
        }

        public Intent getIntent() {
            StringBuilder body = new StringBuilder();
            if (text != null) {
                body.append(text);
            }
            if (contentUrl != null) {
                if (body.length() > 0) {
                    body.append('\n');
                }
                // The real Builder passes the content URL to the Google+ app in its own extra.
                // Here it is appended to EXTRA_TEXT after a newline, so text "Hi" with URL u gives
                // "Hi\nu".
                body.append(contentUrl);
            }
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType(type != null ? type : "text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, body.toString());
            return intent;
        }
    }
}
