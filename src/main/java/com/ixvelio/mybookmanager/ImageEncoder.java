/*
 * Converts cover bitmaps to PNG byte arrays for storage, and shrinks a bitmap so that its longer
 * side fits a size limit.
 */
package com.ixvelio.mybookmanager;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * 表紙画像の変換（DB保存用のPNGバイト列、表示サイズへの縮小）
 */
public class ImageEncoder {

	/**
	 * 画像をPNGのバイト列に変換
	 */
	public byte[] encodeBitmap(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument of 100 has no effect on the bytes produced.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	public byte[] encode(Bitmap bitmap) {
		return encodeBitmap(bitmap);
	}

	/**
	 * 長辺がmaxSize以下になるように縮小（小さい画像はそのまま）
	 */
	public Bitmap resizeBitmap(Bitmap bitmap, int maxSize) {
		int longSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (longSide <= maxSize) {
			return bitmap;
		}
		// Example: an 800x600 image with maxSize 400 gives a scale of 0.5 and a 400x300 copy.
		// Math.max(1, ...) stops a very thin side, such as in 4000x1, from rounding to 0 pixels.
		float scale = (float) maxSize / longSide;
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
				Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
	}
}
