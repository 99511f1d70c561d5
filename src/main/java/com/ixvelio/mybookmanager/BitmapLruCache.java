/*
 * Sets the LRU cache's entry sizes in kilobytes, so the capacity passed to the constructor must
 * also be in kilobytes.
 */
package com.ixvelio.mybookmanager;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

class BitmapLruCache extends LruCache<String, Bitmap> {

    BitmapLruCache(int maxSize) {
		super(maxSize);
	}

	@Override
    protected int sizeOf(String key, Bitmap value) {
        return measureBitmap(key, value);
    }

	// ビットマップ容量取得処理
    protected  int measureBitmap(String name, Bitmap value) {
        int bitmapSize = value.getRowBytes() * value.getHeight();	// 単位はバイト
        // Integer division truncates: 400 row bytes × 300 rows is 120000 bytes, which counts as
        // 117 KB, and a bitmap under 1024 bytes counts as 0.
        return bitmapSize / 1024;	// キロバイト単位に変換
    }
}
