/*
 * Fragment that only inflates fragment_details_horizontal and has no other behavior.
 */
package com.alteto.jccube;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A placeholder fragment containing a simple view.
 */
public class DetailsHorizontalActivityFragment extends Fragment {

    public DetailsHorizontalActivityFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View root = inflater.inflate(R.layout.fragment_details_horizontal, container, false);

        return root;
    }
}
