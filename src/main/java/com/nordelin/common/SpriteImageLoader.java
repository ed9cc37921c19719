/*
 * Downloads an image in the background, scales it to three quarters of its width and height, and
 * gives it to a SpriteImageView on the UI thread.
 */
package com.nordelin.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;

import java.io.InputStream;
import java.net.URL;

public class SpriteImageLoader extends AsyncTask<String, Void, Bitmap> {

	private SpriteImageView _iv;

	public SpriteImageLoader(SpriteImageView iv) {
		_iv = iv;
	}

	@Override
	protected Bitmap doInBackground(String... url) {
		try {
			URL myFileUrl = new URL(url[0]);
			InputStream in = myFileUrl.openStream();

			Bitmap myBitmap = BitmapFactory.decodeStream(in);
			// Each side is rounded separately: a 401 by 200 image becomes 301 by 150.
			Bitmap b = Bitmap.createScaledBitmap(myBitmap,
					Math.round(myBitmap.getWidth() * .75f),
					Math.round(myBitmap.getHeight() * .75f), true);

			// setup image
			BitmapDrawable drawable = new BitmapDrawable(b);
			drawable.setAntiAlias(true);
			drawable.setFilterBitmap(true);
			drawable.setBounds(0, 0, drawable.getBitmap().getWidth(), drawable
					.getBitmap().getHeight());
			return drawable.getBitmap();
		} catch (Exception e) {
			// Any failure, including a null decode, returns null, which is not passed to the
			// view.
			return null;
		}
	}

	@Override
	protected void onPostExecute(Bitmap b) {
		if (b != null) {
			// The view splits the bitmap by its configured frameCount, so setSpriteSheetConfig
			// must be called on it first.
			_iv.setImageBitmap(b);
		}
	}

}
