/*
 * Keeps the master list of inmode names in mst_inmode. seedIfEmpty fills an empty table from the
 * inmode_items string array, and listInmodeNames reads the names back in insertion order.
 */
package com.ixvelio.mybookmanager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class InmodeTable extends TableBase {

	public static String inmodeTableName = "mst_inmode";

	/**
	 * コンストラクタ
	 */
	public InmodeTable(Context context, BookDatabaseHelper listDB) {
		super(context, listDB);
	}

	@Override
	protected void defineColumns() {
		columns.put("_id", "integer primary key autoincrement");
		columns.put("name", "string not null");

	}

	@Override
	public String getTableName() {
		return inmodeTableName;
	}

	private long insertInmode(SQLiteDatabase db, String name_) {

	    ContentValues values = new ContentValues();
		values.put("name", name_);

		return db.insert(inmodeTableName, null, values);
		
	}

	/**
	 * Inserts in array order; autoincrement ids rise in that order, and listInmodeNames relies on
	 * this by sorting on _id.
	 */
	private void insertDefaults(SQLiteDatabase db) {
		String[] inmodeItems = context.getResources().getStringArray(R.array.inmode_items);
		for(String item:inmodeItems){
			this.insertInmode(db, item);
		}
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

		String sql = "SELECT COUNT(*) FROM " + inmodeTableName;
		try {
			Cursor cursor = db.rawQuery(sql, null);
			cursor.moveToFirst();
			int count = cursor.getInt(0);
			// Seeds only an empty table, so calling this on every start doesn't duplicate the
			// defaults.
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
	
	public List listInmodeNames(){
		
		// Returns null only if the database can't be opened; a query error returns the names read
		// so far.
		List listInmodeNames = new ArrayList();
		
		SQLiteDatabase db;
		try{
			db = dbHelper.getReadableDatabase();
		}
		catch(Exception e){
			return null;
		}
		String sql = "SELECT name FROM " + inmodeTableName + " ORDER BY _id";
		try {
			Cursor cursor = db.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				listInmodeNames.add(cursor.getString(0));
			}
			cursor.close();
		} catch (Exception e) {
		}
		finally{
			db.close();
		}
		return listInmodeNames;
	}
	
}
