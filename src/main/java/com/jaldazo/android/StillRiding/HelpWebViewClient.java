/*
 * Handles link clicks inside the help WebView. A mailto: link opens a chooser for sending feedback
 * mail, and any other URL loads in the same view.
 */
package com.jaldazo.android.StillRiding;

import android.content.Intent;
import android.net.MailTo;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class HelpWebViewClient extends WebViewClient {

    final HelpDialog dialog;

    HelpWebViewClient(HelpDialog dialog) {
        super();
        this.dialog = dialog;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith("mailto:")) {
        	MailTo mt = MailTo.parse(url);
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("text/plain");
            // Only the recipient parsed from the link is used; the link's own subject is replaced
            // by the app name plus " feedback".
            i.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { mt.getTo() });
            i.putExtra(android.content.Intent.EXTRA_SUBJECT, HelpDialog.context.getString(R.string.app_name) + " feedback");
            HelpDialog.context.startActivity(Intent.createChooser(i, "Send feedback ..."));                
        } else {
            view.loadUrl(url);
        }
        // Returning true tells the WebView the click was handled here, in both branches.
        return true;
    }
}
