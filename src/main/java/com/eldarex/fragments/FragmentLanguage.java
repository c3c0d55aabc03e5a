/*
 * Lists the languages parsed from the languages.xml asset and reports the tapped one to the host
 * activity through onLanguageSelectedListener.
 */
package com.eldarex.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.eldarex.activities.R;
import com.eldarex.adapters.LanguagesAdapter;
import com.eldarex.utils.LanguageItem;
import com.eldarex.utils.XMLParser;

import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class FragmentLanguage extends Fragment {

    /**
     * Implemented by the host activity; receives the tapped language item.
     */
    public interface onLanguageSelectedListener {
        void onLanguageSelected(LanguageItem item);
    }

    private onLanguageSelectedListener listener;

    private List<LanguageItem> languages;
    private XMLParser parser;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException unless the host activity implements
        // onLanguageSelectedListener.
        listener = (onLanguageSelectedListener) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        parser = new XMLParser(getActivity(), "languages.xml");

        // Parsing runs once per fragment creation; on a parse or read error the exception is
        // printed and languages stays null.
        try {
            parser.test();
            languages = parser.parse();
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_languages, null);

        ListView listView = (ListView) view.findViewById(R.id.fragment_languages_list);
        LanguagesAdapter adapter = new LanguagesAdapter(getActivity(), languages);

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list has no header, so the position indexes languages directly.
                listener.onLanguageSelected(languages.get(position));
            }
        });

        return view;
    }
}
