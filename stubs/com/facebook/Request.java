// Stand-in for the Facebook SDK v3 Request (the Graph API is not reached): the "me" request answers
// from the session of the local account, on the main thread.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

public class Request {

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    private final Session session;
    private final GraphUserCallback callback;

    private Request(Session session, GraphUserCallback callback) {
        this.session = session;
        this.callback = callback;
    }

    public static Request newMeRequest(Session session, GraphUserCallback callback) {
        return new Request(session, callback);
    }

    /**
     * Answers on the main thread: the session's user, or no user and an error when there is no
     * session.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                if (session == null) {
                    callback.onCompleted(null, new Response(new FacebookRequestError(
                            FacebookRequestError.Category.OTHER, "no open session")));
                } else {
                    callback.onCompleted(new GraphUser(session.getUserId(), session.getName(),
                            session.getEmail()), new Response(null));
                }
            }
        });
    }
}
