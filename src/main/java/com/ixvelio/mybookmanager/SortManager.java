/*
 * Loads and saves the per-column sort settings and builds the SQL ORDER BY from them. loadSettings
 * creates the fixed items from initItems and applies each saved rank and direction from the
 * sort.dat preferences. Rank clashes are resolved through a TreeMap, which yields sortedItems in
 * rank order; the working list is then dropped. saveOrder writes a list's positions back as ranks,
 * and buildOrderBy joins sortedItems into the clause. A save therefore reaches buildOrderBy only
 * after a reload.
 */
package com.ixvelio.mybookmanager;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * 並び順に関する設定クラス
 */
public class SortManager {

    /**
     * Scratch list used only while loading; it is null afterwards.
     */
    private ArrayList sortItems;
    private ArrayList sortedItems;

    Context context;
    private final String PREFS_NAME = "sort.dat";
	/*
	 * 項目ごとの順位と降順フラグはsort.datに保存され、
	 * 書籍一覧のORDER BYに使われる
	 */
    private final String KEY_PREFIX_ORDER = "SKEY_1_";
    /**
     * Example keys: "SKEY_1_150" holds the author rank, and "SKEY_2_150" holds its direction.
     */
    private final String KEY_PREFIX_DESC = "SKEY_2_";

    /**
     * コンストラクタ: 並び替え設定を読み込む
     * @param context 呼び出し元
     */
    public SortManager(Context context){
        this.context = context;
        this.loadSettings();
    }

    /**
     * 並び替え対象を追加する
     * @param itemId 項目ID（保存キーに使う）
     * @param colName ORDER BYに使うカラム式
     * @param stringId 表示名ID
     * @param defOrder デフォルトの並び順位
     * @param defDesc デフォルトの並び方向（0:ASC, 1:DESC）
     */
    private void addItem(int itemId, String colName, int stringId, int defOrder, int defDesc){
        String displayName = this.context.getResources().getString(stringId);
        sortItems.add(new SortItem(itemId, colName, displayName, defOrder, defDesc));
    }

    /**
     * 並び設定を読み込む
     */
    private void loadSettings(){
        sortItems = new ArrayList();
        sortedItems = new ArrayList();
        this.initItems();

        SharedPreferences prefs = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        Map<Integer, SortItem> itemsByRank = new TreeMap();
        for( Object obj : sortItems ){
            SortItem rowItem = (SortItem)obj;
            Integer index; Integer itemId = rowItem.getId();
            // -1 marks an unsaved rank, because saveOrder writes ranks starting from 1.
            index = prefs.getInt(this.KEY_PREFIX_ORDER + itemId, -1);
            if( index < 0 ){ //未保存の場合はデフォルト順位
                index = rowItem.getDefaultOrder();
            }
            //順位の重複を避ける
            while( itemsByRank.containsKey(index) ){
                index = index + 1;
            }
            rowItem.setOrder(index);
            // An unsaved direction is read as 0, ascending.
            rowItem.setDesc(prefs.getInt(this.KEY_PREFIX_DESC + itemId, 0));
            itemsByRank.put(index, rowItem);
        }

        sortedItems.clear();
        // TreeMap iterates in ascending key order, so sortedItems runs from the lowest rank up.
        Iterator iterator = itemsByRank.entrySet().iterator();
        while( iterator.hasNext() ){
            Map.Entry entry = (Map.Entry)iterator.next();
            sortedItems.add(entry.getValue());
        }

        sortItems.clear();
        sortItems = null;
    }

    /**
     * 利用可能なソートアイテムを追加する
     */
    private void initItems(){
        //項目ID・カラム・表示名・デフォルト順位・デフォルト並び方向を指定して追加
        this.addItem(100, "title", R.string.book_title, 1, 0);
        this.addItem(110, "subtitle", R.string.book_subtitle, 2, 0);
        this.addItem(140, "isbn", R.string.book_isbn, 5, 0);
        this.addItem(150, "author", R.string.book_author, 6, 0);
        this.addItem(170, "publisher", R.string.book_publisher, 8, 0);
        this.addItem(190, "category", R.string.book_category, 10, 0);
        // Column expressions go into ORDER BY as written. Here the dashes are stripped from
        // published_date before it is compared.
        this.addItem(210, "replace(published_date, '-','')", R.string.book_published_date, 12, 0);
        this.addItem(220, "currency_code+price", R.string.book_price, 13, 0);
        this.addItem(230, "page_count", R.string.book_page_count, 15, 0);
        this.addItem(240, "language", R.string.book_language, 17, 0);
        this.addItem(250, "inmode", R.string.book_inmode, 19, 0);
        this.addItem(260, "c_dtm", R.string.book_create_date, 21, 0);
        this.addItem(270, "bdate", R.string.book_bdate, 23, 0);
        this.addItem(280, "edate", R.string.book_rdate, 25, 0);
    }

    /**
     * 並び順設定を保存
     * @param list 並び替え項目リスト
     * @return 1:成功、-1:失敗
     */
    public Integer saveOrder(ArrayList list){

        Integer result = -1;
        try {
            SharedPreferences prefs =
                    context.getSharedPreferences(this.PREFS_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor ed = prefs.edit();

            //リスト上の位置を順位として保存
            int order = 1;
            // Ranks follow list position starting from 1. Saving [author, title] stores author as
            // 1 and title as 2, whatever their earlier ranks were.
            for( Object obj : list ){
                SortItem data = (SortItem)obj;
                int itemId = data.getId();
                ed.putInt(this.KEY_PREFIX_ORDER + itemId, order);
                order++;

                ed.putInt(this.KEY_PREFIX_DESC + itemId, data.getDesc());

            }
            // The return value of commit is not checked, so -1 results only from an exception.
            ed.commit();
            result = 1;
        } catch( Exception e ){

        }
        return result;
    }

    /**
     * 順位順に並べた項目リストを返す
     * @return 並び替え項目リスト
     */
    public ArrayList getSortedItems(){
        return sortedItems;
    }

    /**
     * 必要に応じて設定を読み込む
     */
    public void ensureLoaded(){
        // loadSettings always ends with sortItems set to null, so every call here reloads from the
        // preferences and picks up the latest saveOrder.
        if(sortItems == null){
            loadSettings();
        }
    }

    /**
     * ORDER BYに使う文字列を作成する
     * @return String for SQLite query
     */
    public String buildOrderBy(){
        StringBuilder sb = new StringBuilder();

        // Example: title ascending followed by author descending yields "title,author DESC", and
        // an empty list yields an empty string.
        for( Object obj : sortedItems ){
            SortItem item = (SortItem)obj;
            if( sb.length() > 0 ){
                sb.append(",");
            }
            sb.append(item.getColumnName());
            if( item.getDesc() == 1 ){
                sb.append(" DESC");
            }
        }
        return sb.toString();
    }
}
