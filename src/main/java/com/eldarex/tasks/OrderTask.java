/*
 * Submits an order for an event on a background thread through Requests.order and reports the
 * boolean outcome, together with the same Order object, to a weakly held callback on the UI
 * thread.
 */
package com.eldarex.tasks;

import android.os.AsyncTask;

import com.eldarex.data.Requests;
import com.eldarex.data_holders.Event;
import com.eldarex.data_holders.Order;

import java.lang.ref.WeakReference;

public class OrderTask extends AsyncTask<Integer, Void, Boolean>{

    /**
     * Weak so a closed screen is not kept alive; if it has been collected the outcome is dropped.
     */
    WeakReference<OrderTaskCallback> mOrderTaskCallback;
    Event mEvent;
    Order mOrder;

    public OrderTask(Event pEvent, Order pOrder, OrderTaskCallback pOrderTaskCallback){
        mOrderTaskCallback = new WeakReference<OrderTaskCallback>(pOrderTaskCallback);
        mEvent = pEvent;
        mOrder = pOrder;
    }

    @Override
    protected Boolean doInBackground(Integer... params) {
        return order(mEvent, mOrder);
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {

        if(mOrderTaskCallback != null && mOrderTaskCallback.get() != null){
            // The Order is passed back with the outcome so the callback can tell which order
            // finished.
            mOrderTaskCallback.get().onOrderTaskComplete(aBoolean, mOrder);
        }
        super.onPostExecute(aBoolean);
    }

    public boolean order(Event pEvent, Order pOrder){
        return Requests.order(pEvent, pOrder);
    }

    public interface OrderTaskCallback{
        public void onOrderTaskComplete(boolean pSuccess, Order pOrder);
    }
}
