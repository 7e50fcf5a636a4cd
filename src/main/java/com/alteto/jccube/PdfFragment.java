/*
 * Builds a fragment whose arguments carry a url and whose view is a WebView loading that url with
 * zoom controls on; attaching it to an activity that does not implement
 * OnFragmentInteractionListener throws at once.
 */
package com.alteto.jccube;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows a product's pdf from its url. The host activity must implement
 * OnFragmentInteractionListener.
 */
public class PdfFragment extends Fragment {
    private static final String ARG_URL = "url";

    private OnFragmentInteractionListener mListener;

    /**
     * The url is kept in the arguments bundle rather than a field, because the bundle survives the
     * system recreating the fragment.
     */
    public static PdfFragment newInstance(Context context, String url) {
        PdfFragment fragment = new PdfFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(getActivity());
        webView.getSettings().setBuiltInZoomControls(true);
        // A plain WebViewClient keeps link and redirect navigation inside this view instead of
        // handing it to a browser app.
        webView.setWebViewClient(new WebViewClient());
        // Relies on newInstance having set the arguments.
        webView.loadUrl(getArguments().getString(ARG_URL));
        return webView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            // Fails at attach time, before any view is created.
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
