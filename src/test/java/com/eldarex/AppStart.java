/*
 * Launches the app through AppTest and runs the main looper until the feed's wrapped adapter is a
 * FeedAdapter. It then prints the action bar title, the event count and one line per feed event,
 * and finally draws the whole window into a bitmap that is written out as a PNG. Each printed line
 * starts with "screen| ".
 */
package com.eldarex;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.eldarex.activities.ActivityMain;
import com.eldarex.activities.R;
import com.eldarex.adapters.FeedAdapter;
import com.eldarex.data_holders.Event;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/** The README's start: Android (Robolectric) launches ActivityMain; prints what the screen shows. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        ActivityMain activity = AppTest.launch();
        final ListView feed = (ListView) activity.findViewById(R.id.feed_listView);
        // ListView.getAdapter returns a HeaderViewListAdapter wrapping the real adapter when the
        // list has header or footer views, so the check unwraps it first.
        AppTest.waitFor("the feed", () -> ((HeaderViewListAdapter) feed.getAdapter()).getWrappedAdapter() instanceof FeedAdapter);
        FeedAdapter adapter = (FeedAdapter) ((HeaderViewListAdapter) feed.getAdapter()).getWrappedAdapter();
        System.out.println("screen| Action bar: " + AppTest.title(activity));
        System.out.println("screen| Feed: " + adapter.getCount() + " events");
        for (int i = 0; i < adapter.getCount(); i++) {
            Event e = adapter.getItem(i);
            // Null fields print as "null" in the string concatenation instead of throwing.
            System.out.println("screen|   " + e.eventName + " | " + e.eventDate + " | " + e.eventLocationName + " | " + e.amutaName
                    + " | " + e.eventAmountPerParticipant + " " + e.eventCurrencySymbol);
        }
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; a width or height of zero would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality value of 100 is ignored. The target directory must
            // already exist, or FileOutputStream throws; try-with-resources closes the stream
            // either way.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen| Screen saved to target/screen.png");
    }
}
