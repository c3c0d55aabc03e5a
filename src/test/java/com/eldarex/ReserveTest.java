/*
 * Drives ticket reservation through Robolectric on top of EventPageTest's data and feed helpers.
 * reserve logs in, opens an event's page from the feed and taps RSVP; confirming the dialog opens
 * the payment fragment, whose web view's last loaded URL carries the amount, currency, event name
 * and ticket count. The tests then hand the web view client the app-scheme success or failed URL
 * and check the order details screen, the user's EVENT_USER rows, the event's participant count,
 * the pushes the local test server recorded and My events. Unique names come from System.nanoTime,
 * so rows left by other runs never match.
 */
package com.eldarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import com.eldarex.activities.ActivityMain;
import com.eldarex.activities.R;
import com.eldarex.dialogs.ReserveDialog;
import com.eldarex.fragments.FragmentOrderDetailes;
import com.eldarex.fragments.FragmentZooz;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

public class ReserveTest extends AppTest {

    /** Logs in, opens the event's page from the feed and taps RSVP: the reserve dialog. */
    private static Dialog reserve(ActivityMain activity, String name) {
        logIn(activity);
        EventPageTest.tapFeedRow(activity, name);
        EventPageTest.eventPage(activity).findViewById(R.id.event_page_rsvp).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /** The payment page's web view, once the fragment has loaded the URL built from the Zooz row. */
    private static WebView paymentPage() {
        // Both must hold: the fragment's view exists and its web view has loaded some URL, which
        // is the one built for the order.
        waitFor("the payment page", () -> FragmentZooz.getInstance().getView() != null && shadowOf(
                (WebView) FragmentZooz.getInstance().getView().findViewById(R.id.orderWebView)).getLastLoadedUrl() != null);
        return (WebView) FragmentZooz.getInstance().getView().findViewById(R.id.orderWebView);
    }

    /** The push recorded by the server with this alert, or null. */
    private static JSONObject push(String alert) throws Exception {
        // The local test server lists the recorded pushes as one JSON array; the "\A" delimiter
        // makes Scanner read the whole body as a single token.
        JSONArray pushes = new JSONArray(new Scanner(new URL("http://127.0.0.1:1337/test/pushes").openStream(), "UTF-8")
                .useDelimiter("\\A").next());
        for (int i = 0; i < pushes.length(); i++) {
            // optString gives "" for a missing alert, so pushes without one never match; the first
            // match is returned.
            if (alert.equals(pushes.getJSONObject(i).getJSONObject("data").optString("alert"))) {
                return pushes.getJSONObject(i);
            }
        }
        return null;
    }

    private static ParseQuery<ParseObject> orders(ParseObject event) {
        // Built fresh on each call, so each count or getFirst runs its own query for this event
        // and the current user.
        return ParseQuery.getQuery("EVENT_USER").whereEqualTo("Event", event).whereEqualTo("User", ParseUser.getCurrentUser());
    }

    @Test
    public void reservingThreeTicketsAndPayingSavesTheOrderAndSendsTheNewGuestPush() throws Exception {
        String name = "Reserve " + System.nanoTime();
        ParseObject event = EventPageTest.hostedEvent(name, 3 * 3600000L, "Host " + System.nanoTime());
        // An admin of the events in Israel, as an operator makes one.
        String email = "admin" + System.nanoTime() + "@example.com";
        // The returned id is later looked for in the push's target, so it must identify the new
        // admin user.
        String admin = EventPageTest.post("users", "{\"username\":\"" + email + "\",\"password\":\"pw\",\"email\":\"" + email + "\"}");
        // The Permissions row links that email to country IL, which makes the user an admin of the
        // event's country.
        EventPageTest.post("classes/Permissions", "{\"Type\":\"Country\",\"Country\":\"IL\",\"UserEmail\":\"" + email + "\"}");
        ActivityMain activity = launch();
        Dialog dialog = reserve(activity, name);

        // Minus at one ticket stays at one; plus twice makes three at 40 ₪.
        dialog.findViewById(R.id.dialog_rsvp_minus).performClick();
        assertEquals("1", text(dialog.getWindow().getDecorView(), R.id.dialog_rsvp_counter));
        assertEquals("40₪", text(dialog.getWindow().getDecorView(), R.id.dialog_rsvp_total));
        dialog.findViewById(R.id.dialog_rsvp_plus).performClick();
        dialog.findViewById(R.id.dialog_rsvp_plus).performClick();
        assertEquals("120₪", text(dialog.getWindow().getDecorView(), R.id.dialog_rsvp_total));
        dialog.findViewById(R.id.dialog_rsvp_confirm).performClick();

        WebView web = paymentPage();
        String url = shadowOf(web).getLastLoadedUrl();
        // The URL carries amount=120 and currency=ILS for three tickets.
        assertTrue(url, url.contains("/purchase.php?debug=0&appId=local-zooz-app-key-1&uAppId=com.eldarex&amount=120&currency=ILS&"));
        // Spaces in the name must arrive encoded as %20.
        assertTrue(url, url.endsWith("&eventName=" + name.replace(" ", "%20") + "&numOfTickets=3"));
        assertEquals("Payment", title(activity));

        // The payment page answers paid.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "donaprotocol://success"));
        idle(500);
        View details = FragmentOrderDetailes.getInstance().getView();
        // The order details show the event's objectId as the order id.
        assertEquals(event.getObjectId(), text(details, R.id.order_id));
        assertEquals("3 tickets purchased", text(details, R.id.num_of_tickets));
        assertEquals("40₪ per ticket", text(details, R.id.amount_per_ticket));
        assertEquals("120₪", text(details, R.id.total));

        waitFor("the order on the server", () -> orders(event).count() == 1);
        assertEquals(3, orders(event).getFirst().getInt("NumOfTicketsOrdered"));
        // The count goes from the event's 10 down by the 3 tickets to 7; the failed payment test
        // sees it stay at 10.
        assertEquals(7, ParseQuery.getQuery("EVENT").get(event.getObjectId()).getInt("EventCurrentParticipantsCount"));
        // The new-guest push goes to the host's and the admins' devices (and the guests', when there are any).
        waitFor("the new-guest push", () -> push("check what is the message" + name) != null);
        // The push's "where" query, as text, must name both the host's user id and the admin's id.
        String to = push("check what is the message" + name).getJSONObject("where").toString();
        assertTrue(to, to.contains(event.getParseUser("EventUser").getObjectId()) && to.contains(admin));

        // Right after paying, My events (side menu, opened from the screen's edge) lists the event as attended.
        waitFor("the user's events reloaded", () -> activity.getAttendingEventsList(null, false) != null
                && activity.getAttendingEventsList(null, false).stream().anyMatch(e -> name.equals(e.eventName)));
        // The My events row is clicked directly, without the action bar icon.
        activity.findViewById(R.id.myEvents_layout).performClick();
        idle(500);
        assertTrue(MyEventsTest.names(MyEventsTest.tab(activity, 1)).contains(name));
    }

    @Test
    public void aFailedPaymentSavesNothing() throws Exception {
        String name = "Unpaid " + System.nanoTime();
        ParseObject event = EventPageTest.hostedEvent(name, 3 * 3600000L, "Host " + System.nanoTime());
        ActivityMain activity = launch();
        reserve(activity, name).findViewById(R.id.dialog_rsvp_confirm).performClick();

        WebView web = paymentPage();
        // The page comes from this machine, where the payment stand-in answers unpaid.
        String url = shadowOf(web).getLastLoadedUrl();
        // The page comes from the app's payment_url_prefix resource.
        assertTrue(url, url.startsWith(activity.getString(R.string.payment_url_prefix) + "/purchase.php?"));
        HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
        // With redirects off, the redirect target stays readable in the Location header instead of
        // being followed.
        page.setInstanceFollowRedirects(false);
        String answer = page.getHeaderField("Location");
        assertEquals("donaprotocol://failed", answer);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, answer));
        // A late "success" from the same page does not count once the payment has failed.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "donaprotocol://success"));
        // The pause lets the failure alert appear.
        idle(2000);
        assertEquals("payment failed", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(FragmentOrderDetailes.getInstance().isVisible());
        assertEquals(0, orders(event).count());
        // No order row exists and the count stays at the event's 10.
        assertEquals(10, ParseQuery.getQuery("EVENT").get(event.getObjectId()).getInt("EventCurrentParticipantsCount"));
    }

