/*
 * Performs one uncached HTTP GET on the first URL passed to execute, with 5-second connect and
 * read timeouts, and hands the response body to the listener on the UI thread. The background
 * result is only a SUCCESS or FAILED marker; the listener receives the body stored in responseBody
 * instead.
 */
package com.nordelin.common;

import android.os.AsyncTask;

import com.nordelin.ads.ErrorCode;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpGetTask extends AsyncTask<URL, Integer, String> {
	private String responseBody;
	
	public final static String SUCCESS = "success";
	public final static String FAILED = "failed";
	
	public interface HttpGetTaskListener {
		void onPostExecute(String response);
		void onCancelled();
	}

	private HttpGetTaskListener listener;
	
	public HttpGetTask(HttpGetTaskListener listener) {
		this.listener = listener;
	}
	
	@Override
	protected String doInBackground(URL... urls) {
		InputStream in = null;
		try {
			HttpURLConnection con = (HttpURLConnection) urls[0].openConnection();
			con.setUseCaches(false);
			con.setRequestMethod("GET");
			con.setConnectTimeout(5000);
			con.setReadTimeout(5000);
			con.connect();

			in = con.getInputStream();
			BufferedReader br = new BufferedReader(new InputStreamReader(in));
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = br.readLine()) != null) {
				// readLine drops line terminators, so the body's lines are joined with no
				// separators.
				sb.append(line);
			}
			responseBody = sb.toString();
			con.getHeaderFields();
			
			return SUCCESS;
		} catch (Exception e) {
			Log.e(ErrorCode.NETWORK_ERROR, e);
			return FAILED;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					Log.e(ErrorCode.UNSPECIFIED, e);
				}
			}
		}
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (listener != null)
			listener.onPostExecute(responseBody);
	}
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
		if (listener != null)
			listener.onCancelled();
	}
}
