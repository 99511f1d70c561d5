/*
 * Runs a local book search. The user fills up to six text boxes, and runSearch turns each
 * non-empty box into a LIKE clause, joins them with "and", and asks the adapter to load matching
 * books, then shows the hit count or an empty-list message. The adapter holds shared UI state:
 * mode 0 opens the editor on tap, and mode 1 toggles per-book selection flags. Those flags drive
 * the cut and trash icons, the cut action that returns the selected IDs to the caller under
 * "edata", and the trash confirmation dialog. onCreate must create the adapter before applying the
 * theme, because applyTheme passes the theme name to the adapter.
 */
package com.ixvelio.mybookmanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SysSearchActivity extends Activity implements
		View.OnClickListener,AdapterView.OnItemClickListener,EditTextListener
	{
	/**
	 * Static, so it is shared by every instance; each onCreate assigns it again.
	 */
	static SharedPreferences prefs;  // アプリ設定（iniファイル相当）
	/**
	 * Filled by the matching build method just before its pick dialog is shown.
	 */
	String[] inmodeOptions;
	String[] authorOptions;
	String[] publisherOptions;
	String[] categoryOptions;
	/**
	 * Request code for the book editor; onActivityResult acts only on this code.
	 */
	private final int bookRequestCode = 21;

	/**
	 * Created lazily by showProgress and reused by every later search and refresh.
	 */
	private ProgressDialog progressDialog;  // プログレスダイアログ

	/**
	 * Created in initAdapter and shared by the adapter and the option builders.
	 */
	private BookDatabaseHelper dataSource = null;	// 一覧データ処理クラス

	BookListAdapter adapter;	// フレームワークとの取りまとめクラス
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sys_search);

		// prefs must be set before applyThemeFromPrefs reads it, and the theme call stays last so
		// the adapter already exists.
		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		// 初期状態セット
		initState();

		// アダプタークラス初期化
		initAdapter();

		// イベントリスナー設定
		initListeners();

		// 背景色適用
		applyThemeFromPrefs();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 子アクティビティからの戻りによる処理
		if (requestCode == bookRequestCode) {
			// Code -2 only redraws, codes 1 and 2 reload the current results, and any other code
			// leaves this empty so no toast is shown.
			String resultStr = "";
			switch (resultCode) {
			case -1:	// キャンセル
				resultStr = getResources().getString(R.string.msg_book_save_cancel);
				break;
			case -2:	// 保存エラー
				adapter.notifyDataSetChanged();
				resultStr = getResources().getString(R.string.err_book_saving);
				break;
			case 1:		// 保存実行
				refreshResults();
				resultStr = getResources().getString(R.string.msg_book_saved);
				break;
			case 2:		// ゴミ箱へ移動
				refreshResults();
				resultStr = getResources().getString(R.string.msg_book_deleted);
				break;
			}
			if (resultStr.length() > 0)
				Toast.makeText(SysSearchActivity.this, resultStr, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.sys_search, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();
		// The settings item is consumed here with no further action.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	// 背景色適用処理
	private void applyThemeFromPrefs(){
		// When no color has been saved, the empty string is passed as the theme name.
		applyTheme(prefs.getString("ini_value_color",""));
	}

	// 初期状態セット
	private void initState(){

	}

	// アダプタークラス初期化
	private void initAdapter(){
		// The inflater is handed to the adapter for building list rows.
		LayoutInflater inflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// リスト─データ間取りまとめクラスの生成
		dataSource = new BookDatabaseHelper(this);

		// 書庫一覧アダプター
		adapter =  new BookListAdapter(this,dataSource,inflater);
		ListView lsv = (ListView) findViewById(R.id.search_list);
		lsv.setAdapter(adapter);
	}

	// イベントリスナー設定
	private void initListeners(){

		// Every ID must exist in activity_sys_search, because findViewById returns null for a
		// missing one and the setOnClickListener call would then throw.
		int[] buttonIds = {R.id.btn_syssearch_start
				,R.id.btn_syssearch_restart
				,R.id.btn_syssearch_cancel
				,R.id.btn_syssearch_u_multi_select
				,R.id.btn_syssearch_u_cancel
				,R.id.btn_syssearch_u_cut
				,R.id.btn_syssearch_u_trashbox
				,R.id.btn_syssearch_u_select_all
				,R.id.btn_syssearch_u_select_non
		};
		for(int id : buttonIds ){
			View button = findViewById(id);
	        button.setOnClickListener(this);
		}

		// リストビュー
        ListView lsv = (ListView) findViewById(R.id.search_list);
        lsv.setOnItemClickListener(this);


		// 入力テキストボックスの値が変化したらイベントを発生させる
		int[] editTextIds =  {R.id.txt_syssearch_inmode
				,R.id.txt_syssearch_title
				,R.id.txt_syssearch_author
				,R.id.txt_syssearch_publisher
				,R.id.txt_syssearch_category
				,R.id.txt_syssearch_memo
			};
		// These six IDs must match both the cases in setClearButtonVisibility and the keys in
		// runSearch.
		for(int id : editTextIds ){
			// The watcher is not kept in a field; it reports changes back through this activity's
			// EditTextListener callbacks.
			SearchBoxWatcher sbw = new SearchBoxWatcher((EditText)findViewById(id));
			sbw.setListener(this);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 検索実行ボタン
		case R.id.btn_syssearch_start:
			// The keyboard is closed through the clicked button's window token before the search
			// runs.
			InputMethodManager inputMethodManager =
			(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			// 切り取り・ゴミ箱移動ボタンを非表示に
			setSelectionIconsVisible(false);

			// UIモードは「非選択モード」に変更
			adapter.setMode(0);
			runSearch();
			break;
		// 再検索ボタン
		case R.id.btn_syssearch_restart:
			{
				((Button)findViewById(R.id.btn_syssearch_restart)).setVisibility(View.GONE);
				((Button)findViewById(R.id.btn_syssearch_start)).setVisibility(View.VISIBLE);
				((LinearLayout)findViewById(R.id.lay_syssearch_button)).setVisibility(View.VISIBLE);
				((LinearLayout)findViewById(R.id.lay_syssearch_start)).setVisibility(View.VISIBLE);

				// 選択トグルは全てfalseに
				adapter.setAllSelected(false);

				// 切り取り・ゴミ箱移動ボタンを非表示に
				setSelectionIconsVisible(false);

				// UIモードは「非選択モード」に変更
				adapter.setMode(0);

				// The previous results stay loaded in the adapter; only the search button, the
				// condition area and the selection state are reset.
				break;
			}
		// キャンセルボタン
		case R.id.btn_syssearch_cancel:
			// Canceling returns without the "edata" extra that cutSelected adds.
			setResult(RESULT_CANCELED);
			finish();
			break;

		// 複数選択ボタン
		case R.id.btn_syssearch_u_multi_select:
			{
			// 切り取り・ゴミ箱移動ボタンを非表示
			setSelectionIconsVisible(false);

			// UIモードを「複数選択モード」に変更
			adapter.setMode(1);

			// Selection flags are not cleared here; the icons come back through
			// refreshSelectionIcons once a row is toggled.
			break;
			}
		// 選択取消しボタン
		case R.id.btn_syssearch_u_cancel:
			// 選択トグルは全てfalseに
			adapter.setAllSelected(false);

			// UIモードは「非選択モード」に変更
			adapter.setMode(0);

			break;

		// 切り取りボタン
		case R.id.btn_syssearch_u_cut:
			cutSelected();
			break;

		// ゴミ箱ボタン
		case R.id.btn_syssearch_u_trashbox:
			confirmTrashSelected();

			break;

		// 全選択ボタン
		case R.id.btn_syssearch_u_select_all:
			{
				// 選択トグルは全てtrueに
				adapter.setAllSelected(true);

				// 切り取り・ゴミ箱移動ボタンを表示
				refreshSelectionIcons();
				// The icons follow adapter.hasSelection rather than being forced on.
				break;
			}
		// 全非選択ボタン
		case R.id.btn_syssearch_u_select_non:
			{
				// 選択トグルは全てfalseに
				adapter.setAllSelected(false);

				// 切り取り・ゴミ箱移動ボタンを非表示に
				setSelectionIconsVisible(false);
				break;
			}

		}

	}

	// リスト１件選択時のイベント
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// The adapter's mode decides the tap's meaning: 0 opens the editor, and any other value
		// toggles the book's selection flag.
		LibraryItem book = (LibraryItem)adapter.getItem(position);
		int mode = adapter.getMode();
		// 非選択モードの場合
		if (mode == 0){
			// 編集画面へ
			openBookEditor(book);
		}
		// 複数選択モードの場合
		else{
			boolean isSelected = book.isSelected();
			book.setSelected(!isSelected);
			// The row is redrawn first so its new flag shows, and then the icons are recomputed.
			adapter.notifyDataSetChanged();
			// 選択状態によって切り取り・ゴミ箱移動ボタンの表示を切り分け
			onItemChanged(book);
		}
	}

	// リスト項目変更時の処理
	public void onItemChanged(LibraryItem book) {
		// The icons reflect the whole adapter selection, not only this book.
		refreshSelectionIcons();
	}

	// リストから選択されているデータを切り取り
	private void cutSelected(){
		Context ctx = adapter.getActivity();
		// For example, with 3 books selected this toasts "3" plus the message, returns 3 IDs in
		// "edata" with RESULT_OK, and closes the screen; with 0, only the error toast is shown.
		int cutCount = adapter.saveSelection(); // 選択中のデータを結果リストに保存し、件数を取得

		if (cutCount != 0){
			Toast.makeText(ctx,cutCount + " "
					+ ctx.getResources().getString(R.string.msg_pop_cut_count)
					,Toast.LENGTH_SHORT).show();

			// UIモードを「非選択モード」に
			adapter.setMode(0);

			// 結果返却
			Intent data = getIntent();
			// Every book in the adapter's result list (the selection saved above) contributes its
			// ID to the list returned under "edata".
			ArrayList<LibraryItem> selectedBooks = adapter.getResultList();
			ArrayList<Long> bookIds = new ArrayList<Long>();
			for(LibraryItem book:selectedBooks){
				bookIds.add(book.getId()); // 選択されたデータのID
			}
	        // ArrayList<Long> is Serializable, so the caller reads "edata" back as a serializable
	        // extra.
	        data.putExtra("edata", bookIds);
			setResult(RESULT_OK, data);

			finish();
		}
		else{	// データがない場合はエラーメッセージのみ
			Toast.makeText(ctx,ctx.getResources().getString(R.string.err_pop_nodata)
					,Toast.LENGTH_SHORT).show();
		}
	}


	// リストから選択されているデータをゴミ箱へ移動を確認ダイアログ
	private void confirmTrashSelected(){
		Context ctx = adapter.getActivity();

		// The dialog is built only when at least one book is selected. The positive button passes
		// control to SysSearchDeleteListener, and the negative button just closes the dialog.
		int selectedCount = adapter.countSelected(); // ゴミ箱移動対象件数を取得

		if (selectedCount == 0){
			Toast.makeText(ctx,ctx.getResources().getString(R.string.err_pop_nodata)
					,Toast.LENGTH_SHORT).show();
		}
		else{
			AlertDialog.Builder alertDlg = new AlertDialog.Builder(ctx);
			alertDlg.setTitle(ctx.getResources().getString(R.string.title_multi_delete));
			alertDlg.setIcon(R.drawable.caution);
			String msg = ctx.getResources().getString(R.string.msg_multi_delete_1) + "\n"
						+ ctx.getResources().getString(R.string.msg_multi_delete_3);
			alertDlg.setMessage(msg);
			alertDlg.setPositiveButton(
					ctx.getResources().getString(R.string.btn_multi_delete_ok),
					new SysSearchDeleteListener(this)
			);
			alertDlg.setNegativeButton(
					ctx.getResources().getString(R.string.btn_multi_delete_cancel),
					null
			);
			alertDlg.show();
		}
	}

	// 切り取り・ゴミ箱移動ボタンのアイコン切り替え
	public void setSelectionIconsVisible(boolean visible){
		// Only the top drawables of the cut and trash buttons change; their visibility and click
		// handling stay as they are.
		int cutId;
		int trashboxId;
		if(visible){
			cutId = R.drawable.cut;
			trashboxId = R.drawable.trashbox;
		}
		else{
			cutId = R.drawable.cut_hide;
			trashboxId = R.drawable.trashbox_hide;
		}
		Drawable drawable;
		drawable = getResources().getDrawable(cutId);
		((Button)findViewById(R.id.btn_syssearch_u_cut)).setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
		drawable = getResources().getDrawable(trashboxId);
		((Button)findViewById(R.id.btn_syssearch_u_trashbox)).setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
	}

	// 仕訳モード選択ボタン
	public void onInmodeClick(View view){
		// The options are rebuilt on every click, so values added since the last dialog appear.
		buildInmodeOptions();

		// 選択項目ダイアログ表示
		String text = getResources().getString(R.string.book_select_inmode);
		AlertDialog.Builder alertDlg = new AlertDialog.Builder(this);
		alertDlg.setTitle(text);
		alertDlg.setItems(inmodeOptions, new SysSearchModeListener(this));

		AlertDialog myDialog = alertDlg.create();
		// Tapping outside the dialog closes it without choosing anything.
		myDialog.setCanceledOnTouchOutside(true);
		myDialog.show();
	}

	// 著者選択ボタン
	public void onAuthorClick(View view){
		buildAuthorOptions();

		// 選択項目ダイアログ表示
		String text = getResources().getString(R.string.syssearch_select_auther);
		AlertDialog.Builder alertDlg = new AlertDialog.Builder(this);
		alertDlg.setTitle(text);
		alertDlg.setItems(authorOptions, new SysSearchAuthorListener(this));

		AlertDialog myDialog = alertDlg.create();
		myDialog.setCanceledOnTouchOutside(true);
		myDialog.show();
	}

	// 出版社選択ボタン
	public void onPublisherClick(View view){
		buildPublisherOptions();

		// 選択項目ダイアログ表示
		String text = getResources().getString(R.string.syssearch_select_publisher);
		AlertDialog.Builder alertDlg = new AlertDialog.Builder(this);
		alertDlg.setTitle(text);
		alertDlg.setItems(publisherOptions, new SysSearchPublisherListener(this));

		AlertDialog myDialog = alertDlg.create();
		myDialog.setCanceledOnTouchOutside(true);
		myDialog.show();
	}

	// カテゴリ選択ボタン
	public void onCategoryClick(View view){
		// Unlike the other three option lists, categories are loaded only once per activity
		// instance.
		if(categoryOptions == null)
			buildCategoryOptions();

		// 選択項目ダイアログ表示
		String text = getResources().getString(R.string.book_select_category);
		AlertDialog.Builder alertDlg = new AlertDialog.Builder(this);
		alertDlg.setTitle(text);
		alertDlg.setItems(categoryOptions, new SysSearchCategoryListener(this));

		AlertDialog myDialog = alertDlg.create();
		myDialog.setCanceledOnTouchOutside(true);
		myDialog.show();
	}

	// 仕訳種別選択肢の構築
	private void buildInmodeOptions(){
		// Entries from inmodeTable come first in their own order, followed by book values not
		// already among them; for example, [A,B] and [B,C] give [A,B,C]. The check is only against
		// inmodeTable's list.
		ArrayList<String> nodupl_items = new ArrayList<String>();
		List<String> extra_items = dataSource.inmodeTable.listInmodeNames();
		List<String> book_items = dataSource.bookTable.listInmodes();
		// extra→bookの順で重複を除いて登録
		for(int i = 0; i < extra_items.size(); i++){
			nodupl_items.add(extra_items.get(i));
		}
		for(int i = 0; i < book_items.size(); i++){
			String item = book_items.get(i);
			if(!extra_items.contains(item)){
				nodupl_items.add(item);
			}
		}

		inmodeOptions = nodupl_items.toArray(new String[0]);

	}

	// 著者選択肢の構築
	private void buildAuthorOptions(){
		ArrayList<String> nodupl_items = new ArrayList<String>();
		List<String> items = dataSource.bookTable.listAuthors();
		for(int i = 0; i < items.size(); i++){
			nodupl_items.add(items.get(i));
		}
		// The array takes the query's values in the order listAuthors returned them.
		authorOptions  = items.toArray(new String[0]);
	}

	// 出版社選択肢の構築
	private void buildPublisherOptions(){
		ArrayList<String> nodupl_items = new ArrayList<String>();
		List<String> items = dataSource.bookTable.listPublishers();
		for(int i = 0; i < items.size(); i++){
			nodupl_items.add(items.get(i));
		}
		// The array takes the query's values in the order listPublishers returned them.
		publisherOptions  = items.toArray(new String[0]);
	}

	// カテゴリ選択肢の構築
	private void buildCategoryOptions(){
		List<String> items = dataSource.bookTable.listCategories();
		categoryOptions  = items.toArray(new String[0]);
	}

	// テキストボックスに連動した「x」ボタンを表示
	@Override
	public void onEditTextChanged(EditText et) {
		// A change in a text box shows its paired clear button.
		int id = et.getId();
		setClearButtonVisibility(id, View.VISIBLE);
	}
	// テキストボックスに連動した「x」ボタンを非表示
	@Override
	public void onEditTextFocused(EditText et) {
		// Focus on a text box hides its paired clear button.
		int id = et.getId();
		setClearButtonVisibility(id, View.GONE);
	}
	// テキストボックスに連動した「x」ボタンの表示/非表示設定
	private void setClearButtonVisibility(int textBoxId,int visibility ){
		// Android resource IDs are never 0, so 0 means the text box has no paired clear button.
		int buttonId = 0;
		switch (textBoxId) {
		case R.id.txt_syssearch_inmode:
			buttonId = R.id.btn_syssearch_clear_inmode;
			break;
		case R.id.txt_syssearch_title:
			buttonId = R.id.btn_syssearch_clear_title;
			break;
		case R.id.txt_syssearch_author:
			buttonId =R.id.btn_syssearch_clear_author;
			break;
		case R.id.txt_syssearch_publisher:
			buttonId =R.id.btn_syssearch_clear_publisher;
			break;
		case R.id.txt_syssearch_category:
			buttonId =R.id.btn_syssearch_clear_category;
			break;
		case R.id.txt_syssearch_memo:
			buttonId = R.id.btn_syssearch_clear_memo;
			break;
		}
		if(buttonId != 0){
			ImageButton btn = (ImageButton)findViewById(buttonId);
			btn.setVisibility(visibility);
		}
	}
	//「x」ボタンのクリックイベント
	public void onClearInmodeClick(View v){
		clearEditText(R.id.txt_syssearch_inmode);
	}
	public void onClearTitleClick(View v){
		clearEditText(R.id.txt_syssearch_title);
	}
	public void onClearAuthorClick(View v){
		clearEditText(R.id.txt_syssearch_author);
	}
	public void onClearPublisherClick(View v){
		clearEditText(R.id.txt_syssearch_publisher);
	}
	public void onClearCategoryClick(View v){
		clearEditText(R.id.txt_syssearch_category);
	}
	public void onClearMemoClick(View v){
		clearEditText(R.id.txt_syssearch_memo);
	}

	// テキストボックスの値を消去
	public void clearEditText(int id){
		EditText et = ((EditText)findViewById(id));
		et.setText("");
	}

	// 書庫一覧での選択状態表示更新
	public void refreshSelectionIcons(){
		// Both icons follow adapter.hasSelection alone.
		setSelectionIconsVisible(adapter.hasSelection());
	}

	// 背景色・リスト行表示の更新
	public void applyTheme(String usingTheme){
		// 背景色の設定
		ThemeManager tm = new ThemeManager();
		// ThemeColors holds color resource IDs, which are resolved with getColor before use.
		// mainBack paints both outer layouts, listBack paints the list area, listText colors the
		// empty-list message, and listDiv colors the list dividers.
		ThemeColors tc = tm.getThemeColors(usingTheme);
		Resources res = getResources();

		LinearLayout lo = (LinearLayout)findViewById(R.id.container_sys);
		int id = tc.mainBack;
		int color = res.getColor(id);
		lo.setBackgroundColor(color);

		lo = (LinearLayout)findViewById(R.id.mainview);
		lo.setBackgroundColor(color);

		lo = (LinearLayout)findViewById(R.id.list_back_sys);
		id = tc.listBack;
		color = res.getColor(id);
		lo.setBackgroundColor(color);

		TextView txt = (TextView)findViewById(R.id.msg_syssearch_null);
		id = tc.listText;
		color = res.getColor(id);
		txt.setTextColor(color);

		id = tc.listDiv;
		color = res.getColor(id);
		Drawable drwble = new ColorDrawable(color);
		ListView lsv = (ListView)findViewById(R.id.search_list);
		// setDividerHeight must come after setDivider, because setDivider takes its height from
		// the drawable's intrinsic height.
		lsv.setDivider(drwble);
		lsv.setDividerHeight((int)tm.dpToPx(1, this.getApplicationContext()));

		// The adapter gets the theme name so it can style the list rows to match.
		adapter.setThemeName(usingTheme);

	}

	// 書庫編集アクティビティの起動
	public void openBookEditor(LibraryItem book){
		// The editor's result returns under bookRequestCode and is handled in onActivityResult.
		long bookId = book.getId();
		Intent intent = new Intent(this,BookInputActivity.class);
		intent.putExtra("id",bookId);
		intent.putExtra("parent_id",book.getParentId());
		startActivityForResult(intent,bookRequestCode);
	}

	// 一覧取得処理
	private void runSearch(){

		// For example, title "Java" with author "O'Brien" gives: title LIKE '%Java%' and author
		// LIKE '%O''Brien%'.
		StringBuilder sb = new StringBuilder();
		// <VIEW id、DB列名のペア>
		Map<Integer,String> kvsMap = new LinkedHashMap<Integer,String>();
		kvsMap.put(R.id.txt_syssearch_inmode, "inmode");
		kvsMap.put(R.id.txt_syssearch_title, "title");
		kvsMap.put(R.id.txt_syssearch_author, "author");
		kvsMap.put(R.id.txt_syssearch_publisher, "publisher");
		kvsMap.put(R.id.txt_syssearch_category, "category");
		kvsMap.put(R.id.txt_syssearch_memo, "memo");

		// 各条件が指定されていた場合は条件追加していく
		Set<Map.Entry<Integer,String>> es = kvsMap.entrySet();
		for(Map.Entry<Integer, String> e :es ){
			EditText editText =((EditText)findViewById(e.getKey()));
			String value = editText.getText().toString();
			// 入力がある場合は条件に加える
			if (value.length() > 0 ){
				if (sb.length() > 0 )
					sb.append(" and ");
				String key = e.getValue();
				// 単一引用符はエスケープして文字列リテラル内に収める
				sb.append(key + " LIKE '%" + value.replace("'", "''") + "%'");
			}
		}

		// With no input, only a toast is shown; the layout and the loaded results are unchanged.
		if (sb.length() == 0 ){	// 条件に指定がない
			Toast.makeText(this, getResources().getString(R.string.msg_syssearch_noinput), Toast.LENGTH_SHORT).show();
			return;
		}
		showProgress();

		// 条件未指定時の「検索」ボタンの表示を非表示に
		((LinearLayout)findViewById(R.id.lay_syssearch_start)).setVisibility(View.GONE);

		// 条件指定時のメッセージを非表示に
		TextView null_msg = (TextView)findViewById(R.id.msg_syssearch_null);
		// The empty-list message is hidden before the query and shown again below only when the
		// count is 0.
		null_msg.setVisibility(View.GONE);

		// 「再検索」・「検索終了」ボタンを非表示に
		((LinearLayout)findViewById(R.id.lay_syssearch_button)).setVisibility(View.GONE);

		// データセット
		String where = sb.toString();

		// 検索処理実行
		int count = adapter.loadBooks(where);

		// 件数表示文字列を構築
		StringBuilder strbld = new StringBuilder();
		// The "%,d" format adds grouping separators, so 1234 matches display as msg_hitcount, a
		// space, "1,234", a space, then msg_hittani.
		strbld.append(getResources().getString(R.string.msg_hitcount));
		strbld.append(' ');
		strbld.append(String.format("%,d",count));
		strbld.append(' ');
		strbld.append(getResources().getString(R.string.msg_hittani));
		String countStr = strbld.toString();

		// ヒット件数の表示
		TextView countMsg = (TextView)findViewById(R.id.msg_syssearch_count);
		countMsg.setText(countStr);
		countMsg.setVisibility(View.VISIBLE);


		// 「再検索」・「検索終了」ボタンの表示
 		((Button)findViewById(R.id.btn_syssearch_start)).setVisibility(View.GONE);
		((Button)findViewById(R.id.btn_syssearch_restart)).setVisibility(View.VISIBLE);
		((Button)findViewById(R.id.btn_syssearch_u_multi_select)).setVisibility(View.VISIBLE);

		((LinearLayout)findViewById(R.id.lay_syssearch_button)).setVisibility(View.VISIBLE);

		// データが無い場合、TextViewを表示
		ListView list = (ListView)findViewById(R.id.search_list);
		TextView message = (TextView)findViewById(R.id.msg_syssearch_null);

 		// A count of 0 swaps the list out for the empty-list message.
 		if (count == 0 ){
 			list.setVisibility(View.GONE);
 	 		message.setVisibility(View.VISIBLE);
 		}
 		else{
 			list.setVisibility(View.VISIBLE);
 	 		message.setVisibility(View.GONE);
 		}
		progressDialog.dismiss();
	}

	// 検索結果の（一部更新後の）再取得
	final void refreshResults(){
		// After the editor saves or trashes a book, the adapter reloads and returns a fresh count.
		// The count text and the list/message toggle are updated the same way runSearch does it,
		// and the buttons are left alone.
		showProgress();
		int count = adapter.reload();
		// ヒット件数の表示も更新
		((TextView)findViewById(R.id.msg_syssearch_count)).setText(getResources().getString(R.string.msg_hitcount) + ' ' + String.format("%,d",count) + ' ' + getResources().getString(R.string.msg_hittani));
		ListView list = (ListView)findViewById(R.id.search_list);
		TextView message = (TextView)findViewById(R.id.msg_syssearch_null);
 		if (count == 0 ){
 			list.setVisibility(View.GONE);
 	 		message.setVisibility(View.VISIBLE);
 		}
 		else{
 			list.setVisibility(View.VISIBLE);
 	 		message.setVisibility(View.GONE);
 		}
		progressDialog.dismiss();
	}

	// プログレスダイアログ表示
	private void showProgress(){
		// FLAG_NOT_TOUCH_MODAL lets touches outside the dialog reach the activity, and clearing
		// FLAG_DIM_BEHIND leaves the screen undimmed.
		if (progressDialog == null){
			progressDialog = new ProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setCancelable(true);
			String dispMsg = getResources().getString(R.string.msg_searching);
			progressDialog.setMessage(dispMsg);

			Window progressWindow = progressDialog.getWindow();
			progressWindow.setFlags(
					WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
					WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
			);
			progressWindow.clearFlags(
					WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		}
		progressDialog.show();
	}

}
