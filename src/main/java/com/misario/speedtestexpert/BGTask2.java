/*
 * Uploads on a background thread by opening a plain TCP socket to MainActivity.mainDomain on port
 * 80, writing the bytes already held in MyView.upBytes, and closing the socket. Every exception is
 * swallowed, so doInBackground returns normally and onPostExecute sets isFinished whether or not
 * the bytes were sent. param[1] passes through unchanged as the result.
 */
package com.misario.speedtestexpert;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;

public class BGTask2 extends AsyncTask<String, Integer, String> {

	public HttpURLConnection connection = null;
	public long total = 0;
	public URL url;
	public HttpURLConnection conn;
	public DataOutputStream wr;

	public boolean isFinished = false;
	public Socket socket = null;
	public String what = "";
	public String myURL = "";
	public BufferedReader reader = null;
	public OutputStream os = null;
	public BufferedWriter writer = null;

	DataInputStream input;
	DataOutputStream output;

	@Override
	protected void onPreExecute() {
		this.isFinished = false;
	}

	/**
	 * Builds a complete HTTP/1.1 POST request, headers then a form body of the shape
	 * data=<jsonStr>, as one byte array in the platform default charset.
	 */
	private byte[] postData(String host,String jsonStr) {
		int read_len = jsonStr.length();

		String newRequest      = "";

		newRequest+= "POST /speedplus/stup.php HTTP/1.1\r\n" ;
		newRequest+= "Host: " + host +"\r\n";
		newRequest+= "Connection: Close\r\n" ;
		newRequest+= "Content-Length: " + read_len +"\r\n";
		newRequest+= "Accept: */*\r\n" ;
		newRequest+= "User-Agent: Speedtestexpert/1.0\r\n";
		newRequest+= "Content-Type: application/x-www-form-urlencoded; charset=UTF-8\r\n";
		newRequest+= "\r\n" ;
		newRequest+= "data="+jsonStr;

		return newRequest.getBytes();

	}

	@Override
	protected String doInBackground(String... param) {
		// param[1] is returned as the result
		// param[2] is an optional label stored in "what"
		try {
			if (param.length>=3) {
				this.what = param[2];
			}

			// write the prepared upload bytes straight to the server socket
			socket = new Socket(MainActivity.mainDomain, 80);
			input = new DataInputStream (socket.getInputStream ());
			output = new DataOutputStream (socket.getOutputStream ());
			output.write(MyView.upBytes);
		} catch (Exception e) {
		} finally {
			try {socket.close();}catch(Exception r){}
		}
		return param[1];
	}

	protected void onProgressUpdate(Integer... progress) {
		// this is ran on the GUI thread
		return;
	}

	protected void onPostExecute(String c_str) {
		this.isFinished = true;
	}
}
