/*
 * Builds a WebView in code as the fragment's view and loads the "url" argument into it; on a load
 * error the page is swapped for a short inline "No connection." message.
 */
package com.fenritix.anid.app.common.help;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class HelpWebFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final WebView webView = new WebView(getActivity());

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(final WebView view, final int errorCode, final String description,
                                        final String failingUrl) {
                // Loading is stopped first so the failed request goes no further before the
                // placeholder page is loaded in its place.
                view.stopLoading();

                view.loadData("<html><p>No connection.</p></html>", "text/html", "utf-8");
            }
        });

        // Without arguments the view is returned blank.
        if (getArguments() != null)
            webView.loadUrl(getArguments().getString("url"));

        return webView;
    }
}
