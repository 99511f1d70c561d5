package com.ixvelio.mybookmanager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BookDatabaseHelper extends SQLiteOpenHelper {
	private Context context;
	public FolderTable bookTable;
	public BookTable pageTable;
	public InmodeTable shelfTable;
	
	public BookDatabaseHelper(Context context){
		// This is schema version 2. Raising it makes onUpgrade run for existing databases.
		super(context, "book_manager.db", null, 2);
		this.context = context;
		bookTable = new FolderTable(context, this);
		pageTable = new BookTable(context, this);
		shelfTable = new InmodeTable(context, this);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Table creation order follows the field order. The field names do not match the classes
		// they hold.
		db.execSQL(bookTable.buildCreateSql());
		db.execSQL(pageTable.buildCreateSql());
		db.execSQL(shelfTable.buildCreateSql());
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// DBバージョン1→2へ修正
		if (oldVersion == 1 && newVersion == 2) {
			db.execSQL(pageTable.buildBdateUpdateSql());
			return;
		}
	}
}
