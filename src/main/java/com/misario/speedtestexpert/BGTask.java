package com.misario.speedtestexpert;

import android.os.AsyncTask;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Downloads the URL in param[0] and counts bytes into total. When done, it marks the
 * MyView.dwFinishCount slot indexed by param[1].
 */
public class BGTask extends AsyncTask<String, Integer, String> {

	public long total = 0;
	public boolean isFinished = false;
	public long startTime = 0;
	public long endTime = 0;
	public String what = "";
	public String myURL = "";
	
	protected void onPreExecute() {
		this.isFinished = false;
		startTime = System.currentTimeMillis();
	}
	protected String doInBackground(String... param) {
		// param[0] is the download URL
		// param[1] is returned and used as index into MyView.dwFinishCount
		// param[2] is an optional label stored in "what"
		InputStream input = null;
		try {
			if (param.length>=3) {
				this.what = param[2];
			}
			
			Environment.getExternalStorageDirectory().toString();
			myURL = param[0];
			URL url = new URL("" + param[0]);
			URLConnection conexion = url.openConnection();
			conexion.connect();
			input = new BufferedInputStream(url.openStream(), 8192);
			byte data[] = new byte[1024];

			int countBytes;
			while ((countBytes = input.read(data)) != -1) {
				// allow canceling with back button
				if (isCancelled()) {
					input.close();
					// A cancelled AsyncTask gets onCancelled, not onPostExecute, so its
					// dwFinishCount slot is never set.
					return param[1];
				}
				total += countBytes;
			}

			input.close();
		} catch (Exception e) {
			// do nothing when error
			try {input.close();}catch(Exception r){}
		}
		// Errors also land here, so the slot is marked finished and total keeps the bytes read
		// before the failure.
		return param[1];
	}

	protected void onProgressUpdate(Integer... progress) {
		// this is ran on the GUI thread
		return;
	}
	protected void onPostExecute(String c_str) {
		// endTime holds elapsed milliseconds since onPreExecute, not a clock time.
		endTime = System.currentTimeMillis()-startTime;
		this.isFinished = true;
		// c_str must parse as an int within the array bounds, or this throws on the UI thread.
		MyView.dwFinishCount[Integer.parseInt(c_str)] = 1;
	}
}
