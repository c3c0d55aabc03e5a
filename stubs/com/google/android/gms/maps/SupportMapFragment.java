// Stand-in for Google Maps' SupportMapFragment (the map renderer is not rebuilt): a fragment whose
// view is an empty FrameLayout and whose GoogleMap only keeps the camera and markers it is given.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return new FrameLayout(getActivity());
    }

    /**
     * The map of this fragment; the same object for the fragment's whole life.
     */
    public final GoogleMap getMap() {
        // Unlike Maps, never null before the view exists.
        return map;
    }
}
