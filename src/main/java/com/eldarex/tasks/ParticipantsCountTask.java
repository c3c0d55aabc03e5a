/*
 * Holds a worker thread while a stream's participant count is being tracked. doInBackground spins
 * while run is true; start and stop flip that flag from another thread. checkCount posts a fetch
 * five seconds out on the current thread's Handler, reads the value keyed by streamId from the
 * JSON response and passes it to the listener. It then reschedules itself while run is true, and
 * wait keeps at most one fetch pending.
 */
package com.eldarex.tasks;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class ParticipantsCountTask extends AsyncTask<Void, Void, Void> {

    private String streamId;
    private OnParticipantsCountReceivedListener listener;
    private HttpClient client;
    private HttpGet httpGet;
    private String url;
    private HttpResponse httpResponse;
    private HttpEntity httpEntity;
    private JSONObject responseJson;
    /**
     * run is volatile, so the loop sees a change that start or stop makes on another thread.
     */
    private volatile boolean run = false;
    private boolean wait = false;

    public ParticipantsCountTask(String pStreamId, OnParticipantsCountReceivedListener pListener){
        streamId = pStreamId;
        listener = pListener;
        client = new DefaultHttpClient();
        url = "http://203.0.113.10:1935/hippoConnectionCounter?streamId=" + streamId;
        // The request is built once and reused for every poll.
        httpGet = new HttpGet(url);
    }

    @Override
    protected Void doInBackground(Void... params) {
        // A reused worker thread keeps the looper an earlier task prepared.
        if (Looper.myLooper() == null) Looper.prepare();
        // If start was not called before execute, run is false and the task ends at once.
        while (run) {
        }
        return null;
    }

    public void start() {
        run = true;
    }

    public void stop(){
        run = false;
    }

    // Polls the participants counter every 5 seconds while running
    private void checkCount(){
        if(!wait) {
            // new Handler() binds to the calling thread's looper, so checkCount needs a thread
            // that has one; the delayed runnable and its rescheduling run on that same thread.
            Handler handlerTimer = new Handler();
            handlerTimer.postDelayed(new Runnable() {

                @Override
                public void run() {
                    try {
                        httpResponse = client.execute(httpGet);
                        httpEntity = httpResponse.getEntity();
                        String response = EntityUtils.toString(httpEntity);
                        responseJson = new JSONObject(response);
                        // The response must contain a key equal to streamId; a missing key throws
                        // JSONException, which is logged, and the listener is skipped for that
                        // poll.
                        String count = responseJson.getString(streamId);

                        listener.onParticipantsCountReceived(count);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // wait is cleared before the check, so rescheduling depends only on run.
                    wait = false;
                    if(run && !wait){
                        checkCount();
                    }
                }
            }, 5000);
            // Set after posting and cleared by the runnable five seconds later, so a second call
            // in between posts nothing.
            wait = true;
        }
    }

    public interface OnParticipantsCountReceivedListener {
        public void onParticipantsCountReceived(String pCount);
    }
}
