/*
 * Drives the profile-picture change through Robolectric. pick taps change_picture, answers the
 * dialog (positive for the gallery, negative for the camera), skips started intents that name a
 * component, lets a Source lambda answer the picker or camera request and feeds the result back as
 * RESULT_OK. choose then waits for the saved userImage file name to change and decodes the
 * uploaded bytes. Gallery and Documents serve the file in the shared static Gallery.picture, which
 * a test must set before the picture is read. writePicture makes that file red with a green
 * centred square, so a centre-cropped upload is green at its corner and as wide as the picture's
 * shorter side.
 */
package com.eldarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.eldarex.activities.ActivityMain;
import com.eldarex.activities.R;
import com.parse.ParseFile;
import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

public class ProfilePhotoTest extends AppTest {

    /** The gallery's picture: the MediaStore row (orientation 0) and its bytes. */
    public static class Gallery extends ContentProvider {
        /**
         * Shared by both providers because Documents inherits openFile; a file not yet written
         * makes openFile fail.
         */
        static File picture;
        @Override public boolean onCreate() { return true; }
        /**
         * addRow needs as many values as there are columns, so this answers a one-column
         * projection with orientation 0, whatever the uri.
         */
        @Override public Cursor query(Uri uri, String[] columns, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(columns);
            c.addRow(new Object[] {0});
            return c;
        }
        /**
         * Opening a file that does not exist throws FileNotFoundException, which gives the
         * unreadable-picture case below.
         */
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            return ParcelFileDescriptor.open(picture, ParcelFileDescriptor.MODE_READ_ONLY);
        }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** A JPEG of the given size: red, with a green centre square (what a centre crop keeps). */
    private static void writePicture(File file, int w, int h) throws Exception {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        int side = Math.min(w, h);
        for (int x = (w - side) / 2; x < (w + side) / 2; x++) {
            for (int y = (h - side) / 2; y < (h + side) / 2; y++) {
                b.setPixel(x, y, Color.GREEN);
            }
        }
        // The camera's output path may sit in a folder that does not exist yet.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG is lossy even at quality 100, so assertGreenSquare checks colour ranges rather
            // than exact pixels.
            b.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
    }

    /** A document provider's picture: no MediaStore orientation row. */
    public static class Documents extends Gallery {
        /**
         * An empty cursor gives the app no orientation value at all.
         */
        @Override public Cursor query(Uri uri, String[] columns, String s, String[] a, String o) {
            return new MatrixCursor(columns);
        }
    }

    /** Picks "Gallery" or "Camera" in the photo dialog, lets `source` answer the request, waits for the upload. */
    private static Bitmap choose(ActivityMain activity, int button, Source source) throws Exception {
        // Recorded before picking, so a second upload in the same test waits for its own new name
        // rather than matching the previous one.
        String before = userImageName();
        pick(activity, button, source);
        waitFor("the upload", () -> userImageName() != null && !userImageName().equals(before));
        // Read from the server, not the cached current user, so the bytes are what was uploaded.
        byte[] uploaded = ParseUser.getQuery().get(ParseUser.getCurrentUser().getObjectId()).getParseFile("userImage").getData();
        return BitmapFactory.decodeByteArray(uploaded, 0, uploaded.length);
    }

    private static void pick(ActivityMain activity, int button, Source source) throws Exception {
        activity.findViewById(R.id.change_picture).performClick();
        idle(300);
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle(300);
        ShadowActivity.IntentForResult request;
        // Only a request with no component is the implicit gallery or camera intent; started
        // activities that name one are passed over.
        do { // past the intro video the launch started
            request = shadowOf(activity).getNextStartedActivityForResult();
        } while (request.intent.getComponent() != null);
        Intent result = source.answer(request.intent);
        // receiveResult routes the answer to the activity's onActivityResult for that same request
        // intent.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, result);
    }

    /**
     * Unlike the java.util.function types, answer may throw, so lambdas can write files directly.
     */
    private interface Source {
        Intent answer(Intent request) throws Exception;
    }

