/*
 * Shows a WebView built in code that loads its Nav's link_url. The page is loaded again each time
 * the view is created.
 */
package com.selbero.azimov.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * Shows the web page its Nav links to.
 */
public class WebView_Fragment extends AzimovFragmentImpl {

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        final WebView webView = new WebView( getActivity() );
        webView.loadUrl( getNav().link_url() );
        return webView;
    }
}