    @Test
    public void theYouAreInRowOfAJoinedEventShowsTheOrderDetails() throws Exception {
        String name = "Joined " + System.nanoTime(), other = "Not joined " + System.nanoTime();
        ParseObject event = EventPageTest.hostedEvent(name, 3 * 3600000L, "Host " + System.nanoTime());
        EventPageTest.hostedEvent(other, 3 * 3600000L, "Host " + System.nanoTime());
        ActivityMain activity = launch();
        logIn(activity);
        // The two-ticket order is written on the server directly, with no payment step.
        MyEventsTest.orderTwoTickets(event);

        EventPageTest.tapFeedRow(activity, name);
        View page = EventPageTest.eventPage(activity);
        assertEquals(View.VISIBLE, page.findViewById(R.id.view_order_details).getVisibility());
        assertTrue(text(page, R.id.event_page_user_in).startsWith("You're in!"));
        // RSVP again on a joined event does nothing.
        page.findViewById(R.id.event_page_rsvp).performClick();
        // A joined event's RSVP opens no reserve dialog, so the latest dialog is not a
        // ReserveDialog.
        assertFalse(ShadowDialog.getLatestDialog() instanceof ReserveDialog);

        page.findViewById(R.id.event_page_user_in).performClick();
        waitFor("the order details", () -> FragmentOrderDetailes.getInstance().isVisible());
        View details = FragmentOrderDetailes.getInstance().getView();
        assertEquals("2 tickets purchased", text(details, R.id.num_of_tickets));
        // 2 tickets × 40₪ = 80₪.
        assertEquals("80₪", text(details, R.id.total));
        assertEquals("Order Details", title(activity));

        // Back to the event page, back to the feed: another event's page is not joined.
        activity.onBackPressed();
        EventPageTest.eventPage(activity);
        activity.onBackPressed();
        EventPageTest.tapFeedRow(activity, other);
        page = EventPageTest.eventPage(activity);
        // The pause lets the other event's page finish loading, so its title and the hidden order
        // row show that nothing was carried over from the joined event.
        idle(2000);
        assertEquals(other, text(page, R.id.event_title));
        assertEquals(View.GONE, page.findViewById(R.id.view_order_details).getVisibility());
    }

