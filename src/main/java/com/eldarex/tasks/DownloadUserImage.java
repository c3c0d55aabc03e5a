package com.eldarex.tasks;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;

import com.eldarex.utils.MyActionBar;
import com.parse.ParseFile;
import com.parse.ParseUser;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.io.FileUtils;

/**
 * Downloads the Facebook profile picture, caches it, refreshes the action bar and uploads it to
 * the user.
 */
@SuppressLint("NewApi")
public class DownloadUserImage extends AsyncTask<String, Void, Void>
{
	private MyActionBar mActionBar;
	private Activity activity;
	private ParseUser currentUser;

	public DownloadUserImage(Activity activity, ParseUser currentUser, MyActionBar mActionBar)
	{
		this.activity = activity;
		this.currentUser = currentUser;
		this.mActionBar = mActionBar;
	}

	@Override
	protected Void doInBackground(String... id)
	{
		Bitmap bitmap = null;
		URL aURL;
		InputStream is = null;
		try
		{
			// id[0] must be the Facebook user id; a missing argument throws.
			aURL = new URL("https://graph.facebook.com/" + id[0] + "/picture?type=large&return_ssl_resources=1");
			HttpURLConnection connection = (HttpURLConnection) aURL.openConnection();
			connection.setInstanceFollowRedirects(true);
			connection.connect();
			is = new BufferedInputStream(connection.getInputStream());
			// Mark this inputStream to be reseted when needed
			is.mark(is.available());
			// Reset the inputStream to zero 0 to read it again from start
			is.reset();
			// Decode the image from inputStream to Bitmap
			bitmap = BitmapFactory.decodeStream(is);
			// Data that is no image fails like the download, and nothing is saved.
			if (bitmap == null) throw new IOException("The picture could not be decoded");
			saveImageInCache(bitmap);
			// The action bar's views belong to the UI thread.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mActionBar.setUserImage();
				}
			});
            File imageUserFile = getUserImage();
            // Reads back the file just written, so saving must have succeeded first.
            currentUser.put("userImage", new ParseFile(imageUserFile.getName(),FileUtils.readFileToByteArray(imageUserFile)));
            currentUser.saveInBackground();
			// An IOException skips disconnect and close.
			connection.disconnect();
			is.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Same path as saveImageInCache; the two must stay equal.
	 */
	public File getUserImage()
	{
		String path;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
		{
			path = activity.getApplicationInfo().dataDir + "/cache/";
		}
		else
		{
			path = "/data/data/" + activity.getPackageName() + "/cache/";
		}
		File cachePath = new File(path);
		File savedImage = new File(cachePath, "userImage.jpg");
		return savedImage;
	}

	private void saveImageInCache(Bitmap userImage)
	{
		// Create a path where we will place our image in the user's
		// private storage
		String path;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
		{
			path = activity.getApplicationInfo().dataDir + "/cache/";
		}
		else
		{
			path = "/data/data/" + activity.getPackageName() + "/cache/";
		}
		File cachePath = new File(path);
		File savedImage = new File(cachePath, "userImage.jpg");
		try (FileOutputStream outStream = new FileOutputStream(savedImage))
		{
			// compress your bitmap.
			userImage.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
			outStream.flush();
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
}
