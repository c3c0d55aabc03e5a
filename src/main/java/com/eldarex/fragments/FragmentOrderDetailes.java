/*
 * Shows an order summary: the event id as the order id, the ticket count, the price per ticket,
 * the current time as the purchase date, and the total. Both setOrderDetails overloads write to
 * the text views found in onCreateView, so they must run after the view is created. One overload
 * takes an existing Zooz, and the other builds one from the event and the ticket count.
 */
package com.eldarex.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eldarex.activities.R;
import com.eldarex.data_holders.Event;
import com.eldarex.data_holders.Order;
import com.eldarex.data_holders.Zooz;
import com.eldarex.tasks.OrderTask;
import com.eldarex.utils.MyActionBar;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FragmentOrderDetailes extends Fragment implements OrderTask.OrderTaskCallback {

  /**
   * Cached by getInstance and never cleared in this class.
   */
  private static FragmentOrderDetailes mInstance;

  private TextView orderId;
  private TextView purchaseDate;
  private TextView tickets;
  private TextView amoutPerTicket;
  private TextView total;

  public FragmentOrderDetailes() {
    // Required empty public constructor
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_order_details, container, false);

    view.setLayoutParams(MyActionBar.actionBarPadding);

    orderId = (TextView) view.findViewById(R.id.order_id);
    purchaseDate = (TextView) view.findViewById(R.id.purchase_date);
    tickets = (TextView) view.findViewById(R.id.num_of_tickets);
    amoutPerTicket = (TextView) view.findViewById(R.id.amount_per_ticket);
    total = (TextView) view.findViewById(R.id.total);

    return view;
  }

  public static FragmentOrderDetailes getInstance() {
    if (mInstance == null) {
      mInstance = new FragmentOrderDetailes();
    }
    return mInstance;
  }

  public void setOrderDetails(Zooz zooz, Event event) {
    // The total is the Zooz sum followed by the event's currency symbol; the per-ticket text is
    // the event's amount, the symbol and a suffix.
    orderId.setText(zooz.eventID);
    tickets.setText(zooz.ticketsAmount + " tickets purchased");
    amoutPerTicket.setText(event.eventAmountPerParticipant + event.eventCurrencySymbol
        + " per ticket");
    setDate(purchaseDate);
    total.setText(zooz.sum + event.eventCurrencySymbol);
  }

  public void setOrderDetails(Event event, int numOfTickets) {
    // Builds the Zooz from the event and ticket count, then fills the views the same way as the
    // other overload.
    Zooz zooz = new Zooz(event, numOfTickets);
    orderId.setText(zooz.eventID);
    tickets.setText(zooz.ticketsAmount + " tickets purchased");
    amoutPerTicket.setText(event.eventAmountPerParticipant + event.eventCurrencySymbol
        + " per ticket");
    setDate(purchaseDate);
    total.setText(zooz.sum + event.eventCurrencySymbol);
  }

  private void setDate(TextView date) {
    // Assumes the locale's short date format is a SimpleDateFormat. A day-first pattern (such as
    // "dd/MM/yy" or "dd.MM.yyyy") keeps day-first order; every other pattern shows month first.
    SimpleDateFormat df = (SimpleDateFormat) DateFormat.getDateInstance(DateFormat.SHORT,
        Locale.getDefault());
    String localPattern = df.toPattern();
    SimpleDateFormat format;
    // For example, a pattern of "M/d/yy" starts with "M", so the date is written in "MM/dd/yy
    // HH:mm" form.
    if (localPattern.startsWith("d")) {
      format = new SimpleDateFormat("dd/MM/yy HH:mm");
    } else {
      format = new SimpleDateFormat("MM/dd/yy HH:mm");
    }
    // Formats the time at the moment of the call, not a time taken from the order.
    date.setText(format.format(new Date()));

  }

  @Override
  public void onOrderTaskComplete(boolean isSuccessed, Order order) {

  }

}
