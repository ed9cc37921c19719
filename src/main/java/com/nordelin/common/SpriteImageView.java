/*
 * Animates a horizontal sprite strip: the sheet is cut into frameCount equal-width frames. A
 * background SpriteThread steps the source rectangle through them, requests a redraw after each
 * frame and sleeps interval milliseconds. onDraw copies the current frame from the sheet with the
 * configured alpha. setSpriteSheetConfig must come before setImageBitmap, which computes the frame
 * size from frameCount.
 */
package com.nordelin.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class SpriteImageView extends View {

	Bitmap spriteSheet = null;
	int frameWidth;
	int frameHeight;
	Rect src = new Rect();
	Rect dst = new Rect();
	SpriteThread spriteThread;
	int frameCount;
	int interval;
	/**
	 * Paint alpha, from 0 (transparent) to 255 (opaque).
	 */
	int alpha;

	int x;
	int y;
	/**
	 * Shared between the UI thread and SpriteThread; clearing it ends the loop.
	 */
	boolean go;

	public SpriteImageView(Context context) {
		super(context);
	}

	public SpriteImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSpriteSheetConfig(int frameCount, int interval, int alpha) {
		this.frameCount = frameCount;
		this.interval = interval;
		this.alpha = alpha;
	}

	public void setImageBitmap(Bitmap bitmap) {
		this.spriteSheet = bitmap;
		this.init();
		postInvalidate();
	}

	private void init() {
		// A zero frameCount here throws ArithmeticException. For a 600-pixel-wide sheet with 4
		// frames, frameWidth is 150.
		this.frameWidth = spriteSheet.getWidth() / frameCount;
		this.frameHeight = spriteSheet.getHeight();
				
		// init src rectangle
		this.src.left = 0;
		this.src.right = frameWidth;
		this.src.top = 0;
		this.src.bottom = frameHeight;

		// init target rectangle
		this.dst.left = 0;
		this.dst.right = frameWidth;
		this.dst.top = 0;
		this.dst.bottom = frameHeight;
	}

	public void hide() {
		stopAnimation();
		this.setVisibility(View.INVISIBLE);
	}

	public void show() {
		this.setVisibility(View.VISIBLE);
		startAnimation();
	}

	public void startAnimation() {
		if (!go) {
			go = true;
			spriteThread = new SpriteThread();
			spriteThread.start();
		}
	}

	/**
	 * The thread checks go only after a full pass over all frames, so it can keep drawing for up
	 * to frameCount × interval milliseconds after this call.
	 */
	public void stopAnimation() {
		go = false;
		spriteThread = null;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (spriteSheet != null) {
			Paint paint = new Paint();
			paint.setAlpha(this.alpha);
			canvas.drawBitmap(spriteSheet, src, dst, paint);
		}
	}

	public class SpriteThread extends Thread {
		int screenWidth;
		int screenHeight;

		public SpriteThread() {
		}

		@Override
		public void run() {
			// measure view width and height
			screenWidth = getWidth();
			screenHeight = getHeight();

			// main loop
			while (go) {

				for (int i = 0; i < frameCount; i++) {
					// next frame
					src.left = i * frameWidth;
					src.right = src.left + frameWidth;

					// target
					dst.left = x;
					dst.top = 0;
					dst.right = dst.left + frameWidth;
					dst.bottom = frameHeight;

					// request a redraw
					postInvalidate();

					// wait
					try {
						Thread.sleep(interval);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
