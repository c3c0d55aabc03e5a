/*
 * Lets the user replace their profile photo with a gallery image or a camera shot. A tap on
 * change_picture opens a two-button dialog, and each button starts the matching activity for
 * result. onActivityResult decodes the image at reduced size, rotates it by its orientation and
 * crops a centred square. It then shows the square, writes it as userImage.jpg into the app cache
 * directory and uploads that file as the current Parse user's "userImage". The host activity must
 * implement MainFragmentListener, which shows and hides the wait dialog and refreshes the profile
 * image. setUserImage reads the same cache file when the view is created.
 */
package com.eldarex.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.eldarex.activities.R;
import com.eldarex.utils.CircularImageView;
import com.eldarex.utils.MyActionBar;
import com.eldarex.utils.Utils;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.FileUtils;

public class FragmentChangeProfilePhoto extends Fragment implements
		View.OnClickListener {

	/**
	 * Request codes that onActivityResult uses to tell the gallery result from the camera result.
	 */
	private static final int SELECT_PHOTO = 1;
	private CircularImageView circularImage;
	/**
	 * Single shared instance handed out by getInstance.
	 */
	private static FragmentChangeProfilePhoto mInstance;
	private static final int CAMERA_REQUEST = 2;
	/**
	 * The last cropped square bitmap, shown and then saved to the cache.
	 */
	private Bitmap squerImage;

	private MainFragmentListener listener;

	/**
	 * The cast throws ClassCastException when the host activity does not implement
	 * MainFragmentListener.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		listener = (MainFragmentListener) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_change_photo, container,
				false);
		view.setLayoutParams(MyActionBar.actionBarPadding);
		circularImage = (CircularImageView) view.findViewById(R.id.userImage);
		view.findViewById(R.id.change_picture).setOnClickListener(this);
		setUserImage();
		return view;
	}

	public static FragmentChangeProfilePhoto getInstance() {
		if (mInstance == null) {
			mInstance = new FragmentChangeProfilePhoto();
		}
		return mInstance;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.change_picture:
			startDialog();
			break;
		default:
			break;
		}
	}

	public void setUserImage() {
		// Cache path: dataDir plus "/cache/" on API 17 and later, otherwise built from the package
		// name. The same formula is repeated in saveImageInCache and both result branches, so they
		// all name one file.
		String path = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? getActivity()
				.getApplicationInfo().dataDir + "/cache/" : "/data/data/"
				+ getActivity().getPackageName() + "/cache/";
		File cacheDirectory = new File(path);
		File savedImage = new File(cacheDirectory, "userImage.jpg");
		// Shows the photo last written by saveImageInCache.
		circularImage.setImageDrawable(Drawable.createFromPath(savedImage.toString()));
	}

	private void startDialog() {
		AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(
				getActivity());

		myAlertDialog.setTitle("Upload Pictures Option");
		myAlertDialog.setMessage("How do you want to set your picture?");

		myAlertDialog.setPositiveButton("Gallery",
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface arg0, int arg1) {

						Intent pictureActionIntent = new Intent(
								Intent.ACTION_GET_CONTENT, null);
						pictureActionIntent.setType("image/*");
						pictureActionIntent.putExtra("return-data", true);
						startActivityForResult(pictureActionIntent,
								SELECT_PHOTO);

					}
				});

		myAlertDialog.setNegativeButton("Camera",
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {

						Intent pictureActionIntent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);

						// The camera writes the full image to the file from Utils.getTempFile. The
						// CAMERA_REQUEST branch builds the same Uri again and reads that file,
						// instead of using the returned intent.
						pictureActionIntent.putExtra(
								MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(Utils
										.getTempFile(getActivity())));
						startActivityForResult(pictureActionIntent,
								CAMERA_REQUEST);

					}
				});

		myAlertDialog.show();
	}

	/**
	 * Looks up the MediaStore external images row whose _ID is the part of the document id after
	 * its first slash, and returns that row's DATA column. Returns an empty string when no row
	 * matches. The document id must contain a slash.
	 */
	@SuppressLint("NewApi")
	public String getPath(Uri uri) {

		String id = DocumentsContract.getDocumentId(uri).split("/")[1];
		String[] column = { MediaStore.MediaColumns.DATA };
		String sel = MediaStore.MediaColumns._ID + "=?";
		Cursor cursor = getActivity().getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, column, sel,
				new String[] { id }, null);
		String filePath = "";
		int columnIndex = cursor.getColumnIndex(column[0]);
		if (cursor.moveToFirst()) {
			filePath = cursor.getString(columnIndex);
		}
		cursor.close();
		return filePath;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent imageReturnedIntent) {
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
		// Stays null unless decoding succeeds, which the null check below relies on.
		Bitmap picture = null;
		switch (requestCode) {
		case SELECT_PHOTO:
			if (resultCode == Activity.RESULT_OK) {
				listener.showPleaseWaitDialog("updating picture...");
				Uri selectedImage = imageReturnedIntent.getData();
				InputStream imageStream = null;
				int rotate = 0;
				try {
					imageStream = getActivity().getContentResolver()
							.openInputStream(selectedImage);
					picture = decodeUri(selectedImage);
					// The MediaStore orientation is already in degrees, so it is passed straight
					// to postRotate below, unlike the EXIF code in the camera branch.
					rotate = getOrientation(getActivity(), selectedImage);
				} catch (IOException e) {
					e.printStackTrace();
				}
				// A picture that could not be read or decoded leaves the photo as it was.
				if (picture == null) {
					listener.hidePleaseWaitDialog();
					break;
				}
				Matrix matrix = new Matrix();
				matrix.postRotate(rotate);

				// Crops the centred square of side min(width, height), and createBitmap applies
				// the rotation to that square. Example: 1200x800 gives x = (1200 - 800) / 2 = 200
				// and an 800x800 square; 600x900 gives y = 150 and a 600x600 square.
				if (picture.getWidth() > picture.getHeight()) {

					int x = (picture.getWidth() - picture
							.getHeight()) / 2;
					squerImage = Bitmap.createBitmap(picture, x, 0,
							picture.getHeight(),
							picture.getHeight(), matrix, true);
				} else {

					int y = (picture.getHeight() - picture
							.getWidth()) / 2;
					squerImage = Bitmap.createBitmap(picture, 0, y,
							picture.getWidth(),
							picture.getWidth(), matrix, true);
				}
				circularImage.setImageBitmap(squerImage);
				// The square is written to the cache first and then read back from that file, so
				// the upload holds the quality-100 JPEG. If the write failed, the read throws
				// IOException and the catch closes the wait dialog.
				saveImageInCache(squerImage);
				listener.refreshUserProfileImage();
				String path = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? getActivity()
						.getApplicationInfo().dataDir + "/cache/"
						: "/data/data/" + getActivity().getPackageName()
								+ "/cache/";
				File cacheDirectory = new File(path);
				File savedImage = new File(cacheDirectory, "userImage.jpg");

				final ParseUser user = ParseUser.getCurrentUser();
				try {
					user.put(
							"userImage",
							new ParseFile("userImage.jpg", FileUtils
									.readFileToByteArray(savedImage)));
					// The wait dialog is closed when the save finishes, whether or not it failed.
					user.saveInBackground(new SaveCallback() {
						@Override
						public void done(ParseException arg0) {
							listener.hidePleaseWaitDialog();
						}
					});
				} catch (IOException e1) {
					e1.printStackTrace();
					listener.hidePleaseWaitDialog();
				}

			}

			break;
		case CAMERA_REQUEST:
			if (resultCode == Activity.RESULT_OK) {
				listener.showPleaseWaitDialog("updating picture...");
				// Same temp file the camera was told to write in startDialog.
				Uri selectedImage = Uri.fromFile(Utils.getTempFile(getActivity()));
				InputStream imageStream = null;
				int rotate = 0;
				try {
					imageStream = getActivity().getContentResolver()
							.openInputStream(selectedImage);
					picture = decodeUri(selectedImage);
					String path = selectedImage.getPath();
					// Returns a raw EXIF orientation code, not degrees; it is mapped to an angle
					// below.
					rotate = getOrientationForCapturedImage(getActivity(), path);
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (picture == null) {
					listener.hidePleaseWaitDialog();
					break;
				}

				Matrix matrix = new Matrix();
				// Only the three rotation codes turn into angles. Any other code, including 0 for
				// a missing tag, leaves the matrix unrotated.
				if (rotate == ExifInterface.ORIENTATION_ROTATE_90) {
					matrix.postRotate(90);
				} else if (rotate == ExifInterface.ORIENTATION_ROTATE_180) {
					matrix.postRotate(180);
				} else if (rotate == ExifInterface.ORIENTATION_ROTATE_270) {
					matrix.postRotate(270);
				}

				if (picture.getWidth() > picture.getHeight()) {

					int x = (picture.getWidth() - picture
							.getHeight()) / 2;
					squerImage = Bitmap.createBitmap(picture, x, 0,
							picture.getHeight(),
							picture.getHeight(), matrix, true);
				} else {

					int y = (picture.getHeight() - picture
							.getWidth()) / 2;
					squerImage = Bitmap.createBitmap(picture, 0, y,
							picture.getWidth(),
							picture.getWidth(), matrix, true);
				}
				circularImage.setImageBitmap(squerImage);

				saveImageInCache(squerImage);
				listener.refreshUserProfileImage();
				
				String path = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? getActivity()
						.getApplicationInfo().dataDir + "/cache/"
						: "/data/data/" + getActivity().getPackageName()
								+ "/cache/";

				File cacheDirectory = new File(path);

				File savedImage = new File(cacheDirectory, "userImage.jpg");
				final ParseUser user = ParseUser.getCurrentUser();
				try {

					user.put(
							"userImage",
							new ParseFile("userImage.jpg", FileUtils
									.readFileToByteArray(savedImage)));
					user.saveInBackground(new SaveCallback() {

						@Override
						public void done(ParseException arg0) {
							listener.hidePleaseWaitDialog();
						}
					});

				} catch (IOException e) {
					e.printStackTrace();
					listener.hidePleaseWaitDialog();
				}
			}
			break;
		}

	}

	/**
	 * Decodes in two passes, and opens a fresh stream for each. The first pass reads only the
	 * bounds, and the second decodes with the chosen sample size.
	 */
	private Bitmap decodeUri(Uri selectedImage) throws FileNotFoundException {

		// Decode image size
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(getActivity().getContentResolver()
				.openInputStream(selectedImage), null, o);

		// The new size we want to scale to
		final int REQUIRED_SIZE = 400;
		// Find the correct scale value. It should be the power of 2.
		int width_tmp = o.outWidth, height_tmp = o.outHeight;
		// Halves both sides while both halves would stay at least 400, so the scale stays a power
		// of two. Example: 3264x2448 halves to 1632x1224 (scale 2), then to 816x612 (scale 4), and
		// stops because 612/2 is below 400. The image is then decoded at about 816x612.
		int scale = 1;
		while (width_tmp / 2 >= REQUIRED_SIZE
				&& height_tmp / 2 >= REQUIRED_SIZE) {
			width_tmp /= 2;
			height_tmp /= 2;
			scale *= 2;
		}

		// Decode with inSampleSize
		BitmapFactory.Options o2 = new BitmapFactory.Options();
		o2.inSampleSize = scale;
		return BitmapFactory
				.decodeStream(getActivity().getContentResolver()
						.openInputStream(selectedImage), null, o2);
	}

	/**
	 * Reads the MediaStore ORIENTATION column, which is in degrees.
	 */
	public static int getOrientation(Context context, Uri photoUri) {
		Cursor cursor = context.getContentResolver().query(photoUri,
				new String[] { MediaStore.Images.ImageColumns.ORIENTATION },
				null, null, null);

		// Returns 0 (no rotation) when the query does not yield exactly one row.
		if (cursor.getCount() != 1) {
			cursor.close();
			return 0;
		}

		cursor.moveToFirst();
		int orientation = cursor.getInt(0);
		cursor.close();
		return orientation;
	}

	/**
	 * Returns the raw EXIF orientation code from the file's header.
	 */
	public static int getOrientationForCapturedImage(Context context,
			String filename) {
		ExifInterface exif = null;
		try {
			exif = new ExifInterface(filename);
		} catch (IOException e) {
			e.printStackTrace();
		}

		// An orientation tag that is absent gives 0, which matches none of the rotation codes.
		// An unreadable file gives 0 as well.
		return exif == null ? 0 : exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
	}

	private void saveImageInCache(Bitmap userImage) {
		String path = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? getActivity()
				.getApplicationInfo().dataDir + "/cache/" : "/data/data/"
				+ getActivity().getPackageName() + "/cache/";
		File cacheDirectory = new File(path);
		File savedImage = new File(cacheDirectory, "userImage.jpg");
		// Overwrites userImage.jpg with a quality-100 JPEG. Failures are only printed, so the file
		// can be missing or stale afterwards.
		try (FileOutputStream outStream = new FileOutputStream(savedImage)) {
			userImage.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
			outStream.flush();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
