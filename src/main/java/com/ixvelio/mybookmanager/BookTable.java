/*
 * Reads and writes rows of the book table dat_book, whose columns defineColumns lists for the
 * create and select SQL that TableBase builds. Methods that take a SQLiteDatabase use the caller's
 * open handle and leave it open. The query methods without that parameter open their own handle
 * from dbHelper and close it in a finally block, so each call stands alone. Failures come back as
 * return values such as -1, 0, "" or null rather than as exceptions. The inmode, category, author
 * and publisher lookup lists come from GROUP BY queries over the stored books.
 */
package com.ixvelio.mybookmanager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class BookTable extends TableBase {

	/**
	 * Also used by FolderTable.deleteFolderTree to remove the books under a folder.
	 */
	public static String bookTableName = "dat_book";

	public BookTable(Context context, BookDatabaseHelper listDB) {
		super(context, listDB);
	}

	/**
	 * 指定された項目を蔵書のフォルダに割り当てます
	 */
	public int assignBooksToParent(SQLiteDatabase db, long dstParentId, ArrayList selectedItems){
		
		// Counts only rows actually changed, so a selected book id with no row adds nothing: three
		// books and one folder selected, one book id missing, gives 2.
		int cnt = 0;
		// One ContentValues is reused for every item; clear keeps parent_id as the only column
		// written.
		ContentValues values = new ContentValues();
		for(Iterator i = selectedItems.iterator();i.hasNext();){
			LibraryItem item = (LibraryItem)i.next();
			if(item.getType() == 1){
				// 選択項目が蔵書の場合のみ処理
				values.clear();
				values.put("parent_id", Long.valueOf(dstParentId));
				String where = "_id=" + item.getId();

				if( db.update(bookTableName, values,  where, null) > 0){
					cnt++;
				}
			}
		}
		return cnt;
	}
	
	/**
	 * 重複ISBNを持つ蔵書を探し、指定された指定IDとは別IDのものを返します
	 * @param _id 除外ID
	 * @return -1:エラー、0:重複なし、1以上=重複した蔵書ID
	 */
	public long findDuplicateIsbn(String isbn, long _id){
		// -1 marks an error and stays the result if the readable database can't be opened; once it
		// is open, 0 means no other row has this ISBN.
		long dupId = -1;
		SQLiteDatabase db;
		try{
			db = dbHelper.getReadableDatabase();
		}
		catch(Exception e){
			return dupId;
		}
		dupId = 0;

		// 蔵書のIDを取得
		String sql = "SELECT _id FROM " + bookTableName + " WHERE isbn=?  "
				+ " AND _id<>"+ _id + "";
		try {
			Cursor cursor = db.rawQuery(sql, new String[]{ String.valueOf(isbn) });
			// Takes the first matching row whose _id differs from the given one: with the ISBN on
			// rows 3 and 8, passing _id 3 gives 8 and passing 8 gives 3.
			if (cursor.moveToNext()) {
				dupId = cursor.getInt(0);
			}
			cursor.close();
		}
		catch (Exception e) {
			// A query failure returns -1, and the finally block still closes the database.
			return -1;
		}
		finally{
			db.close();
		}
		return dupId;
	}
	
	@Override
	public String getTableName() {
		return bookTableName;
	}

	/**
	 * 蔵書のタイトルを取得する
	 */
	public String getTitle(long bookId){

		// Delegates to getColumnValue, so a missing book and a read failure both give an empty
		// string.
		return getColumnValue(bookId, "title");
		
	}

	/**
	 * 蔵書の指定カラムのデータを取得する
	 */
	public String getColumnValue(long bookId, String columnname) {

		SQLiteDatabase db;
		try {
			db = dbHelper.getReadableDatabase();
		} catch (Exception e) {
			return "";
		}
		// Starts as "" so a missing row, or an error after the database opens, returns an empty
		// string; _id is the primary key, so at most one row is read.
		String val = "";
		String sql = "SELECT " + columnname + " FROM " + bookTableName+ " WHERE _id="+ bookId + "";
		try {
			Cursor cursor = db.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				val = cursor.getString(0);
			}
			cursor.close();
		} catch (Exception e) {
			return val;
		} finally {
			db.close();
		}
		return val;
	}
	
	/**
	 * 蔵書の入手経路を取得する
	 */
	public String getInmode(long bookId){

		return getColumnValue(bookId, "inmode");
		
	}
	
	/**
	 * 指定されたIDの蔵書データを削除します
	 */
    public long deleteBook(long id) { 
    	// -1 reports both an unopenable database and a failed delete; otherwise the result is the
    	// number of rows removed, which is 0 when no book has this id.
    	long result = -1;
    	SQLiteDatabase db;
		try{
			db = dbHelper.getWritableDatabase();
		}
		catch(Exception e){
			return  -1;
		}    	
       	try {
		    db.beginTransaction();
		    result = db.delete(bookTableName, "_id=" + id, null);
		    // Reached only when delete didn't throw; without it, endTransaction in finally rolls
		    // the delete back.
		    db.setTransactionSuccessful();
		}
		catch (Exception e) {
			Log.d("BookManager","エラー "+e.toString());
			return -1;
		}
		finally{
		    db.endTransaction();
			db.close();
		}
	    return result;
    }

	@Override
	protected void defineColumns() {
		// TableBase builds the CREATE statement, the SELECT column list and getColumnIndexes from
		// this insertion order, so _id is index 0, parent_id 1, gid 2 and title 3; adding a column
		// mid-list shifts every later index.
		columns.put("_id", "integer primary key autoincrement");
		columns.put("parent_id", "integer not null");				// 上位フォルダのID
		columns.put("gid", "string DEFAULT ''");							//【API】GID
		columns.put("title", "string not null");						//【API】蔵書名
		columns.put("subtitle", "string DEFAULT ''");					//【API】サブタイトル
		columns.put("isbn", "string DEFAULT ''");						//【API】ISBN
		columns.put("author", "string DEFAULT ''");					//【API】著者
		columns.put("publisher", "string DEFAULT ''");					//【API】出版社
		columns.put("category", "string DEFAULT ''");
		columns.put("language", "string DEFAULT ''");					//【API】言語
		columns.put("published_date", "string DEFAULT ''");			//【API】発行日
		columns.put("currency_code", "string DEFAULT ''");					//【API】通貨
		columns.put("price", "real   DEFAULT 0.0");						//【API】価格
		columns.put("page_count", "integer DEFAULT 0");					//【API】頁数
		columns.put("preview_link", "string DEFAULT ''");				//【API】プレビューURL
		columns.put("print_type", "string DEFAULT ''");					//【API】印刷種類
		columns.put("info_link", "string DEFAULT ''");					//【API】検索URL
		columns.put("canonical_link", "string DEFAULT ''");				//【API】
		columns.put("buy_link", "string DEFAULT ''");					//【API】
		columns.put("webreader_link", "string DEFAULT ''");				//【API】
		columns.put("sales_country", "string DEFAULT ''");				//【API】国コード(JP)
		columns.put("saleability", "string DEFAULT ''");				//【API】販売可
		columns.put("epub_link", "string DEFAULT ''");					//【API】ePub
		columns.put("pdf_link", "string DEFAULT ''");					//【API】PDF

		columns.put("yb_str01", "string DEFAULT ''");
		columns.put("yb_str02", "string DEFAULT ''");
		columns.put("yb_int01", "integer DEFAULT 0");
		columns.put("yb_int02", "integer DEFAULT 0");
		columns.put("yb_real", "real   DEFAULT 0.0");

		columns.put("bdate", "string DEFAULT ''");						// 購入日
		columns.put("edate", "string DEFAULT ''");						// 読了日
		columns.put("inmode", "string DEFAULT ''");						// 入手経路
		columns.put("c_dtm", "string DEFAULT ''");						// 登録日時
		columns.put("memo", "string DEFAULT ''");						// 登録者入力のメモ
		columns.put("img", "blob");										// 表紙画像
		
	}

	/**
	 * 登録済みの入手経路リストを生成して返却
	 * @return リスト
	 */
	public List listInmodes() {
		// Returns null only when the database can't be opened; a query error returns whatever was
		// collected, possibly an empty list.
		List listInmodes = new ArrayList();

		SQLiteDatabase db;
		try{
			db = dbHelper.getReadableDatabase();
		}
		catch(Exception e){
			return null;
		}
		// Gives distinct non-empty inmode values, most used first and ties by name: counts A=5,
		// B=2, C=5 give A, C, B.
		String sql = "SELECT inmode, count(*) as ct "
				+ " FROM " + bookTableName
				+ " WHERE inmode<>'' "
				+ " GROUP BY inmode"
				+ " ORDER BY count(*) DESC, inmode"
				;
		try {
			Cursor cursor = db.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				listInmodes.add( cursor.getString(0) );
			}
			cursor.close();
		}
		catch (Exception e) {
		}
		finally{
			db.close();
		}

		return listInmodes;
	}
	
	/**
	 * 登録済みの書籍カテゴリリストを生成して返却
	 * @return リスト
	 */
	public List listCategories() {
		// Loads the built-in categories from the category_items resource first, then merges in
		// stored categories.
		List listCategories = new ArrayList();
		
		String[] categoryItems = context.getResources().getStringArray(R.array.category_items);
		for(String item:categoryItems){
			listCategories.add(item);
		}

		SQLiteDatabase db;
		try{
			db = dbHelper.getReadableDatabase();
		}
		catch(Exception e){
			// If the database can't be opened the result is null, not the resource items alone.
			return null;
		}
		
		// 登録済みのcategoryも加えておく
		String sql = "SELECT category, count(*) as ct "
				+ " FROM " + bookTableName
				+ " WHERE trim(category)<>'' "
				+ " GROUP BY category"
				+ " ORDER BY category"
				;
		try {
			Cursor cursor = db.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				String item = cursor.getString(0);
				// contains uses exact equals, so "Art" and "art" both stay in the list.
				if(! listCategories.contains(item)){
					listCategories.add(item);
				}
			}
			cursor.close();
		}
		catch (Exception e) {
		}
		finally{
			db.close();
		}
		// The case-insensitive sort interleaves resource and stored categories alphabetically, so
		// resource items don't stay at the front.
		Collections.sort(listCategories, new CaseInsensitiveComparator());
		
		return listCategories;
	}

	/**
	 * 登録済みの著者リストを生成して返却
	 * １冊でも登録された著者のリスト
	 * @return リスト
	 */
	public List listAuthors() {
		// Lists the top 50 authors by book count, most books first and ties by name; returns null
		// only if the database can't be opened.
		List listAuthors = new ArrayList();

		SQLiteDatabase db;
		try{
			db = dbHelper.getReadableDatabase();
		}
		catch(Exception e){
			return null;
		}
		String sql = "SELECT author, count(*) as ct "
				+ " FROM " + bookTableName
				+ " WHERE author<>'' "
				+ " GROUP BY author"
				+ " ORDER BY count(*) DESC, author"
				+ " LIMIT 50"
				;
		try {
			Cursor cursor = db.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				// Each entry is the count right-aligned to five characters, a full-width space,
				// then the author: 12 books give "   12" before the space, and counts above 99999
				// widen the field.
				listAuthors.add( String.format("%5d",cursor.getInt(1)) + "　" + cursor.getString(0));
			}
			cursor.close();
		}
		catch (Exception e) {
		}
		finally{
			db.close();
		}

		return listAuthors;
	}

	/**
	 * 登録済みの出版社リストを生成して返却
	 * １冊でも登録された出版社のリスト
	 * @return リスト
	 */
	public List listPublishers() {
		// Uses the same query shape, limit and entry layout as listAuthors, applied to publisher.
		List listPublishers = new ArrayList();

		SQLiteDatabase db;
		try{
			db = dbHelper.getReadableDatabase();
		}
		catch(Exception e){
			return null;
		}
		String sql = "SELECT publisher, count(*) as ct "
				+ " FROM " + bookTableName
				+ " WHERE publisher<>'' "
				+ " GROUP BY publisher"
				+ " ORDER BY count(*) DESC, publisher"
				+ " LIMIT 50"
				;
		try {
			Cursor cursor = db.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				listPublishers.add( String.format("%5d",cursor.getInt(1)) + "　" + cursor.getString(0) );
			}
			cursor.close();
		}
		catch (Exception e) {
		}
		finally{
			db.close();
		}

		return listPublishers;
	}

	/**
	 * 登録済みの蔵書数を取得する
	 */
	public Integer countBooks(){
		
		// 0 is returned for an empty table and also when the database can't be opened or the query
		// fails, so callers can't tell these cases apart.
		Integer count = 0;
		SQLiteDatabase db;
		try{
			db = dbHelper.getReadableDatabase();
		}
		catch(Exception e){
			return 0;
		}
		String sql = "SELECT count(*) FROM " + bookTableName;
		try {
			Cursor cursor = db.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				count = cursor.getInt(0);
			}
			cursor.close();
		}
		catch (Exception e) {
		}
		finally{
			db.close();
		}

		return count;
	}
	
    /**
     * Only builds the statement, which the caller executes. It fills each empty bdate with the
     * first 10 characters of c_dtm, so a c_dtm laid out as yyyy/MM/dd kk:mm:ss yields its
     * yyyy/MM/dd part.
     */
    public String buildBdateUpdateSql(){
 	   
    	return "UPDATE " + bookTableName + " set bdate=substr(c_dtm, 1, 10) WHERE bdate=''";
    }
}
