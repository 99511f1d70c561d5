/*
 * Keeps decoded bitmaps in one process-wide LRU cache keyed by string, sized at one eighth of the
 * heap limit in kilobytes. For example, a 64 MB limit gives 65536 KB and an 8192 KB cache.
 */
package com.ixvelio.mybookmanager;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

public class BitmapCache {

	private static int maxMemoryKb = (int) (Runtime.getRuntime().maxMemory() / 1024);	// アプリが使えるRAMの大きさをKB単位で取得
	private static int cacheSizeKb = maxMemoryKb / 8;	// アプリが使えるRAMの大きさ の1/8 を利用可能RAMとする
    private static LruCache<String, Bitmap> cache =
    		new BitmapLruCache(cacheSizeKb);


	    public static Bitmap getBitmap(String key) {

			Bitmap cachedBitmap;
			try{
				// Any exception thrown by the lookup is reported to callers as a miss, returning
				// null.
				cachedBitmap = cache.get(key);
			}
			catch(Exception e){
				cachedBitmap = null;
			}
	        return cachedBitmap;
	    }

	    public static void putBitmap(String key, Bitmap bitmap) {
	        // An existing entry is never replaced, and this lookup also counts as an access for
	        // LRU order.
	        if (getBitmap(key) == null) {
	            cache.put(key, bitmap);
	        }
	    }
}
