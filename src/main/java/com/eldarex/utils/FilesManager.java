/*
 * Builds a fixed PNG file path in the external storage root for captured images.
 */
package com.eldarex.utils;

import android.os.Environment;

import java.io.File;

public class FilesManager {

	public static File getFileForTakingImage(){
		return new File(Environment.getExternalStorageDirectory(),"dona user image" + ".png");
	}
}
