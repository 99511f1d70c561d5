/*
 * Turns a volume-search JSON response into an ArrayList of maps. Element 0 holds only "count",
 * taken from the response's totalItems, and each later element holds one item's fields. A fixed
 * table from buildFieldMap pairs each output key with a dotted path. extractValue walks that path,
 * handing array lookups to findInArray and plain or joined values to extractJoined. All of this
 * runs in the constructor, including the optional synchronous cover downloads, so it must run off
 * the UI thread. Any parse failure leaves getResults returning null.
 */
package com.ixvelio.mybookmanager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 書籍検索結果のJSONを解析し、1件ずつのマップを持つArrayListにする。
 *
 */
public class BookJsonParser {
    // フラグ定数
    public static final Boolean TRUE = true;
    public static final Boolean FALSE = false;

    // 解析結果を保持するArrayList
    private ArrayList results;
    /**
     * Holds the map being filled. It is replaced for the count record and again for every item,
     * and each finished map is added to results.
     */
    private LinkedHashMap row;

    /**
     * コンストラクタ
     * @param json JSON文字列
     * @param fetchImages 書影画像を取得するか
     * @param source 取得元
     */
    public BookJsonParser(
            String json,
            Boolean fetchImages,
            String source
    ) {

        // The path table is rebuilt for each parser. Because it is a HashMap, its iteration order,
        // and so the key order inside each row, is not fixed.
        HashMap<String,String> map = this.buildFieldMap(); //マッピングHashMapインスタンス作成
        results = new ArrayList(); //ArrayList初期化
        // A response without an "items" array or a "totalItems" number throws inside this block,
        // so the whole result becomes null rather than an empty or count-only list.
        try {
            // 引数のJSON文字からJSONObjectを生成する
            JSONObject jsonObject = new JSONObject(json);
            // 引数のJSONObjectからitemsを取り出す
            JSONArray items = jsonObject.getJSONArray("items");
            // 件数を取り出す
            Integer count = Integer.valueOf(jsonObject.getInt("totalItems"));
            //件数をカウントレコードとして最初に配列にセットする
            row = new LinkedHashMap();
            row.put("count", count);
            results.add(row);

            // itemsから1件づつ取り出す
            Integer len = items.length();
            for(Integer i=0;i< len ; i = i+1) {
                JSONObject jsonData = items.getJSONObject(i);

                row = new LinkedHashMap();
                for(Map.Entry<String, String> e : map.entrySet() ){
                    String path = e.getValue();
                    String key = e.getKey();
                    String val = "";
                    // A path with no dot is never looked up, and its key is stored as an empty
                    // string. Every path in the table has a dot, so this only affects new entries.
                    if( path.length() == 0 || path.indexOf(".") < 0 ){
                        val = "";
                        row.put(key, val);
                        continue;
                    }
                    //指定パス上の値を抽出
                    val = extractValue(jsonData, path);

                    row.put(key, val);

                    //処理追加
                    switch(key){
                        case "img_url": //画像URL
                            if( fetchImages == TRUE && val != "" ){
                                // The download runs here, one request per item that has a
                                // thumbnail URL. A failed download stores null under "image".
                                row.put("image", downloadBitmap(val));
                            }
                            break;
                        default:
                            break;
                    }

                }

                //ISBNがない場合は「id」を代用
                if( row.get("isbn") == "" ){
                    // An item lacking an ISBN_13 identifier gets its top-level "id" string as
                    // "isbn". The path "id" has one key, so extractValue skips the walk and reads
                    // it directly off the item.
                    String val = extractValue(jsonData, "id");
                    row.put("isbn", val);
                }

                //リストに1件追加
                results.add(row);
            }
        } catch (Exception e) {
            // JSONの解析に失敗したらnullをセットする
            results = null;
        }
    }

    /**
     * ネットワーク経由でBitmapデータを取得する。
     *
     * @param url 画像URL
     * @return bitmap 書影画像（失敗時はnull）
     */
    private Bitmap downloadBitmap(String url) {
        // Returns null when the URL, the connection or the decoding fails, including on
        // OutOfMemoryError. The connection, and with it the stream, is released in every case.
        HttpURLConnection connection = null;
        Bitmap bitmap = null;
        try {
            URL imageUrl = new URL(url);
            connection = (HttpURLConnection)imageUrl.openConnection();
            connection.setDoInput(true); //入力に設定
            connection.connect(); //接続
            // decodeStream returns null for data it cannot decode, and that null is returned too.
            bitmap =
                    BitmapFactory.decodeStream(connection.getInputStream());
        } catch (OutOfMemoryError e){
            e.printStackTrace();
            bitmap = null;
        } catch (Exception e) {
            e.printStackTrace();
            bitmap = null;
        } finally {
            if (connection != null) connection.disconnect();
        }
        return bitmap;
    }


