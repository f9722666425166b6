/*
 * Decodes the resource at once and loops it by uptime, scaled to fit the padded area and centred;
 * setGifImageType, which in the library governs what shows during decoding, never affects drawing
 * here.
 */
package com.ant.liao;

import java.io.IOException;
import java.io.InputStream;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the GifView library (com.ant.liao): a View that plays the GIF resource given to
 * setGifImage with android.graphics.Movie, scaled to the view. When the GIF cannot be decoded
 * the view stays empty. The image type is only kept.
 */
public class GifView extends View {

	public enum GifImageType {
		WAIT_FINISH, SYNC_DECODER, COVER
	}

	private Movie movie;
	private long movieStart;
	private GifImageType imageType = GifImageType.SYNC_DECODER;

	public GifView(Context context) {
		super(context);
	}

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GifView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setGifImage(int resId) {
		movie = null;
		movieStart = 0;
		InputStream is = getResources().openRawResource(resId);
		try {
			Movie decoded = Movie.decodeStream(is);
			if (decoded != null && decoded.width() > 0 && decoded.height() > 0) {
				movie = decoded;
			}
		} catch (RuntimeException | UnsatisfiedLinkError e) {
			// Not decodable here: the view stays empty.
		} finally {
			try {
				is.close();
			} catch (IOException e) {
			}
		}
		requestLayout();
		invalidate();
	}

	public void setGifImageType(GifImageType type) {
		imageType = type;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = movie != null ? movie.width() + getPaddingLeft() + getPaddingRight() : 0;
		int h = movie != null ? movie.height() + getPaddingTop() + getPaddingBottom() : 0;
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (movie == null) {
			return;
		}
		long now = SystemClock.uptimeMillis();
		if (movieStart == 0) {
			movieStart = now;
		}
		int duration = movie.duration() > 0 ? movie.duration() : 1000;
		movie.setTime((int) ((now - movieStart) % duration));

		int availW = getWidth() - getPaddingLeft() - getPaddingRight();
		int availH = getHeight() - getPaddingTop() - getPaddingBottom();
		float scale = Math.min((float) availW / movie.width(), (float) availH / movie.height());
		if (scale <= 0) {
			return;
		}
		canvas.save();
		canvas.translate(getPaddingLeft() + (availW - movie.width() * scale) / 2,
				getPaddingTop() + (availH - movie.height() * scale) / 2);
		canvas.scale(scale, scale);
		movie.draw(canvas, 0, 0);
		canvas.restore();
		if (isShown()) {
			invalidate();
		}
	}
}
