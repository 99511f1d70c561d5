/*
 * Opens the SQLite file "book_manager.db" at schema version 2. It builds the folder, book and
 * inmode table helpers, which supply the SQL for creating tables on first open and for the upgrade
 * from version 1 to version 2.
 */
package com.ixvelio.mybookmanager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BookDatabaseHelper extends SQLiteOpenHelper {
	private Context context;
	public FolderTable folderTable;
	public BookTable bookTable;
	public InmodeTable inmodeTable;
	
	public BookDatabaseHelper(Context context){
		super(context, "book_manager.db", null, 2);
		this.context = context;
		folderTable = new FolderTable(context, this);
		bookTable = new BookTable(context, this);
		inmodeTable = new InmodeTable(context, this);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Table creation order follows the field order.
		db.execSQL(folderTable.buildCreateSql());
		db.execSQL(bookTable.buildCreateSql());
		db.execSQL(inmodeTable.buildCreateSql());
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// DBバージョン1→2へ修正
		if (oldVersion == 1 && newVersion == 2) {
			db.execSQL(bookTable.buildBdateUpdateSql());
			return;
		}
	}
}
