/*
 * Fetches the text at one URL on a loader worker thread and delivers it as the load result.
 * fetchBody GETs the URL and decodes the body as UTF-8. On any exception it logs the message and
 * returns null. The client's connections are shut down either way.
 */
package com.ixvelio.mybookmanager;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.util.Log;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * 非同期でHttpで取得した文字列を返すローダー<br/>
 * 設定のロード時に使う
 */
public class HttpStringLoader extends AsyncTaskLoader {

    // 取得先URL
    private String url = null;


    /**
     * The requestUrl argument is used as the complete URL to GET.
     */
    public HttpStringLoader(Context context, String requestUrl){
        super(context);

        url = requestUrl;

    }

    /**
     * 指定URLにアクセスして文字列として返す。
     *
     * @return String テキストデータ
     */
    public String fetchBody() {

        HttpClient httpClient = new DefaultHttpClient();
        try {

            // レスポンスを文字列に変換する
            ResponseHandler<String> handler = new ResponseHandler<String>() {

                @Override
                public String handleResponse(HttpResponse response) throws IOException {
                    // UTF-8で文字列化して返す
                    HttpEntity entity = response.getEntity();
                    // The status code is not inspected, so whatever body a response carries is
                    // returned as text.
                    return EntityUtils.toString(entity, HTTP.UTF_8);
                }
            };

            return httpClient.execute(new HttpGet(url), handler);
        }

        catch (Exception e) {
            Log.e(this.getClass().getSimpleName(), String.valueOf(e.getMessage()));
        }

        finally {
            // 接続は確実にシャットダウンする
            httpClient.getConnectionManager().shutdown();
        }
        // 例外発生時はnullを返す
        return null;
    }


    @Override
    public Object loadInBackground() {
        // Callers receive a String, or null when the request failed.
        return this.fetchBody();
    }

}
