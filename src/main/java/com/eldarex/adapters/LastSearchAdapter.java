/*
 * Lists previous searches, showing each place name and storing its coordinates as a LatLng tag on
 * the same text view. Rows are recycled through a SettingsHolder kept in the row's tag.
 */
package com.eldarex.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.eldarex.activities.R;
import com.eldarex.data_holders.LastSearch;
import com.eldarex.holders.SettingsHolder;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

public class LastSearchAdapter extends ArrayAdapter<LastSearch> {

    private Context context;
    private ArrayList<LastSearch> lastSearches;

    public LastSearchAdapter(Context context, ArrayList<LastSearch> lastSearches) {

        super(context, 770, lastSearches);
        this.context = context;
        this.lastSearches = lastSearches;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new holder is made on every call but kept only for freshly inflated rows; recycled
        // rows use the one in their tag.
        SettingsHolder holder = new SettingsHolder();
        if (convertView == null) {

            convertView = View.inflate(context, R.layout.list_item_last_search, null);
            // The tag is set before title is assigned, which works because the tag holds this same
            // holder object.
            convertView.setTag(holder);
            holder.title = (TextView) convertView.findViewById(R.id.place_name);

        } else {
            holder = (SettingsHolder) convertView.getTag();
        }

        LastSearch lastSearch = lastSearches.get(position);

        holder.title.setText(lastSearch.placeName);
        // This tag is replaced on each bind, so a reused row carries the coordinates of the entry
        // it now shows.
        holder.title.setTag(new LatLng(lastSearch.latitude,lastSearch.longitude));


        return convertView;
    }


}
