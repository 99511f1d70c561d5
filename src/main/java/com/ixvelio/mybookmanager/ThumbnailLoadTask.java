/*
 * Fetches one thumbnail bitmap on a background thread and puts it in a list row's ImageView:
 * doInBackground takes it from BitmapCache or, on a miss, downloads and decodes it over HTTP and
 * caches it, and onPostExecute shows the result and hides the progress bar.
 */
package com.ixvelio.mybookmanager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.net.HttpURLConnection;
import java.net.URL;

public class ThumbnailLoadTask extends AsyncTask<String, Void, Bitmap> {
	
    private ProgressBar progressBar;
    private ImageView imageView;
    private WebSearchAdapter lock;
    
    public ThumbnailLoadTask(WebSearchAdapter lock, ImageView imageView, ProgressBar progressBar) {
        this.lock = lock;
        this.progressBar = progressBar;
        this.imageView = imageView;
    }
	
    // 画像読み込み
    public Bitmap loadBitmap(String... params) {
    	// Tasks built with the same adapter lock on it, so their loads run one after another and a
    	// URL fetched by one is found in the cache by the next.
    	synchronized (lock){
    		Bitmap bitmap = null;
    		try {
    			String urlString = params[0];
            	bitmap = BitmapCache.getBitmap(params[0]);
    			if(bitmap == null){
    				HttpURLConnection conn = null;
                	try {
    	    			URL thumbnailUrl = new URL(urlString);
    	    			conn = (HttpURLConnection)thumbnailUrl.openConnection();
    	    			conn.setDoInput(true);
    	    			conn.connect();
    	    			bitmap = BitmapFactory.decodeStream(conn.getInputStream());
    	    			BitmapCache.putBitmap(params[0], bitmap);
    				} catch (OutOfMemoryError e) {
    					e.printStackTrace();
    				} catch (Exception e) {
    		            e.printStackTrace();
    		        } finally {
    		            if (conn != null) conn.disconnect();
    		        }
                } 
    			Log.d("ListViewTest","画像読み込み完了");
    		} catch (Exception e) {
    			Log.d("ListViewTest","画像読み込みタスクで例外発生：" + e.toString());
    			bitmap = null;
    		}
    		return bitmap;
    	}
    }
 
    /**
     * A null bitmap (no URL, or the load failed) leaves the noimage placeholder in the row.
     */
    protected void showBitmap(Bitmap bitmap) {
        if (bitmap != null) {
        	Log.d("ListViewTest","ビューに画像をセット");
            imageView.setImageBitmap(bitmap);
        }
        // The view is made visible and the spinner hidden even when bitmap is null, so the row
        // never stays in its loading state.
        imageView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

	// 非同期で画像読み込み
	@Override
	protected Bitmap doInBackground(String... params) {
		return loadBitmap(params);
	}

	// UIスレッドで画像表示
	@Override
	protected void onPostExecute(Bitmap result) {
		showBitmap(result);
	}
}
