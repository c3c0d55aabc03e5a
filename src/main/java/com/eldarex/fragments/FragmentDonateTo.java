/*
 * Shows a grid of verified amutot from the Parse "AMUTOT" class, limited to the current user's
 * country when one is stored, and reports the tapped one to the host activity. onCreateView builds
 * the grid with a filter header and starts the background query. The query callback creates the
 * adapter, and the filter box does nothing until then. A tap goes to onAmutaSelected when no mode
 * is set; otherwise it is written into the event given to setMode and sent with the item's bitmap
 * to onUpdateAmutaSelected.
 */
package com.eldarex.fragments;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;

import com.eldarex.activities.R;
import com.eldarex.adapters.AmutotAdapter;
import com.eldarex.adapters.HeaderGridView;
import com.eldarex.data_holders.Amuta;
import com.eldarex.data_holders.Event;
import com.eldarex.utils.MyActionBar;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.List;

public class FragmentDonateTo extends Fragment implements
        AdapterView.OnItemClickListener {

    /**
     * Held statically, so mode, event and listener stay on the same object every time getInstance
     * is used.
     */
    private static FragmentDonateTo mInstance = null;
    private ArrayList<ParseObject> arr;
    private ArrayList<ParseObject> tmpArr;

    private HeaderGridView gridView;
    private AmutotAdapter adapter;
    private EditText etFilter;
    private OnAmutaChosenListener listener;
    /**
     * Null means plain selection; any non-null value makes onItemClick take the update path, which
     * also needs event to be set.
     */
    private String mode;
    private Event event;

    public FragmentDonateTo() {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement OnAmutaChosenListener, or this cast throws
        // ClassCastException.
        listener = (OnAmutaChosenListener) activity;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_donate_to,
                container, false);

        rootView.setLayoutParams(MyActionBar.actionBarPadding);
        gridView = (HeaderGridView) rootView.findViewById(R.id.gridView);
        // Added as a grid header before any adapter exists, which is why item positions are offset
        // in onItemClick.
        View header = getActivity().getLayoutInflater().inflate(
                R.layout.header_amutot_filter, null);
        etFilter = (EditText) header.findViewById(R.id.et_filter);
        etFilter.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // the adapter only exists once the amutot were loaded
                if (adapter != null) {
                    adapter.getFilter().filter(s);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        gridView.addHeaderView(header);
        ParseUser user = ParseUser.getCurrentUser();
        // getString gives null when the field is absent; getAmutot then drops the country
        // condition.
        String countryCode = user.getString("countryCode");

        getAmutot(countryCode);
        gridView.setOnItemClickListener(this);

        return rootView;
    }

    /**
     * Returns one shared fragment, so mode and event set through setMode persist until
     * ActivityMain.chooseDonateTo (the create form) clears them.
     */
    public static FragmentDonateTo getInstance() {
        if (mInstance == null)
            mInstance = new FragmentDonateTo();
        return mInstance;
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View v, int pos, long id) {
        //-2 because of the search box
        ParseObject po = adapter.getItem(pos - 2);
        Amuta amuta = new Amuta(po);
        if (mode == null) {

            listener.onAmutaSelected(amuta);
        } else {
            ImageView img = (ImageView) v.findViewById(R.id.amuta_image);
            // The cast assumes the item's image view already holds a BitmapDrawable.
            Bitmap bitmap = ((BitmapDrawable) img.getDrawable()).getBitmap();

            // The event passed to setMode is changed in place, and that same object is handed to
            // the listener.
            event.amutaID = amuta.id;
            event.amutaName = amuta.association_name;

            listener.onUpdateAmutaSelected(event, bitmap);
        }

    }

    /**
     * Calls the background to get the amutot from the DB and init the listView and the adapter
     *
     * @param countryCode String
     */
    public void getAmutot(String countryCode) {
        // create query to get the verified amutot of the user's country
        ParseQuery<ParseObject> query = new ParseQuery<>("AMUTOT");
        query.whereEqualTo("verified", true);
        // a user without a known country (no SIM) still sees every verified amuta
        if (countryCode != null && !countryCode.isEmpty())
            query.whereEqualTo("country", countryCode);

        query.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> objects, ParseException e) {
                // Errors and empty results are ignored, so the grid keeps its previous adapter, or
                // none on the first load.
                if (e == null && objects.size() != 0)
                    refrashListView(objects);
            }
        });
    }

    private void refrashListView(List<ParseObject> objects) {
        // Copies the results into a new list that the adapter receives.
        arr = new ArrayList<>(objects);
        adapter = new AmutotAdapter(getActivity(), arr);
        gridView.setAdapter(adapter);
    }

    /**
     * Passing a null mode puts the fragment back into plain selection for later taps.
     */
    public void setMode(String mode, Event event) {
        this.mode = mode;
        this.event = event;

    }

    /**
     * Implemented by the host activity: one method for a plain choice, the other for attaching the
     * chosen amuta to an existing event.
     */
    public interface OnAmutaChosenListener {
        public void onAmutaSelected(Amuta amuta);

        public void onUpdateAmutaSelected(Event event, Bitmap bitmap);
    }
}
