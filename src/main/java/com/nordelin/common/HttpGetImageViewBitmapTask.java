/*
 * Downloads an image from the first URL passed to execute into the app cache directory,
 * downscaling it when it is far larger than the display. It then shows the image in an ImageView
 * on the UI thread and reports to the listener. A file already present under the URL's hash is
 * reused without any network access. doInBackground returns the file or null, and onPostExecute
 * decodes that file and calls onComplete(false) whenever no bitmap could be shown.
 */
package com.nordelin.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.AsyncTask;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;

import com.nordelin.ads.ErrorCode;
import com.nordelin.common.util.DeviceUtils;
import com.nordelin.common.util.Utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class HttpGetImageViewBitmapTask extends AsyncTask<String, Void, File> {

	public interface HttpGetImageViewBitmapTaskListener {
		void onComplete(boolean loaded);
	}

	private Context mContext;
	private ImageView mImageView;
	private HttpGetImageViewBitmapTaskListener listener;
	
	public HttpGetImageViewBitmapTask(Context context, ImageView view, HttpGetImageViewBitmapTaskListener listener) {
		super();
		mContext = context;
		mImageView = view;
		this.listener = listener;
	}

	@Override
	protected File doInBackground(String... param) {
		try {
			// cache file named after the url hash
			File f = new File(mContext.getCacheDir(), Utils.sha1(param[0]));
			if (!f.exists()) {

				URL url = new URL(param[0]);
				URLConnection conn = url.openConnection();
				conn.connect();

				InputStream is = new BufferedInputStream(url.openStream(), 8192);
				
				// get display size
				Point size = DeviceUtils.getDeviceDimensions(mContext);

				// ratio
				BitmapFactory.Options opt = new BitmapFactory.Options();
				opt.inJustDecodeBounds = true;
				// With inJustDecodeBounds only the dimensions are read and no bitmap is returned.
				// Because this consumes the stream, the stream is reopened below for the real
				// decode.
				Bitmap bm = BitmapFactory.decodeStream(is, null, opt);
				is.close();
				is = new BufferedInputStream(url.openStream(), 8192);
				float fw = (float)opt.outWidth / size.x;
				float fh = (float)opt.outHeight / size.y;
				Log.w(" " + fw + " " + fh);
				
				// Downscaling is applied only when both sides exceed twice the display size.
				if (fw > 2 && fh > 2) {
					BitmapFactory.Options opt2 = new BitmapFactory.Options();
					int floor = 0;
					if (fw > fh)
						floor = (int)Math.floor(fw);
					else
						floor = (int)Math.floor(fh);
					
					int sampleSize = 2;
					// Picks the largest power of two not above the larger ratio. For ratios 5.3
					// and 3.1, floor is 5, so inSampleSize becomes 2 and then 4, and the loop
					// stops at 8.
					while (sampleSize <= floor) {
						opt2.inSampleSize = sampleSize;
						sampleSize *= 2;
					}
					bm = BitmapFactory.decodeStream(is, null, opt2);
				} else {
					bm = BitmapFactory.decodeStream(is);
				}

				if (bm == null) {
					is.close();
					return null;
				}
				
				OutputStream os = new FileOutputStream(f);
				
				// JPEG URLs are re-encoded as JPEG at quality 82; every other type with an
				// extension is saved as lossless PNG.
				String ext = MimeTypeMap.getFileExtensionFromUrl(param[0]);
				if (ext != null) {
					String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
					if ("image/jpeg".equals(type)) {
						bm.compress(Bitmap.CompressFormat.JPEG,
								82, os);
					} else {
						bm.compress(Bitmap.CompressFormat.PNG, 100, os);
					}
				}
				
				os.close();
				is.close();
			}
			return f;
		} catch (Exception e) {
			Log.e(ErrorCode.NETWORK_ERROR, e);
		}
		return null;
	}

	@Override
	protected void onPostExecute(File result) {
		boolean loaded = false;
		if (result != null && mImageView != null) {
			Bitmap decode = BitmapFactory.decodeFile(result.getAbsolutePath());
			if (decode != null) {
				mImageView.setImageBitmap(decode);
				loaded = true;
			}
		}
		if (listener != null) {
			// Called in every case, with false when the download failed or the file did not
			// decode.
			listener.onComplete(loaded);
		}
	}
}
