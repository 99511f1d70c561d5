/*
 * Manages the folder tree in dat_folder, where each row points to its parent through parent_id and
 * the code treats a negative parent_id as the top. Path and validity lookups walk that chain
 * upward with one SELECT per level. deleteFolder walks it downward through deleteFolderTree and
 * listChildIds, removing book rows and folder rows inside one transaction on a shared handle.
 * Methods without a SQLiteDatabase parameter open and close their own handle, and errors are
 * returned as -1, "" or null.
 */
package com.ixvelio.mybookmanager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.format.DateFormat;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class FolderTable extends TableBase {

	public static String folderTableName = "dat_folder";

	/**
	 * コンストラクタ
	 */
	public FolderTable(Context context, BookDatabaseHelper listDB) {
		super(context, listDB);
	}
	
	/**
	 * Removes everything under catid but not the catid row itself, which the caller deletes.
	 * Returns books plus folder rows removed, or -1 if any level fails: folder 2 with 3 books and
	 * child 4 holding 1 book gives 3 + 1 + 1 (folder 4's row) = 5.
	 */
	private int deleteFolderTree(SQLiteDatabase db, long catid){
		int cnt = 0;
		
		// 子供の蔵書を削除
	    cnt += db.delete(BookTable.bookTableName, "parent_id=" + catid, null);

		// 子供のフォルダを削除
		ArrayList children = listChildIds(db, catid);
		// A null list means the child query failed; -1 travels up so deleteFolder returns before
		// committing.
		if(children==null){
			return -1;
		}
		try{
			for(Iterator i = children.iterator(); i.hasNext();){
				long childid = (Long)i.next();
				// Each child is emptied, recursing to any depth, before its own row is deleted.
				int childCnt = deleteFolderTree(db, childid); // そのフォルダでのテーブル削除件数も含む
				if(childCnt < 0){
					return -1;
				}
				cnt += childCnt;
				cnt += db.delete(folderTableName, "_id=" + childid, null);
			}
			return cnt;
		}
		catch(Exception e){
			return -1;
		}
	}
	
	@Override
	protected void defineColumns() {
		// Insertion order fixes the column order for CREATE, SELECT and getColumnIndexes: _id 0,
		// parent_id 1, name 2.
		columns.put("_id", "integer primary key autoincrement");
		columns.put("parent_id", "integer not null");				// フォルダ
		columns.put("name", "string not null");							// 名前
		columns.put("sort_id", "integer DEFAULT 0");					// 順番
		columns.put("img", "blob");										// 画像
		columns.put("yb_str01", "string DEFAULT ''");
		columns.put("yb_str02", "string DEFAULT ''");
		columns.put("yb_int01", "integer DEFAULT 0");
		columns.put("yb_int02", "integer DEFAULT 0");
		columns.put("yb_real", "real   DEFAULT 0.0");
		columns.put("c_dtm", "string DEFAULT ''");						// 登録日時
	}
	@Override
	public String getTableName() {
		return folderTableName;
	}

	private void insertDefaults(SQLiteDatabase db) {

	}

	/**
	 * 指定されたフォルダIDのすべての子フォルダIDを取得する
	 * @param db (呼び出し元からデータベースをオープンして渡します)
	 * @return 子供のID
	 */
	private ArrayList listChildIds(SQLiteDatabase db, long parentId){
		// Returns only direct children, and deleteFolderTree's recursion reaches deeper levels.
		// null signals a query error, while an empty list means a folder with no subfolders.
		ArrayList listIds = new ArrayList();
		
		String sql = "SELECT _id FROM " + folderTableName
				+ " WHERE parent_id=" + parentId;
		try {
			Cursor cursor = db.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				listIds.add(cursor.getLong(0));
			}
			cursor.close();
		}
		catch (Exception e) {
			return null;
		}
		
		return listIds;
	}

	/**
	 * 指定フォルダのparentとして指定IDが有効かを判定する
	 * @return 1:有効、0:無効(自身または循環参照)、-1:エラー
	 */
	public int isValidParent(long id, long parentId){
		
		// Checked before opening the database, so this case needs no query.
		if(id == parentId){
			// 同じ値を割り当ててはいけない
			return 0;
		}
		
		SQLiteDatabase db;
		try{
			db = dbHelper.getReadableDatabase();
		}
		catch(Exception e){
			return -1;
		}

		int result;
		Cursor cursor = null;
		try {
			// Walks upward from id through parent_id links and returns 0 as soon as parentId
			// appears. With folder 5 under 3 and 3 under -1, testing parentId 7 reads 3, then -1,
			// which is negative, so the result is 1.
			for(;;){
				// parent_idを読み取っていく
				String sql = "SELECT parent_id FROM " + folderTableName + " WHERE _id=" + id;
				cursor = db.rawQuery(sql, null);
				if (!cursor.moveToNext()) {
					// トップまで遡っても指定したいparentIDは現れなかったということ
					//つまり有効
					result = 1;
					break;
				}
				id = cursor.getLong(0);

				if(id == parentId){
					// 循環参照になるので無効
					result = 0;
					break;
				}
				if(id < 0){
					// トップまで遡っても指定したいparentIDは現れなかったということ
					//つまり有効
					result = 1;
					break;
				}
				// Closed at each level before the next rawQuery replaces it; a cursor still open
				// after a break is closed in finally.
				cursor.close();
			}
		}
		catch (Exception e) {
			result = -1;
		}
		finally{
			if (cursor != null) cursor.close();
			db.close();
		}
		return result;
	}

	/**
	 * 列挙したフォルダ達を割り当て移動させる
	 * @return 処理件数
	 */
	public int moveFolders(SQLiteDatabase db, long dstParentId, ArrayList selectedItems){
		
		// Updates parent_id for folder items (type 0) only, on the caller's handle, which stays
		// open; returns the number of rows changed.
		int cnt = 0;
		ContentValues values = new ContentValues();
		for(Iterator i = selectedItems.iterator();i.hasNext();){
			LibraryItem item = (LibraryItem)i.next();
			if(item.getType() == 0){
				// フォルダのとき
				values.clear();
				values.put("parent_id", Long.valueOf(dstParentId));
				String where = "_id=" + item.getId();

				if( db.update(folderTableName, values,  where, null) > 0){
					cnt++;
				}
			}
		}
		return cnt;
	}
	/**
	 * 親IDを取得する
	 */
	public long getParentId(long folderId){

		SQLiteDatabase db;
		try{
			db = dbHelper.getReadableDatabase();
		}
		catch(Exception e){
			return -1;
		}
		// -1 covers an unopenable database, a failed query and a missing folder alike.
		long parentId = -1;
		String sql = "SELECT parent_id FROM " + folderTableName + " WHERE _id=" + folderId;
		try {
			Cursor cursor = db.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				parentId = cursor.getLong(0);
			}
			cursor.close();
		}
		catch (Exception e) {
			return parentId;
		}
		finally{
			db.close();
		}

		return parentId;
	}

	/**
	 * 指定された親フォルダ名にぶら下がるフォルダ名を作成する。
	 * @return -1:error 1～:正常touroku
	 */
	public long insertFolder(long parentId, String name) {
		
		SQLiteDatabase db;
		try{
			db = dbHelper.getWritableDatabase();
		}
		catch(Exception e){
			return -1 ;
		}

        // Returns the new row id from SQLiteDatabase.insert, which is -1 when the insert fails;
        // exceptions also map to -1.
        try {
    		ContentValues values = new ContentValues();
			values.put("parent_id", parentId);
    		values.put("name", name);
        	// Stores the creation time as text whose first 10 characters are the yyyy/MM/dd date.
        	values.put("c_dtm", (String) DateFormat.format( "yyyy/MM/dd kk:mm:ss", Calendar.getInstance()));
 	        return db.insert(folderTableName, null, values);
		}
		catch (Exception e) {
			Log.d("BookManager","エラー "+e.toString());
			return -1;
		}
		finally{
			db.close();
		}
		
	}
	/**
	 * 指定フォルダIDのフォルダ名取得
	 */
	public String getFolderName(long folderId){

		SQLiteDatabase db;
		try{
			db = dbHelper.getReadableDatabase();
		}
		catch(Exception e){
			return "";
		}
		// Stays "" for a missing folder or a failed query.
		String name = "";
		String sql = "SELECT name FROM " + folderTableName + " WHERE _id=" + folderId;
		try {
			Cursor cursor = db.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				name = cursor.getString(0);
			}
			cursor.close();
		}
		catch (Exception e) {
			return name;
		}
		finally{
			db.close();
		}

		return name;
	}

	/**
	 * 指定IDから上位までのフォルダ名をキー、IDを値とするパスLinkedHashMap取得
	 */
	public LinkedHashMap getPathMap(long id){
		int size = 0;

		// 結果
		LinkedHashMap mapPath = new LinkedHashMap();
		
		// Gathers names and ids from the given folder up to the top, then copies them into the map
		// in reverse so iteration runs top-down: 9 "Novels" under 4 "Fiction" gives {Fiction=4,
		// Novels=9}. Names are keys, so repeated names on one path share one entry holding the
		// deeper id.
		ArrayList listPathNames = new ArrayList();
		ArrayList listPathIds = new ArrayList();
		
		SQLiteDatabase db;
		try{
			db = dbHelper.getReadableDatabase();
		}
		catch(Exception e){
			// null only when the database can't be opened; a query error keeps the path gathered
			// so far.
			return null;
		}
		Boolean roopFlag = true;
		String sql;
		Cursor cursor;
		try {
			while(roopFlag){
				// parent_idを読み取っていく
				sql = "SELECT  name ,_id ,parent_id FROM "
						+ folderTableName + " WHERE _id=" + id;
				cursor = db.rawQuery(sql, null);
				if (cursor.moveToNext()) {
					listPathNames.add(cursor.getString(0));
					listPathIds.add(Long.valueOf(cursor.getLong(1)));
					id = cursor.getLong(2);
					// A negative parent_id stops the walk at a top folder; a missing row stops it
					// in the else branch.
					if (id < 0) {
						roopFlag = false;
					}
				} else {
					roopFlag = false;
				}
				cursor.close();
			}
		}
		catch (Exception e) {
		}
		finally{
			db.close();
		}
		size = listPathNames.size();
		for(int i=size; i>0; i--){
			mapPath.put(listPathNames.get(i-1), listPathIds.get(i-1));
		}
		
		return mapPath;

	}
	
	/**
	 * 指定されたフォルダIDのパス名文字列を取得する
	 */
	public String getPathString(long id){
		
		// 結果
		String path = "";
		
		SQLiteDatabase db;
		try{
			db = dbHelper.getReadableDatabase();
		}
		catch(Exception e){
			return path;
		}
		Boolean roopFlag = true;
		String sql;
		Cursor cursor;

		try {
			while(roopFlag){
				// parent_idを読み取っていく
				sql = "SELECT  name ,parent_id FROM "
						+ folderTableName + " WHERE _id=" + id;
				cursor = db.rawQuery(sql, null);
				if (cursor.moveToNext()) {
					// Each level is prepended, so 9 "Novels" under 4 "Fiction" builds "/Novels",
					// then "/Fiction/Novels".
					path = "/" + cursor.getString(0) + path;
					id = cursor.getLong(1);
					if (id < 0) {
						roopFlag = false;
					}
				} else {
					roopFlag = false;
				}
				cursor.close();
			}
		}
		catch (Exception e) {
		}
		finally{
			db.close();
		}

		// Reached only after the database opened; an id with no folder row gives the root "/".
		if(path == ""){
			path = "/";
		}
		
		return path;

	}

	/**
	 * 指定されたフォルダを削除します。
	 */
    public long deleteFolder(long target) { 
    	// The result counts books and folder rows removed, including the target's own row, or is
    	// -1.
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
		    result = deleteFolderTree(db, target);
		    // Returning here skips setTransactionSuccessful, so endTransaction in finally rolls
		    // back every delete deleteFolderTree made.
		    if (result < 0) {
		        return -1;
		    }
		    result += db.delete(folderTableName, "_id=" + target, null);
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
	public void seedIfEmpty() {
		SQLiteDatabase db;
		try{
			db = dbHelper.getWritableDatabase();
		}
		catch(Exception e){
			return ;
		}

		// Calls insertDefaults only when dat_folder has no rows, passing the writable handle that
		// finally closes afterwards.
		String sql = "SELECT COUNT(*) FROM " + folderTableName;
		try {
			Cursor cursor = db.rawQuery(sql, null);
			cursor.moveToFirst();
			int count = cursor.getInt(0);
			if (count == 0) {
				insertDefaults(db);
			}
			cursor.close();
		}
		catch (Exception e) {
			return;
		}
		finally{
			db.close();
		}
	}
}
