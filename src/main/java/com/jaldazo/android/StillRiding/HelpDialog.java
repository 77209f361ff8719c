/*
 * Dialog that shows the bundled help page in a WebView. The HTML is read from a raw resource into
 * one string and loaded directly. The static context field is shared with HelpWebViewClient, which
 * uses it to start activities.
 */
package com.jaldazo.android.StillRiding;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class HelpDialog extends Dialog {
    /**
     * Static and overwritten by each new dialog, so it always refers to the context of the most
     * recently constructed HelpDialog.
     */
    static Context context = null;
    public HelpDialog(Context ctx) {
        super(ctx);
        context = ctx;
    }
    
    /**
     * Lines are appended without separators, so line breaks in the resource are dropped. This is
     * harmless for HTML, where they count only as whitespace. If reading fails, the result stays
     * null.
     */
    private String readRawResource(int resourceId)
    {
        String resourceData = null;
        InputStream inputStream = context.getResources().openRawResource(resourceId);
        InputStreamReader inputReader = new InputStreamReader( inputStream );
        BufferedReader bufferedReader = new BufferedReader( inputReader );
        String line = "";
        StringBuilder strBuild = new StringBuilder();
        try {
			while(( line = bufferedReader.readLine()) != null)
			    strBuild.append(line);
	        resourceData = strBuild.toString();
        	
        } catch (IOException e) {
        } finally {
            // The reader is closed in finally, which also closes the underlying resource stream,
            // whether or not reading succeeded.
            try { bufferedReader.close(); } catch (IOException e) {}
        }
        return resourceData;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.help);
        WebView wv = (WebView) findViewById(R.id.helpView);
        wv.setWebViewClient(new HelpWebViewClient(this));
        wv.loadData(readRawResource(R.raw.about_stillriding), "text/html; charset=utf-8", "utf-8");
        // onCreate runs on the first show(), so this title replaces the one set in
        // StillRidingActivity.showHelp.
        this.setTitle(context.getString(R.string.app_name) + " Help");
    }
}
