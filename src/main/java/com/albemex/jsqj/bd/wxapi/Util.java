/*
 * Holds one static helper that decodes an image stream and scales it into a thumbnail bitmap of a
 * given size.
 */
package com.albemex.jsqj.bd.wxapi;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.InputStream;

public class Util {

	/**
	 * Decodes the image from the stream and scales it to width by height: with crop, it fills
	 * them and the overflow is cut off around the centre; without, it keeps its proportions and
	 * fits inside them. The path only names the image in the log. Returns null when the stream
	 * holds no image.
	 */
	public static Bitmap extractThumbNail(InputStream is, String path, int width, int height, boolean crop) {
		Bitmap bitmap = BitmapFactory.decodeStream(is);
		if (bitmap == null) {
			Log.e("Util", "extractThumbNail: no image in " + path);
			return null;
		}
		float scaleX = (float) width / bitmap.getWidth();
		float scaleY = (float) height / bitmap.getHeight();
		// The larger factor makes both sides at least the target size, and the smaller keeps both
		// within it. For example, 48x48 into 30x20 gives factors 0.625 and 0.417, so crop scales
		// to 30x30 and no crop scales to 20x20.
		float scale = crop ? Math.max(scaleX, scaleY) : Math.min(scaleX, scaleY);
		// Kept at one pixel or more, since a scaled bitmap needs positive sizes.
		int scaledWidth = Math.max(1, Math.round(bitmap.getWidth() * scale));
		int scaledHeight = Math.max(1, Math.round(bitmap.getHeight() * scale));
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
		if (!crop) {
			return scaled;
		}
		// The offsets are half the overflow on each axis: in the 30x30 case the cut starts at (0,
		// 5) and keeps 30x20.
		return Bitmap.createBitmap(scaled, (scaledWidth - width) / 2, (scaledHeight - height) / 2, width, height);
	}
}
