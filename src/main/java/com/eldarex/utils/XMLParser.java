/*
 * Reads a language list from an XML file in the app's assets into LanguageItem objects. The
 * constructor opens the asset and attaches a pull parser to it. parse walks the events, creating
 * an item at each language start tag, filling its name and code from child elements, and adding it
 * at the language end tag, then closes the stream.
 */
package com.eldarex.utils;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Helper class to parse internal XML lists, such as languages list.
 */
public class XMLParser {
	
	private XmlPullParserFactory parserFactory;
    private XmlPullParser parser;
    private String XmlFileName;
    private List<LanguageItem> languages;
    private InputStream stream;
    private Context context;
    
	/**
	 * Errors opening the asset or building the parser are only printed, so they show up later,
	 * when parse is called.
	 */
	public XMLParser(Context context, String xmlFileName){
		this.XmlFileName = xmlFileName;
		try {
			this.stream = context.getAssets().open(xmlFileName);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		try {
			parserFactory = XmlPullParserFactory.newInstance();
			parser = parserFactory.newPullParser();
			parser.setInput(stream, null);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
	}
	
	/** 
	 * Parses the XML file
	 * @return {@link List} of {@link LanguageItem}
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	public List<LanguageItem> parse() throws XmlPullParserException, IOException {
        LanguageItem item = null;

        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            String name = null;
            switch (eventType){
                case XmlPullParser.START_DOCUMENT:
                    // The list is created on the START_DOCUMENT event, so the field stays null
                    // until parse has run.
                    languages = new ArrayList<LanguageItem>();
                    break;
                case XmlPullParser.START_TAG:
                    name = parser.getName();
                    if (name.equals("language")){
                        item = new LanguageItem();
                    } else if (name.equals("name")){
                        // name and code fill the item from the latest language start tag; nextText
                        // reads the element's text.
                        item.setName(parser.nextText());
                    } else if (name.equals("code")){
                        item.setCode(parser.nextText());
                    }
                    break;
                case XmlPullParser.END_TAG:
                    name = parser.getName();
                    // For example, two language elements give a list of two items in file order.
                    if (name.equals("language") && item != null){
                        languages.add(item);
                    }
            }
            eventType = parser.next();
        }
        stream.close();

        return languages;
    }

    public void test(){
        try {
			parse();
		} catch (XmlPullParserException | IOException e) {
			e.printStackTrace();
		}
    	// Logs one line per item, name then code.
    	for (int i=0; i< languages.size(); i++) {
    		LanguageItem item = languages.get(i);
    		Log.d("Parser", item.getName() + " - " + item.getCode());
    	}
    }
}
