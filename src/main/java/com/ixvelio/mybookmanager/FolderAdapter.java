/*
 * Fills the main list with the folders and books directly inside one current folder, read from
 * SQLite through dbHelper. It also keeps the host activity's folder-path bar, arrow buttons and
 * toolbar icons in step. setFolder is the central step: it reloads items, rebuilds the path bar
 * and stores the folder id in preferences. The navigation methods pair setFolder with a history
 * list read through the 1-based cursor pos_history. Selection flags on the items drive
 * multi-select, cut, paste and delete. context must be the MainActivity, since it is cast for
 * every view lookup.
 */
package com.ixvelio.mybookmanager;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class FolderAdapter extends BaseAdapter {

    // データ定義
    private int viewMode = 0;
    /** 現在のフォルダ配下のアイテムリスト */
    private ArrayList items;

    private String themeName;

    /**
     * Stays null until setTheme runs. getView styles rows only when it is set, because
     * applySelectionStyle reads it without a check.
     */
    private ThemeColors theme = null;

    private ThemeManager themeLoader;

    /**
     * Holds the items picked for moving together with the folder id given to setSingleBook or
     * setFilteredBooks; pasteHere compares that id with parentId.
     */
    public  BookCollection clipboard = null;
    public  BookDatabaseHelper dbHelper = null; // db管理クラス

    /**
     * The number of history entries up to and including the current folder, so the current folder
     * is history.get(pos_history - 1). It becomes 1 when the constructor records the root.
     */
    private int pos_history = 0;

    private ArrayList<Long> history = new ArrayList<Long>();

    /**
     * -1 is the root folder, and every folder query and path update reads this field.
     */
    long parentId = -1;

    private int pNo = -1;

    /** コンテキスト */
    Context context;

    private LayoutInflater inflater;

    // 補助クラス
    private SortManager sortManager; // ソート状態管理

    // 補助インスタンス
    private SharedPreferences sp;

    /**
     * コンストラクタ
     */
    public FolderAdapter(Context context_, BookDatabaseHelper dbHelper_, LayoutInflater inflater_) {
        //コンテキストを取得
        context = context_;
        dbHelper = dbHelper_;
        this.inflater = inflater_;
        sp = PreferenceManager.getDefaultSharedPreferences(context);
        parentId = -1;
        this.themeLoader = new ThemeManager();
        items = new ArrayList();
        clipboard = new BookCollection();
        // Records the root as the first history entry. This already swaps the arrow icons through
        // findViewById, so the activity's layout must be in place before the adapter is built.
        setHistory(parentId);
        sortManager = new SortManager(context_);
    }

    /**
     * 　現在のフォルダ内の本を読み込み、件数を返す
     */
    private long loadChildren(SQLiteDatabase db) {
        long cnt = 0;

        BookRepository bookRepository = new BookRepository(dbHelper);
        // The column index map comes from bookTable so that readBook can read book rows by name.
        LinkedHashMap<String, Integer> columnIndexes = dbHelper.bookTable.getColumnIndexes();// bookTable Index load
        sortManager.ensureLoaded();
        // parentId is a long, so it is joined into the SQL as a plain number. The order clause
        // comes from SortManager after ensureLoaded, while folders in reloadItems are always
        // sorted by name.
        String sql = dbHelper.bookTable.buildSelectSql() +
                " WHERE parent_id=" + parentId +
                " ORDER BY " + sortManager.buildOrderBy();

        // Any exception ends reading. Books already added stay in items, and their count is still
        // returned.
        try {
            Cursor c = db.rawQuery(sql, null);// result store to cursor

            // 行を読み込んでアイテムに追加
            while (c.moveToNext()) {
                // Books are appended after the folders that reloadItems has already added, so
                // folders always come first in the list.
                LibraryItem item = bookRepository.readBook(c, columnIndexes);
                items.add(item);
                cnt++;
            }
            c.close();
            return cnt;
        } catch (Exception e) {
            // 読み込みを中断する
        }
        return cnt;
    }

    /**
     * Updates rows of the given table and returns how many changed. It returns -1 when the
     * database cannot be opened or the update throws, and once opened the database is closed in
     * every case.
     */
    private long updateRows(String table, String whereClause, ContentValues values) {
        long num = -1;

        SQLiteDatabase db;
        try {
            // ＤＢオブジェクトの初期化
            db = dbHelper.getWritableDatabase(); // ライトモードで開く
        } catch (Exception e) {
            return num;
        }

        try {
            //update
            num = db.update(table, values, whereClause, null);

        } catch (Exception e) {
            num = -1;
            Log.d("BookManager", "エラー " + e.toString());

        } finally {
            db.close();
        }
        notifyDataSetChanged();
        return num;
    }

    /**
     * 　削除するフォルダ以下のフォルダ識別子（id）検索　（子フォルダ分を繰り返し検索する）
     * @param id 対象フォルダ識別子
     * @return 対象フォルダと配下の全フォルダの識別子（カンマ区切り）
     */
    private String collectDescendantIds(SQLiteDatabase db, String id){
        String allIds = id;
        String id_list = id;
        // Walks down one level per pass, finding the children of the previous level's ids.
        // Example: folder 5 with children 7 and 8, and 9 under 7, gives "7,8" and then "9", so the
        // result is "5,7,8,9". The loop stops at the first level with no children.
        do{
            // Cursorを取得する
            //削除されるフォルダ識別子（id）を基に、対象となる全フォルダ（id列）検索
            Cursor c = db.rawQuery("SELECT _id FROM " + FolderTable.folderTableName + " WHERE parent_id in (" + id_list + ")", null);
            id_list = "";
            while( c.moveToNext() ){
                if(id_list.length()!=0){
                    id_list = id_list + ",";
                }
                id_list = id_list + c.getString(0);
            }

            c.close();
            // Only a non-empty level is appended, so no stray commas appear.
            if(!id_list.equals("")){
                if(allIds.length()!=0){
                    allIds = allIds + ",";
                }
                allIds = allIds + id_list;
            }
        }while(!id_list.equals(""));

        return allIds;
    }



    /**
     * 　テキスト連結処理
     *
     * @param base
     *            ベーステキスト
     * @param append
     *            追加テキスト
     * @return 連結済みテキスト
     */
    private String appendSeparated(String base, String append) {
        // ベーステキストが空文字なら空文字を返します。
        return (base.equals("")) ? "" : (base + append);
    }

    /**
     * 　ボタンの切り替え
     * @param activity
     */
    private void setButtonsVisible(Activity activity, Boolean flg) {
        // true shows the normal button bar and hides the multi-select bar, and false does the
        // reverse.
        int normalVisibility = View.GONE;
        int multiVisibility = View.VISIBLE;
        if(flg){
            normalVisibility = View.VISIBLE;
            multiVisibility = View.GONE;
        }
        ((HorizontalScrollView)activity.findViewById(R.id.buttons_normal)).setVisibility(normalVisibility);
        ((HorizontalScrollView)activity.findViewById(R.id.buttons_multi)).setVisibility(multiVisibility);
    }

    /**
     * 　フォルダボタン生成
     */
    private void addFolderButton(LayoutInflater inflater,
            LinearLayout llStat, Resources resources,
            String label_, long id_, boolean root_) {
        LinearLayout folder = (LinearLayout) inflater
                .inflate(R.layout.inc_btn_folder, null);
        Button terminal = (Button) folder.findViewById(R.id.btn_folder);
        terminal.setText(label_);
        // The folder id is stored as a Long in the tag, and ItemClickListener reads it back to
        // open that folder.
        terminal.setTag(Long.valueOf(id_));
        if (theme != null) {
            terminal.setBackgroundResource(theme.btnFolder);
            terminal.setTextColor(resources.getColor(theme.btnFolderText));
        }
        // ルート要素だけ特殊な扱いをする
        if (root_) {
            // The root button gets a fixed width and height from dimension resources. The other
            // buttons are added with the container's default layout parameters.
            int homeFolderWidth = resources
                    .getDimensionPixelSize(R.dimen.folderbtn_home_width);
            int btnFolderHeight = resources
                    .getDimensionPixelSize(R.dimen.folderbtn_height);
            llStat.addView(folder,
                    new LinearLayout.LayoutParams(homeFolderWidth,
                            btnFolderHeight));
        } else {
            llStat.addView(folder);
        }

        // A tap opens the folder without adding a history entry.
        terminal.setOnClickListener(new ItemClickListener(this));
    }

    /**
     * Counts book rows whose parent is any id in the comma-separated list, so a folder's count
     * covers the books in all its subfolders. Folders themselves are not counted.
     */
    private int countChildren(SQLiteDatabase db, String id_list) {
        Cursor c = db.rawQuery("SELECT count(*) FROM " + dbHelper.bookTable.bookTableName + " WHERE parent_id in (" + id_list + ")", null);

        int child_cnt = 0;
        while (c.moveToNext()) {
            child_cnt += c.getInt(0);
        }

        c.close();
        return child_cnt;
    }

    /**
     * Rebuilds the path bar as the root button "/" with id -1, followed by one button per entry of
     * getPathMap in that map's iteration order.
     */
    private void updateFolderPath(long folderId_) {
        Activity activity = (Activity) context;
        Resources resources = activity.getResources();
        LayoutInflater inflater = (LayoutInflater) activity
                .getApplicationContext().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout ll_folder_path = (LinearLayout) activity
                .findViewById(R.id.buttons_folder_path);
        ll_folder_path.removeAllViews();

        addFolderButton(inflater,
                ll_folder_path, resources,"/", -1, true);
        int cnt = 0;
        Iterator<Map.Entry<String, Long>> itPathMap = dbHelper.folderTable
                .getPathMap(folderId_).entrySet().iterator();
        while (itPathMap.hasNext()) {
            Map.Entry<String, Long> fp = itPathMap
                    .next();
            String label_ = fp.getKey();
            long id_ = fp.getValue().longValue();

            // Separators go only between non-root buttons. A path A then B shows as root "/", "A",
            // "/", "B", with no extra separator after the root.
            if(cnt>0){
                TextView sep = new TextView(context);
                sep.setText("/");
                ll_folder_path.addView(sep);
            }
            addFolderButton(inflater, ll_folder_path, resources,
                    label_, id_, false);
            cnt++;
        }
        // Posted rather than run directly, so the scroll happens after the new buttons have been
        // laid out.
        ll_folder_path.post(new ScrollToEndTask(this));
    }

    /**
     * true shows the active up arrow and false shows the hidden variant. Only the button's top
     * drawable changes.
     */
    private void updateUpIcon(Boolean flg){
        // 上へのアイコン
        int upId = flg ? R.drawable.arrow_up : R.drawable.arrow_up_hide;
        Drawable folderImg = ((Activity)context).getResources().getDrawable(upId);
        Button btnUp = (Button)(((Activity)context).findViewById(R.id.btn_u_up));
        btnUp.setCompoundDrawablesWithIntrinsicBounds(null, folderImg, null, null);

    }

    /**
     * Drops every entry after the cursor, appends the new folder and moves the cursor onto it.
     * Example: history [-1, 3, 7] with pos_history 2 (at 3), then entering 9, gives [-1, 3, 9]
     * with pos_history 3, so going forward to 7 is no longer possible.
     */
    private void setHistory(long pId_){
        while(history.size()>pos_history){
            int index = history.size() - 1;
            history.remove(index);
        }
        history.add(pId_);
        moveForward();
    }

    private void updateNextIcon(Boolean flg){
        // 進むのアイコン
        int nextId = flg ? R.drawable.arrow_right : R.drawable.arrow_right_hide;
        Drawable folderImg = ((Activity)context).getResources().getDrawable(nextId);
        Button btnNext = (Button)(((Activity)context).findViewById(R.id.btn_u_next));
        btnNext.setCompoundDrawablesWithIntrinsicBounds(null, folderImg, null, null);
    }


    private void updatePrevIcon(Boolean flg){
        // 戻るのアイコン
        int prevId = flg ? R.drawable.arrow_left : R.drawable.arrow_left_hide;
        Drawable folderImg = ((Activity)context).getResources().getDrawable(prevId);
        Button btnPrev = (Button)(((Activity)context).findViewById(R.id.btn_u_prev));
        btnPrev.setCompoundDrawablesWithIntrinsicBounds(null, folderImg, null, null);
    }
    private void moveForward(){
        pos_history++;
        updateNavButtons();
    }

    private void moveBack(){
        pos_history--;
        updateNavButtons();
    }



    /**
     * 　戻る＆進む　アイコンの切り替え
     */
    private void updateNavButtons(){
        // Back is offered only when an entry comes before the current one (pos_history above 1).
        // Forward is offered only when entries remain after it.
        if(pos_history>1){
            updatePrevIcon(true);
        }else{
            updatePrevIcon(false);
        }
        if(pos_history<history.size()){
            updateNextIcon(true);
        }else{
            updateNextIcon(false);
        }
    }

    /**
     * Clears items and refills them with the subfolders of parentId, then the books through
     * loadChildren. It returns the total count, or -1 when the database cannot be opened.
     */
    private long reloadItems() {
        long cnt = 0;
        // Cursorを取得する
        LinkedHashMap<String, Integer> columnIndexes = dbHelper.folderTable.getColumnIndexes();
        items.clear();

        SQLiteDatabase db;
        try {
            db = dbHelper.getReadableDatabase();
        } catch (Exception e) {
            return -1;
        }

        String sql = dbHelper.folderTable.buildSelectSql() + " WHERE parent_id=" + parentId
                        + " ORDER BY name";

        try {
            Cursor c = db.rawQuery(sql, null);
            // 行を読み込んでアイテムに追加
            while( c.moveToNext() ){

                // Columns are read by name through the folder table's index map, and sort_id
                // becomes the item's level.
                long id = c.getLong(columnIndexes.get("_id"));
                long _parentId = c.getLong(columnIndexes.get("parent_id"));
                String name = c.getString(columnIndexes.get("name"));
                String c_dtm = c.getString(columnIndexes.get("c_dtm"));
                int level = c.getInt(columnIndexes.get("sort_id"));
                cnt++;
                // ぶらさがっている子フォルダの識別子を検索
                String id_list = collectDescendantIds(db, String.valueOf(id));
                // 子要素数のカウント
                int child_cnt = countChildren(db, id_list);
                // Type 0 marks a folder, and getView and DeleteTask both branch on it. The child
                // count is the number of books in this folder and all its subfolders.
                LibraryItem item = new LibraryItem(
                        0, id, _parentId, name, level,
                        c_dtm, child_cnt, null);
                items.add(item);
            }

            c.close();

            // 本を読み込む
            cnt += loadChildren(db);
        }catch(Exception e) {
            // 読み込みを中断する
        }finally{
            // Closed only after loadChildren, which reads through the same database handle. The
            // empty-folder label then shows whenever nothing was counted, including when reading
            // stopped early.
            db.close();
        }
        ((Activity)context).findViewById(R.id.lbl_folder_null).setVisibility(cnt == 0 ? View.VISIBLE : View.GONE);
        return cnt;
    }

    public int cutItem(LibraryItem f){
        // Puts a single item in the clipboard with the current folder as its source.
        return clipboard.setSingleBook(parentId, f);
    }

    public int cutItems(Long parentId_, ArrayList items_){
        int cnt = clipboard.setFilteredBooks(parentId_.longValue(), items_);
        // The paste button is shown only when the clipboard holds something afterwards, and it is
        // never hidden here. The cast needs context to be MainActivity.
        if(clipboard.getBookCount() > 0){
            // select books.
            ((Button)(((MainActivity)context).findViewById(R.id.btn_u_paste))).setVisibility(View.VISIBLE);
        }
        return cnt;
    }

    /**
     * Looks the book up by id and appends it to the end of items. It returns 1 when the book is
     * found and 0 otherwise, and the sort order from loadChildren is not applied to it.
     */
    public long addItemById(SQLiteDatabase db, Long id_){
        long result = 0;
        BookRepository repository = new BookRepository(dbHelper);
        LibraryItem addItem = repository.findBook(id_);

        if(addItem!=null){
            items.add(addItem);
            result++;
            notifyDataSetChanged();
        }
        return result;
    }

    /**
     * 　テーブルレコード更新
     * @param whereClause update条件
     * @param values update格納値　ContentClass
     * @return update件数
     */
    public long updateRecord(String whereClause, ContentValues values){
        // Always targets the folder table.
        long num = updateRows(FolderTable.folderTableName, whereClause, values);
        notifyDataSetChanged();
        return num;
    }

    public ArrayList getItems(){
        return items;
    }

    public void setViewMode(int mode){
        boolean flg = true;
        // Entering mode 1 hands the current folder and items to the clipboard through
        // setFilteredBooks. The other modes leave the clipboard untouched.
        if(mode==1){
            // 複数選択モードへの切り替え時
            clipboard.setFilteredBooks(parentId, items);
        }
        if(mode!=0){
            flg = false;
        }
        viewMode = mode;
        setButtonsVisible(getActivity(), flg);

        notifyDataSetChanged();
    }

    public void setFolder(long dirId_){
        items.clear();
        // parentId must be set before reloadItems, whose queries read it. setFolder adds no
        // history entry, so the navigating callers add one themselves.
        parentId = dirId_;
        reloadItems();

        updateFolderPath(dirId_);

        if(dirId_ == -1){
            updateUpIcon(false);
        }else{
            updateUpIcon(true);
        }

        // The folder id is saved under ini_value_folder_id with commit, which writes
        // synchronously.
        SharedPreferences.Editor edit = sp.edit();
        edit.putLong("ini_value_folder_id", dirId_);
        edit.commit();
    }

    public void applySelectionStyle(View view_) {
        Resources resources = view_.getResources();

        LinearLayout ll = (LinearLayout) view_.findViewById(R.id.view_item_main);
        // Needs theme to be non-null, and getView calls this method only then.
        ll.setBackgroundResource(theme.listItem);

        int resColor = resources.getColor(theme.listSelBack);
        TextView ln = (TextView) view_.findViewById(R.id.select_line_main);
        ln.setBackgroundColor(resColor);
        ln.setTextColor(resources.getColor(theme.listSelText));

        resColor = resources.getColor(theme.listText);
        // pubInfo is not in this list, so the subtitle keeps its layout colour.
        int ids[] = {
                R.id.bookName,
                R.id.etcInfo,
                R.id.includeFile,
                R.id.datetimeText,
                R.id.bdateText };
        for (int i = 0; i < ids.length; i++) {
            View view = view_.findViewById(ids[i]);
            ((TextView) view).setTextColor(resColor);
        }
    }

    /**
    * Set all item selecitons
    */
    public void selectAll(Boolean b){
        // Sets every item in the current folder, folders included, and then redraws.
        Iterator it = items.iterator();
        while(it.hasNext()){
            LibraryItem item = (LibraryItem)it.next();
            item.setSelected(b);
        }
        notifyDataSetChanged();
    }

    public void setTheme(String name_) {
        themeName = name_;
        if(themeLoader!=null) {
            this.theme = themeLoader.getThemeColors(this.themeName);
        }
        notifyDataSetChanged();
    }

    public long enterFolder(LibraryItem item){
        // The local parentId shadows the field. setFolder updates the field, and setHistory then
        // records the move so back returns to the folder that was left.
        long parentId = item.getId();
        setFolder(parentId);
        setHistory(parentId);
        notifyDataSetChanged();
        return parentId;
    }

    /*
     * 再読み込み
     */
    public void refresh(){
        // Reopens the current folder, which reloads its items from the database without touching
        // history.
        long pId = parentId;
        setFolder(pId);
        notifyDataSetChanged();
    }
    /**
     * 親フォルダへ移動する
     *
     * @return 移動先フォルダの識別子
     */
    public long goUp(LibraryItem f){
        // 基準となるフォルダを決めて、その親フォルダへ移動する。
        long pId = 0;
        // With no item, the parent of the current folder is used; with an item, the parent of the
        // folder holding it. Example: an item in folder 7 whose parent is 3 leads to folder 3.
        if(f==null){
            pId = parentId;
        }else{
            pId = f.getParentId();
        }
        long upId = dbHelper.folderTable.getParentId(pId);
        setFolder(upId);
        setHistory(upId);
        notifyDataSetChanged();
        return upId;
    }

    public MainActivity getActivity(){
        return (MainActivity)context;
    }

    public Boolean hasSelection(){
        Boolean result = false;
        Iterator it = items.iterator();
        while(it.hasNext()){
            LibraryItem item = (LibraryItem)it.next();
            if(item.isSelected()){
                // The search stops at the first selected item.
                result = true;
                break;
            }
        }
        return result;
    }

    public int countSelected(){
        // DeleteTask uses this count as the progress maximum.
        int cnt = 0;
        Iterator it = items.iterator();
        while(it.hasNext()){
            LibraryItem item = (LibraryItem)it.next();
            if(item.isSelected()){
                cnt++;
            }
        }
        return cnt;
    }

    public int cutSelected(){
        // Loads the clipboard from the current folder's items in the same way as entering
        // multi-select mode.
        return clipboard.setFilteredBooks(parentId, items);
    }

    public int pasteHere (){
        // Pasting into the folder the items came from is refused, and so is any destination
        // rejected by containsUnmovableFolder; otherwise the move runs asynchronously.
        if(clipboard.getFolderId()==parentId){
            Toast.makeText(context,
                    context.getResources().getString(R.string.err_pop_sameparent),
                    Toast.LENGTH_SHORT).show();
        }else if(clipboard.containsUnmovableFolder(dbHelper.folderTable, parentId)){
            Toast.makeText(context,
                    context.getResources().getString(R.string.err_pop_place),
                    Toast.LENGTH_SHORT).show();
        }else{
            MainActivity mainActivity = getActivity();
            try{
                // The adapter is passed both as the owner argument and as the adapter argument,
                // together with the live items list.
                MoveBooksTask task = new MoveBooksTask(
                        this,
                        mainActivity,
                        this,
                        getItems());
                task.execute(new String[]{"start"});
            } catch(Exception e) {
                // 例外は無視する
            }
        }
        // Always returns 0, whether the paste was refused, started, or failed to start.
        return 0;
    }

    // 以下、ListView利用のための継承メソッド
    /**
     * 項目を取得する
     *
     * @return 本棚リスト数
     */
    public int getCount() {
        return items.size();
    }

    /**
     * あるインデックスからのオブジェクトを取得する
     *
     * @return Object 特定のリスト位置(position）のオブジェクト
     */
    public Object getItem(int position) {
        return items.get(position);
    }

    /**
     * あるインデックスからのリストIDを取得する
     *
     * @return long ListViewが持つID(position)
     */
    public long getItemId(int position) {
        // Returns the position, not a database id; callers that need the id read it from the
        // LibraryItem.
        return position;
    }

    /**
     * 　ListViewに表示する項目を生成
     *
     * @param index
     *            位置
     * @param view
     *            再利用されるView(無い場合はnull)
     * @param viewGroup
     *            新しく生成されるViewの親(ListView)が格納されている
     * @return 表示する1項目分のView
     */
    public View getView(int index, View view, ViewGroup viewGroup) {
        // holderを利用してViewを再利用する。
        BookViewHolder holder;

        // データを取得する
        LibraryItem item = (LibraryItem) getItem(index);
        // 表示項目View(再利用されていない場合は生成)
        if (view == null) {
            // View生成
            holder = new BookViewHolder();

            // A new row is inflated only when no recycled view is given. Its child views are kept
            // in a BookViewHolder tag, so recycled rows skip the lookups.
            view = inflater.inflate(R.layout.view_item_main, null);
            holder.coverView = (ImageView) view.findViewById(R.id.small_img);
            holder.titleView = (TextView) view.findViewById(R.id.bookName);
            holder.subtitleView = (TextView) view.findViewById(R.id.pubInfo);
            holder.authorView = (TextView) view.findViewById(R.id.etcInfo);
            holder.publisherView = (TextView) view.findViewById(R.id.includeFile);
            holder.categoryView = (TextView) view.findViewById(R.id.bdateText);
            holder.dateView = (TextView) view.findViewById(R.id.datetimeText);
            holder.detailButton = (Button) view.findViewById(R.id.btn_detail);
            view.setTag(holder);
        }else{
            holder = (BookViewHolder)view.getTag();
        }

        boolean selected = item.isSelected();

        TextView select_line = (TextView) view.findViewById(R.id.select_line_main);
        // The selection line is visible only in mode 1, and only for selected items.
        if(viewMode==1){
            if(selected){
                select_line.setVisibility(View.VISIBLE);
            }else{
                select_line.setVisibility(View.GONE);
            }
        }else{
            select_line.setVisibility(View.GONE);
        }

        // 小さい画像
        holder.coverView.setPadding(0,
                holder.coverView.getPaddingTop(), holder.coverView.getPaddingRight(),
                holder.coverView.getPaddingBottom());
        // 書名
        holder.titleView.setText(item.getName());

        if(item.getType()==0){
            // folder
            holder.coverView.setImageResource(R.drawable.folder);

            // 補助情報
            holder.subtitleView.setText("");
            holder.authorView.setText("");

            // 本カウント
            int cnt = item.getChildCount();

            // Folder rows show their book count followed by a unit string, for example "4" plus a
            // space and the unit.
            String bookTani = context.getResources().getString(R.string.msg_list_book_tani);
            String includeFile = cnt + " " + bookTani;
            holder.publisherView.setText(includeFile);

            holder.categoryView.setText("");

        }else{

            // book
            BookInfo bookInfo = item.getBookInfo();
            // 補助情報
            holder.subtitleView.setText(
                    appendSeparated(bookInfo.category, "  ")
                    + appendSeparated(bookInfo.isbn, ""));
            // appendSeparated drops the separator after an empty part. Author "A" with publisher
            // "P" gives "A P", and an empty author gives just "P".
            holder.authorView.setText(
                    appendSeparated(bookInfo.author, " ")
                    + appendSeparated(bookInfo.publisher, ""));

            holder.publisherView.setText(bookInfo.inmode);

            holder.categoryView.setText(bookInfo.bdate);

            Bitmap cover = bookInfo.cover;
            // Books without a cover bitmap show the placeholder image.
            if (cover == null) {
                // 表紙画像が無い場合　ー＞　代替の画像
                holder.coverView.setImageResource(R.drawable.noimage);
            } else {
                holder.coverView.setImageBitmap(cover);
            }
        }

        // 更新日時
        holder.dateView.setText(item.getDetail());

        // The item is tagged on the detail button so its click handler can reach it.
        holder.detailButton.setTag(item);

        // 背景色設定
        if (theme != null) {
            applySelectionStyle(view);
        }
        return view;

    }

    public int getViewMode(){
        return viewMode;
    }

    /**
     * setFolder also hides the up icon for -1. The history gains a root entry after the cursor.
     */
    public long goRoot(){
        updateUpIcon(false);
        setFolder(-1);
        setHistory(-1);
        notifyDataSetChanged();
        return -1;
    }

    public long goBack(){
        // -2 means no move. moveBack runs first so that history.get(pos_history - 1) is the new
        // current entry. Example: history [-1, 3, 9] at pos_history 3 moves to 2 and opens 3, and
        // the forward entries stay for goForward.
        long folderId = -2;
        if(pos_history>1){
            moveBack();
            folderId = history.get(pos_history-1);
            setFolder(folderId);
            notifyDataSetChanged();
        }
        return folderId;
    }

    public long goForward(){
        long folderId = -2;
        // A move happens only when an entry lies after the cursor. From pos_history 2 in [-1, 3,
        // 9] the cursor moves to 3 and folder 9 opens.
        if(history.size()>pos_history){
            moveForward();
            folderId = history.get(pos_history-1);
            setFolder(folderId);
            notifyDataSetChanged();
        }
        return folderId;
    }

    public long reload(){
        // Same as refresh but returns the current folder id; history is not changed.
        long folderId = parentId;
        setFolder(folderId);
        notifyDataSetChanged();
        return folderId;
    }

    public long getParentId(){
        return parentId;
    }

    /**
     * ツールバーボタンの表示切替え制御
     */
    public void updateToolbarIcons() {
        int cutId = R.drawable.cut_hide;
        int tboxId = R.drawable.trashbox_hide;
        // The cut and trash icons switch to their active images only when some item is selected.
        if(hasSelection()){
            cutId = R.drawable.cut;
            tboxId = R.drawable.trashbox;
        }
        Drawable cutImg = context.getResources().getDrawable(cutId);
        Button cutBtn = (Button)(((Activity)context).findViewById(R.id.btn_u_cut));
        cutBtn.setCompoundDrawablesWithIntrinsicBounds(null, cutImg, null, null);
        Drawable tboxImg = context.getResources().getDrawable(tboxId);
        Button tboxBtn = (Button)(((Activity)context).findViewById(R.id.btn_u_trashbox));
        tboxBtn.setCompoundDrawablesWithIntrinsicBounds(null, tboxImg, null, null);
    }

    public void seedTables() {
        // Each table seeds itself only if empty, in this order: folders, then books, then inmode.
        dbHelper.folderTable.seedIfEmpty();
        dbHelper.bookTable.seedIfEmpty();
        dbHelper.inmodeTable.seedIfEmpty();
    }
}
