/*
 * Downloads a URL into the app data directory under a given file name on a background thread, then
 * reports the local path to its listener on the UI thread. doInBackground takes the URL and the
 * name, rejects names that resolve outside the directory, reuses an existing file and otherwise
 * streams the body to disk. localPath is set there and read in onPostExecute, which always calls
 * success, with an empty path on rejection or error.
 */
package com.jalvolix.ar;

import android.content.Context;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Class that downloads a file from the server into the application data directory
 */
class DownLoadFilesTask extends AsyncTask<String, String, Long> {

	private Context context;
	private PowerManager.WakeLock mWakeLock;
	private DownLoadFileTaskListener listener;
	private String localPath;

	public DownLoadFilesTask(Context context, DownLoadFileTaskListener listener) {
		this.context = context;
		this.listener = listener;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Long doInBackground(String... sUrl) {
		InputStream input = null;
		OutputStream output = null;

		String applicationDir = context.getApplicationInfo().dataDir;
		File pictureFile = new File(applicationDir, sUrl[1]);

		// A name such as "../x" resolves outside the data directory and is rejected before
		// anything is written.
		if(!isInsideDirectory(new File(applicationDir), pictureFile)) {
			localPath = "";
			return Long.valueOf(-1);
		}

		localPath = pictureFile.getAbsolutePath();

		// A file already present is reused with no network call.
		if(pictureFile.exists()) {
			return pictureFile.length();
		}

		long fileLength = -1;
		try {

			URL url = new URL(sUrl[0]);
			URLConnection connection = url.openConnection();
			connection.connect();
			fileLength = connection.getContentLength();

			// download the file
			input = new BufferedInputStream(url.openStream(), 8192);
			output = new FileOutputStream(pictureFile);

			byte data[] = new byte[1024];
			int count;
			while ((count = input.read(data)) != -1) {
				output.write(data, 0, count);
			}
			output.flush();
			output.close();
			input.close();

		} catch (Exception e) {
			Log.e("Error: ", e.toString());
			// A failed or cut download leaves no file to be reused, and no path for the listener.
			pictureFile.delete();
			localPath = "";
		} finally {
			try {
				if (output != null)
					output.close();
				if (input != null)
					input.close();
			} catch (IOException ignored) {
			}
		}

		return Long.valueOf(fileLength);
	}

	private static boolean isInsideDirectory(File baseDir, File file) {
		try {
			String basePath = baseDir.getCanonicalPath();
			String filePath = file.getCanonicalPath();
			// Canonical paths resolve ".." and symbolic links. The trailing separator stops
			// "/data/app" from matching "/data/app2/x".
			return filePath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	protected void onPostExecute(Long result) {

		super.onPostExecute(result);
		if(listener != null) {
			listener.success(localPath);
		}
	}

}
