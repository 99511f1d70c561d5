/*
 * Runs a book search on a loader worker thread. It GETs the given URL, decodes the body as UTF-8,
 * optionally wraps it in a prefix and suffix, and hands it to BookJsonParser; the resulting list,
 * or null, becomes the load result. Any failure is logged and also gives null. The client's
 * connections are shut down on every path.
 */
package com.ixvelio.mybookmanager;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * 非同期で本を検索するローダー
 */
public class BookSearchLoader extends AsyncTaskLoader {

    // 検索URL
    private String searchUrl = null;
    /**
     * This default is always replaced by the constructor argument.
     */
    private Boolean fetchImages = BookJsonParser.TRUE; //画像取得フラグ

    private String source;
    private String prefix;
    private String suffix;

    /**
     * The url argument is the full request URL. The prefix and suffix are wrapped around
     * the response before it is parsed.
     */
    public BookSearchLoader(Context context, String url, Boolean getImages, String src, String pref, String suff){
        super(context);

        // 検索条件を受け取る
        searchUrl = url;
        fetchImages = getImages;

        source = src;
        prefix = pref;
        suffix = suff;

    }

    /**
     * ネットワーク経由で本を検索し、解析結果を取得する。
     *
     * @return 解析結果（失敗時はnull）
     */
    public ArrayList fetchBooks() {

        HttpClient httpClient = new DefaultHttpClient();
        try {

            // レスポンスを文字列に変換する
            ResponseHandler<String> handler = new ResponseHandler<String>() {

                @Override
                public String handleResponse(HttpResponse response) throws IOException {
                    // UTF-8で文字列化して返す
                    HttpEntity entity = response.getEntity();
                    String result = EntityUtils.toString(entity, HTTP.UTF_8);
                    // The raw body is passed to Util.d before any wrapping is applied.
                    Util.d(result);
                    return result;
                }
            };

            String result = httpClient.execute(new HttpGet(searchUrl), handler);

            // prefix and suffix must not be null, because a null one throws here and the load
            // yields null. An empty one leaves that side of the body unchanged.
            if( prefix.equals("") == false ){
                result = new StringBuilder(prefix).append(result).toString();
            }
            if( suffix.equals("") == false ) {
                result = new StringBuilder(result).append(suffix).toString();
            }

            // JSONの解析機能クラスに結果文字列を渡して配列に変換する
            return new BookJsonParser(result, this.fetchImages, this.source).getResults();
            }

        catch (Exception e) {
            // Any network or parse error ends up here. A missing message is logged as "null".
            Log.e(this.getClass().getSimpleName(), String.valueOf(e.getMessage()));
        }

        finally {
            // 接続は確実にシャットダウンする
            httpClient.getConnectionManager().shutdown();
        }
        // 例外発生時はnullを返す
        return null;
    }


    /**
     * ネットワーク経由で本を検索する。
     * Loader#forceLoadが呼ばれたときにバックグランドで処理される。
     */
    @Override
    public Object loadInBackground() {
        return this.fetchBooks();
    }

}
