/*
 * Shows each LanguageItem's name in a row, taking positions and the count from its own languages
 * list rather than ArrayAdapter's storage.
 */
package com.eldarex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.eldarex.activities.R;
import com.eldarex.utils.LanguageItem;

import java.util.List;

public class LanguagesAdapter extends ArrayAdapter<LanguageItem> {
	
	private LayoutInflater inflater;
	private List<LanguageItem> languages;
	
	
	public LanguagesAdapter(Context context, List<LanguageItem> languages) {
		// ArrayAdapter receives no objects here; getCount and getView read the languages field
		// instead.
		super(context, 0);
		inflater = LayoutInflater.from(context);
		this.languages = languages;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LanguageItem item = languages.get(position);
		
		// A recycled row is reused as it is, and only its name text is replaced.
		if(convertView == null){
			convertView = inflater.inflate(R.layout.fragment_languages_list_row, null);
		}
		
		TextView languageName = (TextView) convertView.findViewById(R.id.languageName);
		languageName.setText(item.getName());
		
		
		return convertView;
	}

	@Override
	public int getCount() {
		return languages.size();
	}
}
