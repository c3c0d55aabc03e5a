/*
 * Fills in the Zooz payment keys of an amuta on a background thread and returns the same Zooz
 * object to a weakly held callback. getZoozObject looks the amuta id up in AMUTOT and falls back
 * to AMUTOT_ENG only when that lookup throws. It then finds the Zooz row whose AMUTA column equals
 * the amuta's company_number. getZoozDetails copies appKey and bundleID from that row and leaves
 * the Zooz unchanged when none is found.
 */
package com.eldarex.tasks;

import android.os.AsyncTask;

import com.eldarex.data_holders.Zooz;
import com.eldarex.listeners.GetZoozDetailsCallback;
import com.eldarex.utils.MemoryHelper;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.lang.ref.WeakReference;
import java.util.List;

public class GetZoozDetails extends AsyncTask<Zooz, Void, Zooz>
{
	WeakReference<GetZoozDetailsCallback> mGetZoozDetailsCallback;

	public GetZoozDetails(GetZoozDetailsCallback pGetZoozDetailsCallback)
	{
		MemoryHelper.freeWeakReference(mGetZoozDetailsCallback);
		mGetZoozDetailsCallback = new WeakReference<GetZoozDetailsCallback>(pGetZoozDetailsCallback);
	}

	@Override
	protected Zooz doInBackground(Zooz... params)
	{
		// Only the first argument is used; execute must be given at least one Zooz.
		return getZoozDetails(params[0]);
	}

	@Override
	protected void onPostExecute(Zooz zooz)
	{
		// The callback fires whether or not keys were found, so a Zooz with unchanged keys is
		// delivered too.
		if(mGetZoozDetailsCallback != null && mGetZoozDetailsCallback.get() != null)
		{
			mGetZoozDetailsCallback.get().onGetZoozDetailsComplete(zooz);
		}

		super.onPostExecute(zooz);
	}

	/**
	 * Sets the bundleID and appKey of {@link Zooz} object
	 * 
	 * @param zooz
	 * @return updated zooz object
	 */
	private Zooz getZoozDetails(Zooz zooz)
	{
		ParseObject zoozPO = getZoozObject(zooz.amutaID);
		if (zoozPO != null)
		{
			zooz.appKey = zoozPO.getString("appKey");
			zooz.bundleID = zoozPO.getString("bundleID");
		}
		return zooz;
	}

	/** Finds the Zooz row of the amuta, looking it up in both amuta tables */
	public ParseObject getZoozObject(String pAmutaID)
	{
		ParseObject amuta = null;
		ParseQuery<ParseObject> AmutaQ1 = new ParseQuery<ParseObject>("AMUTOT");
		ParseQuery<ParseObject> AmutaQ2 = new ParseQuery<ParseObject>("AMUTOT_ENG");

		boolean notInAmutot = false;
		try
		{
			amuta = AmutaQ1.get(pAmutaID);
		} catch (ParseException e)
		{
			notInAmutot = true;
		}
		// Any ParseException from the first table, not only a missing row, sends the lookup to the
		// English table.
		if (notInAmutot)
		{
			try
			{
				amuta = AmutaQ2.get(pAmutaID);
			} catch (ParseException e)
			{

				e.printStackTrace();
				return null;
			}
		}
		if (amuta == null)
		{
			return null;
		}
		ParseQuery<ParseObject> ZoozQ = new ParseQuery<ParseObject>("Zooz");
		// Zooz rows are linked by the amuta's company_number, not by its object id.
		ZoozQ.whereEqualTo("AMUTA", amuta.getString("company_number"));
		List<ParseObject> result = null;
		try
		{
			result = ZoozQ.find();
		} catch (ParseException e)
		{
			e.printStackTrace();
		}
		// Zero matches, several matches or a failed find all give null; e.g. two Zooz rows with
		// the same company_number leave the keys unset.
		if (result != null && result.size() == 1)
			return result.get(0);
		// no single matching Zooz row
		return null;
	}

}
