/*
 * Builds one push for everyone tied to an event, its participants, its owner and its admins, and
 * sends it through Parse. The AsyncTask runs sentPushNotification off the UI thread because the
 * three Requests lookups block. Each recipient becomes one installation query on installationUser.
 * The queries are OR-ed, so a single push reaches every device of every recipient.
 */
package com.eldarex.tasks;

import android.os.AsyncTask;
import android.util.Log;

import com.eldarex.data.Requests;
import com.eldarex.data_holders.NewEvent;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParsePush;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends the new-guest push of an event on a background thread; doInBackground always returns
 * null.
 */
public class NewGeustForEventTask extends AsyncTask<Integer, Void, Boolean> {
    String mEventID;
    String mMsgForPush;

    public NewGeustForEventTask(String pEventID, String pMsgForPush) {
        mEventID = pEventID;
        mMsgForPush = pMsgForPush;
    }

    @Override
    protected Boolean doInBackground(Integer... params) {

        newGuestINEventPushForAdmins(mEventID, mMsgForPush);

        return null;
    }

    public void newGuestINEventPushForAdmins(String pEventID, String pMsgForPush) {
        sentPushNotification(pEventID, pMsgForPush);
    }

    /**
     * Static, so the nested SendPushNotifications task can call it as well; it must run off the UI
     * thread.
     */
    public static void sentPushNotification(String pEventID, String pMsgForPush) {
        ParsePush push = new ParsePush();
        List<ParseObject> users = new ArrayList<ParseObject>();

        List<ParseObject> participantsPOs = Requests.getParticipants(pEventID);
        // Participant rows point to their users under "User"; those user objects, not the
        // participant rows, become recipients.
        for (ParseObject parseObject : participantsPOs) {
            users.add(parseObject.getParseObject("User"));
            Log.d("test", parseObject.getParseObject("User").toString());
        }

        //owner
        users.add(Requests.getEventOwner(pEventID));

        // Duplicates are not removed, so a user in two roles adds two identical installation
        // queries.
        users.addAll(Requests.getEventAdmins(pEventID));

        if (users.size() > 0) {
            List<ParseQuery<ParseInstallation>> queries = new ArrayList<ParseQuery<ParseInstallation>>();
            for (ParseObject user : users) {
                ParseQuery<ParseInstallation> qIntallations = ParseInstallation.getQuery();
                qIntallations.whereEqualTo("installationUser", user);
                queries.add(qIntallations);
            }

            // ParseQuery.or needs all its queries on one class, which holds because each comes
            // from ParseInstallation.getQuery().
            push.setQuery(ParseQuery.or(queries));

            push.setMessage(pMsgForPush);
            // sendInBackground returns at once; send failures are not reported back to this
            // method.
            push.sendInBackground();
        }
    }

    /**
     * async task for sending push notifications about an event
     *
     */
    private static class SendPushNotifications extends AsyncTask<String, Void, Void> {
        public String id;
        public String msgForPush;
        public boolean newGuestAdminsMsg;
        public NewEvent newEvent;
        public boolean isEditMode;

        public SendPushNotifications(String pId, String pMsgForPush, boolean pNewGuestAdminsMsg) {
            id = pId;
            msgForPush = pMsgForPush;
            newGuestAdminsMsg = pNewGuestAdminsMsg;
        }

        @Override
        protected Void doInBackground(String... arg0) {
            // newGuestAdminsMsg takes precedence; otherwise isEditMode picks between sending
            // msgForPush for newEvent.id and a fixed text for id.
            if (newGuestAdminsMsg) {
                sentPushNotification(id, "new event!!!");
            } else {
                // The constructor does not set newEvent or isEditMode, so both must be assigned
                // before execute when the edit path is wanted.
                if (id != null && isEditMode) {
                    sentPushNotification(newEvent.id, msgForPush);
                }

                if (id != null && !isEditMode) {
                    sentPushNotification(id, "new event!!!");
                }
            }
            return null;
        }
    }

}
