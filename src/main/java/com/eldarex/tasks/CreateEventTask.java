/*
 * Saves a new event to Parse on a background thread and tells a callback on the UI thread whether
 * it worked. doInBackground calls saveNewEvent, which reads the user's opened-event count, builds
 * the event object and posts it. For a live video event it also registers the host for push
 * notification. The static sentPushNotification gathers the event's participants, owner and admins
 * and sends one push to each device linked to any of them. The callback, event and country code
 * are held through weak references.
 */
package com.eldarex.tasks;

import android.os.AsyncTask;
import android.util.Log;

import com.eldarex.data.Requests;
import com.eldarex.data_holders.TmpEvent;
import com.eldarex.utils.MemoryHelper;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParsePush;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class CreateEventTask extends AsyncTask<Integer, Void, Boolean> {

    WeakReference<TmpEvent> mNewEvent;
    WeakReference<String> mCountryCode;
    WeakReference<CreateEventTaskCallback> mCreateEventTaskCallback;

    String mMsgForPush;

    /**
     * Starts true and is only ever set to true by the push registration callback, so
     * doInBackground saves whenever it runs.
     */
    Boolean continueSaving = true;


    public CreateEventTask(CreateEventTaskCallback createEventTaskCallback, TmpEvent newEvent, String countryCode, String msgForPush) {
        MemoryHelper.freeWeakReference(mCreateEventTaskCallback);
        MemoryHelper.freeWeakReference(mNewEvent);
        MemoryHelper.freeWeakReference(mCountryCode);
        mCreateEventTaskCallback = new WeakReference<>(createEventTaskCallback);
        mNewEvent = new WeakReference<>(newEvent);
        mCountryCode = new WeakReference<>(countryCode);
        mMsgForPush = msgForPush;
    }

    @Override
    protected Boolean doInBackground(Integer... params) {

        // Stays false when saving is skipped, so the callback then hears not saved.
        Boolean result = false;

        if(continueSaving){
            result = saveNewEvent(mNewEvent.get(),mCountryCode.get(), mMsgForPush);
        }else{
            Log.d("TEST","ERROR");
        }

        return result;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        // The callback is skipped if its owner has been collected; it is told whether the event was saved.
        if (mCreateEventTaskCallback != null && mCreateEventTaskCallback.get() != null) {
            mCreateEventTaskCallback.get().onCreateEventTaskComplete(aBoolean);
        }
        super.onPostExecute(aBoolean);
    }

    /**
     * Returns true once the server hands back an id for the posted event; registering the video
     * push does not change the result.
     */
    public boolean saveNewEvent(TmpEvent newEvent,String countryCode, String msgForPush) {
        ParseObject event = null;
        // If the user's NumEventsOpened count cannot be read, the exception is printed and the
        // event is built with a count of 0.
        int eventsSum = 0;
        try {
            eventsSum = ParseUser.getCurrentUser().getInt("NumEventsOpened");

        } catch (Exception e) {
            e.printStackTrace();
        }
        event = newEvent.getParseObject(eventsSum, countryCode,ParseUser.getCurrentUser().getParseFile("userImage"));
        String id = Requests.postNewEvent(event);

        // Only live video events with a server id register the host for a push, passing the event
        // id, title, video id, date and this device's installation id.
        if(id != null && newEvent.mode == "Event_Live_Video"){
            String installationId = ParseInstallation.getCurrentInstallation().getInstallationId();
            new RegisterVideoPushNotification(id, newEvent.title, newEvent.liveVideoId, RegisterVideoPushNotification.Type.HOST, installationId, newEvent.date,new RegisterVideoPushNotification.OnPushNotificationRegisteredListener() {
                @Override
                public void onPushRegistered(boolean result) {
                    if (result) {
                        continueSaving = result;
                    }
                }
            });
        }

        return id != null;
    }

    /**
     * Background task that sends the new event push. With newGuestAdminsMsg set it always sends;
     * otherwise it sends only for a non-null id outside edit mode. Both flags default to false, so
     * a task built with an id and left unchanged sends once.
     */
    private static class SendPushNotifications extends AsyncTask<String, Void, Void> {

        public String id;
        public TmpEvent newEvent;
        public boolean isEditMode;
        public boolean newGuestAdminsMsg;
        public String msgForPush;

        public SendPushNotifications(TmpEvent newEvent, String id, String msgForPush) {
            this.newEvent = newEvent;
            this.id = id;
            this.msgForPush = msgForPush;
        }

        @Override
        protected Void doInBackground(String... strings) {
            if (newGuestAdminsMsg) {
                sentPushNotification(id, "new event!!!");
            } else
            if ((id != null) && (!isEditMode)) {
                sentPushNotification(id, "new event!!!");
            }
            return null;
        }
    }

    /**
     * Collects the User pointer of each participant row, then the owner and the admins, and builds
     * one installation query per user on installationUser. The queries are ORed, so every device
     * linked to any of those users gets msg.
     */
    public static void sentPushNotification(String eventID, String msg) {
        ParsePush push = new ParsePush();

        List<ParseObject> users = new ArrayList<>();
        List<ParseObject> participantsPOs = Requests.getParticipants(eventID);
        for (ParseObject parseObject : participantsPOs) {
            users.add(parseObject.getParseObject("User"));
            Log.d("test", parseObject.getParseObject("User").toString());
        }
        users.add(Requests.getEventOwner(eventID));
        users.addAll(Requests.getEventAdmins(eventID));

        if (users.size() > 0) {

            List<ParseQuery<ParseInstallation>> queries = new ArrayList<>();

            for (ParseObject user : users) {
                ParseQuery<ParseInstallation> qIntallations = ParseInstallation.getQuery();
                Log.d("test", user.getString("username"));
                qIntallations.whereEqualTo("installationUser", user);
                queries.add(qIntallations);
            }
            push.setQuery(ParseQuery.or(queries));
            push.setMessage(msg);
            push.sendInBackground();
        }

    }

    public interface CreateEventTaskCallback {
        void onCreateEventTaskComplete(boolean saved);
    }
}
