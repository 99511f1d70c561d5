/*
 * Loads one thumbnail off the UI thread and shows it only if the image view still wants it. The
 * constructor records the view's tag as the expected URL. doInBackground takes the bitmap from
 * BitmapCache or downloads it over HTTP. onPostExecute sets it only when the tag still equals that
 * URL and a bitmap came back.
 */
package com.ixvelio.mybookmanager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ThumbnailLoader extends AsyncTask {
	private String url;
	private BookSearchAdapter adapter;
	private ProgressBar progressBar;
	private ImageView imageView;

	public ThumbnailLoader(BookSearchAdapter adapter, ImageView view, ProgressBar wait) {
		this.adapter = adapter;
		this.progressBar = wait;
		this.imageView = view;
		this.url = imageView.getTag().toString();
	}
	
	/** 画像の読み込みを行います **/
	public Bitmap loadBitmap(String... params) {
        // Tasks sharing an adapter run this block one at a time, so a second task for the same URL
        // finds the first one's cached bitmap instead of downloading again.
        synchronized (adapter) {
		Bitmap bitmap = null;
		try{

			String url = params[0];
			bitmap = BitmapCache.getBitmap(url);
			
			// キャッシュ上に存在しない場合
			if (bitmap == null) {
				// Errors, including OutOfMemoryError while decoding, are printed and leave bitmap
				// null, which showBitmap then ignores.
				HttpURLConnection con = null;
				try {
					// URLを読み込んでBitmapを作成
					con = (HttpURLConnection) new URL(url).openConnection();
			
					// InputStreamを設定
					con.setDoInput(true);
					con.connect();
					InputStream in = con.getInputStream();
		
					bitmap = BitmapFactory.decodeStream(in); // InputStreamからBitmapを作成
		
					// 画像をキャッシュ
					BitmapCache.putBitmap(params[0], bitmap);
				} catch (OutOfMemoryError e) {
					// 例外処理
					e.printStackTrace();
				} catch (Exception e) {
					// 例外処理
					e.printStackTrace();
				} finally {
					if (con != null) con.disconnect();
				}
			}
			
			Log.d("ListViewTest", "画像読み込み完了");
		}catch (Exception e){
			Log.d("ListViewTest", "画像読み込みタスクで例外発生：" + e.toString());
			bitmap = null;
		}
		return bitmap;
        }
	}

	/** 画像を表示します **/
	protected void showBitmap(Bitmap bmp) {
		// ViewHolderは再利用されるので、別の項目に再利用されていないか確認する
		if (url.equals(imageView.getTag()) && bmp != null) {
			Log.d("ListViewTest", "ビューに画像をセット");
			imageView.setImageBitmap(bmp);
			imageView.setVisibility(ImageView.VISIBLE);

			// The spinner is hidden only when a bitmap is shown; a null result or a stale tag
			// leaves the row unchanged.
			progressBar.setVisibility(View.GONE);
		}
	}

    @Override
    public Object doInBackground(Object... params) {
		return loadBitmap((String[])params);
    }
    
    @Override
    protected void onPostExecute(Object results) {
    	showBitmap((Bitmap)results);
    }
}
