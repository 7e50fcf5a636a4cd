/*
 * Receives an ImageItem through its arguments and, in onCreateView, shows its image in an
 * ImageWebView fitted to the view's height, with the fragment itself as the view's gesture
 * callback. Only a tap does anything: it asks the attached activity, which must implement
 * OnFragmentInteractionListener, to switch its share popup, while long press and vertical flings
 * are ignored.
 */
package com.alteto.jccube;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alteto.jccube.Po.ImageItem;
import com.alteto.jccube.view.ImageWebView;

/**
 * Shows one image large in the horizontal viewer; a tap toggles the host's share bar.
 */
public class SingleImageHorizontalFragment extends Fragment implements ImageWebView.ImageWebViewInterface {
    private static final String ARG_IMAGE = "image";

    private ImageItem imageItem;
    private OnFragmentInteractionListener mListener;

    /**
     * The item is stored as a Serializable in the arguments bundle, which the system keeps when it
     * recreates the fragment; onCreate reads it back.
     */
    public static SingleImageHorizontalFragment newInstance(Context context, ImageItem imageItem) {
        SingleImageHorizontalFragment fragment = new SingleImageHorizontalFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_IMAGE, imageItem);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            imageItem = (ImageItem) getArguments().getSerializable(ARG_IMAGE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImageWebView webView = new ImageWebView(getActivity());
        webView.setImageWebViewInterface(this);
        // Loads lUrl, the large picture, not the screen-sized url; true fits it to the view's
        // height.
        webView.loadImage(imageItem.getlUrl(), true);
        return webView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void showHorizontalFragment() {
        // Uses the listener stored in onAttach; onDetach sets it back to null.
        mListener.switchSharePopupWindow();
    }

    @Override
    public void saveImage() {
    }

    @Override
    public void up() {
    }

    @Override
    public void down() {
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);

        void switchSharePopupWindow();
    }
}