    /**
     * 配列の中から「属性名=値」に一致する最初の要素を探し、その対象属性の値を返す
     * @param array 配列
     * @param pair 「属性名=値」形式の条件
     * @param target 取り出す属性名
     * @return 値（見つからない場合は""）
     */
    private String findInArray(JSONArray array, String pair, String target){

        // result stays empty until a match is read. An element that is not an object throws and
        // ends the search with an empty string, even if a later element would have matched.
        String result = "";

        // Example: "type=ISBN_13" gives name "type" and val "ISBN_13". The first element whose
        // type is exactly ISBN_13 and that has the target attribute supplies the value.
        String[] parts = pair.split("=");
        String name = parts[0]; String val = parts[1];
        try {

            if(parts.length > 1 ) { //属性指定の場合
                for(Integer i=0;i<array.length();i=i+1) {
                    JSONObject rdata = array.getJSONObject(i) ;
                    if( rdata.has(name) ){
                        String v = rdata.getString(name);
                        if( v.equals(val) ){
                            if( rdata.has(target) ){
                                result = rdata.getString(target);
                                return result;
                            }
                        }
                    }
                }
            }
            return "";
        } catch( Exception e ){
            return result;
        }
    }

    /**
     * 指定したITEMのコラムパスから値を抽出して返す
     * @param object 1件分のJSON
     * @param path 「.」区切りのパス（「;」以降は配列からの抽出条件）
     * @return "" if not found
     */
    private
    String extractValue(JSONObject object, String path){
        // Example: "volumeInfo.industryIdentifiers;type=ISBN_13;identifier" splits into the path,
        // the condition and the attribute to return. A path with no ";" keeps one part and is read
        // as a single or joined value.
        String[] parts = path.split(";");
        if( parts.length > 1 ){ //最初の「;」より前をパスとする
            path = parts[0];
        }
        String val = "";

        try{
            String[] keys = path.split("\\."); //.を区切りとして下位要素へ移行
            int size = keys.length;
            //最終値以外について階層的にたどる
            for(int i=0;i<size - 1;i++){
                String key = keys[i];
                if( object.has(key) == false ){
                    return ""; //空文字列を返す
                } else {
                    object = object.getJSONObject(key); //階層移行
                }
            }
            String key = keys[size-1]; //最後の要素をキーとする
            if( parts.length > 1 ){
                JSONArray array = object.getJSONArray(key);
                val = this.findInArray(array, parts[1], parts[2]); //条件に合う要素から値を取り出す
            } else { //単独値の場合
                // A trailing "*" marks an array to join. For example, "authors*" gives pos 7 and
                // key "authors", so ["A","B"] becomes "A/B". Without "*", pos is -1 and a single
                // value is read.
                int pos = key.indexOf("*"); //複数項目化の際のサフィックス
                key = key.replace("*","");
                val = this.extractJoined(object, key, pos);
            }

            return val;

        } catch(Exception e){
            return val;
        }
    }

    /**
     * 複数項目をくっつけて返す
     * @param object パース済みの親要素
     * @param key キー
     * @param epos 0を超えていたら配列として"/"区切りで連結して返す
     * @return 値文字列（ない場合は""）
     */
    private
    String extractJoined(JSONObject object, String key, int epos){
        String val = "";
        if(object.has(key) == false ) return val;

        try{
            // Only a positive epos joins, so a bare "*" at position 0 is read as a single value. A
            // value of the wrong type throws, and the result falls back to an empty string.
            if( epos > 0 ) {
                if(object.has(key) ) { //キーを持っている場合
                    JSONArray array = object.getJSONArray(key);
                    if(array != null){
                        for(Integer m=0;m< array.length() ;m=m+1) {
                            if(val.length() > 0) val = val.concat( "/" );
                            val = val.concat(array.getString(m));
                        }
                    }
                }
            } else {
                if(object.has(key)) {
                    val = object.getString(key);
                }
            }
        } catch(Exception e){
            val = "";
        }
        return val;
    }


    private
    HashMap<String,String> buildFieldMap(){
        // Each map key becomes a row key. In the paths, "." means nesting, a trailing "*" joins an
        // array, and ";condition;attribute" picks a value from an array of objects.
        HashMap<String,String> map = new HashMap<String,String>();
        // マッピング情報を作成 【キー => JSONパス】
        map.put("title", "volumeInfo.title");
        map.put("subtitle", "volumeInfo.subtitle");

        map.put("isbn", "volumeInfo.industryIdentifiers;type=ISBN_13;identifier");
        map.put("author", "volumeInfo.authors*");

        map.put("publisher", "volumeInfo.publisher");
        map.put("category", "volumeInfo.categories*");

        map.put("language", "volumeInfo.language");
        map.put("published_date", "volumeInfo.publishedDate");
        map.put("currency_code", "saleInfo.listPrice.currencyCode");
        map.put("price", "saleInfo.listPrice.amount");

        map.put("page_count", "volumeInfo.pageCount");
        map.put("preview_link", "volumeInfo.previewLink");

        map.put("item_caption", "volumeInfo.description");

        // Only this key triggers the optional bitmap download in the constructor, and the bitmap
        // is stored under "image".
        map.put("img_url", "volumeInfo.imageLinks.smallThumbnail");

        return map;
    }

    /**
     * 解析結果のゲッター
     * @return 解析結果を保持するArrayList
     */
    public ArrayList getResults() {
        return results;
    }
}
