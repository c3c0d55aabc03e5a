/*
 * Loads every row of the Parse CURENCY class on a background thread, wraps each in a Currency and
 * hands the list to a callback on the UI thread. A failed query yields an empty list rather than
 * null, so the callback always gets a list.
 */
package com.eldarex.tasks;

import android.os.AsyncTask;

import com.eldarex.data_holders.Currency;
import com.eldarex.utils.MemoryHelper;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class GetCurrencies extends AsyncTask<Integer, Void, ArrayList<Currency>> {

    WeakReference<GetCurrenciesCallback> mGetCurrenciesCallback;

    public GetCurrencies(GetCurrenciesCallback getCurrenciesCallback) {
        MemoryHelper.freeWeakReference(mGetCurrenciesCallback);
        mGetCurrenciesCallback = new WeakReference<>(getCurrenciesCallback);
    }

    @Override
    protected ArrayList<Currency> doInBackground(Integer... params) {
        ArrayList<Currency> result = new ArrayList<>();
        List<ParseObject> currenciesParse = getCurrencies();
        for (ParseObject parseObject : currenciesParse) {
            result.add(new Currency(parseObject));
        }
        return result;
    }

    @Override
    protected void onPostExecute(ArrayList<Currency> currencies) {
        // Skipped when the callback's owner has been collected, since the callback is held weakly.
        if (mGetCurrenciesCallback != null && mGetCurrenciesCallback.get() != null) {
            mGetCurrenciesCallback.get().onGetCurrenciesComplete(currencies);
        }
        super.onPostExecute(currencies);
    }

    /**
     * find blocks, which is why it runs from doInBackground; no limit is set, so the server's
     * default result cap applies.
     */
    private List<ParseObject> getCurrencies(){
        ParseQuery<ParseObject> currenciesQuery = new ParseQuery<ParseObject>("CURENCY");
        List<ParseObject> list = null;
        try {
            list = currenciesQuery.find();
        } catch (ParseException e) {
            e.printStackTrace();
            list = new ArrayList<ParseObject>();
        }
        return list;
    }

    public interface GetCurrenciesCallback {
        void onGetCurrenciesComplete(ArrayList<Currency> result);
    }
}
