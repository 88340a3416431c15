/*
 * Reads a text document from the URL in param[0] on a background thread and decodes it as UTF-8.
 * On the UI thread the text goes through MainActivity.db.decode1 into MainActivity.configData.
 * MainActivity.isAnalyzingError records whether the read failed, and after a failure the task
 * returns the still-empty finalStr.
 */
package com.misario.speedtestexpert;

import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class BGTaskGeneral extends AsyncTask<String, Integer, String> {
	
	public long total = 0;
	public boolean isFinished = false;
	public long startTime = 0;
	public long endTime = 0;
	public String what = "";
	public String myURL = "";
	private String finalStr = "";
	
	protected void onPreExecute() {
	}
	protected String doInBackground(String... param) {
		// param[0] is the URL to read
		// param[1] is returned when the task is cancelled
		InputStream input = null;
		try {
			Environment.getExternalStorageDirectory().toString();
			myURL = param[0];
			Log.d("bgtask_oye","OYE1");
			URL url = new URL("" + param[0]);
			Log.d("bgtask_oye","OYE2");
			URLConnection conexion = url.openConnection();
			conexion.connect();
			Log.d("bgtask_oye","OYE3");
			input = new BufferedInputStream(url.openStream(), 8192);
			byte data[] = new byte[1024];

			int countBytes;
			
			// Bytes are gathered and decoded once at the end, so a multi-byte UTF-8 character
			// split across two 1024-byte reads still decodes correctly.
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			
			while ((countBytes = input.read(data)) != -1) {
				// A cancelled AsyncTask runs onCancelled instead of onPostExecute, so a cancelled
				// read leaves configData untouched.
				if (isCancelled()) {
					input.close();
					return param[1];
				}
				total += countBytes;
				outputStream.write(data, 0, countBytes);
			}
			outputStream.flush();
			
			finalStr =  new String(outputStream.toByteArray(), "UTF-8");
			MainActivity.isAnalyzingError = false;
		} catch (Exception e) {
			MainActivity.isAnalyzingError = true;
			try {input.close();}catch(Exception r){}
			return finalStr;
		}
		try {input.close();}catch(Exception r){}
		return finalStr;
	}

	protected void onProgressUpdate(Integer... progress) {
	}
	protected void onPostExecute(String c_str) {
		MainActivity.configData = MainActivity.db.decode1(c_str);
	}
}