    private static String userImageName() throws Exception {
        ParseFile f = ParseUser.getQuery().get(ParseUser.getCurrentUser().getObjectId()).getParseFile("userImage");
        // Null means the user has no picture saved yet.
        return f == null ? null : f.getName();
    }

    /** A centre-cropped square: its corner is from the picture's green centre, not its red sides. */
    private static void assertGreenSquare(Bitmap b, int side) {
        // Size and colour go into one compared string, so a failure shows both; a non-green corner
        // is printed as its hex pixel value.
        int corner = b.getPixel(1, 1);
        assertEquals(side + "x" + side + " green", b.getWidth() + "x" + b.getHeight()
                + (Color.green(corner) > 200 && Color.red(corner) < 60 ? " green" : " " + Integer.toHexString(corner)));
    }

    @Test
    public void galleryAndCameraPicturesAreCroppedCachedUploadedAndShown() throws Exception {
        ActivityMain activity = launch();
        logIn(activity);
        activity.findViewById(R.id.changeProfile_layout).performClick();
        idle(300);
        assertEquals("Change Profile Picture", title(activity));
        // The app caches the cropped picture at this path, which the assertions decode.
        File cached = new File(activity.getApplicationInfo().dataDir + "/cache/userImage.jpg");
        ImageView actionBarImage = (ImageView) activity.findViewById(R.id.action_bar_userImage);

        // gallery: a landscape picture handed back as content://media/...
        Gallery.picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), "gallery.jpg");
        // An 800x600 landscape picture, which a centre crop should turn into a 600 square.
        writePicture(Gallery.picture, 800, 600);
        // Registers the provider for the "media" authority, so the returned content uri resolves
        // to Gallery.
        Robolectric.setupContentProvider(Gallery.class, "media");
        Bitmap uploaded = choose(activity, AlertDialog.BUTTON_POSITIVE,
                request -> new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        // The same 600 square must appear in the upload, in the cache file and in the action bar.
        assertGreenSquare(uploaded, 600);
        assertGreenSquare(BitmapFactory.decodeFile(cached.getPath()), 600);
        assertEquals(600, ((BitmapDrawable) actionBarImage.getDrawable()).getBitmap().getWidth());

        // camera: a portrait photo written where the app asked (EXTRA_OUTPUT)
        Bitmap taken = choose(activity, AlertDialog.BUTTON_NEGATIVE, request -> {
            // The source writes a 300x500 portrait photo to the path the app put in EXTRA_OUTPUT
            // and returns an empty intent, so the app has to read from its own path; the crop is
            // then a 300 square.
            writePicture(new File(((Uri) request.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 300, 500);
            return new Intent();
        });
        assertGreenSquare(taken, 300);
        assertEquals(300, ((BitmapDrawable) actionBarImage.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void anUnreadablePictureLeavesThePhotoAndOneWithoutOrientationIsNotTurned() throws Exception {
        ActivityMain activity = launch();
        logIn(activity);
        activity.findViewById(R.id.changeProfile_layout).performClick();
        idle(300);
        // gone.jpg is not written yet, so reading the document fails.
        Gallery.picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), "gone.jpg");
        Robolectric.setupContentProvider(Documents.class, "docs");
        Source doc = request -> new Intent().setData(Uri.parse("content://docs/document/7"));
        // pick rather than choose, since no upload is expected and choose would wait for one.
        pick(activity, AlertDialog.BUTTON_POSITIVE, doc);
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the wait is over
        pick(activity, AlertDialog.BUTTON_NEGATIVE, request -> { // the camera saved nothing
            new File(((Uri) request.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).delete();
            return new Intent();
        });
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Change Profile Picture", title(activity));

        // The same document uri now has a file and no orientation row, and it still yields the 600
        // green square.
        writePicture(Gallery.picture, 800, 600);
        assertGreenSquare(choose(activity, AlertDialog.BUTTON_POSITIVE, doc), 600);
    }
}
