/*
 * Shows each setting string as a single text row, recycling rows through a SettingsHolder stored
 * in the view's tag.
 */
package com.eldarex.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.eldarex.activities.R;
import com.eldarex.holders.SettingsHolder;

import java.util.ArrayList;

public class SettingsAdapter extends ArrayAdapter<String> {

    private Context context;
    private ArrayList<String> settings;

    public SettingsAdapter(Context context, ArrayList<String> settings) {

        super(context, 770, settings);
        this.context = context;
        this.settings = settings;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new holder is made on every call but survives only when a row is inflated; a recycled
        // row supplies its own through getTag.
        SettingsHolder holder = new SettingsHolder();
        if (convertView == null) {

            convertView = View.inflate(context, R.layout.list_item_settings, null);
            convertView.setTag(holder);
            holder.title = (TextView) convertView.findViewById(R.id.setting_title);

        } else {
            holder = (SettingsHolder) convertView.getTag();
        }

        // The title text is the only per-position state, so setting it fully rebinds a recycled
        // row.
        holder.title.setText(settings.get(position));


        return convertView;
    }


}
