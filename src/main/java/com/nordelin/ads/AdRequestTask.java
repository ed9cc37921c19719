/*
 * Runs one HTTP GET for an ad request off the main thread and hands the outcome to a listener.
 * doInBackground fetches the first URL and classifies the status code. It stores the body and a
 * case-insensitive header map, or an error code, in fields. onPostExecute then reads those fields
 * on the UI thread and calls either the listener's success method or its error method. A cancelled
 * task reports through onCancelled instead.
 */
package com.nordelin.ads;

import android.os.AsyncTask;

import com.nordelin.common.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class AdRequestTask extends AsyncTask<URL, Integer, Boolean> {
	private AdRequestTaskListener listener;
	private String responseBody;
	private Map<String, List<String>> responseHeader;
	/**
	 * Written in doInBackground and read in onPostExecute; it stays null when the status code is
	 * accepted.
	 */
	private ErrorCode errCode;
	public AdRequestTask(AdRequestTaskListener listener) {
		this.listener = listener;
	}

	@Override
	protected Boolean doInBackground(URL... params) {
		boolean ret = false;

		InputStream in = null;
		try {
			// Only the first URL is used, and any further arguments are ignored.
			HttpURLConnection conn = (HttpURLConnection) params[0].openConnection();
			conn.setUseCaches(false);
			conn.setRequestMethod("GET");
			// The connect and read timeouts are 5 seconds each; when one expires, a
			// SocketTimeoutException is thrown and reported as HTTP_REQUEST_TIMEOUT.
			conn.setConnectTimeout(5 * 1000);
			conn.setReadTimeout(5 * 1000);
			
			conn.connect();
			int requestRet = conn.getResponseCode();
			// An unaccepted status stops the request here with the mapped code; for example, a 204
			// stores NO_ADSTOCK and returns false, so the listener receives
			// onPostError(NO_ADSTOCK).
			if((errCode = getErrorCode(requestRet)) != null) {
				Log.e("Failed response code:"+requestRet);
				return false;
			}
			
			in = conn.getInputStream();
			
			BufferedReader streamReader = new BufferedReader(new InputStreamReader(in));
			StringBuilder responseStrBuilder = new StringBuilder();
	        String inputStr;
	        // readLine drops line terminators, so a multi-line body is joined into one string with
	        // no separators.
	        while ((inputStr = streamReader.readLine()) != null) {
	            responseStrBuilder.append(inputStr);
	        }
	        responseBody = responseStrBuilder.toString();
			// Header names are case-insensitive (the X-AdVideo-* lookups must match whatever case the server sent).
			responseHeader = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
			for (Map.Entry<String, List<String>> field : conn.getHeaderFields().entrySet()) {
				// HttpURLConnection lists the status line under a null key, and a TreeMap ordered
				// by CASE_INSENSITIVE_ORDER throws on a null key, so that entry is skipped.
				if (field.getKey() != null) responseHeader.put(field.getKey(), field.getValue());
			}

			ret = true;
		} catch(SocketTimeoutException ex) {
			Log.e(ErrorCode.HTTP_REQUEST_TIMEOUT, ex);
			errCode = ErrorCode.HTTP_REQUEST_TIMEOUT;
		} catch(InterruptedIOException ex) {
			// an interrupted request after cancellation is not reported as an error
			if (!isCancelled()) {
				Log.e(ErrorCode.NETWORK_ERROR, ex);
				errCode = ErrorCode.NETWORK_ERROR;
			}
		} catch(Exception ex) {
			Log.e(ErrorCode.NETWORK_ERROR, ex);
			errCode = ErrorCode.NETWORK_ERROR;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException ex) {
					Log.e(ErrorCode.UNSPECIFIED, ex);
				}
			}
		}

		return ret;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if(listener != null) {
			if(result) {
				if(responseHeader != null && responseBody != null)
					listener.onPostExecute(responseHeader, responseBody);
				else
					listener.onPostError(ErrorCode.SERVER_ERROR);
			} else {
				// errCode holds whatever the background step stored; AsyncTask calls onCancelled
				// rather than this method for a cancelled task.
				listener.onPostError(errCode);
			}
		}
	}
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
		if (listener != null) {
			listener.onCancelled();
		}
	}
	
	private ErrorCode getErrorCode(int requestCode) {
		// Codes 200 and 304 are accepted; 403 maps to PUBID_NOT_FOUND, 204 to NO_ADSTOCK, and any
		// other code, such as 500, to SERVER_ERROR.
		if(requestCode != 200 && requestCode != 304) {
			if(requestCode == 403)
				return ErrorCode.PUBID_NOT_FOUND;
			else if(requestCode == 204)
				return ErrorCode.NO_ADSTOCK;
			else
				return ErrorCode.SERVER_ERROR;
		}
		return null;
	}

	public interface AdRequestTaskListener {
		public void onPostExecute(Map<String, List<String>> header, String body);
		public void onPostError(ErrorCode errCode);
		public void onCancelled();
	}
}
