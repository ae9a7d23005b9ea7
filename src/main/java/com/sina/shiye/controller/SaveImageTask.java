/*
 * Saves a bitmap to a fixed directory on external storage under a short hashed name, then reports
 * a status code, and the file on success, to the task listener; `run(HttpClient)` does all the
 * work and ignores its client argument.
 */
package com.sina.shiye.controller;

import android.graphics.Bitmap;
import android.os.Environment;

import com.sina.shiye.util.MD5;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.client.HttpClient;

/**
 * Writes the bitmap under PIC_SAVE on external storage and reports through the listener: 400 when
 * there is no image or no name, 202 when the file already exists, 200 with the file, 403 when writing fails.
 */
public class SaveImageTask extends ATask {
	public static final String PIC_SAVE = "/sina/shiye/save/";
	private static final String PNG = ".png";
	/**
	 * Resolved once when the class loads; because `PIC_SAVE` ends with a slash, a file name can be
	 * appended directly.
	 */
	private static final String PATH = Environment.getExternalStorageDirectory() + PIC_SAVE;

	private Bitmap mImage;
	private String mName;

	public SaveImageTask(Bitmap bitmap, String name) {
		mImage = bitmap;
		mName = name;
	}

	@Override
	public void run() {
		// not used
	}

	@Override
	public void run(HttpClient client) {
			
		if (mImage == null || mName == null) {
			getListener().OnTaskFinished(400, this, null);
			return;
		}

		if (mName != null) {
			// Any name containing ".png" in any case keeps PNG, so "Photo.PNG" becomes ten hex
			// digest characters plus ".png"; every other name gets ".jpg". The rename comes first
			// so the format check below sees the new extension.
			if (mName.toLowerCase().contains(PNG)) {
				mName = MD5.hexdigest(mName).substring(0, 10) + PNG;
			} else {
				mName = MD5.hexdigest(mName).substring(0, 10) + ".jpg";
			}
		}
		String fullName = PATH + mName;
		File dir = new File(PATH);
		if (!dir.exists()) {
			// If the directory cannot be created, opening the stream below throws
			// `FileNotFoundException`, which is reported as 403.
			dir.mkdirs();
		}
		File file = new File(fullName);
		// Equal names hash to the same file, so a second save of the same name stops here and does
		// not overwrite.
		if (file.exists()) {
			getListener().OnTaskFinished(202, this, null);
			return;
		}
		OutputStream out = null;
		try {
			out = new FileOutputStream(fullName);
			if (mName.toLowerCase().contains(PNG)) {
				// PNG is lossless, so the quality value 75 only affects the JPEG branch.
				mImage.compress(Bitmap.CompressFormat.PNG, 75, out);
			} else {
				mImage.compress(Bitmap.CompressFormat.JPEG, 75, out);
			}
			out.flush();
			out.close();
			getListener().OnTaskFinished(200, this, file);
		} catch (FileNotFoundException e) {
			getListener().OnTaskFinished(403, this, null);
		} catch (IOException e) {
			getListener().OnTaskFinished(403, this, null);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					// already reported or closed
				}
			}
		}
	}
}