    @Test
    public void namesWithReservedCharactersReachThePaymentPageWhole() throws Exception {
        // The name holds &, # and % plus spaces, each of which would split or end a query string
        // if it were not encoded.
        String name = "Food & Fun #" + System.nanoTime() + " 50%";
        EventPageTest.hostedEvent(name, 3 * 3600000L, "Host " + System.nanoTime());
        reserve(launch(), name).findViewById(R.id.dialog_rsvp_confirm).performClick();
        Uri url = Uri.parse(shadowOf(paymentPage()).getLastLoadedUrl());
        // getQueryParameter decodes the value, so getting the whole name back shows it was encoded
        // correctly.
        assertEquals(name, url.getQueryParameter("eventName"));
        assertEquals("Good Neighbours Food Bank", url.getQueryParameter("amutaName"));
        // A ticket count of 1 means the dialog's starting count was confirmed unchanged.
        assertEquals("1", url.getQueryParameter("numOfTickets"));
    }

    @Test
    public void anAssociationWithoutPaymentDetailsIsReported() throws Exception {
        String name = "No payment row " + System.nanoTime();
        ParseObject event = EventPageTest.hostedEvent(name, 3 * 3600000L, "Host " + System.nanoTime());
        // The new association, with a unique company number and verified false, has no payment
        // details row.
        event.put("EventAmutot", ParseObject.createWithoutData("AMUTOT", EventPageTest.post("classes/AMUTOT",
                "{\"association_name\":\"New Association\",\"country\":\"IL\",\"company_number\":\"" + System.nanoTime() + "\",\"verified\":false}")));
        event.save();
        ActivityMain activity = launch();
        reserve(activity, name).findViewById(R.id.dialog_rsvp_confirm).performClick();
        // Polls until the latest alert carries the association_info_not_found message.
        waitFor("the report", () -> ShadowAlertDialog.getLatestAlertDialog() != null && activity.getString(R.string.association_info_not_found)
                .equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
    }
}
